// Stand-in for the NetEase NIM SDK's MsgAttachment: the body of a non-text message as JSON.
package com.netease.nimlib.sdk.msg.attachment;

public interface MsgAttachment {
    String toJson(boolean send);
}
