// Stand-in for the NetEase NIM demo's MsgViewHolderFile: keeps the app's handler for viewing a file message, written from this app's calls.
package com.netease.nim.session.viewholder;

import android.content.Context;

/**
 * The in-memory IM carries no file messages, so no file card is drawn and the handler is not called.
 */
public class MsgViewHolderFile {

    public interface ViewFileHandler {
        void view(Context context, String url, String fileName, String md5);
    }

    private static ViewFileHandler viewFileHandler;

    public static void setViewFileHandler(ViewFileHandler viewFileHandler) {
        MsgViewHolderFile.viewFileHandler = viewFileHandler;
    }
}
