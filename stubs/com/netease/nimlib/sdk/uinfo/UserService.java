// Stand-in for the NetEase NIM SDK's UserService: the profiles the IM server keeps.
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.NimServer;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

public class UserService {
    public NimUserInfo getUserInfo(String account) {
        return NimServer.getUserInfo(account);
    }
}
