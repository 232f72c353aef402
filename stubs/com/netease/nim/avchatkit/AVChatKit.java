// Stand-in for the NetEase AVChatKit: a video call needs a camera and a media server, so the outgoing call is only logged; written from this app's calls.
package com.netease.nim.avchatkit;

import android.content.Context;

import com.netease.nim.uikit.common.util.log.LogUtil;

public class AVChatKit {
    private static final String TAG = "AVChatKit";

    public static void outgoingCall(Context context, String account, String displayName, int callType, int source) {
        LogUtil.i(TAG, "outgoing call to " + account + " (" + displayName + "), type " + callType + ", source " + source);
    }
}
