// Stand-in for the NetEase NIM SDK's TeamUpdateModeEnum: written from this app's calls.
package com.netease.nimlib.sdk.team.constant;

public enum TeamUpdateModeEnum {
    Manager, All
}
