/*
 * Input-panel button that opens a host-supplied Activity class; the host registers it with
 * setEntrance and checks showBg to decide whether to offer the button.
 */
package com.netease.nim.uikit.business.session.actions;

import android.app.Activity;
import android.content.Intent;

import com.netease.nim.uikit.R;

public class BgAction extends BaseAction {
    private static Class<? extends Activity> entrance;

    public BgAction() {
        super(R.mipmap.cobra_icon_bg, R.string.input_panel_bg);
    }

    @Override
    public void onClick() {
        Activity activity = getActivity();
        // Assumes setEntrance was called, which showBg reports.
        activity.startActivity(new Intent(activity, entrance));
    }

    public static boolean showBg() {
        return entrance != null;
    }

    public static void setEntrance(Class<? extends Activity> entrance) {
        BgAction.entrance = entrance;
    }
}
