/*
 * Dialog that closes on an outside touch and, while showing, also dismisses itself when the menu
 * key is pressed.
 */
package com.sytenia.service.view;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;

/**
 * 可以被返回键取消的Dialog
 */
public class KeyDismissDialog extends Dialog {
    public KeyDismissDialog(Context context, int themeResId) {
        super(context, themeResId);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU && isShowing()) {
            dismiss();
        }

        // The event still goes to the base class after dismissing, so its default key handling
        // runs as well.
        return super.onKeyDown(keyCode, event);
    }
}
