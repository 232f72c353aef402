// Stand-in for the NetEase UIKit's custom attachment: the JSON payload of a custom message (e.g. {"type":6}); the chat picks its card by "type".
package com.netease.nim.uikit.business.session.extension;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

public class JsonAttachment implements MsgAttachment {
    private final String json;

    public JsonAttachment(String json) {
        this.json = json;
    }

    @Override
    public String toJson(boolean send) {
        return json;
    }
}
