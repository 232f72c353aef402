/*
 * Records button that validates the patient and inquiring-patient ids stored in the chat's
 * extension map, then hands them to a host-registered menu callback. handle is static so the same
 * checks and call can run without a button, and showERMAction tells the host whether a callback
 * exists.
 */
package com.netease.nim.uikit.business.session.actions;

import android.app.Activity;
import android.widget.Toast;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;

import java.util.Map;

/**
 * 诊疗记录
 */
public class ERMAction extends BaseAction {

    public ERMAction() {
        super(R.mipmap.cobra_icon_zljl, R.string.input_panel_erm);
    }

    public interface UIKitERMActionMenu {
        void action(Activity activity, int inquiringPatientId, int patientId);
    }

    private static UIKitERMActionMenu actionMenu;

    public static void setActionMenu(UIKitERMActionMenu actionMenu) {
        ERMAction.actionMenu = actionMenu;
    }

    @Override
    public void onClick() {
        handle(getActivity());
    }

    public static void handle(Activity activity) {
        // Activities other than P2PMessageActivity are ignored without any message.
        if (activity instanceof P2PMessageActivity) {
            P2PMessageActivity p2PMessageActivity = (P2PMessageActivity) activity;
            Map<String, Object> extension = p2PMessageActivity.getExtension();
            // Checks run in order, patientId first; a value of 0 or below shows a short toast and
            // returns before the second id is read.
            int patientId = p2PMessageActivity.getInt(extension, "patientId");
            if (patientId <= 0) {
                Toast.makeText(p2PMessageActivity, "患者ID非法", Toast.LENGTH_SHORT).show();
                return;
            }

            int inquiringPatientId = p2PMessageActivity.getInt(extension, "inquiringPatientId");
            if (inquiringPatientId <= 0) {
                Toast.makeText(p2PMessageActivity, "问诊人ID非法", Toast.LENGTH_SHORT).show();
                return;
            }

            // Reaching here means both ids are positive; without a callback the validated ids are
            // simply dropped.
            if (actionMenu != null){
                actionMenu.action(activity, inquiringPatientId, patientId);
            }
        }
    }

    public static boolean showERMAction() {
        return actionMenu != null;
    }
}
