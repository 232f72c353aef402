// Stand-in for the NetEase NIM demo's application class: sets up the UIKit with the application context and, as the SDK
// does when the application hands it the kept login, logs in again with the kept IM account and token. The app's App extends it.
package com.netease.nim;

import android.app.Application;

import com.netease.nim.config.preference.Preferences;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.auth.LoginInfo;

public class NimApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        NimUIKit.init(this);
        String account = Preferences.getUserAccount();
        String token = Preferences.getUserToken();
        if (account != null && token != null) {
            DemoCache.setAccount(account);
            NimUIKit.login(new LoginInfo(account, token), new RequestCallbackWrapper<LoginInfo>() {
                @Override
                public void onResult(int code, LoginInfo result, Throwable exception) {
                }
            });
        }
    }
}
