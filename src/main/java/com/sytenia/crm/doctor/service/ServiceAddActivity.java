/*
 * Creates or edits one private doctor service package. When the data extra holds a JSON item, the
 * fields are prefilled and its id is kept, so saving updates that package. saveService checks
 * name, amount and hours in that order and stops at the first bad field with a message and focus
 * on it. It then sends privateDoctorService and finishes with RESULT_OK on success.
 */
package com.sytenia.crm.doctor.service;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.EditText;

import com.sytenia.comm.util.JsonUtil;
import com.sytenia.crm.doctor.R;
import com.sytenia.crm.doctor.base.BaseActivity;

import java.util.Map;

import org.json.JSONObject;

public class ServiceAddActivity extends BaseActivity {
    /**
     * 0 when no data extra was given. Only a positive id is sent, which marks the save as an edit.
     */
    private int serviceId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_add_activity);
        setTitleText("私人医生服务产品");
        JSONObject data = getJsonExtra("data");
        if (null != data) {
            serviceId = JsonUtil.getInt(data, "id");
            ((EditText) findViewById(R.id.packageName)).setText(JsonUtil.getString(data, "packageName"));
            ((EditText) findViewById(R.id.amount)).setText(String.valueOf(JsonUtil.getDouble(data, "amount")));
            ((EditText) findViewById(R.id.serviceHours)).setText(String.valueOf(JsonUtil.getInt(data, "serviceHours")));
        }
        findViewById(R.id.saveBtn).setOnClickListener(v -> saveService());
    }

    private void saveService() {
        String str;
        EditText editText = (EditText) findViewById(R.id.packageName);
        String packageName = editText.getText().toString();
        // The trim only decides emptiness; the name is sent as typed, spaces included.
        if (packageName.trim().length() == 0) {
            showMessage(editText.getHint());
            editText.requestFocus();
            return;
        }
        editText = (EditText) findViewById(R.id.amount);
        str = editText.getText().toString();
        if (str.trim().length() == 0) {
            showMessage(editText.getHint());
            editText.requestFocus();
            return;
        }
        // -1 is a sentinel: text that does not parse, e.g. "abc", leaves -1 and fails the check
        // below, while "0" passes.
        double amount = -1;
        try {
            amount = Double.parseDouble(str);
        } catch (Exception e) {
        }
        if (amount < 0) {
            showMessage("服务金额非法");
            editText.requestFocus();
            return;
        }
        editText = (EditText) findViewById(R.id.serviceHours);
        str = editText.getText().toString();
        if (str.trim().length() == 0) {
            showMessage(editText.getHint());
            editText.requestFocus();
            return;
        }
        // 0 is a sentinel: unparsable text such as "1.5" leaves 0. "0" and negative numbers fail
        // as well, so only whole hours of 1 or more pass.
        int hours = 0;
        try {
            hours = Integer.parseInt(str);
        } catch (Exception e) {
        }
        if (hours <= 0) {
            showMessage("服务总时长非法");
            editText.requestFocus();
            return;
        }
        showLoading();
        Map<String, String> params = getApiParams();
        if (serviceId > 0) {
            params.put("id", String.valueOf(serviceId));
        }
        params.put("packageName", packageName);
        params.put("amount", String.valueOf(amount));
        params.put("serviceHours", String.valueOf(hours));
        request("privateDoctorService", params, (success, message, data) -> {
            hideLoading();
            if (success) {
                setResult(RESULT_OK);
                finish();
            } else {
                showMessage(message, "添加私人医生服务产品失败");
            }
        });
    }
}
