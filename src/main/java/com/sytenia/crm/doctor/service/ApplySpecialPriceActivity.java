/*
 * Collects a price and a reason for a special price request and sends them to applyHighestPrice,
 * along with the type from the intent. A text watcher keeps a live character count of the reason.
 * submit validates the price first, then the reason. On success the form is swapped for a success
 * view in place, and the screen stays open.
 */
package com.sytenia.crm.doctor.service;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sytenia.crm.doctor.R;
import com.sytenia.crm.doctor.base.BaseActivity;

import java.util.Map;

/**
 * 申请特殊定价
 */
public class ApplySpecialPriceActivity extends BaseActivity {

    private EditText desc;
    /**
     * Passed through unchanged as the "type" request parameter.
     */
    private int type;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_apply_special_price_activity);
        setTitleText("申请特殊定价");
        this.type = getIntExtra("type");
        this.desc = (EditText) findViewById(R.id.remark);
        findViewById(R.id.submit).setOnClickListener(v -> submit());

        TextView count = (TextView) findViewById(R.id.countText);
        desc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                count.setText(String.valueOf(s.length()));
            }
        });
    }

    private void submit() {
        EditText priceText = (EditText) findViewById(R.id.price);
        String price = priceText.getText().toString().trim();
        if (price.length() == 0) {
            showMessage("请输入申请特殊定价");
            priceText.requestFocus();
        } else {
            // p starts at -1 so that unparsable text such as "12a" falls into the same rejection
            // as zero or a negative value; "0.5" passes.
            double p = -1;
            try {
                p = Double.parseDouble(price);
            } catch (Exception e) {
                //非数字
            }
            if (p <= 0) {
                showMessage("申请特殊定价非法");
                priceText.requestFocus();
            } else {
                String r = desc.getText().toString().trim();
                if (r.length() == 0) {
                    showMessage("请输入申请原因");
                    desc.requestFocus();
                } else if (r.length() > 50) {
                    showMessage("申请原因最多50字");
                    desc.requestFocus();
                } else {
                    showLoading();
                    Map<String, String> params = getApiParams();
                    params.put("type", String.valueOf(type));
                    // The parsed double is sent, not the typed text, so "12" goes out as "12.0".
                    params.put("price", String.valueOf(p));
                    params.put("reason", r);
                    request("applyHighestPrice", params, (success, result, data) -> {
                        hideLoading();
                        if (success) {
                            findViewById(R.id.content).setVisibility(View.GONE);
                            findViewById(R.id.success).setVisibility(View.VISIBLE);
                        } else {
                            showMessage(result, "提交失败");
                        }
                    });
                }
            }
        }
    }

}
