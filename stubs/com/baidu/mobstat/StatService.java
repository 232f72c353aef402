// Stand-in for Baidu Mobile Stat's StatService: counts events on the device (no upload), written from this app's calls.
package com.baidu.mobstat;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class StatService {

    public static void onEvent(Context context, String eventId, String label, int acc) {
        SharedPreferences prefs = context.getSharedPreferences("baidu_mobstat", Context.MODE_PRIVATE);
        String key = eventId + "|" + label;
        prefs.edit().putInt(key, prefs.getInt(key, 0) + acc).apply();
        Log.i("StatService", "event " + key + " +" + acc);
    }
}
