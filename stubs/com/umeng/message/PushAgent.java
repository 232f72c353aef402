// Stand-in for Umeng push's PushAgent: registration id and launches kept on the device, handlers for arriving and tapped messages (no push server), written from this app's calls.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushAgent {

    private static PushAgent instance;

    private final Context appContext;
    private final SharedPreferences prefs;
    private UHandler messageHandler = new UmengMessageHandler();
    private UHandler notificationClickHandler = new UmengNotificationClickHandler();

    private PushAgent(Context context) {
        appContext = context.getApplicationContext();
        prefs = appContext.getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
    }

    /**
     * One agent per application.
     */
    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    /**
     * Counts the app's launches, as the push service reports them.
     */
    public void onAppStart() {
        prefs.edit().putInt("app_starts", prefs.getInt("app_starts", 0) + 1).apply();
    }

    /**
     * The device gets its registration id once and keeps it.
     */
    public void register(IUmengRegisterCallback callback) {
        String token = prefs.getString("registration_id", "");
        if (token.isEmpty()) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("registration_id", token).apply();
        }
        callback.onSuccess(token);
    }

    /**
     * Empty until the device has registered.
     */
    public String getRegistrationId() {
        return prefs.getString("registration_id", "");
    }

    public void setMessageHandler(UHandler handler) {
        messageHandler = handler;
    }

    public UHandler getMessageHandler() {
        return messageHandler;
    }

    public void setNotificationClickHandler(UHandler handler) {
        notificationClickHandler = handler;
    }

    public UHandler getNotificationClickHandler() {
        return notificationClickHandler;
    }
}
