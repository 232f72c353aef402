// Stand-in for the NetEase NIM demo's DemoCache: the logged-in account and the default notification config, written from this app's calls.
package com.netease.nim;

import com.netease.nimlib.sdk.StatusBarNotificationConfig;

public class DemoCache {
    private static String account;

    public static void setAccount(String account) {
        DemoCache.account = account;
    }

    public static String getAccount() {
        return account;
    }

    public static StatusBarNotificationConfig getNotificationConfig() {
        return new StatusBarNotificationConfig();
    }
}
