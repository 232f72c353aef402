/*
 * Button that opens a host-supplied Activity for the current patient and inquiry, after the
 * certificate check shared with DiagnoseAction. Both the target class and the check are static
 * hooks set by the host.
 */
package com.netease.nim.uikit.business.session.actions;

import android.app.Activity;
import android.content.Intent;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;

public class ContinuationAction extends BaseAction {

    private static Class<? extends Activity> entrance;

    public ContinuationAction() {
        super(R.mipmap.cobra_icon_continuation, R.string.input_panel_continuation);
    }

    @Override
    public void onClick() {
        Activity a = getActivity();
        DiagnoseAction.CheckCert cc = DiagnoseAction.getCheckCert();
        // Reuses the CheckCert registered on DiagnoseAction; when it reports noCert the click does
        // nothing.
        if (cc != null && cc.noCert(getActivity())) {
            return;
        }

        // Only a P2PMessageActivity carries the patient and inquiry ids, so clicks from other
        // activities are ignored; the ids are passed on unchecked, even when zero.
        if (a instanceof P2PMessageActivity) {
            int patientId = ((P2PMessageActivity) a).getPatientId();
            int inquiringId = ((P2PMessageActivity) a).getInquiringId();
            Intent intent = new Intent(a, entrance);
            intent.putExtra("patientId", patientId);
            intent.putExtra("inquiringId", inquiringId);
            // Request code 4032 lets the launching activity tell this result apart from those of
            // the other actions.
            a.startActivityForResult(intent, 4032);
        }
    }

    public static boolean showContinuation() {
        return entrance != null;
    }

    public static void setEntrance(Class<? extends Activity> entrance) {
        ContinuationAction.entrance = entrance;
    }
}
