// Stand-in for the NetEase NIM SDK's MsgService: in-memory sessions and recent contacts, written from this app's calls.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.NimServer;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

public class MsgService {
    public InvocationFuture<Void> sendMessage(IMMessage message, boolean resend) {
        return NimServer.send(message);
    }

    /** A new mutable list, the latest session first. */
    public List<RecentContact> queryRecentContactsBlock() {
        return NimServer.queryRecentContacts();
    }

    /** A new list of the session's messages, oldest first. */
    public List<IMMessage> queryMessageListBlock(String sessionId, SessionTypeEnum sessionType) {
        return NimServer.queryMessageList(sessionId, sessionType);
    }

    public void clearUnreadCount(String sessionId, SessionTypeEnum sessionType) {
        NimServer.clearUnreadCount(sessionId, sessionType);
    }
}
