// Stand-in for the NetEase NIM SDK's MsgStatusEnum: the states this stand-in gives a message.
package com.netease.nimlib.sdk.msg.constant;

public enum MsgStatusEnum {
    success, fail, unread, read
}
