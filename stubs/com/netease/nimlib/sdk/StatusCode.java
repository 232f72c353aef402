// Stand-in for the NetEase NIM SDK's StatusCode: the online states this stand-in reports.
package com.netease.nimlib.sdk;

public enum StatusCode {
    UNLOGIN, LOGINED, KICKOUT;

    public boolean wontAutoLogin() {
        return this == KICKOUT;
    }
}
