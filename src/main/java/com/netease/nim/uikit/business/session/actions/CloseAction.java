/*
 * Close-session button that forwards to a static hook registered with setCloseInquiry; handle is
 * static so other code can trigger the same close without an instance.
 */
package com.netease.nim.uikit.business.session.actions;

import android.app.Activity;

/**
 * 关闭会话
 */
public class CloseAction extends BaseAction {
    private static UiKitCloseInquiry closeInquiry;

    protected CloseAction(int iconResId, int titleId) {
        super(iconResId, titleId);
    }

    public static void handle(Activity activity) {
        // With no hook registered, closing does nothing.
        if (closeInquiry != null) {
            closeInquiry.close(activity);
        }
    }

    public static void setCloseInquiry(UiKitCloseInquiry ci) {
        closeInquiry = ci;
    }

    @Override
    public void onClick() {
        handle(getActivity());
    }

    public interface UiKitCloseInquiry {
        void close(Activity activity);
    }
}
