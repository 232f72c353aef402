// Stand-in for the NetEase NIM SDK's VerifyTypeEnum: written from this app's calls.
package com.netease.nimlib.sdk.team.constant;

public enum VerifyTypeEnum {
    Free, Apply, Private
}
