/*
 * Edits the daily limit on how many patients are received, kept locally in dailyLimit and saved
 * with setTextCountByDoctor from the title-bar action. The starting value comes from the "num"
 * extra, and a number wheel dialog, given 50 and the current value, changes it. On a successful
 * save the value goes back to the caller as "num" with RESULT_OK; on failure the screen stays open
 * with a message.
 */
package com.sytenia.crm.doctor.service;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.sytenia.crm.doctor.R;
import com.sytenia.crm.doctor.base.BaseActivity;
import com.sytenia.service.DialogHelper;

import java.util.Map;

public class NumSettingActivity extends BaseActivity {

    private TextView schedulingNumberText;
    /**
     * 0 means no limit and is shown as "不限".
     */
    private int dailyLimit;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_num_setting_activity);
        setTitleBarWithAction("每日接诊人数设置", true, "保存", v -> {
            saveDailyLimit();
        });
        dailyLimit = getIntExtra("num");
        schedulingNumberText = (TextView) findViewById(R.id.scheduling_number_tv);
        updateNumberText();
        findViewById(R.id.mobile).setOnClickListener(v -> {
            // ACTION_DIAL opens the dialer with the number filled in without placing the call; a
            // StatService event is recorded before it starts.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "000-0000-000"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            StatService.onEvent(NumSettingActivity.this, "000-0000-000", "000-0000-000", 1);
            startActivity(intent);
        });

        findViewById(R.id.scheduling_number).setOnClickListener(v -> {
            // Picking a number only changes the local value. Nothing is saved until the title-bar
            // action runs saveDailyLimit.
            DialogHelper.showNumberWheel(this,
                    String.valueOf(schedulingNumberText.getHint()),
                    "每日接诊人数过多,会影响每个患者的服务质量,请谨慎选择!",
                    50,
                    dailyLimit,
                    num -> {
                        dailyLimit = num;
                        updateNumberText();
                    });
        });
    }

    private void updateNumberText() {
        // For example, 0 is shown as "不限" and 30 as "30".
        schedulingNumberText.setText(dailyLimit == 0 ? "不限" : String.valueOf(dailyLimit));
    }

    private void saveDailyLimit() {
        showLoading();

        Map<String, String> params = getApiParams();
        // The value is sent as textCount, with 0 for no limit.
        params.put("textCount", String.valueOf(dailyLimit));

        request("setTextCountByDoctor", params, (success, errMsg, obj) -> {
            hideLoading();
            if (success) {
                Intent intent = new Intent();
                // The caller receives the saved value only after the server has accepted it.
                intent.putExtra("num", dailyLimit);
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                showMessage(errMsg, "设置每日接诊人数失败");
            }
        });
    }

}
