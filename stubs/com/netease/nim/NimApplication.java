// Stand-in for the NetEase NIM demo's application class: sets up the UIKit with the application context. The app's App extends it.
package com.netease.nim;

import android.app.Application;

import com.netease.nim.uikit.api.NimUIKit;

public class NimApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        NimUIKit.init(this);
    }
}
