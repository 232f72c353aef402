// Stand-in for the NetEase NIM SDK's TeamInviteModeEnum: written from this app's calls.
package com.netease.nimlib.sdk.team.constant;

public enum TeamInviteModeEnum {
    Manager, All
}
