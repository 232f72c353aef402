// Stand-in for the NetEase NIM SDK's team object: a team's fields and members, kept by NimServer.
package com.netease.nimlib;

import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Has no member counts, unlike the SDK's Team, which also reports getMemberCount.
 */
public class TeamImpl implements Team {
    private final String id;
    private final String creator;
    private final TeamTypeEnum type;
    final Map<TeamFieldEnum, Serializable> fields;
    final Map<String, Member> members = new LinkedHashMap<>();

    TeamImpl(String id, String creator, TeamTypeEnum type, Map<TeamFieldEnum, Serializable> fields) {
        this.id = id;
        this.creator = creator;
        this.type = type;
        this.fields = fields;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getCreator() {
        return creator;
    }

    @Override
    public String getName() {
        return (String) fields.get(TeamFieldEnum.Name);
    }

    @Override
    public String getIntroduce() {
        return (String) fields.get(TeamFieldEnum.Introduce);
    }

    @Override
    public String getIcon() {
        return (String) fields.get(TeamFieldEnum.ICON);
    }

    @Override
    public TeamTypeEnum getType() {
        return type;
    }

    /**
     * Reports only tid, account and membership; the SDK's TeamMember also gives the member's type
     * and team nickname.
     */
    public static class Member implements TeamMember {
        private final String tid;
        private final String account;
        boolean inTeam = true;

        Member(String tid, String account) {
            this.tid = tid;
            this.account = account;
        }

        @Override
        public String getTid() {
            return tid;
        }

        @Override
        public String getAccount() {
            return account;
        }

        @Override
        public boolean isInTeam() {
            return inTeam;
        }
    }
}
