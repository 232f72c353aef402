/*
 * Shows and toggles one on/off server setting, which the rule text describes as making a new
 * patient's first scan-started consultation free. The state is read with queryFirstInquirySetting
 * into mOpen and shown on the switch. Tapping the row flips mOpen before sending it with
 * settingFirstInquiry and flips it back if the request fails, and the switch is set from mOpen
 * after every reply.
 */
package com.sytenia.crm.doctor.service;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.widget.Switch;
import android.widget.TextView;

import com.sytenia.comm.util.JsonUtil;
import com.sytenia.crm.doctor.R;
import com.sytenia.crm.doctor.base.BaseActivity;

import java.util.Map;

public class FirstFreeActivity extends BaseActivity {
    private Switch aSwitch;
    /**
     * Holds the state sent or received last; the switch is only a display of this value.
     */
    private boolean mOpen;

    public String getPageTitle() {
        return "首诊免费设置";
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_first_free_setting_activity);
        TextView textView = findViewById(R.id.remark);
        textView.setText(Html.fromHtml("1、新患者定义为之前没有对您发起过问诊的患者；<br />" +
                "2、开启后，新患者<font color=\"red\">首次扫码</font>发起的图文问诊免费；<br />" +
                "3、如有其它问题，请点击首页“医生助手”与我们联系。"));
        setTitleText(getPageTitle());
        aSwitch = findViewById(R.id.status_switch);
        loadSetting();
        // The row, not the switch, handles taps, so the switch only changes through the replies
        // below.
        findViewById(R.id.status_ll).setOnClickListener(v -> {
            toggleStatus();
        });
    }

    private void loadSetting() {
        showLoading();
        request("queryFirstInquirySetting", getApiParams(), (success, error, obj) -> {
            hideLoading();
            if (success) {
                // An isOpen of 1 means on, and any other value means off.
                mOpen = JsonUtil.getInt(obj, "isOpen") == 1;
                aSwitch.setChecked(mOpen);
            } else {
                showMessage(error, "更改状态失败");
            }
        });

    }

    private void toggleStatus() {
        showLoading();
        Map<String, String> param = getApiParams();
        // The value is flipped before the request so the new value is the one sent; a second tap
        // before the reply flips again from the new value.
        mOpen = !mOpen;
        param.put("isOpen", mOpen ? "1" : "0");
        request("settingFirstInquiry", param, (success, error, obj) -> {
            hideLoading();
            if (!success) {
                // Restores the previous value so the switch is set back to it below.
                mOpen = ! mOpen;
                showMessage(error, "更改状态失败");
            }
            aSwitch.setChecked(mOpen);
        });
    }
}
