/*
 * Provides typed reads and writes on one private SharedPreferences file, whose name a subclass
 * supplies through getPrefsName. Each call reopens the file through openPrefs; if that fails,
 * reads return null or 0 and writes do nothing. Writes use apply, so they take effect in memory at
 * once and reach disk in the background.
 */
package com.sytenia.comm.util;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class PreferenceStore {

    public abstract String getPrefsName();

    private SharedPreferences openPrefs(Context context) {
        SharedPreferences prefs = null;
        try {
            prefs = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
        } catch (Exception ignored) {

        }
        return prefs;
    }
    
    /**
     * 清除本地存的key
     */
	public void remove(Context context, String key) {
		try {
			SharedPreferences prefs = openPrefs(context);
			if (prefs != null) {
				prefs.edit().remove(key).apply();
			}
		} catch (Exception ignored) {

		}
	}

    public String getString(Context context, String key) {
        String val = null;
        try {
            SharedPreferences prefs = openPrefs(context);
            if (prefs != null) {
                val = prefs.getString(key, null);
            }
        } catch (Exception ignored) {

        }
        return val;
    }

    public void putString(Context context, String key, String val) {
        try {
            SharedPreferences prefs = openPrefs(context);
            if (prefs != null) {
                // A null value removes the key, so a later getString returns null either way.
                if (val == null) {
                    prefs.edit().remove(key).apply();
                } else {
                    prefs.edit().putString(key, val).apply();
                }
            }
        } catch (Exception ignored) {

        }
    }

    public int getInt(Context context, String key) {
        int val = 0;
        try {
            SharedPreferences prefs = openPrefs(context);
            if (prefs != null) {
                // Returns 0 both for a missing key and for a stored 0.
                val = prefs.getInt(key, 0);
            }
        } catch (Exception ignored) {

        }
        return val;
    }

	@SuppressWarnings("unused")
	public void putInt(Context context, String key, int val) {
        try {
            SharedPreferences prefs = openPrefs(context);
            if (prefs != null) {
                prefs.edit().putInt(key, val).apply();
            }
        } catch (Exception ignored) {

        }
    }
}
