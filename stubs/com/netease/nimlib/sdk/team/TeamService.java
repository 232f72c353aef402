// Stand-in for the NetEase NIM SDK's TeamService: an in-memory team table, written from this app's calls.
package com.netease.nimlib.sdk.team;

import com.netease.nimlib.NimServer;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.CreateTeamResult;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class TeamService {
    /**
     * postscript is ignored here; in the NIM SDK it is the note sent with the team invitations.
     */
    public InvocationFuture<CreateTeamResult> createTeam(Map<TeamFieldEnum, Serializable> fields, TeamTypeEnum type, String postscript, List<String> members) {
        return NimServer.createTeam(fields, type, members);
    }

    public InvocationFuture<Void> updateTeam(String teamId, TeamFieldEnum field, Serializable value) {
        return NimServer.updateTeam(teamId, field, value);
    }

    public InvocationFuture<Void> addMembers(String teamId, List<String> accounts) {
        return NimServer.addMembers(teamId, accounts);
    }

    public InvocationFuture<Void> removeMember(String teamId, String account) {
        return NimServer.removeMember(teamId, account);
    }

    public InvocationFuture<Void> quitTeam(String teamId) {
        return NimServer.quitTeam(teamId);
    }

    /** A new list of the teams the logged-in account is in. */
    public List<Team> queryTeamListBlock() {
        return NimServer.queryTeamList();
    }

    public Team queryTeamBlock(String teamId) {
        return NimServer.queryTeam(teamId);
    }

    public InvocationFuture<List<TeamMember>> queryMemberList(String teamId) {
        return NimServer.queryMemberList(teamId);
    }

    public TeamMember queryTeamMemberBlock(String teamId, String account) {
        return NimServer.queryTeamMember(teamId, account);
    }
}
