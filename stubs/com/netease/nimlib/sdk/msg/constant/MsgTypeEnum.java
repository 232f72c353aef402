// Stand-in for the NetEase NIM SDK's MsgTypeEnum: the message types this stand-in builds.
package com.netease.nimlib.sdk.msg.constant;

public enum MsgTypeEnum {
    text, image, tip, custom
}
