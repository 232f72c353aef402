// Stand-in for the NetEase NIM SDK's TeamFieldEnum: written from this app's calls.
package com.netease.nimlib.sdk.team.constant;

public enum TeamFieldEnum {
    Name, Introduce, ICON, VerifyType, InviteMode, BeInviteMode, TeamUpdateMode
}
