/*
 * Searches the doctor's patients by keyword through queryInquiringByNameAndRemarksLike and shows
 * the paged results through BaseListActivity. No request runs when the screen opens. A search
 * starts from the keyboard's search action or the search button, which stores the keyword and
 * refreshes the list. Each row shows avatar, name, sex, age, label tabs and optional remarks, and
 * tapping it opens PatientDetailActivity with the row's id and patientId.
 */
package com.sytenia.crm.doctor.service;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytenia.comm.util.ImageLoader;
import com.sytenia.comm.util.JsonUtil;
import com.sytenia.crm.doctor.App;
import com.sytenia.crm.doctor.R;
import com.sytenia.crm.doctor.base.BaseListActivity;
import com.sytenia.crm.doctor.patient.PatientDetailActivity;
import com.sytenia.service.CrmConfig;

import java.util.Map;

import org.json.JSONObject;

public class SearchPatientActivity extends BaseListActivity {
    private EditText keyInput;
    /**
     * Captured only when a search runs; getRequestParams reads it for every page, so later pages
     * keep that keyword even if the input has been edited since.
     */
    private String searchKeyword;

    @Override
    protected int getLayoutId() {
        return R.layout.search_patient;
    }

    @Override
    public String getUrl() {
        return "queryInquiringByNameAndRemarksLike";
    }

    @Override
    protected boolean loadOnCreate() {
        // false means no list request runs until the first search.
        return false;
    }

    @Override
    protected int getTitleBarId() {
        return R.id.search_view;
    }

    @Override
    protected void initViews() {
        super.initViews();
        findViewById(R.id.back).setOnClickListener(v -> {
            finish();
        });
        keyInput = findViewById(R.id.key);

        // Returning true consumes the search action; any other editor action falls through to
        // default handling.
        keyInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search();
                return true;
            }
            return false;
        });


        findViewById(R.id.search_action).setOnClickListener(v -> search());
    }

    private void search() {
        searchKeyword = keyInput.getText().toString();
        // refresh reloads through the base list, which builds its request from getRequestParams
        // with the new keyword.
        refresh();
    }

    @Override
    public Map<String, String> getRequestParams() {
        Map<String, String> parms = getLoginParams();
        parms.put("pageNo", String.valueOf(getPageIndex()));
        parms.put("pageSize", String.valueOf(getPageSize()));
        // With an empty or null keyword no name parameter is sent, so the request carries only the
        // login and paging params.
        if (searchKeyword != null && searchKeyword.length() > 0) {
            parms.put("name", searchKeyword);
        }
        return parms;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_ptient_search_list;
    }

    @Override
    public void bindItem(View itemView, JSONObject obj) {
        String _name = JsonUtil.getString(obj, "name");
        int sex = JsonUtil.getInt(obj, "sex");
        int age = JsonUtil.getInt(obj, "age");
        String remarks = JsonUtil.getString(obj, "remarks");
        String label = JsonUtil.getString(obj, "label");
        // The label string is passed to CrmConfig to set which tab views of the row are visible.
        CrmConfig.applyTabVisibility(itemView, label);
        String urlString = JsonUtil.getString(obj, "imageUrl");
        ImageView parentPic = itemView.findViewById(R.id.parentPic);
        // Loads the avatar with the application context instead of this activity.
        ImageLoader.loadWithOptions(App.getInstance(), parentPic, urlString);
        ((TextView) itemView.findViewById(R.id.parentName)).setText(_name);
        ((TextView) itemView.findViewById(R.id.parentSix)).setText(CrmConfig.genderText(sex));
        ((TextView) itemView.findViewById(R.id.parentAge)).setText(String.valueOf(age));

        // Only null hides the remarks view; any non-null string, including an empty one, shows it.
        if (remarks != null) {
            itemView.findViewById(R.id.remarks).setVisibility(View.VISIBLE);
            ((TextView) itemView.findViewById(R.id.remarks)).setText(remarks);
        } else {
            itemView.findViewById(R.id.remarks).setVisibility(View.GONE);
        }
        itemView.setOnClickListener(v -> {
            Intent intent = new Intent(SearchPatientActivity.this, PatientDetailActivity.class);
            // Both ids are read from this row's obj when it is tapped.
            intent.putExtra("id", JsonUtil.getInt(obj, "id"));
            intent.putExtra("patientId", JsonUtil.getInt(obj, "patientId"));
            startActivity(intent);
        });
    }

}
