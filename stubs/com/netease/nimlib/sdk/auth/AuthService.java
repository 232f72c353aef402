// Stand-in for the NetEase NIM SDK's AuthService: in-memory login, written from this app's calls.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.NimServer;
import com.netease.nimlib.sdk.InvocationFuture;

public class AuthService {
    /** Any account with a non-empty token logs in; the online observers then get LOGINED. */
    public InvocationFuture<LoginInfo> login(LoginInfo info) {
        return NimServer.login(info);
    }

    public void logout() {
        NimServer.logout();
    }
}
