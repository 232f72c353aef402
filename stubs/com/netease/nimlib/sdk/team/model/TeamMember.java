// Stand-in for the NetEase NIM SDK's TeamMember: written from this app's calls.
package com.netease.nimlib.sdk.team.model;

public interface TeamMember {
    String getTid();

    String getAccount();

    boolean isInTeam();
}
