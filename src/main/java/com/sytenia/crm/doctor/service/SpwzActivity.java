/*
 * Video inquiry variant of TwwzActivity. Type 1 makes the inherited load, price and toggle
 * requests target video inquiry. A schedule row is added that opens VideoScheduleListActivity, and
 * switching the service on shows a tip dialog.
 */
package com.sytenia.crm.doctor.service;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.sytenia.comm.util.JsonUtil;
import com.sytenia.crm.doctor.R;

import org.json.JSONObject;

public class SpwzActivity extends TwwzActivity {
    private AlertDialog scheduleDialog;

    @Override
    public String getPageTitle() {
        return "视频问诊设置";
    }

    @Override
    public int getInquiryType() {
        return 1;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // super.onCreate sets the shared layout, which the findViewById calls below rely on.
        super.onCreate(savedInstanceState);
        TextView textView = (TextView) findViewById(R.id.pb_text);
        JSONObject data = getJsonExtra("data");
        // Without the data extra, gradeStatus counts as 0 and the row reads "设置排班"; only 1 shows
        // "已设置".
        int gradeStatus = data != null ? JsonUtil.getInt(data, "gradeStatus") : 0;
        textView.setText(gradeStatus == 1 ? "已设置" : "设置排班");
        View pb_ll = findViewById(R.id.pb_ll);
        pb_ll.setOnClickListener(v -> startActivity(new Intent(SpwzActivity.this, VideoScheduleListActivity.class)));
        pb_ll.setVisibility(View.VISIBLE);
    }

    @Override
    protected void showOpenTip() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("温馨提示");
        builder.setMessage("医生您已经开启视频问诊功能，系统会为您默认排班，您可以根据时间自行调整。");
        builder.setPositiveButton("确定", (dialog, which) -> {
            if (null != dialog) {
                dialog.dismiss();
            }
        });
        scheduleDialog = builder.show();
    }
}
