/*
 * Hub for the doctor's service settings, with five rows that open the text inquiry, video inquiry,
 * private doctor, custom price and first-free screens. Each time the screen resumes it requests
 * queryDoctorInquiringPriceList and turns the items into status labels. Type 0 fills the text
 * inquiry label. Type 1 fills the video inquiry label and keeps the item as JSON for the video
 * screen. Any other type may supply a remark shown under the rows.
 */
package com.sytenia.crm.doctor.service;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.sytenia.comm.util.DeviceUtil;
import com.sytenia.comm.util.JsonUtil;
import com.sytenia.comm.util.StringUtils;
import com.sytenia.crm.doctor.R;
import com.sytenia.crm.doctor.base.BaseActivity;

import org.json.JSONObject;

public class ServiceActivity extends BaseActivity {
    private TextView twwzStatus;
    private TextView spwzStatus;
    private String twwzData;
    /**
     * Holds the last type 1 item as a JSON string and is passed as the data extra to SpwzActivity,
     * which reads gradeStatus from it. It stays null until a load succeeds, so a tap before that
     * passes null.
     */
    private String spwzData;
    private View remarkParent;
    private TextView remark;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_activity);
        setTitleText("服务设置");
        findViewById(R.id.twwz).setOnClickListener(v -> startActivity(new Intent(this, TwwzActivity.class)));
        findViewById(R.id.spwz).setOnClickListener(v -> startActivity(new Intent(this, SpwzActivity.class).putExtra("data", spwzData)));
        findViewById(R.id.srys).setOnClickListener(v -> startActivity(new Intent(this, SrysActivity.class)));
        findViewById(R.id.gxhsz).setOnClickListener(v -> startActivity(new Intent(this, CustomPriceActivity.class)));
        findViewById(R.id.szmf).setOnClickListener(v -> startActivity(new Intent(this, FirstFreeActivity.class)));

        twwzStatus = (TextView) findViewById(R.id.twwz_status);
        spwzStatus = (TextView) findViewById(R.id.spwz_status);
        TextView srysStatus = (TextView) findViewById(R.id.srys_status);
        // INVISIBLE rather than GONE keeps each label's space, so rows don't shift when the loaded
        // text appears.
        twwzStatus.setVisibility(View.INVISIBLE);
        spwzStatus.setVisibility(View.INVISIBLE);
        srysStatus.setVisibility(View.INVISIBLE);

        remarkParent = findViewById(R.id.remarkParent);
        remark = (TextView) findViewById(R.id.remark);
        // Hidden until an item that is neither type 0 nor type 1 carries a non-empty remark. Once
        // shown, later loads do not hide it again.
        remarkParent.setVisibility(View.GONE);
    }

    private void loadInquiryStatus() {
        request("queryDoctorInquiringPriceList", getApiParams(), (success, data) -> {
            // On failure or an empty list nothing is changed, so the labels keep whatever the
            // previous load set.
            if (success && null != data && !data.isEmpty()) {
                for (JSONObject obj : data) {
                    int type = JsonUtil.getInt(obj, "type");
                    int status = JsonUtil.getInt(obj, "status");
                    if (type == 0) {
                        TextView tv = twwzStatus;
                        // Status 1 shows the price in orange, e.g. a price of 30 shows "30.0元/次".
                        // Status 2 shows "去开启" and any other status shows "去设置", both in grey.
                        if (status == 1) {
                            tv.setTextColor(Color.parseColor("#ff9600"));
                            double price = JsonUtil.getDouble(obj, "price");
                            tv.setText(price + "元/次");
                        } else {
                            tv.setTextColor(Color.parseColor("#bbbbbb"));
                            tv.setText(status == 2 ? "去开启" : "去设置");
                        }
                        tv.setVisibility(View.VISIBLE);
                        twwzData = String.valueOf(obj);
                    } else if (type == 1) {
                        TextView tv = spwzStatus;
                        if (status == 1) {
                            // Video inquiry also needs gradeStatus 1 before the price shows; an
                            // open service with any other gradeStatus shows "去排班".
                            int gradeStatus = JsonUtil.getInt(obj, "gradeStatus");
                            if (gradeStatus == 1) {
                                tv.setTextColor(Color.parseColor("#ff9600"));
                                double price = JsonUtil.getDouble(obj, "price");
                                tv.setText(price + "元/次");
                            } else {
                                tv.setTextColor(Color.parseColor("#bbbbbb"));
                                tv.setText("去排班");
                            }
                        } else {
                            tv.setTextColor(Color.parseColor("#bbbbbb"));
                            tv.setText(status == 2 ? "去开启" : "去设置");
                        }
                        tv.setVisibility(View.VISIBLE);
                        spwzData = String.valueOf(obj);
                    } else {
                        String remarkStr = JsonUtil.getString(obj, "remark");
                        if (!StringUtils.isEmpty(remarkStr)) {
                            DeviceUtil.setIndentedText(remark, remarkStr, 0, DeviceUtil.dpToPx(21.0F));
                            remarkParent.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first, so the labels reflect changes made in the
        // screens opened from here.
        loadInquiryStatus();
    }
}
