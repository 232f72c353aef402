/*
 * Reuses PriceSettingActivity's screen and its input parsing for a per-patient price, with the
 * range check turned off and the current-price area, divider line and phone view hidden. When
 * started with a nonzero inquiry_id, it saves the typed amount for that single patient. Otherwise
 * it returns the parsed price to the caller as the double extra "price" with RESULT_OK, which is
 * what CustomPriceActivity reads.
 */
package com.sytenia.crm.doctor.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sytenia.crm.doctor.R;

import java.util.Map;

public class CustomPriceSettingActivity extends PriceSettingActivity {
    private EditText amountEditText;
    private int inquiryId;

    @Override
    protected boolean isPriceRangeEnabled() {
        // Returning false makes the parent skip the title-bar action, the range request and the
        // floor/ceiling check in savePrice, so a price above the default 500 is accepted.
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // currLayout is assigned inside super.onCreate, so this line must come after that call.
        currLayout.setVisibility(View.GONE);
        setTitleText("患者个性定价");
        ((TextView) findViewById(R.id.rule)).setText("规则说明");
        ((TextView) findViewById(R.id.content)).setText(Html.fromHtml(
                "1、修改价格后，患者将从<font color=\"red\">下一次咨询</font>生效；<br />" +
                        " 2、图文咨询收费设置后，患者须<font color=\"red\">先付费</font>才能发起咨询；<br />" +
                        "3、医生主动发起的图文咨询，患者无需付费；<br />" +
                        "4、如有其它问题，请点击首页“医生助手”与我们联系。"
        ));
        findViewById(R.id.line).setVisibility(View.GONE);
        findViewById(R.id.mobile).setVisibility(View.GONE);
        amountEditText = findViewById(R.id.amount);
        inquiryId = getIntExtra("inquiry_id");
        // This runs after the parent has filled the amount from the "price" extra, so a special
        // price that is set overrides it.
        String special_price = getStringExtra("special_price");
        if (!TextUtils.isEmpty(special_price) && !"0".equals(special_price))
            amountEditText.setText(special_price);

    }

    @Override
    protected void submitPrice(Map<String, String> parms, double price) {
        // For a direct save, the params and parsed price built by the parent are not used;
        // savePatientPrice rereads the raw field text.
        if (inquiryId != 0) {
            savePatientPrice();
        } else {
            Intent intent = new Intent();
            intent.putExtra("price", price);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    private void savePatientPrice() {
        showLoading();
        if (TextUtils.isEmpty(amountEditText.getText().toString())) {
            showMessage("请填写个性化价格");
        } else {
            // Sends one patient id and the amount exactly as typed, so "20" is sent as "20" rather
            // than the parent's normalized "20.0".
            Map<String, String> parms = getApiParams();
            parms.put("patientIds", String.valueOf(inquiryId));
            parms.put("specialPrice", amountEditText.getText().toString());
            // On failure no message is shown and only the loading indicator is hidden.
            request("saveSpecialPatientPrice", parms, (success, error, obj) -> {
                if (success) {
                    showMessage("价格设置成功");
                    finish();
                }
                hideLoading();
            });
        }
    }
}
