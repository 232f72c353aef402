/*
 * Stores the latest message text with its timestamp, plus an unread count, in a SharedPreferences
 * file named after the current account, and reads them back through matching getters. The recent
 * message is kept as a single JSON string with the keys content and time, so saving replaces the
 * previous one.
 */
package com.netease.nim.uikit.business.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.nim.uikit.api.NimUIKit;

import org.json.JSONObject;

/**
 * 消息相关偏好设置
 */
public class MessagePreferences {

    private static String RECENT_MESSAGE = "RECENT_MESSAGE";

    public static void saveRecentMessage(String content
            , long time) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        JSONObject o = new JSONObject();
        try {
            o.put("content", content);
            o.put("time", time);
        } catch (Exception e) {
        }
        editor.putString(RECENT_MESSAGE, o.toString());
        editor.apply();
    }

    /**
     * @return content,string
     *        time,long
     */
    public static JSONObject getRecentMessage() {
        // With nothing saved, the empty default string fails to parse, and the caught exception
        // leaves the result null, so callers must check for null.
        String s = getSharedPreferences().getString(RECENT_MESSAGE, "");
        JSONObject object = null;
        try {
            object = new JSONObject(s);
        } catch (Exception e) {
        }
        return object;
    }

    private static String UNREAD_NUMBER = "UNREAD_NUMBER";
    public static void saveUnreadNumber(int number) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putInt(UNREAD_NUMBER, number);
        editor.apply();
    }

    public static int getUnreadNumber() {
        // Returns 0 when no count has been saved for this account.
        return getSharedPreferences().getInt(UNREAD_NUMBER, 0);
    }

    private static SharedPreferences getSharedPreferences() {
        // Each account gets its own file, UIKit.<account>, so values saved under one login are not
        // seen after switching accounts.
        return NimUIKit.getContext().getSharedPreferences("UIKit." + NimUIKit.getAccount(), Context.MODE_PRIVATE);
    }

}
