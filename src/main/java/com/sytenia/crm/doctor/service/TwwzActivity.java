/*
 * Settings screen for one inquiry type, text inquiry by default; SpwzActivity reuses it by
 * overriding getPageTitle, getInquiryType and showOpenTip. The fields open, price and num hold the
 * current state, which loadSetting fills from the server and the refresh methods copy into the
 * views. Price and count are edited in separate screens whose results come back through
 * onActivityResult. toggleStatus asks the server for the opposite status and flips open only when
 * that succeeds.
 */
package com.sytenia.crm.doctor.service;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.sytenia.comm.util.JsonUtil;
import com.sytenia.crm.doctor.R;
import com.sytenia.crm.doctor.base.BaseActivity;

import java.util.Map;

public class TwwzActivity extends BaseActivity {
    /**
     * Starts as true and is replaced by the loaded status; toggleStatus derives the status it
     * sends from this value.
     */
    private boolean open = true;
    private double price = 0;
    private int num = 0;
    private TextView statusText;
    private Switch statusSwitch;
    private TextView priceText;
    private TextView numText;

    public String getPageTitle() {
        return "图文设置";
    }

    // 0 for text inquiry, 1 for video inquiry
    public int getInquiryType() {
        return 0;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_setting_activity);
        setTitleText(getPageTitle());
        statusText = (TextView) findViewById(R.id.status_text);
        statusSwitch = (Switch) findViewById(R.id.status_switch);
        priceText = (TextView) findViewById(R.id.price);
        numText = (TextView) findViewById(R.id.num);
        findViewById(R.id.status_ll).setOnClickListener(v -> toggleStatus());
        findViewById(R.id.price_ll).setOnClickListener(v -> {
            Intent intent = new Intent(this, PriceSettingActivity.class);
            intent.putExtra("price", price);
            intent.putExtra("type", getInquiryType());
            // 555 and 666 are matched in onActivityResult to tell a returned price from a returned
            // count.
            startActivityForResult(intent, 555);
        });
        // Only type 0 wires and shows the count row; the video subclass returns 1 and skips it.
        if (getInquiryType() == 0) {
            View num_ll = findViewById(R.id.num_ll);
            num_ll.setOnClickListener(v -> {
                Intent intent = new Intent(this, NumSettingActivity.class);
                intent.putExtra("num", num);
                startActivityForResult(intent, 666);
            });
            num_ll.setVisibility(View.VISIBLE);
        }
        loadSetting();
    }

    private void loadSetting() {
        Map<String, String> params = getApiParams();
        params.put("type", String.valueOf(getInquiryType()));
        request("queryDoctorInquiringSetting", params, (success, message, data) -> {
            // A failed load closes the screen with its error, so no toggle goes out on a guessed
            // state.
            if (!success) {
                showMessage(message, "获取问诊设置失败");
                finish();
                return;
            }
            int status = JsonUtil.getInt(data, "status");
            // Only status 1 counts as open, e.g. a loaded status of 2 shows the switch off.
            open = status == 1;
            price = JsonUtil.getDouble(data, "price");
            num = JsonUtil.getInt(data, "textCount");
            refreshSwitch();
            refreshPrice();
            refreshNum();
        });
    }

    private void refreshSwitch() {
        if (open) {
            statusSwitch.setChecked(true);
            statusText.setText("已开启，患者可以向您发起问诊");
        } else {
            statusSwitch.setChecked(false);
            statusText.setText("已关闭，暂不能接诊");
        }
    }

    protected void showOpenTip() {
    }

    private void refreshPrice() {
        priceText.setText(String.valueOf(price));
    }

    private void refreshNum() {
        // A count of 0 shows "不限" and any other count shows its number, e.g. 5 shows "5".
        String text = (num == 0) ? "不限" : String.valueOf(num);
        numText.setText(text);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 555 && resultCode == RESULT_OK && null != data) {
            // A missing extra keeps the current value. The new value is only shown here; this
            // screen sends no request for it.
            price = data.getDoubleExtra("price", price);
            refreshPrice();
        } else if (requestCode == 666 && resultCode == RESULT_OK && null != data) {
            num = data.getIntExtra("num", num);
            refreshNum();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void toggleStatus() {
        showLoading();
        Map<String, String> params = getApiParams();
        params.put("type", String.valueOf(getInquiryType()));
        // The opposite of the current state is requested: open sends "2" and closed sends "1", the
        // same 1 that loadSetting reads as open.
        params.put("status", open ? "2" : "1");
        request("updateSwitchOfDoctorInquiringPrice", params, (success, message, data) -> {
            hideLoading();
            if (success) {
                // The flag flips only after the server has accepted, so it keeps matching the
                // server. The open tip runs before the switch is redrawn.
                open = !open;
                if (open) {
                    showOpenTip();
                }
                refreshSwitch();
            } else {
                showMessage(message, "更改状态失败");
            }
        });
    }
}
