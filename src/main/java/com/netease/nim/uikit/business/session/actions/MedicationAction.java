/*
 * Prescription button that opens a host-supplied Activity, adding the patient id when the chat
 * provides a valid one. Unlike the diagnosis and records actions, it opens the screen from any
 * activity and never stops on missing data.
 */
package com.netease.nim.uikit.business.session.actions;

import android.app.Activity;
import android.content.Intent;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;

import java.util.Map;

/**
 * 处方
 */
public class MedicationAction extends BaseAction {

    private static Class<? extends Activity> entrance;

    public MedicationAction() {
        super(R.mipmap.cobra_icon_yaow, R.string.input_panel_medication);
    }

    @Override
    public void onClick() {
        handle(getActivity());
    }

    public static void handle(Activity activity) {
        Intent intent = new Intent(activity, entrance);
        if (activity instanceof P2PMessageActivity) {
            P2PMessageActivity p2PMessageActivity = (P2PMessageActivity) activity;

            Map<String, Object> extension = p2PMessageActivity.getExtension();
            int patientId = p2PMessageActivity.getInt(extension, "patientId");

            // A patientId of 0 or below is left out rather than sent, so the target sees no extra
            // instead of an invalid id.
            if (patientId > 0) {
                intent.putExtra("patientId", patientId);
            }
        }
        // Request code 4030 identifies this result to the launching activity.
        activity.startActivityForResult(intent, 4030);
    }

    public static boolean showMedication() {
        return entrance != null;
    }

    public static void setEntrance(Class<? extends Activity> entrance) {
        MedicationAction.entrance = entrance;
    }
}
