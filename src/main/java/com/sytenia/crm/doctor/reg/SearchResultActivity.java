/*
 * Searches a paged list by keyword and hands the tapped row back to the caller. The caller passes
 * a REQUEST_TYPE under the "type" extra. That type picks the title, the hint, the API path and the
 * parameter name the keyword is sent under. The base list class then pulls getApiName,
 * getApiParams, bindItem and the layout getters. No page loads until the user presses the
 * keyboard's search action, which sets requestMark and then calls loadPage. Rows are drawn only
 * through the ItemBinder held on the chosen enum constant.
 */
package com.sytenia.crm.doctor.reg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.sytenia.comm.util.JsonUtil;
import com.sytenia.crm.doctor.R;
import com.sytenia.crm.doctor.base.BaseListActivity;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONObject;

/**
 * 搜索医院、科室
 */
public class SearchResultActivity extends BaseListActivity {
    private TextView editKey;
    private REQUEST_TYPE requestType;

    /**
     * Each constant carries the title bar text, the input hint, the API path and the request key
     * the keyword goes under. Enum constants are single instances, so the mutable binder field is
     * shared by every activity that uses the same constant.
     */
    public static enum REQUEST_TYPE implements Serializable {
        HOSPITAL("搜索医院", "findHospitalInfo", "查找医院", "hospitalName"),
        DEPARTMENT("搜索科室", "findDepartmentInfo", "查找医院科室", "name");

        String hint;
        String path;
        String title;
        String key;
        SearchResultActivity.ItemBinder binder;

        REQUEST_TYPE(String hint, String path, String title, String key) {
            this.hint = hint;
            this.path = path;
            this.title = title;
            this.key = key;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.search_result_activity;
    }

    @Override
    protected void initViews() {
        editKey = (TextView) findViewById(R.id.key);

        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("type")) {
            requestType = (REQUEST_TYPE) extras.getSerializable("type");
        }
        // Without a type, the title falls back to a plain search label, getApiName returns an
        // empty path and bindItem draws nothing.
        if (requestType != null) {
            setTitleText(requestType.title);
            editKey.setHint(requestType.hint);
        } else {
            setTitleText("搜索");
        }

        editKey.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideKeyboard();
                editKey.clearFocus();
                // This must be set before loadPage(), or the override below drops the call.
                requestMark = true;
                loadPage();
                return true;
            }
            return false;
        });
    }

    public String getKeyword() {
        // Trimmed, so input made only of spaces counts as empty and no keyword parameter is sent.
        return editKey.getText().toString().trim();
    }

    @Override
    public String getApiName() {
        return requestType != null ? requestType.path : "";
    }

    @Override
    public Map<String, String> getApiParams() {
        // Starts from the login parameters and adds paging. For example, with page index 2 and
        // size 20 for HOSPITAL, it sends pageNo=2, pageSize=20 and hospitalName set to the typed
        // keyword.
        Map<String, String> params = getLoginParams();
        params.put("pageNo", String.valueOf(getPageIndex()));
        params.put("pageSize", String.valueOf(getPageSize()));
        String key = getKeyword();
        // The keyword goes out only when both a type and a non-empty keyword exist; otherwise the
        // request carries just the login and paging values.
        if (requestType != null && key.length() > 0) {
            params.put(requestType.key, key);
        }
        return params;
    }

    @Override
    public void bindItem(View view, JSONObject child) {
        // Rows stay unbound unless a binder has been assigned to the constant.
        if (requestType != null && requestType.binder != null) {
            requestType.binder.bindItem(this, view, child);
        }
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.comm_name_item;
    }

    @Override
    public int getEmptyLayoutId() {
        return R.layout.reg_hospital_nodata;
    }

    // 只有在用户触发搜索后才加载数据
    private boolean requestMark = false;

    @Override
    protected void loadPage() {
        // Blocks every page load the base class starts, its own included, until the first search.
        // Nothing resets requestMark, so once set, later pages and reloads pass.
        if (this.requestMark) {
            super.loadPage();
        }
    }

    /**
     * Shows hospitalName, and on tap returns it with the row's id as hospitalId, then closes the
     * screen.
     */
    public static class HospitalItemBinder implements SearchResultActivity.ItemBinder {
        @Override
        public void bindItem(Activity activity, View view, JSONObject child) {
            final String name = JsonUtil.getString(child, "hospitalName");
            TextView textView = (TextView) view.findViewById(R.id.name);
            textView.setText(name);
            textView.setOnClickListener((btn) -> {
                activity.setResult(Activity.RESULT_OK, new Intent()
                        .putExtra("hospitalName", name)
                        .putExtra("hospitalId", JsonUtil.getInt(child, "id")));
                activity.finish();
            });
        }
    }

    /**
     * Shows fullName but returns the short name under "name" and the id under "id", so callers
     * read different extras than for hospitals.
     */
    public static class DepartmentItemBinder implements SearchResultActivity.ItemBinder {
        @Override
        public void bindItem(Activity activity, View view, JSONObject child) {
            final String fullName = JsonUtil.getString(child, "fullName");
            final String name = JsonUtil.getString(child, "name");
            final int id = JsonUtil.getInt(child, "id");
            TextView textView = (TextView) view.findViewById(R.id.name);
            textView.setText(fullName);
            textView.setOnClickListener((btn) -> {
                activity.setResult(Activity.RESULT_OK, new Intent().putExtra("name", name).putExtra("id", id));
                activity.finish();
            });
        }
    }

    public static interface ItemBinder {
        public void bindItem(Activity activity, View view, JSONObject child);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the binder on the shared constant so it no longer holds a reference after this
        // screen is gone; any other live instance using the same constant loses it too.
        if (requestType != null) {
            requestType.binder = null;
        }
        requestType = null;
    }
}
