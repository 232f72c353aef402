// Stand-in for the NetEase NIM SDK's NIMClient: hands out the in-memory services, written from this app's calls.
package com.netease.nimlib.sdk;

public class NIMClient {
    private static boolean notificationToggle;
    private static StatusBarNotificationConfig statusBarNotificationConfig;

    /** Services keep no state of their own (it is in NimServer), so each call may make a new one. */
    public static <T> T getService(Class<T> clazz) {
        try {
            return clazz.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(clazz.getName(), e);
        }
    }

    public static void toggleNotification(boolean on) {
        notificationToggle = on;
    }

    public static void updateStatusBarNotificationConfig(StatusBarNotificationConfig config) {
        statusBarNotificationConfig = config;
    }
}
