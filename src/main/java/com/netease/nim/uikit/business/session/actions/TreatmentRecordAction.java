/*
 * Treatment-record button that reads patientId and inquiringPatientId from the chat's extension
 * map, rejects values of 0 or below with a toast, and opens a host-supplied Activity. It runs the
 * same checks as ERMAction but starts a registered Activity class instead of calling a menu hook.
 */
package com.netease.nim.uikit.business.session.actions;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;

import java.util.Map;

/**
 * 诊疗记录
 */
public class TreatmentRecordAction extends BaseAction {
    private static Class<? extends Activity> entrance;

    public TreatmentRecordAction() {
        super(R.mipmap.cobra_icon_zljl, R.string.input_panel_treatment_record);
    }

    @Override
    public void onClick() {
        Activity activity = getActivity();
        // Clicks from activities other than P2PMessageActivity do nothing.
        if (activity instanceof P2PMessageActivity) {

            P2PMessageActivity p2PMessageActivity = (P2PMessageActivity) activity;

            Map<String, Object> extension = p2PMessageActivity.getExtension();
            int patientId = p2PMessageActivity.getInt(extension, "patientId");
            // patientId is checked before inquiringPatientId is read, so only the first bad id is
            // reported.
            if (patientId <= 0) {
                Toast.makeText(p2PMessageActivity, "患者ID非法", Toast.LENGTH_SHORT).show();
                return;
            }

            int inquiringPatientId = p2PMessageActivity.getInt(extension, "inquiringPatientId");
            if (inquiringPatientId <= 0) {
                Toast.makeText(p2PMessageActivity, "问诊人ID非法", Toast.LENGTH_SHORT).show();
                return;
            }

            // The inquiring patient id goes out under the key id, not inquiringPatientId, and the
            // screen is started without waiting for a result.
            activity.startActivity(new Intent(activity, entrance).putExtra("patientId", patientId).putExtra("id", inquiringPatientId));
        }

    }

    public static boolean showTreatmentRecord() {
        return entrance != null;
    }

    public static void setEntrance(Class<? extends Activity> entrance) {
        TreatmentRecordAction.entrance = entrance;
    }
}
