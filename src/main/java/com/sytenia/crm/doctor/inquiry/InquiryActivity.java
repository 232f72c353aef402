/*
 * Loads one inquiry form by id and shows the patient's details, description, history, allergy,
 * creation time and attached images. The whole content view stays hidden until the
 * "interrogationDetailsNew" request succeeds and showDetail has filled the fields. On failure it
 * stays hidden and only a message appears.
 */
package com.sytenia.crm.doctor.inquiry;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.sytenia.comm.net.HttpClient;
import com.sytenia.comm.util.DateUtil;
import com.sytenia.comm.util.JsonUtil;
import com.sytenia.crm.doctor.R;
import com.sytenia.crm.doctor.base.BaseActivity;
import com.sytenia.service.CrmConfig;
import com.sytenia.service.ImageHelper;

import java.util.Map;

import org.json.JSONObject;

/**
 * 问诊单详情
 */
public class InquiryActivity extends BaseActivity {

    private View rootView;
    private int id; // inquiryId

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inquiry_activity);
        setTitleText("问诊单");
        // Id from the "id" extra, sent unchanged as the request's "id" parameter.
        id = getIntExtra("id");

        rootView = findViewById(R.id.root);
        rootView.setVisibility(View.GONE);
        loadDetail();
    }

    private void loadDetail() {
        Map<String, String> params = getApiParams();
        params.put("id", String.valueOf(id));

        showLoading();
        requestObject("interrogationDetailsNew", params, (HttpClient.ObjectCallback) (success, message, data) -> {
            hideLoading();
            if (success) {
                // Fields are filled before the root is shown, so the user does not see the empty
                // layout.
                showDetail(data);
                rootView.setVisibility(View.VISIBLE);
            } else {
                showMessage(message, "获取问诊单详情失败");
            }
        });
    }

    /**
     * 显示问诊单详情
     */
    public void showDetail(JSONObject data) {
        String name = JsonUtil.getString(data, "name");
        ((TextView)findViewById(R.id.name)).setText(name);
        ((TextView)findViewById(R.id.sex)).setText(CrmConfig.genderText(JsonUtil.getInt(data, "sex")));
        ((TextView)findViewById(R.id.age)).setText(CrmConfig.ageText(JsonUtil.getInt(data, "age")));
        ((TextView)findViewById(R.id.orderId)).setText(String.valueOf(JsonUtil.getString(data, "orderId")));
        ((TextView)findViewById(R.id.describe)).setText(JsonUtil.getString(data, "describe"));
        ((TextView)findViewById(R.id.pastMedicalHistory)).setText(JsonUtil.getString(data, "pastMedicalHistory"));
        ((TextView)findViewById(R.id.historyDrugAllergy)).setText(JsonUtil.getString(data, "historyDrugAllergy"));
        ((TextView)findViewById(R.id.diagnosticAdviceTimeValue)).setText(DateUtil.formatMillis(JsonUtil.getLong(data, "createTime"), "yyyy/MM/dd HH:mm"));

        // Image views under the images container are bound from the objects in the fileList array.
        ImageHelper.bindImageViews(this, findViewById(R.id.images), JsonUtil.getObjectList(data, "fileList"));
    }
}
