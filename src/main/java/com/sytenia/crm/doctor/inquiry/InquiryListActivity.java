/*
 * Hosts five inquiry list tabs, one per status, under a title selector for inquiry type (all,
 * picture-and-text, video). type is shared state: fragments read it through getType when they
 * request a page, and loadStatusCounts sends it to fetch per-status counts for the tab badges.
 * Changing the type or the page reloads the counts or the visible fragment, so the list shown
 * follows the current type and tab.
 */
package com.sytenia.crm.doctor.inquiry;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sytenia.comm.net.HttpClient;
import com.sytenia.comm.util.JsonUtil;
import com.sytenia.crm.doctor.base.BaseViewPagerActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Main Inquiry Activity
 */
public class InquiryListActivity extends BaseViewPagerActivity {

    private String[] tabTitles = new String[]{"全部问诊", "图文问诊", "视频问诊"};
    private int type = 0; // 0 ; 1 图文问诊 ;2 视频问诊
    /**
     * Index i is the tab position, the fragment position and the index used by updateUnread. The
     * values are status codes, not positions.
     */
    private int[] statusCodes = new int[] {0, 1, 5, 2, 3}; //0-全部，1-待开始，5-待接诊，2-咨询中，3-已完成

    @Override
    protected void setTitleText(String title) {
        // The title argument is ignored. The title becomes a chooser labelled with the current
        // type, and each call also reloads the status counts.
        showChoices(getTitleText(), tabTitles, i -> {
            onTypeChanged(i);
        });
        loadStatusCounts();
    }

    @Override
    public String getTitleText() {
        return tabTitles[type];
    }

    @Override
    public String[] getTabTitles() {
        // Labels line up by position with statusCodes; for example, the third tab "待接诊" holds
        // status 5.
        return new String[]{"全部", "待开始", "待接诊", "问诊中", "已完成",};
    }

    @Override
    public List<Fragment> getFragments() {
        List<Fragment> fragments = new ArrayList<>();
        for (int i = 0; i < statusCodes.length; i ++) {
            Fragment fragment = new InquiryListFragment();
            Bundle args = new Bundle();
            args.putInt("status", statusCodes[i]);
            args.putInt("index", i);
            fragment.setArguments(args);
            fragments.add(fragment);
        }
        return fragments;
    }

    private void loadStatusCounts() {
        Map<String, String> params = getApiParams();
        // 0 ; 1 图文问诊 ;2 视频问诊
        params.put("type", String.valueOf(type));

        requestObject("getChargesListCountByDoctorId", params, (HttpClient.ObjectCallback) (success, message, data) -> {
            if ( success ) {// 0-全部，1-待开始，5-待接诊，2-咨询中，3-已完成
                for (int i = 0; i < statusCodes.length; i ++) {
                    // Counts are keyed by status code as a string, but badges are keyed by
                    // position: key "5" updates tab 2.
                    updateUnread(i, JsonUtil.getInt(data, String.valueOf(statusCodes[i])));
                }
            }
        });
    }

    public int getType() {
        return type;
    }

    /**
     * 主tab发生了改变 (全部、图文、视频)
     */
    private void onTypeChanged(int newType) {
        // type is set before reloading, so both the counts request and the fragment refresh use
        // the new value.
        this.type = newType;
        loadStatusCounts();

        refreshCurrentFragment();
    }

    @Override
    public void onPageChanged(int position) {
        refreshCurrentFragment();
    }

    private void refreshCurrentFragment() {
        Fragment fragment = getCurrentFragment();
        if ( fragment instanceof InquiryListFragment ) {
            ((InquiryListFragment)fragment).refresh();
        }
    }
}
