// Stand-in for the NetEase IM cloud behind the NIM SDK stand-in: in-memory login, sessions, recent contacts, teams and observers, written from this app's calls.
package com.netease.nimlib;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.friend.model.Friend;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.CreateTeamResult;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's services call into this class. Tests use {@link #receive},
 * {@link #putUser} and {@link #reset}.
 */
public final class NimServer {
    /** Code of a call made while no account is logged in. */
    public static final int NOT_LOGGED_IN = 403;
    /** Code of a call on a team or file that does not exist, or a login without account or token. */
    public static final int NOT_FOUND = 404;
    public static final int BAD_LOGIN = 302;

    private static String account;
    private static final Map<String, List<IMMessage>> messages = new HashMap<>();
    private static final LinkedHashMap<String, RecentContactImpl> recents = new LinkedHashMap<>();
    private static final Map<String, TeamImpl> teams = new LinkedHashMap<>();
    private static final Map<String, Friend> friends = new HashMap<>();
    private static final Map<String, NimUserInfo> users = new HashMap<>();
    private static int lastTeamId;

    private static final List<Observer<StatusCode>> statusObservers = new ArrayList<>();
    private static final List<Observer<List<IMMessage>>> receiveObservers = new ArrayList<>();
    private static final List<Observer<List<RecentContact>>> recentObservers = new ArrayList<>();
    private static final List<Observer<IMMessage>> msgStatusObservers = new ArrayList<>();

    private NimServer() {
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static <T> void observe(List<Observer<T>> observers, Observer<T> observer, boolean register) {
        if (!register) {
            observers.remove(observer);
        } else if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    private static <T> void notify(List<Observer<T>> observers, T event) {
        post(() -> {
            for (Observer<T> observer : new ArrayList<>(observers)) {
                observer.onEvent(event);
            }
        });
    }

    private static String key(String sessionId, SessionTypeEnum sessionType) {
        return sessionType + "/" + sessionId;
    }

    // ---- auth ----

    public static String getAccount() {
        return account;
    }

    public static InvocationFuture<LoginInfo> login(LoginInfo info) {
        if (info.getAccount() == null || info.getAccount().isEmpty() || info.getToken() == null || info.getToken().isEmpty()) {
            return NimFuture.failed(BAD_LOGIN);
        }
        account = info.getAccount();
        notify(statusObservers, StatusCode.LOGINED);
        return NimFuture.ok(info);
    }

    public static void logout() {
        signOut(StatusCode.UNLOGIN);
    }

    private static void signOut(StatusCode status) {
        if (account != null) {
            account = null;
            notify(statusObservers, status);
        }
    }

    public static void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
        observe(statusObservers, observer, register);
    }

    // ---- messages ----

    public static InvocationFuture<Void> send(IMMessage message) {
        MessageImpl m = (MessageImpl) message;
        m.fromAccount = account;
        m.direct = MsgDirectionEnum.Out;
        m.time = System.currentTimeMillis();
        if (account == null) {
            m.status = MsgStatusEnum.fail;
            notify(msgStatusObservers, message);
            return NimFuture.failed(NOT_LOGGED_IN);
        }
        // The message goes straight to success and is stored at once, with no sending state in
        // between, unlike the NIM SDK, where a message stays in the sending state until the server
        // answers.
        m.status = MsgStatusEnum.success;
        store(m);
        notify(msgStatusObservers, message);
        return NimFuture.ok(null);
    }

    /**
     * Test entry: delivers a message built with MessageBuilder as if the server passed it on from
     * the other side. A P2P message comes from its session's account.
     */
    public static void receive(IMMessage message) {
        MessageImpl m = (MessageImpl) message;
        if (m.sessionType == SessionTypeEnum.P2P) {
            m.fromAccount = m.sessionId;
        }
        m.direct = MsgDirectionEnum.In;
        m.status = MsgStatusEnum.unread;
        m.time = System.currentTimeMillis();
        store(m);
        notify(receiveObservers, new ArrayList<>(Collections.singletonList(message)));
    }

    private static void store(MessageImpl m) {
        String key = key(m.sessionId, m.sessionType);
        List<IMMessage> list = messages.get(key);
        if (list == null) {
            list = new ArrayList<>();
            messages.put(key, list);
        }
        list.add(m);
        RecentContactImpl recent = recents.remove(key);
        if (recent == null) {
            recent = new RecentContactImpl(m.sessionId, m.sessionType);
        }
        recent.setLast(m);
        if (m.direct == MsgDirectionEnum.In) {
            recent.unreadCount++;
        }
        recents.put(key, recent);
        notify(recentObservers, new ArrayList<>(Collections.singletonList(recent)));
    }

    /** The session's messages, oldest first. */
    public static List<IMMessage> queryMessageList(String sessionId, SessionTypeEnum sessionType) {
        List<IMMessage> list = messages.get(key(sessionId, sessionType));
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /** All sessions, the latest first. */
    public static List<RecentContact> queryRecentContacts() {
        List<RecentContact> list = new ArrayList<>(recents.values());
        Collections.reverse(list);
        return list;
    }

    public static void clearUnreadCount(String sessionId, SessionTypeEnum sessionType) {
        String key = key(sessionId, sessionType);
        RecentContactImpl recent = recents.get(key);
        if (recent == null || recent.unreadCount == 0) {
            return;
        }
        recent.unreadCount = 0;
        for (IMMessage message : messages.get(key)) {
            if (message.getStatus() == MsgStatusEnum.unread) {
                ((MessageImpl) message).status = MsgStatusEnum.read;
            }
        }
        notify(recentObservers, new ArrayList<>(Collections.singletonList(recent)));
    }

    public static void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        observe(receiveObservers, observer, register);
    }

    public static void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
        observe(recentObservers, observer, register);
    }

    public static void observeMsgStatus(Observer<IMMessage> observer, boolean register) {
        observe(msgStatusObservers, observer, register);
    }

    // ---- files, friends, users ----

    /** The stored file's URL is the file's own URI. */
    public static InvocationFuture<String> upload(File file) {
        if (!file.isFile()) {
            return NimFuture.failed(NOT_FOUND);
        }
        return NimFuture.ok(Uri.fromFile(file).toString());
    }

    public static Friend getFriendByAccount(String account) {
        Friend friend = friends.get(account);
        // Any account gets a Friend object here, created on first use and kept, unlike the NIM
        // SDK, which gives null for an account that is not a friend.
        if (friend == null) {
            friend = new Friend(account);
            friends.put(account, friend);
        }
        return friend;
    }

    /** Test entry: the profile the server keeps for an account. */
    public static void putUser(NimUserInfo user) {
        users.put(user.getAccount(), user);
    }

    public static NimUserInfo getUserInfo(String account) {
        return users.get(account);
    }

    // ---- teams ----

    public static InvocationFuture<CreateTeamResult> createTeam(Map<TeamFieldEnum, Serializable> fields, TeamTypeEnum type, List<String> members) {
        if (account == null) {
            return NimFuture.failed(NOT_LOGGED_IN);
        }
        TeamImpl team = new TeamImpl(String.valueOf(++lastTeamId), account, type, new HashMap<>(fields));
        teams.put(team.getId(), team);
        List<String> accounts = new ArrayList<>();
        accounts.add(account);
        accounts.addAll(members);
        addMembers(team.getId(), accounts);
        // The list of accounts that could not be added is always empty here, because every listed
        // member joins the new team at once.
        return NimFuture.ok(new CreateTeamResult(team, new ArrayList<>()));
    }

    public static InvocationFuture<Void> updateTeam(String teamId, TeamFieldEnum field, Serializable value) {
        TeamImpl team = teams.get(teamId);
        if (team == null) {
            return NimFuture.failed(NOT_FOUND);
        }
        // Any caller may change any field here, with no login or team role checked, unlike the NIM
        // server, which leaves such changes to the team's owner or managers as the team allows.
        team.fields.put(field, value);
        return NimFuture.ok(null);
    }

    public static InvocationFuture<Void> addMembers(String teamId, List<String> accounts) {
        TeamImpl team = teams.get(teamId);
        if (team == null) {
            return NimFuture.failed(NOT_FOUND);
        }
        for (String member : accounts) {
            // Accounts join at once with no invitation to accept, unlike the NIM server, where a
            // team may require invitees to agree first.
            team.members.put(member, new TeamImpl.Member(teamId, member));
        }
        return NimFuture.ok(null);
    }

    public static InvocationFuture<Void> removeMember(String teamId, String member) {
        // No login or team role of the caller is checked here, unlike the NIM server, which lets
        // only a team's owner or managers remove others; the member is kept but marked as out of
        // the team.
        TeamMember teamMember = queryTeamMember(teamId, member);
        if (teamMember == null) {
            return NimFuture.failed(NOT_FOUND);
        }
        ((TeamImpl.Member) teamMember).inTeam = false;
        return NimFuture.ok(null);
    }

    public static InvocationFuture<Void> quitTeam(String teamId) {
        return removeMember(teamId, account);
    }

    /** The teams the logged-in account is in. */
    public static List<Team> queryTeamList() {
        List<Team> list = new ArrayList<>();
        for (TeamImpl team : teams.values()) {
            TeamMember member = team.members.get(account);
            if (member != null && member.isInTeam()) {
                list.add(team);
            }
        }
        return list;
    }

    public static Team queryTeam(String teamId) {
        return teams.get(teamId);
    }

    public static InvocationFuture<List<TeamMember>> queryMemberList(String teamId) {
        TeamImpl team = teams.get(teamId);
        if (team == null) {
            return NimFuture.failed(NOT_FOUND);
        }
        List<TeamMember> list = new ArrayList<>();
        for (TeamMember member : team.members.values()) {
            if (member.isInTeam()) {
                list.add(member);
            }
        }
        return NimFuture.ok(list);
    }

    public static TeamMember queryTeamMember(String teamId, String member) {
        TeamImpl team = teams.get(teamId);
        return team == null ? null : team.members.get(member);
    }

    /** Test entry: forgets every account, message, team, profile and observer. */
    public static void reset() {
        account = null;
        messages.clear();
        recents.clear();
        teams.clear();
        friends.clear();
        users.clear();
        lastTeamId = 0;
        statusObservers.clear();
        receiveObservers.clear();
        recentObservers.clear();
        msgStatusObservers.clear();
    }
}
