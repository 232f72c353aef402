// Stand-in for the NetEase NIM SDK's FriendService: written from this app's calls.
package com.netease.nimlib.sdk.friend;

import com.netease.nimlib.NimServer;
import com.netease.nimlib.sdk.friend.model.Friend;

public class FriendService {
    public Friend getFriendByAccount(String account) {
        return NimServer.getFriendByAccount(account);
    }
}
