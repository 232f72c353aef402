// Stand-in for the NetEase UIKit's NimUIKitImpl: the digest of a recent contact's last message, written from this app's calls.
package com.netease.nim.uikit.impl;

import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

public class NimUIKitImpl {

    public static class RecentCustomization {
        public String getDefaultDigest(RecentContact recent) {
            if (recent.getMsgType() == MsgTypeEnum.text || recent.getMsgType() == MsgTypeEnum.tip) {
                return recent.getContent();
            } else if (recent.getMsgType() == MsgTypeEnum.image) {
                return "[图片]";
            }
            return "[自定义消息]";
        }
    }

    private static final RecentCustomization recentCustomization = new RecentCustomization();

    public static RecentCustomization getRecentCustomization() {
        return recentCustomization;
    }
}
