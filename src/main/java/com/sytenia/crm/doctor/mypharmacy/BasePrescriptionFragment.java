/*
 * Shared base for the pharmacy list tabs. It supplies paged request parameters and layouts to the
 * list base class, and turns each prescription JSON row into a card with the diagnosis, a drug
 * count and up to two drug lines. Subclasses choose the actions a card offers in updateActionViews
 * and react to taps in onItemClick, onAddClick and onDeleteClick. The mode set through setType
 * lets subclasses switch between action sets, and navigation is passed to the hosting
 * MyPharmacyActivity through openPrescription and openDetail.
 */
package com.sytenia.crm.doctor.mypharmacy;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytenia.comm.util.JsonUtil;
import com.sytenia.comm.util.StringUtils;
import com.sytenia.comm.wedgit.SwipeView;
import com.sytenia.crm.doctor.R;
import com.sytenia.crm.doctor.base.BaseListFragment;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public abstract class BasePrescriptionFragment extends BaseListFragment {

    /**
     * Mode read by subclasses. It stays 2 unless setType is called, and MyPharmacyActivity calls
     * it with its own mode before adding each tab.
     */
    private int type = 2;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_custom_price_fragment;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.mypharmacy_item;
    }

    @Override
    public Map<String, String> getRequestParams() {

        // Paging keys are added on top of the login parameters, so every list request carries the
        // login keys plus pageNo and pageSize.
        Map<String, String> params = getLoginParams();
        params.put("pageNo", String.valueOf(getPage()));
        params.put("pageSize", String.valueOf(getPageSize()));

        return params;

    }

    /**
     * drugNum counts every entry in details, but only the first two are rendered. For example,
     * three details give a count of 3, two drug lines and a visible more marker. A missing or
     * empty details list leaves the count at 0 and both drug strings null.
     */
    @Override
    public void bindItem(View view, JSONObject data) {
        /*诊断结果*/
        ((TextView) view.findViewById(R.id.tv_lczd_content)).setText(JsonUtil.getString(data, "clinicalDiagnosis"));
        /*药品数量*/
        List<JSONObject> details = JsonUtil.getObjectList(data, "details");
        int drugNum = 0;
        String drug1 = null, drug2 = null;
        if (details != null && !details.isEmpty()) {
            drugNum = details.size();
            for (int i = 0; i < details.size() && i < 2; i++) {
                JSONObject jsonObject = details.get(i);
                // Each line is built as name, a space, specification, four spaces, x and the
                // amount, then the unit. For example, name A, specification 10mg, amount 3 and
                // unit box give "A 10mg    x3box". The space is added only when a name comes
                // before it, and the amount is always appended, so a built line is never empty.
                StringBuilder drugBuilder = new StringBuilder();
                /*"name"*/
                String valueName = JsonUtil.getString(jsonObject, "name");
                if (!StringUtils.isEmpty(valueName)) {
                    drugBuilder.append(valueName);
                }
                /*"specification"*/
                String valueSpecification = JsonUtil.getString(jsonObject, "specification");
                if (!StringUtils.isEmpty(valueSpecification)) {
                    if (drugBuilder.length() > 0) {
                        drugBuilder.append(" ");
                    }
                    drugBuilder.append(valueSpecification);
                }
                /*amount*/
                int amount = JsonUtil.getInt(jsonObject, "amount");
                /*x3盒*/
                drugBuilder.append("    x").append(amount);
                /*productUnit*/
                String productUnit = JsonUtil.getString(jsonObject, "productUnit");
                if (!StringUtils.isEmpty(productUnit)) {
                    drugBuilder.append(productUnit);
                }
                if (i == 0) {
                    drug1 = drugBuilder.toString();
                } else {
                    drug2 = drugBuilder.toString();
                }
            }
        }
        String drugs = "共" + drugNum + "种药品";
        /*共1种药品*/
        ((TextView) view.findViewById(R.id.tv_drug_num)).setText(drugs);
        TextView tv_drug_one = (TextView) view.findViewById(R.id.tv_drug_one);
        if (!StringUtils.isEmpty(drug1)) {
            tv_drug_one.setText(drug1);
            tv_drug_one.setVisibility(View.VISIBLE);
        } else {
            // The first slot becomes INVISIBLE rather than GONE, so it keeps its space when the
            // row has no drugs, while the second slot collapses.
            tv_drug_one.setVisibility(View.INVISIBLE);
        }

        TextView tv_drug_two = (TextView) view.findViewById(R.id.tv_drug_two);
        if (!StringUtils.isEmpty(drug2)) {
            tv_drug_two.setText(drug2);
            tv_drug_two.setVisibility(View.VISIBLE);
        } else {
            tv_drug_two.setVisibility(View.GONE);
        }

        TextView tv_more = (TextView) view.findViewById(R.id.tv_more);
        if (drugNum > 2) {
            tv_more.setVisibility(View.VISIBLE);
        } else {
            tv_more.setVisibility(View.GONE);
        }

        // The add area, its button and the swipe container are handed to the subclass, which sets
        // their visibility and label for this row.
        LinearLayout ll_add = (LinearLayout) view.findViewById(R.id.ll_add);
        TextView btn_add = (TextView) view.findViewById(R.id.btn_add);
        SwipeView swipeView = (SwipeView) view.findViewById(R.id.swipeView);
        //添加常用
        updateActionViews(ll_add, btn_add, swipeView, data);

        view.findViewById(R.id.rl_item).setOnClickListener(v -> onItemClick(data));

        view.findViewById(R.id.btn_add).setOnClickListener(v -> onAddClick(data));
        //移除
        view.findViewById(R.id.delete).setOnClickListener(view1 -> onDeleteClick(JsonUtil.getInt(data, "id")));
    }

    public abstract void updateActionViews(LinearLayout ll_add, TextView btn_add, SwipeView swipeView, JSONObject data);

    public abstract void onItemClick(JSONObject data);

    public void onAddClick(JSONObject data) {

    }

    public void onDeleteClick(int id) {

    }

    @Override
    public int getEmptyLayoutId() {
        return R.layout.mypharmacy_nodata;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Returns the mode given to setType.
     */
    public int getType() {
        return type;
    }

    public boolean isPrescription() { return isElectronicPrescription(); }

    /**
     * Does nothing when doctorAddFlag is already 1, so an entry that has already been added is not
     * sent again. Otherwise it posts the row id to addToDoctorCommonPrescription. On success
     * onAddSucceeded runs before the list refreshes; on failure the server body or a fallback text
     * is shown. The loading dialog closes in both cases.
     */
    public void addToCommon(JSONObject data) {
        int doctorAddFlag = JsonUtil.getInt(data, "doctorAddFlag");
        if (doctorAddFlag != 1) {
            showLoadingDialog();
            Map<String, String> params = getLoginParams();
            params.put("id", String.valueOf(JsonUtil.getInt(data, "id")));
            request("addToDoctorCommonPrescription", params, (state, body, result) -> {
                if (state) {
                    onAddSucceeded();
                    /*添加成功，刷新界面*/
                    refresh();
                } else {
                    showMessage(body, "添加失败");
                }
                hideLoadingDialog();
            });
        }
    }

    protected void onAddSucceeded() {
        
    }

    public void openEditor(JSONObject data) {
        openPrescription(data, 0);
    }

    /**
     * Acts only when the fragment sits in MyPharmacyActivity; in any other host the call does
     * nothing. flag is passed through unchanged as the editor position.
     */
    public void openPrescription(JSONObject data, int flag) {
        FragmentActivity activity = getActivity();
        if (activity instanceof MyPharmacyActivity) {
            ((MyPharmacyActivity) activity).openEditor(data, flag);
        }
    }

    /**
     * Uses the same host check as openPrescription and forwards to the detail screen.
     */
    public void openDetail(JSONObject data, int flag) {
        FragmentActivity activity = getActivity();
        if (activity instanceof MyPharmacyActivity) {
            ((MyPharmacyActivity) activity).openDetail(data, flag);
        }
    }
}
