/*
 * Renders a recommendation card from the message's JSON payload: the name, one text row per drug
 * object, and an apply button controlled by two static hooks the app installs. bindContentView
 * rebuilds the drug rows and checks the applied state again on every bind, because holders are
 * reused across messages. The button appears only when the apply hook is set. Its click passes the
 * payload's inquiringID to that hook, and the button switches to its applied state if the callback
 * reports success.
 */
package com.netease.nim.uikit.business.session.viewholder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

import org.json.JSONObject;

/**
 * Card of a medicine recommendation (type 10 from the prescription screens: "name", "inquiringID",
 * "drugs" [{name, specification, amount}]). The apply button shows only where the app set the apply
 * hook; the inquiring id is the treatment serial id the hooks get.
 */
public class MsgViewHolderRecommend extends MsgViewHolderCobraBase {

    public interface ApplyPrescription {
        void apply(int treatmentSerialId, ApplyPrescriptionCallback callback);
    }

    public interface ApplyPrescriptionCallback {
        void onResult(boolean ok);
    }

    public interface CheckApplyPrescription {
        boolean isApplied(int treatmentSerialId);
    }

    /**
     * These are static, so one pair of hooks serves every card. A hook set to null takes effect on
     * the next bind: no apply hook hides the button, and no check hook shows it unapplied.
     */
    private static ApplyPrescription applyPrescription;
    private static CheckApplyPrescription checkApplyPrescription;

    public static void setApplyPrescription(ApplyPrescription applyPrescription) {
        MsgViewHolderRecommend.applyPrescription = applyPrescription;
    }

    public static void setCheckApplyPrescription(CheckApplyPrescription checkApplyPrescription) {
        MsgViewHolderRecommend.checkApplyPrescription = checkApplyPrescription;
    }

    private TextView name;
    private LinearLayout drugs;
    private TextView apply;

    public MsgViewHolderRecommend(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_recommend;
    }

    @Override
    protected void inflateContentView() {
        name = (TextView) findViewById(R.id.nim_recommend_name);
        drugs = (LinearLayout) findViewById(R.id.nim_recommend_drugs);
        apply = (TextView) findViewById(R.id.nim_recommend_apply);
    }

    @Override
    protected void bindContentView() {
        name.setText(getStringValue("name"));
        // Holders are reused, so the previous message's rows must be removed before this message's
        // rows are added.
        drugs.removeAllViews();
        for (JSONObject drug : getArrayValue("drugs")) {
            TextView row = new TextView(context);
            // Each row joins name, specification and amount with two spaces. A missing key shows
            // as an empty piece, because these reads fall back to an empty string.
            row.setText(getStringValue(drug, "name") + "  " + getStringValue(drug, "specification") + "  " + getStringValue(drug, "amount"));
            drugs.addView(row);
        }

        if (applyPrescription == null) {
            apply.setVisibility(View.GONE);
            return;
        }
        // This id is read once per bind and captured by the click listener. Binding the holder
        // again installs a new listener with the new message's id.
        int treatmentSerialId = getIntValue("inquiringID");
        apply.setVisibility(View.VISIBLE);
        // Without the check hook the button always starts unapplied and enabled.
        showApplied(checkApplyPrescription != null && checkApplyPrescription.isApplied(treatmentSerialId));
        apply.setOnClickListener(v -> applyPrescription.apply(treatmentSerialId, ok -> {
            // Only success changes the button. A failure leaves it enabled so the request can be
            // tried again.
            if (ok) {
                showApplied(true);
            }
        }));
    }

    /**
     * The applied state also disables the button, so this card cannot request the same
     * prescription twice.
     */
    private void showApplied(boolean applied) {
        apply.setText(applied ? "已申请处方" : "申请处方");
        apply.setEnabled(!applied);
    }
}
