/*
 * Composes one message to many patients and sends it through batchSendMsg. Recipients are a
 * comma-separated id string, either preset from the intent or picked in
 * SelectorPatientSendMessageDialog, and their count is shown with the number highlighted. The send
 * button's look and clickability follow updateNextButton, which needs both typed content and a
 * remaining count from queryCountIntraday. submit still checks content and recipients itself.
 */
package com.sytenia.crm.doctor.service;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.sytenia.comm.util.DateUtil;
import com.sytenia.comm.util.JsonUtil;
import com.sytenia.crm.doctor.R;
import com.sytenia.crm.doctor.base.BaseActivity;

import java.util.Map;

public class CreateMultipleMessagesActivity extends BaseActivity {

    /**
     * Comma-separated ids, sent as inquiringIds; null until the intent presets or the selector
     * supplies them.
     */
    private String recipientIds;
    private TextView recipientText;
    private TextView contentInput;
    private TextView nextButton;
    private int contentLength;
    /**
     * Kept from the intent and passed every time the selector opens, even after the user has
     * picked other recipients.
     */
    private String presetIds;
    private SelectorPatientSendMessageDialog selectorDialog;
    /**
     * Remaining sends as reported by the server; 0 until loadCount succeeds.
     */
    private int restCount;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_create_multiple_messages);
        setTitleBarWithAction("新建群发", true, "群发历史", v -> {
            // With FLAG_ACTIVITY_CLEAR_TOP, if a history screen already exists in the task, the
            // activities above it are removed instead of stacking another copy on top.
            Intent intent = new Intent(this, MultipleMessagesHistoryActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        });
        findViewById(R.id.recipients).setOnClickListener(v -> openSelector());
        nextButton = (TextView) findViewById(R.id.nextBtn);
        nextButton.setOnClickListener(v -> submit());
        recipientText = (TextView) findViewById(R.id.recipient);
        contentInput = (TextView) findViewById(R.id.doctor_advice_title_input);
        TextView date = (TextView) findViewById(R.id.doctor_advice_title_date);
        TextView remain = (TextView) findViewById(R.id.remain);
        date.setText(DateUtil.today());
        presetIds = getIntent().getStringExtra("selector_params_const");
        String content = getStringExtra("selector_content_const");
        if (!TextUtils.isEmpty(presetIds)) {
            this.recipientIds = presetIds;
            // The count is the number of comma-separated parts; for example, "4,9,15" shows 3.
            this.showRecipientCount(presetIds.split(",").length);
        }
        contentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // contentLength, together with restCount, decides whether the send button is
                // enabled.
                contentLength = s.length();
                updateNextButton();
                if (s.length() > 300) remain.setText(s.subSequence(0, 300));
                remain.setText(String.valueOf(s.length()));
            }
        });
        // Counts load asynchronously. setText below fires the watcher at once, but restCount
        // is still 0, so the button stays disabled until the counts arrive.
        this.loadCount();
        contentInput.setText(content);
    }

    /**
     * The button is enabled only when the content is non-empty and restCount > 0.
     */
    private void updateNextButton() {
        if (contentLength == 0) {
            this.setNextEnabled(false);
        } else {
            if (restCount == 0) {
                this.setNextEnabled(false);
            } else {
                this.setNextEnabled(true);
            }
        }
    }

    /**
     * Only clickability and the background change; the view's enabled state is never touched.
     */
    private void setNextEnabled(boolean enabled) {
        nextButton.setClickable(enabled);
        nextButton.setBackgroundResource(enabled ? R.drawable.login_button_green_shape : R.drawable.login_button_grey_shape);
    }

    private void loadCount() {
        showLoading();
        request("queryCountIntraday", getApiParams(), (success, result, data) -> {
          // On failure the counts are not updated, so restCount stays 0 and the button stays
          // disabled.
          if (success) {
              // This local restCount shadows the field; showCounts copies it into the field and
              // then refreshes the button.
              int usedCount = JsonUtil.getInt(data, "usedCount");
              int restCount = JsonUtil.getInt(data, "restCount");
              this.showCounts(usedCount, restCount);
          }
          hideLoading();
        });
    }

    private void showCounts(int usedCount, int restCount) {
        this.restCount = restCount;
        this.updateNextButton();
        // The button's own label is replaced by the formatted usage text, built from usedCount and
        // 10, so after loading it shows counts instead of its layout caption.
        String nextBtnString = getString(R.string.reset_count_message);
        String remaining = getString(R.string.reset_count_tip);
        TextView remainingText = (TextView) findViewById(R.id.remaining);
        remainingText.setText(String.format(remaining, restCount));
        nextButton.setText(String.format(nextBtnString, usedCount, 10));
    }

    private void openSelector() {
        if (selectorDialog == null) {
            selectorDialog = new SelectorPatientSendMessageDialog();
        }
        // One dialog instance is reused across openings. On a pick, the returned ids replace
        // recipientIds, the count is redrawn and the dialog is dismissed here.
        selectorDialog.showSendMessage(this, presetIds, (ids, name) -> {
            recipientIds = ids;
            this.showRecipientCount(ids.split(",").length);
            selectorDialog.dismiss();
        }, false);
    }

    private void showRecipientCount(int size) {
        String template = getString(R.string.selector_patient);
        String targetString = String.valueOf(size);
        String recipientString = String.format(template, size);
        SpannableString spannable = new SpannableString(recipientString);
        // Colours the count inside the formatted text, starting at index 3 and running for as many
        // characters as the number has digits. For example, 12 recipients colours indices 3 and 4,
        // which assumes the template places the number at index 3.
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#ff9000")), 3, 3 + targetString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        recipientText.setText(spannable);
    }

    public void submit() {
        String summary = contentInput.getText().toString();
        // Content is sent untrimmed, so only completely empty text is rejected; the daily limit is
        // enforced by the button state, not here.
        if (TextUtils.isEmpty(summary)) {
            showMessage("请编辑发送内容");
        } else if (TextUtils.isEmpty(recipientIds)) {
            showMessage("请选择收件人");
        } else {
            showLoading();
            Map<String, String> params = getApiParams();
            params.put("inquiringIds", recipientIds);
            params.put("content", summary);
            request("batchSendMsg", params, (success, result, data) -> {
                // On success the history screen is opened with CLEAR_TOP and this screen finishes;
                // on failure the server message is shown and the form keeps its input.
                if (success) {
                    showMessage("发送成功");
                    Intent intent = new Intent(this, MultipleMessagesHistoryActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } else {
                    showMessage(result);
                }
                hideLoading();
            });
        }
    }
}
