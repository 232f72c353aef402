// Stand-in for the NetEase NIM demo's FileDownloadActivity: keeps the app's handler for opening a downloaded file, written from this app's calls.
package com.netease.nim.session.activity;

import android.app.Activity;

/**
 * The in-memory IM carries no file messages, so nothing downloads a file or calls the handler.
 */
public class FileDownloadActivity {

    public interface OpenFileHandler {
        void open(Activity activity, String url, String fileName, String md5);
    }

    private static OpenFileHandler openFileHandler;

    public static void setOpenFileHandler(OpenFileHandler openFileHandler) {
        FileDownloadActivity.openFileHandler = openFileHandler;
    }
}
