/*
 * Lets the doctor pick one refund reason for a charge and submit it. Reasons come from the
 * "refund_diagnostic" config list and are built as rows at creation. Row clicks update reasonId
 * and selectedView, which submitRefund then reads to check the input and build the
 * "refundDiagnostic" request. The screen closes only when the server reports success.
 */
package com.sytenia.crm.doctor.inquiry;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytenia.comm.net.HttpClient;
import com.sytenia.comm.util.ListGroupLoader;
import com.sytenia.crm.doctor.R;
import com.sytenia.crm.doctor.base.BaseActivity;
import com.sytenia.service.ConfigKeys;

import java.util.Map;

/**
 * 退诊
 */
public class CauseWithdrawalActivity extends BaseActivity {

    private EditText otherReasonEdit;
    /**
     * 0 means nothing is chosen yet, and submitRefund refuses to send while it is 0.
     */
    private int reasonId = 0;   //退诊理由id
    /**
     * Charge id read from the "id" extra and sent as chargesListId.
     */
    private int chargesListId = 0;
    /**
     * Checkbox of the current choice, so the next click can clear it and keep just one row
     * selected.
     */
    private View selectedView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.inquiry_cause_withdrawal_activity);
        setTitleText("退诊理由");

        chargesListId = getIntExtra("id");

        otherReasonEdit = (EditText) findViewById(R.id.other);

        LinearLayout withsLayout = (LinearLayout) findViewById(R.id.withs);
        withsLayout.removeAllViews();
        LayoutInflater inflater = getLayoutInflater();

        for (final ListGroupLoader.OptionItem option : ConfigKeys.getConfigList("refund_diagnostic")) {
            View item = inflater.inflate(R.layout.inquiry_cause_withdrawal_item, withsLayout, false);
            final View checkbox = item.findViewById(R.id.checkbox);
            ((TextView)item.findViewById(R.id.name)).setText(option.getName());
            final int id = option.getId();
            withsLayout.addView(item);
            checkbox.setSelected(false);
            // Single choice: the earlier checkbox is cleared before this one is set. Choosing
            // reason 5 shows the free-text field and any other reason hides it, though text
            // already typed there stays in the field.
            item.setOnClickListener(v -> {
                if ( selectedView != null ) {
                    selectedView.setSelected(false);
                }
                checkbox.setSelected( true );
                if ( id == 5 ) { // 5为其它options
                    otherReasonEdit.setVisibility(View.VISIBLE);
                } else {
                    otherReasonEdit.setVisibility(View.GONE);
                }
                reasonId = id;
                selectedView = checkbox;
            });
        }

        findViewById(R.id.sub).setOnClickListener(v -> submitRefund());
    }

    /**
     * 提交退款
     */
    private void submitRefund() {
        if (reasonId == 0) {
            showMessage("请选择退诊理由");
            return;
        }
        String otherReason = null;
        // Only reason 5 needs text. The text is trimmed, so input of only spaces counts as empty
        // and blocks the request.
        if ( reasonId == 5 ) {
            otherReason = otherReasonEdit.getText().toString().trim();
            if ( otherReason.length() == 0 ) {
                showMessage("请填写其他的理由");
                return;
            }
        }
        showLoading();
        Map<String, String> param = getApiParams();
        param.put("chargesListId", String.valueOf(chargesListId));
        param.put("reasonId", String.valueOf(reasonId));
        if ( reasonId == 5 && otherReason != null && otherReason.trim().length() != 0 ) {
            param.put("reason", otherReason);
        }

        requestObject("refundDiagnostic", param, (HttpClient.ObjectCallback) (success, message, data) -> {
            hideLoading();
            if ( success ) {
                finish();
            }
            else {
                showMessage(message, "退诊失败");
            }
        });
    }
}
