/*
 * Drug search screen with a left column of second-level categories under one parent category,
 * beside the drug list it inherits. On start, loadOnCreate calls loadDepartments(false), which
 * fetches the children of parentCategoryId into categoryList. It then picks the selected child in
 * the inherited departmentSelection and calls refresh. refresh runs the superclass refresh and
 * then redraws the category column so its highlight follows departmentSelection.childId.
 * getApiParams builds the drug query from either the typed keyword or that child id, plus addedIds
 * and paging. Tapping a category changes the child id and refreshes again.
 */
package com.sytenia.crm.doctor.mypharmacy;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sytenia.comm.bean.SelectorDrugEntity;
import com.sytenia.comm.net.HttpClient;
import com.sytenia.comm.util.JsonUtil;
import com.sytenia.comm.util.StringUtils;
import com.sytenia.comm.wedgit.BaseViewHolder;
import com.sytenia.comm.wedgit.SecondDepartmentView;
import com.sytenia.crm.doctor.R;
import com.sytenia.service.LoginSession;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SecondPrescriptionSearchDrugActivity extends PrescriptionSearchDrugActivity {

    /**
     * Left column of second-level categories, laid out as a vertical list in initViews.
     */
    private RecyclerView categoryRecyclerView;
    /**
     * Created once and passed to CategoryAdapter as the same instance, so loadDepartments must
     * clear and refill it rather than replace it, or the adapter would keep showing the old list.
     */
    private List<SelectorDrugEntity> categoryList = new ArrayList<>();
    /**
     * Built lazily by setupCategoryAdapter and reused, so repeated setup calls keep the same
     * adapter and list.
     */
    private CategoryAdapter categoryAdapter;



    @Override
    protected int getLayoutId() {
        return R.layout.second_selector_mypharmacy_search_activity;
    }

    @Override
    protected int getTitleBarId() {
        return R.id.search_view;
    }

    @Override
    protected void initViews() {
        super.initViews();
        categoryRecyclerView = findViewById(R.id.category);
        categoryRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        setupCategoryAdapter();
    }

    @Override
    public void refresh() {
        // The superclass refresh runs first; the notify then rebinds every category row so only
        // the row matching the current childId is drawn as selected.
        super.refresh();
        categoryAdapter.notifyDataSetChanged();
    }

    private void setupCategoryAdapter() {
        if (categoryAdapter == null) {
            categoryAdapter = new CategoryAdapter(categoryList);
        }
        categoryRecyclerView.setAdapter(categoryAdapter);
    }



    @Override
    protected void loadDepartments(boolean top) {
        // top=true keeps the superclass behaviour; false loads the second level for
        // parentCategoryId.
        if(top){
            super.loadDepartments(top);
        }else {
            // Login parameters form the base of the request; the parent id is added to the same
            // map.
            Map<String, String> pm = LoginSession.getLoginParams(this);
            showLoading();

            // The key is sent as spelled here, "catagoryId", unlike the "categoryId" key used in
            // getApiParams.
            pm.put("catagoryId",String.valueOf(parentCategoryId));
            HttpClient.request("queryCategoryTwoLevelHasAll", pm, (HttpClient.StringCallback) (success,msg,resultInfo)-> {
                if(success){
                    // The list is cleared only on success, so a failed request leaves the previous
                    // categories on screen.
                    categoryList.clear();
                    Gson gson = new Gson();
                    java.lang.reflect.Type type = new TypeToken<List<SelectorDrugEntity>>() {}.getType();
                    // Gson can return null, for example for an empty body, so both uses below
                    // check linkedList for null.
                    List<SelectorDrugEntity> linkedList = gson.fromJson(resultInfo,type);

                    if (linkedList != null) {
                        categoryList.addAll(linkedList);
                    }
                    // Only a non-empty result sets a selection and refreshes; an empty one skips
                    // the drug reload.
                    if(linkedList != null && linkedList.size()>0){
                        if(departmentSelection == null){
                            departmentSelection = new SecondDepartmentView.DepartmentSelection();
                        }

                        // The child that the filter picked stays selected when the list holds it,
                        // the first one otherwise, before the refresh, so the drug request has a
                        // childId to send.
                        departmentSelection.departmentId = parentCategoryId;
                        // Example: children with ids 5, 7 and 9; a previous childId of 7 stays 7,
                        // while a previous childId of 3 matches nothing and falls back to 5.
                        int childId = linkedList.get(0).id;
                        for (SelectorDrugEntity child : linkedList) {
                            if (child.id == departmentSelection.childId) {
                                childId = child.id;
                            }
                        }
                        departmentSelection.childId = childId;
                        refresh();

                    }
                    // With an empty result refresh is never called, so this notify is what clears
                    // the stale category rows.
                    if(categoryList.size()==0){
                        categoryAdapter.notifyDataSetChanged();
                    }
                }
                // Runs for both success and failure, so the loading indicator never stays up after
                // the callback.
                hideLoading();
            });

        }

    }

    @Override
    public int getItemLayoutId() {
        return R.layout.mypharmacy_search_item1;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void bindItem(View view, JSONObject item) {
        // The superclass binds the row first; the lines below then overwrite the product name with
        // name, two spaces and norms, for example "Aspirin  100mg".
        super.bindItem(view, item);
        ((TextView) view.findViewById(R.id.productName)).setText(JsonUtil.getString(item,"productName")+"  "+ JsonUtil.getString(item,"norms"));
        // The self-merchant icon shows only when the item's selfMerchant flag is true; the
        // separate selfMerchant view is hidden on every row.
        if( JsonUtil.getBoolean(item,"selfMerchant")){
            view.findViewById(R.id.icon_self_merchant).setVisibility(View.VISIBLE);
        }else{
            view.findViewById(R.id.icon_self_merchant).setVisibility(View.GONE);
        }
        view.findViewById(R.id.selfMerchant).setVisibility(View.GONE);

    }

    /**
     * 重要方法
     * 这是请求服务器的参数，可以分类的id或是输入搜索的关键字
     */
    @Override
    public Map<String, String> getApiParams() {
        // A non-empty keyword takes precedence: productName is sent and categoryId is left out.
        // Without a keyword, departmentSelection must already have been set by loadDepartments or
        // a category tap.
        Map<String, String> pm = getLoginParams();
        String keyword = getSearchKeyword();
        if(!StringUtils.isEmpty(keyword)){
            pm.put("productName",keyword);

        }else {
            pm.put("categoryId",String.valueOf(departmentSelection.childId));
        }
        // addedIds is sent only when non-empty.
        if(!StringUtils.isEmpty(addedIds)){
            pm.put("addedIds",addedIds);
        }
        // Page number and size come from the inherited paging state, so every page request repeats
        // the same filter.
        pm.put("pageNo", String.valueOf(getPageIndex()));
        pm.put("pageSize", String.valueOf(getPageSize()));
        return pm;
    }


    @Override
    protected boolean loadOnCreate() {
        // Instead of the superclass load, the second-level categories load here (not in initViews,
        // before the list view exists); their first entry then loads the drugs.
        loadDepartments(false);
        return false;
    }


    /**
     * Raw adapter whose overrides delegate to createHolder and bindHolder, which work with
     * BaseViewHolder.
     */
    private class CategoryAdapter extends RecyclerView.Adapter {
        List<SelectorDrugEntity> drugs;

        private CategoryAdapter(List<SelectorDrugEntity> drugs) {
            this.drugs = drugs;
        }

        @NonNull
        public BaseViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(SecondPrescriptionSearchDrugActivity.this).inflate(R.layout.item_department_left1, parent, false);

            return new BaseViewHolder(SecondPrescriptionSearchDrugActivity.this, view);
        }

        public void bindHolder(@NonNull BaseViewHolder holder, int i) {
            SelectorDrugEntity drug = drugs.get(i);

            // The selected child gets a white background and the selected state; every other row
            // gets the bc14 colour.
            if (departmentSelection.childId == drug.id) {
                holder.getView(R.id.item_first_parent).setSelected(true);
                holder.setBackgroundColor(R.id.item_first_parent, ContextCompat.getColor(SecondPrescriptionSearchDrugActivity.this, R.color.white));
            } else {
                holder.getView(R.id.item_first_parent).setSelected(false);
                holder.setBackgroundColor(R.id.item_first_parent, ContextCompat.getColor(SecondPrescriptionSearchDrugActivity.this, R.color.bc14));
            }
            holder.setText(R.id.item_first_left,drugs.get(i).name);
            // A tap stores the child id in both departmentSelection and the inherited categoryId.
            // refresh then reloads and redraws the column, moving the highlight.
            holder.setOnClickListener(R.id.item_first_parent, vv -> {
                departmentSelection.childId = drug.id;
                categoryId = departmentSelection.childId;
                refresh();

            });

        }


        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int i) {
          // The cast holds because onCreateViewHolder always returns the BaseViewHolder made by
          // createHolder.
          bindHolder((BaseViewHolder) viewHolder,i);
        }

        @Override
        public int getItemCount() {
            // A null list shows as empty instead of failing.
            return drugs != null ? drugs.size() : 0;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return createHolder(viewGroup,i);
        }
    }



}
