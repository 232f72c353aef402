// Stand-in for the NetEase UIKit's TeamMessageActivity: a team chat with the app's right-button hook, written from this app's calls.
package com.netease.nim.uikit.business.session.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

public class TeamMessageActivity extends BaseMessageActivity {

    public interface TeamRightButtonSetter {
        void set(Activity activity, String teamId, String unReadMsg);
    }

    private static TeamRightButtonSetter teamRightButtonSetter;

    public static void setTeamRightButtonSetter(TeamRightButtonSetter teamRightButtonSetter) {
        TeamMessageActivity.teamRightButtonSetter = teamRightButtonSetter;
    }

    public static void start(Context context, String teamId) {
        context.startActivity(intent(context, TeamMessageActivity.class, teamId));
    }

    @Override
    protected SessionTypeEnum getSessionType() {
        return SessionTypeEnum.Team;
    }

    /**
     * The hook gets the team's unread count from before the chat opened (the chat clears it).
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int unread = 0;
        for (RecentContact recent : NIMClient.getService(MsgService.class).queryRecentContactsBlock()) {
            if (recent.getSessionType() == SessionTypeEnum.Team && recent.getContactId().equals(account)) {
                unread = recent.getUnreadCount();
            }
        }
        if (teamRightButtonSetter != null) {
            teamRightButtonSetter.set(this, account, String.valueOf(unread));
        }
    }
}
