// Stand-in for the NetEase UIKit's RecentContactsFragment with this app's hooks: the list of recent sessions, written from this app's calls.
package com.netease.nim.uikit.business.recent;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.netease.nim.uikit.business.session.activity.TeamMessageActivity;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.List;

public class RecentContactsFragment extends Fragment {

    public interface OnUnreadCountChange {
        void handle(int unread);
    }

    public interface OnTeamChange {
        void handle(boolean quit);
    }

    /**
     * Lists only team sessions.
     */
    public static boolean onlyTeam;
    public static OnUnreadCountChange onUnreadCountChange;
    public static OnTeamChange onTeamChange;

    private final List<RecentContact> items = new ArrayList<>();
    private ArrayAdapter<RecentContact> adapter;
    private String searchText = "";

    private final Observer<List<RecentContact>> recentObserver = recents -> reloadData();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        adapter = new ArrayAdapter<RecentContact>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                RecentContact recent = getItem(position);
                // The unread count is appended to the title as text; the UIKit's fragment shows
                // each session with an avatar and a separate unread badge.
                String unread = recent.getUnreadCount() > 0 ? " (" + recent.getUnreadCount() + ")" : "";
                ((TextView) view.findViewById(android.R.id.text1)).setText(UserInfoHelper.getUserTitleName(recent.getContactId(), recent.getSessionType()) + unread);
                ((TextView) view.findViewById(android.R.id.text2)).setText(TimeUtil.getTimeShowString(recent.getTime(), true) + "  "
                        + NimUIKitImpl.getRecentCustomization().getDefaultDigest(recent));
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            RecentContact recent = items.get(position);
            if (recent.getSessionType() == SessionTypeEnum.Team) {
                TeamMessageActivity.start(getActivity(), recent.getContactId());
            } else {
                P2PMessageActivity.start(getActivity(), recent.getContactId(), null);
            }
        });
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(recentObserver, true);
        reloadData();
        return listView;
    }

    @Override
    public void onDestroyView() {
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(recentObserver, false);
        super.onDestroyView();
    }

    /**
     * Reads the sessions again, keeps those matching onlyTeam and the search text, and reports the
     * unread total of the kept ones.
     */
    public void reloadData() {
        items.clear();
        int unread = 0;
        // Sessions keep the order the service returns; the UIKit's fragment sorts them, sticky
        // ones first and then newest first.
        for (RecentContact recent : NIMClient.getService(MsgService.class).queryRecentContactsBlock()) {
            if (onlyTeam && recent.getSessionType() != SessionTypeEnum.Team) {
                continue;
            }
            if (!UserInfoHelper.getUserTitleName(recent.getContactId(), recent.getSessionType()).contains(searchText)) {
                continue;
            }
            items.add(recent);
            unread += recent.getUnreadCount();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (onUnreadCountChange != null) {
            onUnreadCountChange.handle(unread);
        }
    }

    public void search(String text) {
        searchText = text == null ? "" : text;
        reloadData();
    }

    /**
     * Opens the new team's chat and tells the app a team was added.
     */
    public void onTeamCreate(String teamId) {
        TeamMessageActivity.start(getActivity(), teamId);
        if (onTeamChange != null) {
            onTeamChange.handle(false);
        }
    }
}
