/*
 * Lists usage tutorials from paged "getUseTutorialList" requests. BaseListActivity drives the
 * loading and calls these overrides for the API name, the page parameters and the row layouts.
 * Each row shows the item's "context" text, and tapping a row opens the item's "url" in
 * WebActivity.
 */
package com.sytenia.crm.doctor.patient;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.sytenia.comm.util.JsonUtil;
import com.sytenia.crm.doctor.R;
import com.sytenia.crm.doctor.acce.WebActivity;
import com.sytenia.crm.doctor.base.BaseListActivity;

import java.util.Map;

import org.json.JSONObject;

public class UserHelpListActivity extends BaseListActivity {

    /**
     * onResume calls refresh on every resume except the first, so the list reloads when the user
     * comes back, for example from a tutorial page.
     */
    private boolean firstResume = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("使用教程");
    }

    @Override
    public String getApiName() {
        return "getUseTutorialList";
    }

    @Override
    public Map<String, String> getRequestParams() {
        Map<String, String> params = getLoginParams();
        params.put("pageNo", String.valueOf(getPageIndex()));

        params.put("pageSize", String.valueOf(getPageSize()));
        return params;
    }

    @Override
    public void bindItem(View view, JSONObject item) {
        final String context = JsonUtil.getString(item, "context");
        final String url = JsonUtil.getString(item, "url");
        ((TextView) view.findViewById(R.id.name)).setText(context);
        view.setOnClickListener(v -> {
            // The page title is the tutorial text prefixed with "使用教程-".
            WebActivity.openUrl(UserHelpListActivity.this, "使用教程-" + context, url);
        });
    }

    @Override
    public int getEmptyLayoutId() {
        return R.layout.patient_nodata;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.user_help_item;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (firstResume) {
            firstResume = false;
        } else {
            refresh();
        }
    }
}
