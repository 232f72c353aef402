// Stand-in for the NetEase NIM SDK's TeamTypeEnum: written from this app's calls.
package com.netease.nimlib.sdk.team.constant;

public enum TeamTypeEnum {
    Normal, Advanced
}
