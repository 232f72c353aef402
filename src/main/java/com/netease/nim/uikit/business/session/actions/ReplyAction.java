/*
 * Reply button that opens a host-supplied Activity for result with request code 4031; the host
 * sets the class with setEntrance and uses showReply to decide whether to show the button.
 */
package com.netease.nim.uikit.business.session.actions;

import android.app.Activity;
import android.content.Intent;

import com.netease.nim.uikit.R;

/**
 * 回复
 */
public class ReplyAction extends BaseAction {

    private static Class<? extends Activity> entrance;

    public ReplyAction() {
        super(R.mipmap.cobra_icon_reply, R.string.input_panel_reply);
    }

    @Override
    public void onClick() {
        Activity activity = getActivity();
        // Assumes setEntrance was called first; the Intent carries no extras.
        activity.startActivityForResult(new Intent(activity, entrance), 4031);
    }

    public static boolean showReply() {
        return entrance != null;
    }

    public static void setEntrance(Class<? extends Activity> entrance) {
        ReplyAction.entrance = entrance;
    }
}
