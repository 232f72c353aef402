// Stand-in for the NetEase NIM SDK's Team: written from this app's calls.
package com.netease.nimlib.sdk.team.model;

import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;

public interface Team {
    String getId();

    String getCreator();

    String getName();

    String getIntroduce();

    String getIcon();

    TeamTypeEnum getType();
}
