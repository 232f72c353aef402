// Stand-in for Umeng push's UmengNotificationClickHandler: a tapped notification, written from this app's calls.
package com.umeng.message;

import android.content.Context;
import android.content.Intent;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler implements UHandler {

    @Override
    public void handleMessage(Context context, UMessage msg) {
        dealWithCustomAction(context, msg);
    }

    /**
     * Unless overridden, a tap opens the app.
     */
    public void dealWithCustomAction(Context context, UMessage msg) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
