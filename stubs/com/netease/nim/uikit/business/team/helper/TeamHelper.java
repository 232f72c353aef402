// Stand-in for the NetEase UIKit's TeamHelper: written from this app's calls.
package com.netease.nim.uikit.business.team.helper;

import com.netease.nimlib.sdk.team.model.Team;

public class TeamHelper {

    /**
     * Teams of the in-memory IM keep the icon URL they were given, so there is nothing to adjust.
     */
    public static void handleIcon(Team team) {
    }
}
