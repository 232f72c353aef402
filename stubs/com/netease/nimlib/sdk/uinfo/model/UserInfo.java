// Stand-in for the NetEase NIM SDK's UserInfo: written from this app's calls.
package com.netease.nimlib.sdk.uinfo.model;

public interface UserInfo {
    String getAccount();

    String getName();

    String getAvatar();
}
