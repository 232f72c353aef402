/*
 * Lets the user set one special price for a chosen group of patients and save it with the
 * "saveSpecialPatientPrice" request. The price is typed in CustomPriceSettingActivity, which is
 * started for a result with request code 4353 and returns a double that is shown in the price
 * view. The patients come from a selector dialog as a comma-separated id string kept in
 * inquiryIds. Both values can also arrive as intent extras, and save sends them only when both are
 * non-empty, finishing the screen on success.
 */
package com.sytenia.crm.doctor.service;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.sytenia.crm.doctor.R;
import com.sytenia.crm.doctor.base.BaseActivity;

import java.util.Map;

public class CustomPriceActivity extends BaseActivity {
    /**
     * Comma-separated patient ids, or null when none are chosen; the selected-count label shows
     * how many comma-separated parts it has.
     */
    private String inquiryIds;
    private SelectorPatientSendMessageDialog patientSendMessageDialog;

    private TextView selectedCountText;
    private TextView priceEditText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_modify_price_activity);
        setTitleText("患者个性定价");
        selectedCountText = findViewById(R.id.selector_count);
        priceEditText = findViewById(R.id.price);
        findViewById(R.id.save).setOnClickListener(v -> {
            save();
        });
        findViewById(R.id.price_ll).setOnClickListener(v -> {
            startActivityForResult(new Intent(CustomPriceActivity.this, CustomPriceSettingActivity.class).putExtra
                    ("special_price",
                    priceEditText.getText().toString()), 4353);
        });

        findViewById(R.id.selector_patient_parent).setOnClickListener(v -> {
            openPatientSelector();
        });

        // The extra is read as an int and turned into a string, so at start this holds at most one
        // id; "0" means no patient and is replaced by null below, which makes save ask for a
        // selection.
        inquiryIds = String.valueOf(getIntExtra("inquiry_id"));
        String special_price = getStringExtra("special_price");
        // A "0" price is skipped as well as an empty one, so the field stays blank and the unit
        // label stays hidden.
        if (!TextUtils.isEmpty(special_price) && !"0".equals(special_price))
            showPrice(special_price);
        if (!"0".equals(inquiryIds)) {
            // For example, "12" gives a count of 1, and "12,40,7" gives 3.
            showSelectedCount(inquiryIds.split(",").length);
        } else {
            inquiryIds = null;
        }
    }

    private void save() {
        if (TextUtils.isEmpty(priceEditText.getText().toString())) {
            showMessage("请填写个性化价格");
        } else if (TextUtils.isEmpty(inquiryIds)) {
            showMessage("请选择享有个性化价格的患者");
        } else {
            showLoading();
            Map<String, String> parms = getApiParams();
            parms.put("patientIds", inquiryIds);
            parms.put("specialPrice", priceEditText.getText().toString());
            // On failure nothing is shown here and only the loading indicator is hidden; on
            // success finish runs before hideLoading.
            request("saveSpecialPatientPrice", parms, (success, error, obj) -> {
                if (success) {
                    showMessage("价格设置成功");
                    finish();
                }
                hideLoading();
            });
        }
    }

    private void showSelectedCount(int count) {
        String content = getString(R.string.selector_patient);
        String countText = String.valueOf(count);
        String showText = String.format(content, count);
        // The count is assumed to start at character index 3 of the formatted selector_patient
        // text, and the span covers as many characters as the decimal count: a count of 12 colors
        // indexes 3 and 4. If the string resource changes its prefix, this offset must change with
        // it.
        int start = 3;
        SpannableString spannableString = new SpannableString(showText);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff9000")), start, start + countText.length
                (), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        selectedCountText.setText(spannableString);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 4353 must match the request code used when the price screen is started above.
        if (resultCode == Activity.RESULT_OK && requestCode == 4353) {
            if (data != null) {
                // The price comes back as a double, so a whole number is shown with a decimal
                // part: 20 is shown as "20.0".
                showPrice(String.valueOf(data.getDoubleExtra("price", 0D)));
            }
        }
    }

    private void showPrice(String price) {
        priceEditText.setText(price);
        findViewById(R.id.price_unit).setVisibility(View.VISIBLE);
    }

    private void openPatientSelector() {
        // The dialog is created on first use and reused afterwards.
        if (patientSendMessageDialog == null) {
            patientSendMessageDialog = new SelectorPatientSendMessageDialog();
        }
        // The current inquiryIds are handed to the dialog, and its callback replaces them with the
        // picked ids and recounts them before dismissing.
        patientSendMessageDialog.showSendMessage(this, inquiryIds, (ids, names) -> {
            inquiryIds = ids;
            showSelectedCount(inquiryIds.split(",").length);
            patientSendMessageDialog.dismiss();
        }, true);
    }

}
