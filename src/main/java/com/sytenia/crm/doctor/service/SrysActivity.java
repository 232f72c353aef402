/*
 * Pages the doctor's private doctor service packages from privateDoctorServiceList, reading rows
 * from the list key. Adding and tapping a row both open ServiceAddActivity with request code 301,
 * and a RESULT_OK coming back reloads the list. Each row's delete button removes its package by id
 * and reloads on success.
 */
package com.sytenia.crm.doctor.service;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.sytenia.comm.util.JsonUtil;
import com.sytenia.crm.doctor.R;
import com.sytenia.crm.doctor.base.BaseListActivity;

import java.util.Map;

import org.json.JSONObject;

public class SrysActivity extends BaseListActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.service_srys_activity;
    }

    @Override
    protected void initViews() {
        setTitleBarWithAction("私人医生设置", true, "添加", v -> startActivityForResult(new Intent(SrysActivity.this, ServiceAddActivity.class), 301));
    }

    @Override
    public String getUrl() {
        return "privateDoctorServiceList";
    }

    @Override
    public Map<String, String> getApiParams() {
        Map<String, String> params = getLoginParams();
        // Page index and size come from BaseListActivity and go with every request, so the server
        // returns one page at a time.
        int pageNo = getPageIndex();
        int pageSize = getPageSize();
        params.put("pageNo", String.valueOf(pageNo));
        params.put("pageSize", String.valueOf(pageSize));
        return params;
    }

    @Override
    protected String getListKey() {
        return "list";
    }

    @Override
    public void bindItem(View view, JSONObject data) {
        TextView v = (TextView) view.findViewById(R.id.packageName);
        v.setText(JsonUtil.getString(data, "packageName"));

        v = (TextView) view.findViewById(R.id.amount);
        // Amount and hours are shown as the raw JSON strings, without units or formatting.
        v.setText(JsonUtil.getString(data, "amount"));

        v = (TextView) view.findViewById(R.id.serviceHours);
        v.setText(JsonUtil.getString(data, "serviceHours"));

        final int id = JsonUtil.getInt(data, "id");
        view.findViewById(R.id.delete).setOnClickListener(v1 -> deleteService(id));
        view.findViewById(R.id.main).setOnClickListener(v2 -> {
            Intent intent = new Intent(SrysActivity.this, ServiceAddActivity.class);
            // The whole item goes over as a JSON string, from which ServiceAddActivity reads id,
            // packageName, amount and serviceHours.
            intent.putExtra("data", String.valueOf(data));
            startActivityForResult(intent, 301);
        });
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.service_srys_item;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for 301 reloads; a cancelled add or edit leaves the list unchanged.
        if (requestCode == 301 && resultCode == RESULT_OK) {
            refresh();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void deleteService(final int id) {
        showLoading();
        Map<String, String> params = getLoginParams();
        params.put("id", String.valueOf(id));
        request("deletePrivateDoctorService", params, (success, message, data) -> {
            // The loading indicator is hidden on both outcomes. A failure shows the server message
            // or "删除失败".
            hideLoading();
            if (success) {
                refresh();
            } else {
                showMessage(message, "删除失败");
            }
        });
    }
}
