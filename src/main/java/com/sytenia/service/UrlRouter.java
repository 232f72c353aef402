package com.sytenia.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.sytenia.crm.doctor.R;
import com.sytenia.crm.doctor.acce.WebActivity;

public final class UrlRouter {
    public static Intent resolveIntent(Context c, String url) {
        final String scheme = c.getString(R.string.scheme);
        Intent intent;
        if (!TextUtils.isEmpty(url)) {
            // The scheme test runs before isNetworkUrl, so a network URL containing the scheme
            // anywhere is routed as an app link.
            if (url.contains(scheme)) {
                url = url.substring(url.indexOf(scheme));
                intent = buildViewIntent(url);
            } else if (URLUtil.isNetworkUrl(url)) {
                intent = WebActivity.buildWebIntent(c, url);
            } else {
                intent = buildViewIntent(url);
            }
            if (!(c instanceof Activity)) {
                // A non-Activity context needs NEW_TASK to start an activity; the empty-url
                // fallback intent does not get this flag.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        } else {
            intent = buildPathIntent(c, R.string.path_main);
        }
        return intent;
    }

    private static Intent buildViewIntent(String url) {
        Uri data = Uri.parse(url);
        final Intent intent = new Intent(Intent.ACTION_VIEW, data);
        for (String param : data.getQueryParameterNames()) {
            String value = data.getQueryParameter(param);
            Bundle bn = new Bundle();
            // e.g. "?id=42&name=a" gives an int extra id 42 and a string extra name "a"; a digit
            // string beyond int range makes Integer.valueOf throw NumberFormatException.
            if (!TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value)) {
                bn.putInt(param, Integer.valueOf(value));
            } else {
                bn.putString(param, value);
            }
            intent.putExtras(bn);
        }
        return intent;
    }

    public static Intent buildPathIntent(Context c, int rid) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(buildPathUrl(c, rid)));
    }

    public static String buildPathUrl(Context c, int rid) {
        return UrlRouter.getBaseUrl(c) + c.getString(rid);
    }

    public static String getBaseUrl(Context c) {
        final String scheme = c.getString(R.string.scheme);
        return new StringBuilder(scheme)
                .append("://").append(UrlRouter.getHost(c))
                .toString();
    }

    public static String getHost(Context c) {
        return c.getString(R.string.host);
    }
}
