/*
 * Edits the text-consultation price for one price type and saves it with
 * updatePriceOfDoctorInquiringPrice, returning the saved double as "price" with RESULT_OK. When
 * isPriceRangeEnabled is true, it loads the floor, ceiling, rule text and service phone for the
 * type from queryPriceSetting and rejects prices outside that range. savePrice parses and checks
 * the input, shows loading and builds the params, then hands off to submitPrice, which owns the
 * request and its reply. Subclasses can turn the range off and override submitPrice, as
 * CustomPriceSettingActivity does.
 */
package com.sytenia.crm.doctor.service;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.sytenia.comm.util.JsonUtil;
import com.sytenia.crm.doctor.R;
import com.sytenia.crm.doctor.base.BaseActivity;

import java.util.Map;

public class PriceSettingActivity extends BaseActivity {
    /**
     * Protected so subclasses can hide it; it is assigned in onCreate, after showPriceInfo has
     * run.
     */
    protected View currLayout;
    private int priceType = 0;
    /**
     * The floor and ceiling defaults are shown until the server range arrives, and they stay as
     * the bounds if that request fails.
     */
    private int floorPrice = 0;
    private int ceilingPrice = 500;
    /**
     * Default rule text, replaced by the server's content when the range loads.
     */
    private String ruleText = "1、单价修改后立即生效，不影响当日已生成的问诊订单\n" +
            "2、单价超过定价限制范围或有其他疑问，请联系客服";

    private String servicePhone = "000-0000-000";

    /**
     * Subclass hook that controls the title-bar action, the range request and the range check
     * together.
     */
    protected boolean isPriceRangeEnabled() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_price_activity);
        if (isPriceRangeEnabled()) {
            setTitleBarWithAction("图文问诊单价", true, "申请特殊定价", v -> {
                // priceType is read at click time, so it carries the value taken from the extra
                // below.
                startActivity(new Intent(PriceSettingActivity.this, ApplySpecialPriceActivity.class)
                        .putExtra("type", priceType));
            });
        }

        double price = getDoubleExtra("price");
        // This must be set before loadPriceRange, which sends it as the type.
        priceType = getIntExtra("type");
        // Shows the defaults first, before any server values arrive.
        showPriceInfo();
        // This must be found before loadPriceRange, which hides it straight away.
        currLayout = findViewById(R.id.currLL);


        if (isPriceRangeEnabled()) loadPriceRange();

        ((EditText) findViewById(R.id.amount)).setText(String.valueOf(price));

        findViewById(R.id.save).setOnClickListener(v -> savePrice());
        findViewById(R.id.mobile).setOnClickListener(v -> dialPhone(servicePhone));
    }


    private void savePrice() {
        EditText editText = findViewById(R.id.amount);
        String priceStr = editText.getText().toString();
        if (priceStr.trim().length() == 0) {
            showMessage("请输入服务价格");
            editText.requestFocus();
            return;
        }
        // If parsing fails, -1 is kept, so with the range enabled and a floor of 0 the input "abc"
        // gets the range message.
        double priceVal = -1;
        try {
            priceVal = Double.parseDouble(priceStr);
        } catch (Exception e) {
        }
        // With a floor of 0 and a ceiling of 500, "600" is rejected and "499.5" passes; when the
        // range is disabled, every value passes.
        if ((priceVal < floorPrice || priceVal > ceilingPrice) && isPriceRangeEnabled()) {
            showMessage("服务价格设置范围" + floorPrice + "~" + ceilingPrice);
            editText.requestFocus();
            return;
        }
        editText.clearFocus();
        // Normalizes the text through double, so "20" becomes "20.0" and "1e2" becomes "100.0".
        priceStr = String.valueOf(priceVal);

        // submitPrice is expected to hide this loading indicator when its reply arrives.
        showLoading();
        Map<String, String> params = getApiParams();
        params.put("type", String.valueOf(priceType));
        params.put("price", priceStr);
        submitPrice(params, priceVal);
    }

    protected void submitPrice(Map<String, String> params, double priceVal) {
        request("updatePriceOfDoctorInquiringPrice", params, (success, errMsg, obj) -> {
            hideLoading();
            if (success) {
                Intent intent = new Intent();
                intent.putExtra("price", priceVal);
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                showMessage(errMsg, "保存服务价格失败");
            }
        });
    }

    private void loadPriceRange() {
        // The current-price area stays hidden while the request runs and is shown again after
        // either a success or a failure.
        currLayout.setVisibility(View.INVISIBLE);
        Map<String, String> params = getApiParams();
        params.put("type", String.valueOf(priceType));
        request("queryPriceSetting", params, (success, errMsg, obj) -> {
            if (success) {
                floorPrice = JsonUtil.getInt(obj, "floorPrice");
                ceilingPrice = JsonUtil.getInt(obj, "ceilingPrice");
                ruleText = JsonUtil.getString(obj, "content");
                // The click listener reads servicePhone when tapped, so after a successful load it
                // dials the number from the server.
                servicePhone = JsonUtil.getString(obj, "mobile");
                showPriceInfo();
            } else {
                showMessage(errMsg, "获取价格区间失败");
            }
            currLayout.setVisibility(View.VISIBLE);
        });

    }

    private void dialPhone(String displayPhone) {
        // A null or blank number does nothing, so no empty dial is started.
        if (displayPhone == null || displayPhone.trim().length() == 0) return;
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + displayPhone));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        StatService.onEvent(this, "000-0000-000", "000-0000-000", 1);
        startActivity(intent);
    }

    private void showPriceInfo() {
        TextView floorPriceTV = findViewById(R.id.floorPrice);
        floorPriceTV.setText(String.valueOf(floorPrice));
        TextView ceilingPriceTV = findViewById(R.id.ceilingPrice);
        ceilingPriceTV.setText(String.valueOf(ceilingPrice));
        TextView ruleTV = findViewById(R.id.content);
        ruleTV.setText(ruleText);
        TextView mobileTV = findViewById(R.id.mobile);
        // The same view is the click target that dials this number.
        mobileTV.setText(servicePhone);
    }
}
