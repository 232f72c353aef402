// Stand-in for the NetEase NIM demo's UserPreferences: the notification switch and status-bar config, written from this app's calls.
package com.netease.nim.config.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;

public class UserPreferences {
    private static final String KEY_NOTIFICATION_TOGGLE = "notification_toggle";
    private static final String KEY_STATUS_CONFIG = "status_config";

    /**
     * On until the user turns it off.
     */
    public static boolean getNotificationToggle() {
        return getSharedPreferences().getBoolean(KEY_NOTIFICATION_TOGGLE, true);
    }

    /**
     * null until a config has been saved. The config has no settings of its own, so only that it
     * was saved is stored.
     */
    public static StatusBarNotificationConfig getStatusConfig() {
        return getSharedPreferences().getBoolean(KEY_STATUS_CONFIG, false) ? new StatusBarNotificationConfig() : null;
    }

    public static void setStatusConfig(StatusBarNotificationConfig config) {
        getSharedPreferences().edit().putBoolean(KEY_STATUS_CONFIG, config != null).apply();
    }

    private static SharedPreferences getSharedPreferences() {
        return NimUIKit.getContext().getSharedPreferences("UserPreferences." + NimUIKit.getAccount(), Context.MODE_PRIVATE);
    }
}
