/*
 * Gives PreferenceStore the preferences name through getPrefsName and exposes static read, write
 * and remove helpers. Every helper delegates to the single shared instance, so all callers go
 * through the same store configuration.
 */
package com.sytenia.service;

import android.content.Context;

import com.sytenia.comm.util.PreferenceStore;

public class CrmPrefs extends PreferenceStore {
    /**
     * The one instance behind every static helper in this class.
     */
    private static PreferenceStore store = new CrmPrefs();

    @Override
    public String getPrefsName() {
        return "com.sytenia.crm.doctor";
    }

    public static void removeValue(Context c, String k) {
        store.remove(c, k);
    }

    public static String readString(Context c, String k) {
        return store.getString(c, k);
    }

    public static void saveString(Context c, String k, String v) {
        store.putString(c, k, v);
    }

    public static int readInt(Context c, String k) {
        return store.getInt(c, k);
    }

    public static void saveInt(Context c, String k, int v) {
        store.putInt(c, k, v);
    }
}
