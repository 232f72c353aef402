// Stand-in for the NetEase NIM SDK's TeamBeInviteModeEnum: written from this app's calls.
package com.netease.nimlib.sdk.team.constant;

public enum TeamBeInviteModeEnum {
    NeedAuth, NoAuth
}
