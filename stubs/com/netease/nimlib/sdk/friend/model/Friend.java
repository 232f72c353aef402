// Stand-in for the NetEase NIM SDK's Friend: an account with an extension map, written from this app's calls.
package com.netease.nimlib.sdk.friend.model;

import java.util.Map;

public class Friend {
    private final String account;
    private Map<String, Object> extension;

    public Friend(String account) {
        this.account = account;
    }

    public String getAccount() {
        return account;
    }

    public Map<String, Object> getExtension() {
        return extension;
    }

    public void setExtension(Map<String, Object> extension) {
        this.extension = extension;
    }
}
