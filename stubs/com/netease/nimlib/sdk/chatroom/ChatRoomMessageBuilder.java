// Stand-in for the NetEase NIM SDK's ChatRoomMessageBuilder: written from this app's calls.
package com.netease.nimlib.sdk.chatroom;

import com.netease.nimlib.MessageImpl;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.File;

public class ChatRoomMessageBuilder {
    public static ChatRoomMessage createChatRoomImageMessage(String roomId, File file, String displayName) {
        return new MessageImpl(roomId, SessionTypeEnum.ChatRoom, MsgTypeEnum.image, null, new ImageAttachment(file.getPath(), displayName));
    }
}
