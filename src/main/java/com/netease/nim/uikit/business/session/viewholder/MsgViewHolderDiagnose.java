/*
 * Shows a diagnosis card with a name, date, doctor and department read from the message's fields,
 * and opens a detail screen on tap. Callers register a `ClickDiagnoseHandler` through the static
 * setter. Every instance shares that one handler. `inflateContentView` caches the views once, then
 * `bindContentView` runs for each message shown. It picks which id to send from
 * `MessageFragment.clientType` and passes it to the handler with `hasBack` false and request code
 * 4029.
 */
package com.netease.nim.uikit.business.session.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.business.session.fragment.MessageFragment;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

public class MsgViewHolderDiagnose extends MsgViewHolderCobraBase {

    /**
     * Static, so one handler serves every diagnosis card. The click lambdas read it when the tap
     * happens, so a handler set after binding still takes effect.
     */
    private static ClickDiagnoseHandler clickDiagnoseHandler;

    public static void setClickDiagnoseHandler(ClickDiagnoseHandler clickDiagnoseHandler) {
        MsgViewHolderDiagnose.clickDiagnoseHandler = clickDiagnoseHandler;
    }

    /**
     * Filled in `inflateContentView`; `bindContentView` depends on them having been set first.
     */
    private TextView name;
    private TextView time;
    private TextView doctorName;
    private TextView department;
    private View viewText;
    private View viewArrow;
    private View bottomLine;
    private View bottomButton;

    public MsgViewHolderDiagnose(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.cobra_nim_message_item_diagnose;
    }

    @Override
    protected void inflateContentView() {
        name = (TextView) findViewById(R.id.name);
        time = (TextView) findViewById(R.id.time);
        doctorName = (TextView) findViewById(R.id.doctorName);
        department = (TextView) findViewById(R.id.department);
        viewText = findViewById(R.id.view_text);
        viewArrow = findViewById(R.id.view_arrow);
        bottomLine = findViewById(R.id.line_bottom);
        bottomButton = findViewById(R.id.button_bottom);
    }

    @Override
    protected void bindContentView() {
        // Both branches set the same visibility. They differ only in which id is read:
        // "inquiringID" when clientType is 2, "prescriptionId" otherwise. The listener of the
        // message this holder showed before goes first, since holders are reused.
        findViewById(R.id.root).setOnClickListener(null);
        if (MessageFragment.clientType == 2) {
            viewText.setVisibility(View.VISIBLE);
            viewArrow.setVisibility(View.VISIBLE);

            bottomLine.setVisibility(View.GONE);
            bottomButton.setVisibility(View.GONE);

            int inquiringID = getIntValue("inquiringID");
            // A zero or negative id leaves the root without a click listener.
            if (inquiringID > 0) {
                // The lambda captures this bind's `inquiringID`, so a later rebind installs a new
                // listener rather than changing this one.
                findViewById(R.id.root).setOnClickListener(v -> clickDiagnoseHandler.handle(context, inquiringID, false, 4029));
            }

        } else {
            viewText.setVisibility(View.VISIBLE);
            viewArrow.setVisibility(View.VISIBLE);

            bottomLine.setVisibility(View.GONE);
            bottomButton.setVisibility(View.GONE);

            int prescriptionId = getIntValue("prescriptionId");
            if (prescriptionId > 0) {
                // The prescription id is passed in the handler's `inquiringId` parameter. The
                // handler gets no flag saying which kind of id it received.
                findViewById(R.id.root).setOnClickListener(v -> clickDiagnoseHandler.handle(context, prescriptionId, false, 4029));
            }

        }

        // These run after either branch, so the four text fields are refreshed for every message.
        name.setText(getStringValue("name"));
        time.setText(getStringValue("dateText"));
        doctorName.setText(getStringValue("doctorName"));
        department.setText(getStringValue("department"));
    }

    /**
     * Receives the context, the chosen id, a back flag and a request code; this class always
     * passes false and 4029.
     */
    public interface ClickDiagnoseHandler {
        public void handle(Context context, int inquiringId, boolean hasBack, int requestCode);
    }

}
