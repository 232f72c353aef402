// Stand-in for the NetEase UIKit's DialogMaker: closes the progress dialog, written from this app's calls.
package com.netease.nim.uikit.common.ui.dialog;

import android.app.ProgressDialog;

public class DialogMaker {
    // Nothing in this app shows one, so it stays null unless a progress dialog is set here.
    private static ProgressDialog progressDialog;

    public static void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }
}
