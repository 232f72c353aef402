/*
 * Holds the CRM type and client id as static fields that start from defaults and are overwritten
 * from CrmPrefs by loadSettings, so loadSettings should run before the getters or type checks are
 * relied on. Each setter updates its field and also persists the value under the same key that its
 * loader reads back. The class also builds interface URLs, sends a 401 Volley error to
 * LoginActivity, formats gender and age text, and shows or hides three tab views from a
 * comma-separated label list.
 */
package com.sytenia.service;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.android.volley.VolleyError;
import com.sytenia.comm.util.StringUtils;
import com.sytenia.crm.doctor.App;
import com.sytenia.crm.doctor.R;
import com.sytenia.crm.doctor.landing.LoginActivity;

public class CrmConfig {
    /**
     * Kept until loadClientId finds a non-empty stored value or setClientId replaces it.
     */
    private static String clientId = "YOUR_CLIENT_ID";
    /**
     * Starts at 2, for which neither isCrmTypeThree nor isCrmTypeFive is true, until a stored or
     * set value replaces it.
     */
    private static int crmType = 2;

    public static void loadSettings(Context ctx) {
        loadCrmType(ctx);
        loadClientId(ctx);
    }

    public static boolean isCrmTypeThree() {
        return crmType == 3;
    }

    public static boolean isCrmTypeFive() {
        return crmType == 5;
    }

    public static void setCrmType(Context ctx, int v) {
        crmType = v;
        // Stored under "CRM_TYPE", the key loadCrmType reads, so the choice survives the next
        // loadSettings.
        CrmPrefs.saveInt(ctx, "CRM_TYPE", v);
    }

    private static void loadCrmType(Context ctx) {
        try {
            // If the read throws, the exception is swallowed and crmType keeps its current value.
            crmType = CrmPrefs.readInt(ctx, "CRM_TYPE");
        } catch (Exception e) {}
    }

    public static void setClientId(Context ctx, String v) {
        clientId = v;
        // Stored under "YWQ_CLIENT_ID", the key loadClientId reads back.
        CrmPrefs.saveString(ctx, "YWQ_CLIENT_ID", v);
    }

    public static String getClientId() {
        return clientId;
    }

    private static void loadClientId(Context ctx) {
        try {
            String s = CrmPrefs.readString(ctx, "YWQ_CLIENT_ID");
            // An empty stored value is ignored, so the current client id is kept.
            if (!StringUtils.isEmpty(s)) {
                clientId = s;
            }
        } catch (Exception e) {}
    }

    public static String buildApiUrl(String s) {
        return s.startsWith("http") ? s : ("http://crm.example/doctor/interfaces/" + s);
    }

    public static boolean handleUnauthorized(Application app, VolleyError e) {
        boolean flag;
        // Only an error that carries a network response with status 401 is handled; any other
        // error returns false with no redirect.
        if (e.networkResponse != null && e.networkResponse.statusCode == 401) {
            if (app instanceof App) {
                redirectToLogin((App) app);
            }
            // Returns true for every 401, even when no redirect happened because app is not an App
            // or it has no top activity.
            flag = true;
        } else {
            flag = false;
        }
        return flag;
    }

    private static void redirectToLogin(App app) {
        if (app != null) {
            Activity activity = app.topActivity;
            if (activity != null) {
                Intent intent = new Intent(activity, LoginActivity.class);
                // With CLEAR_TOP, if a LoginActivity is already in the task, the activities above
                // it are closed rather than another login screen being stacked.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
            }
        }
    }

    public static String genderText(int s) {
        // Codes 1 and 2 map to two fixed labels; any other value, 0 included, gets a third
        // fallback label.
        return s == 1 ? "\u7537" : (s == 2 ? "\u5973" : "\u672A\u77E5");
    }

    public static String ageText(int s) {
        // Appends a fixed suffix to the number; no range check, so negative values are formatted
        // as well.
        return s + "\u5C81";
    }

    public static void applyTabVisibility(View v, String s) {
        // labels[i] controls views[i], so the two arrays must stay in the same order.
        String[] labels = {"\u79C1\u4EBA\u533B\u751F", "\u95EE\u8BCA", "\u95E8\u8BCA"};
        View[] views = {v.findViewById(com.sytenia.crm.doctor.R.id.srys), v.findViewById(com.sytenia.crm.doctor.R.id.wz), v.findViewById(com.sytenia.crm.doctor.R.id.mz)};
        setTabsVisible(s, labels, views);
    }

    // Shows each view whose label is listed in the comma-separated string s and hides the others
    private static void setTabsVisible(String s, String[] labels, View[] views) {
        if (views != null) {
            if (views.length != 0) {
                if (s != null && s.trim().length() != 0 && labels != null && labels.length != 0) {
                    // Wrapping in commas makes each label match only a whole entry: " a,b "
                    // becomes ",a,b,", which contains ",a," but no label that is merely part of a
                    // longer entry. Entries are not trimmed one by one, so "a, b" does not match
                    // label "b".
                    String listed = ("," + s.trim()) + ",";
                    // Stops at the shorter array; null or blank labels and null views are left as
                    // they were.
                    for (int i = 0; i < labels.length && i < views.length; i++) {
                        String label = labels[i];
                        if (label != null && label.trim().length() != 0) {
                            View view = views[i];
                            if (view != null) {
                                if (listed.contains(("," + label.trim()) + ",")) {
                                    view.setVisibility(View.VISIBLE);
                                } else {
                                    view.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                    return;
                } else {
                    // A null or blank s, or no labels, hides every view.
                    for (int i = 0; i < views.length; i++) {
                        views[i].setVisibility(View.GONE);
                    }
                    return;
                }
            }
        }
    }
}
