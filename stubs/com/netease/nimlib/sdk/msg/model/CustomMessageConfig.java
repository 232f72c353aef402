// Stand-in for the NetEase NIM SDK's CustomMessageConfig: written from this app's calls.
package com.netease.nimlib.sdk.msg.model;

public class CustomMessageConfig {
    public boolean enablePush = true;
}
