/*
 * Runs the home tab: a looping banner carousel, shortcut entries, a preview of the newest message
 * and a list of recent chat conversations. The base list fragment requests "checkStatusNew" with
 * the login parameters. onObjectLoaded stores the response in homeData and fills the header views.
 * onListLoaded then throws away the parsed list and rebuilds it from chat sessions for the patient
 * ids kept in homeData. When the host is MainActivity, unread totals, message counts and the badge
 * view are passed up to it, and any change to recent chat contacts triggers refresh.
 */
package com.sytenia.crm.doctor;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytenia.comm.bean.ApprovedEntity;
import com.sytenia.comm.net.HttpClient;
import com.sytenia.comm.util.DeviceUtil;
import com.sytenia.comm.util.ImageLoader;
import com.sytenia.comm.util.JsonUtil;
import com.sytenia.comm.wedgit.AutoScrollViewPager;
import com.sytenia.comm.wedgit.CircleIndicator;
import com.sytenia.crm.doctor.adapter.BannerAdapter;
import com.sytenia.crm.doctor.base.BaseListFragment;
import com.sytenia.crm.doctor.inquiry.InquiryListActivity;
import com.sytenia.crm.doctor.message.MessageActivity;
import com.sytenia.crm.doctor.message.NotificationActivity;
import com.sytenia.crm.doctor.mypharmacy.MyPharmacyActivity;
import com.sytenia.crm.doctor.patient.MyCodeActivity;
import com.sytenia.crm.doctor.reg.InfoActivity;
import com.sytenia.crm.doctor.reg.ProtocolUpdateActivity;
import com.sytenia.crm.doctor.service.ApprovedDialog;
import com.sytenia.service.LoginSession;
import com.sytenia.service.NimInquiryHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.barlibrary.ImmersionBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.netease.nim.NimUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HomeFragment extends BaseListFragment {

    private AutoScrollViewPager bannerPager;
    private CircleIndicator bannerIndicator;
    private TextView messageContent;
    private View unauditedLayout;
    private TextView unauditedText;
    private TextView pharmacyText;
    private View rootView;
    private TextView perfectInfoText;
    private PullToRefreshListView listView;
    /**
     * Set by onObjectLoaded and read by onListLoaded; a value of zero leaves MainActivity's
     * message badge as it was.
     */
    private int messageCount;
    /**
     * Last response object; onListLoaded reads its patient id lists and "doctorDetail", so it uses
     * whatever the latest onObjectLoaded stored.
     */
    private JSONObject homeData;

    @Override
    protected int getLayoutId() {
        return R.layout.main_home_fragment;
    }

    @Override
    public void initViews(View rootView) {
        // Kept so loadData can look up the badge view again and onObjectLoaded can pass it to
        // moveHeaderView.
        this.rootView = rootView;
        bannerPager = (AutoScrollViewPager) rootView.findViewById(R.id.imageViewpager);
        bannerIndicator = (CircleIndicator) rootView.findViewById(R.id.pagerIndicator);
        // With the immersive bar the banner gets a quarter of the screen width plus the status bar
        // height, e.g. 1080 px wide with a 72 px bar gives 270 + 72 = 342 px.
        if (isImmersionEnabled()) {
            ImmersionBar.setTitleBar(activity, activity.findViewById(R.id.home_msg));
            ViewGroup.LayoutParams params = bannerPager.getLayoutParams();
            if (params != null) {
                params.height = DeviceUtil.getScreenWidth() / 4 + DeviceUtil.getStatusBarHeight();
            }
        }

        rootView.findViewById(R.id.yszs).setOnClickListener(v -> {
            // The helper chat opens only when hosted by MainActivity; under any other host the
            // click does nothing.
            if (activity instanceof MainActivity) {
                openDoctorHelperIm();
            }
        });
        rootView.findViewById(R.id.yqhz).setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), MyCodeActivity.class);
            startActivity(intent);
        });
        pharmacyText = (TextView) rootView.findViewById(R.id.cfk);
        rootView.findViewById(R.id.wdyf).setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), MyPharmacyActivity.class);
            intent.putExtra("type", 1);
            startActivity(intent);
        });
        rootView.findViewById(R.id.wdwz).setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), InquiryListActivity.class);
            startActivity(intent);
        });
        rootView.findViewById(R.id.wszl).setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), InfoActivity.class);
            startActivity(intent);
        });

        rootView.findViewById(R.id.msg_box).setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), NotificationActivity.class);
            intent.putExtra("type", 1);
            startActivity(intent);
        });
        unauditedLayout = rootView.findViewById(R.id.wsh);
        unauditedText = (TextView) rootView.findViewById(R.id.wsh_text);
        perfectInfoText = (TextView) rootView.findViewById(R.id.wszl);
        messageContent = (TextView) rootView.findViewById(R.id.msg_content);
        // Found through the base class's list id, so the same view the base fragment manages is
        // shown or hidden here.
        listView = (PullToRefreshListView) rootView.findViewById(getRefreshListViewId());
        rootView.findViewById(R.id.mesLay).setOnClickListener(view -> {
            Intent intent = new Intent(getActivity(), MessageActivity.class);
            startActivity(intent);
        });
        // MainActivity keeps this TextView and writes into it in updateMessageBadge.
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).setMessageBadge((TextView) rootView.findViewById(R.id.messageBoxCount));
        }

        // The observer is set before registering, so the first change already reaches refresh;
        // onDestroy unregisters it.
        NimUtil.setRecentContactChangedObserver(this::refresh);
        NimUtil.registerRecentContactChangedObserver(true);
    }

    @Override
    public void onDestroy() {
        NimUtil.registerRecentContactChangedObserver(false);
        super.onDestroy();
        // The pager is stopped after the base teardown; the null check covers a destroy before
        // initViews ran.
        if (bannerPager != null) {
            bannerPager.stopAutoScroll();
        }
    }

    @Override
    public void refresh() {
        // The base refresh runs first, then loadData updates MainActivity's patient count and
        // message badge.
        super.refresh();
        loadData();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (bannerPager != null) {
            // The state checks keep pause and resume from stopping or starting scrolling twice.
            if (bannerPager.isAutoScrolling()) {
                bannerPager.stopAutoScroll();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bannerPager != null) {
            if (!bannerPager.isAutoScrolling()) {
                bannerPager.startAutoScroll();
            }
        }
    }

    @Override
    public String getUrl() {
        return "checkStatusNew";
    }

    @Override
    public Map<String, String> getApiParams() {
        return getLoginParams();
    }

    @Override
    public String getJsonListKey() {
        // Named for the base loader, but onListLoaded clears whatever it parses from this key.
        return "messageList";
    }

    /**
     * Pads the list in place for endless scrolling: A,B,C becomes C,A,B,C,A and starts at index 1
     * (A). Landing on index 0 jumps to size-2 = 3 (the real C), and landing on index 4 jumps to 1
     * (the real A). With one or no banner the list is left as is.
     */
    private void setupBanner(final List<JSONObject> banners) {
        int selectedIndex = 0;
        if (banners != null && banners.size() > 1) {
            //非空并且超过1个 则作循环处理
            banners.add(0, banners.get(banners.size() - 1));//把最后一个元素添加到首元素
            banners.add(banners.size(), banners.get(1));//把第二个元素添加到尾元素
            selectedIndex = 1;//初始选中的是第二个（索引为1）
        } else if (banners != null && banners.size() == 0) {
            //空列表
            selectedIndex = 0;
        } else if (banners != null && banners.size() == 1) {
            //就1个 则不作循环处理
            selectedIndex = 0;
        }
        if (bannerPager != null) {
            BannerAdapter adapter = new BannerAdapter(getActivity(), banners, R.layout.item_banner_image);
            bannerPager.setAdapter(adapter);
            // The start page is set before the listeners are added, so this first selection does
            // not trigger a jump.
            bannerPager.setCurrentItem(selectedIndex);
            bannerPager.startAutoScroll();
            // the last load's indicator and page listeners go, so they don't pile up with each load
            bannerPager.clearOnPageChangeListeners();
            // The indicator is bound after the clear, so the listener it adds for this load is
            // kept.
            bannerIndicator.setViewPager(bannerPager);
            bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    if (position == 0) {//第一个，滚动到第N-2张图（N为总数）
                        if (isAdded() && bannerPager != null) {
                            // The 200 ms delay lets the swipe settle before jumping without
                            // animation to the real page. isAdded stops the jump once the fragment
                            // has left its activity.
                            bannerPager.postDelayed(() -> bannerPager.setCurrentItem(banners.size() - 2, false), 200);
                        }
                    } else if (position == banners.size() - 1) {//最后一个，滚动到第2张图
                        if (isAdded() && bannerPager != null) {
                            bannerPager.postDelayed(() -> bannerPager.setCurrentItem(1, false), 200);
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }

    @Override
    public void onObjectLoaded(JSONObject obj) {
        if (obj != null) {
            // Kept for onListLoaded, which reads the patient ids and doctor details from it.
            homeData = obj;
            List<JSONObject> banners = JsonUtil.getObjectList(obj, "bannerList");
            setupBanner(banners);
            messageCount = JsonUtil.getInt(obj, "messageCount");
            List<JSONObject> group = JsonUtil.getObjectList(obj, "messageList");
            // Only the first entry's content is shown; an empty or missing list leaves the
            // previous text.
            if (group != null && !group.isEmpty()) {
                JSONObject item = group.get(0);
                if (messageContent != null) {
                    String content = JsonUtil.getString(item, "content");
                    messageContent.setText(content);
                }
            }
            int auditThreeStatus = JsonUtil.getInt(obj, "auditThreeStatus");
            // Each load hides the wsh layout and shows the list again before the header is moved.
            if (unauditedLayout != null) {
                unauditedLayout.setVisibility(View.GONE);
            }
            if (listView != null) {
                listView.setVisibility(View.VISIBLE);
            }
            moveHeaderView(rootView, R.id.head_view);
            // The audit statuses and remarks from this response replace what LoginSession held.
            LoginSession.setSession(auditThreeStatus, JsonUtil.getInt(obj, "auditFiveStatus"), JsonUtil.getString(obj, "auditRemarkThree"), JsonUtil.getString(obj, "auditRemarkFive"));
            //显示我的药房
            if (pharmacyText != null) {
                pharmacyText.setText("我的药房");
            }
            boolean agree = JsonUtil.getBoolean(obj, "isAgreeProtocol");
            // This runs on every load, so the protocol screen opens again each time until the
            // response reports agreement.
            if (!agree) {
                //未同意协议
                Intent intent = new Intent(getActivity(), ProtocolUpdateActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Maps the doctor JSON onto ApprovedEntity with Gson and hands it to the dialog; its helper
     * button opens the helper chat, then closes. It is called on every list load.
     */
    private void showApprovedDialog(JSONObject doctor) {
        if (doctor != null) {
            String json = doctor.toString();
            Gson gson = new Gson();
            ApprovedEntity approvedEntity = gson.fromJson(json, new TypeToken<ApprovedEntity>() {
            }.getType());
            if (approvedEntity != null) {
                ApprovedDialog dialog = ApprovedDialog.newInstance();
                dialog.setHelperClickListener(v -> {
                    openDoctorHelperIm();
                    dialog.dismiss();
                });
                dialog.show(getActivity(), approvedEntity);
            }
        }
    }

    @Override
    public void onListLoaded(List<JSONObject> list) {
        if (list != null) {
            // Rows parsed by the base class are dropped; the list shown is made only of chat
            // sessions.
            list.clear();
            // Ids are joined in the order patientIds, finishPatientIds, toBeTreatedPatientIds,
            // toStartPatientIds; duplicates are kept.
            List<Integer> patientIds = new ArrayList<>();
            List<Integer> patientIds1 = JsonUtil.getIntList(homeData, "patientIds");
            if (patientIds1 != null && !patientIds1.isEmpty()) {
                patientIds.addAll(patientIds1);
            }
            List<Integer> patientIds2 = JsonUtil.getIntList(homeData, "finishPatientIds");
            if (patientIds2 != null && !patientIds2.isEmpty()) {
                patientIds.addAll(patientIds2);
            }
            List<Integer> patientIds3 = JsonUtil.getIntList(homeData, "toBeTreatedPatientIds");
            if (patientIds3 != null && !patientIds3.isEmpty()) {
                patientIds.addAll(patientIds3);
            }
            List<Integer> patientIds4 = JsonUtil.getIntList(homeData, "toStartPatientIds");
            int unread = 0;
            if (patientIds4 != null && !patientIds4.isEmpty()) {
                patientIds.addAll(patientIds4);
            }
            List<JSONObject> recentMessage = NimUtil.getRecentMessage(patientIds);
            if (recentMessage != null && !recentMessage.isEmpty()) {
                // Only positive counts add to the total, e.g. counts 2, 0 and 3 give 5; every
                // session becomes a row whatever its count.
                for (JSONObject recentContact : recentMessage) {
                    int count = JsonUtil.getInt(recentContact, "unreadCount");
                    if (count > 0) {
                        unread += count;
                    }
                    list.add(recentContact);
                }
            }
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).setUnreadCount(unread);
                if (messageCount != 0) {
                    ((MainActivity) activity).updateMessageBadge(messageCount);
                }
            }
            JSONObject doctor = JsonUtil.getObject(homeData, "doctorDetail");
            showApprovedDialog(doctor);
        }
    }

    @Override
    public void bindItem(View itemView, JSONObject item) {
        String avatar = JsonUtil.getString(item, "avatar");
        ImageView avatarView = (ImageView) itemView.findViewById(R.id.img_head);
        // A null or whitespace-only avatar gets the default image.
        if (avatar != null && avatar.trim().length() > 0) {
            ImageLoader.loadWithOptions(getContext(), avatarView, avatar);
        } else {
            avatarView.setImageResource(R.drawable.nim_avatar_default);
        }
        int unreadCount = JsonUtil.getInt(item, "unreadCount");
        TextView unreadText = (TextView) itemView.findViewById(R.id.count);
        if (unreadText != null) {
            if (unreadCount > 0) {
                unreadText.setText("" +unreadCount);
                unreadText.setVisibility(View.VISIBLE);
            } else {
                unreadText.setVisibility(View.GONE);
            }
        }

        TextView nickText = (TextView) itemView.findViewById(R.id.tv_nickname);
        nickText.setText(JsonUtil.getString(item, "nickName"));
        TextView timeText = (TextView) itemView.findViewById(R.id.tv_date_time);
        timeText.setText(JsonUtil.getString(item, "timeString"));
        TextView contentText = (TextView) itemView.findViewById(R.id.tv_message);
        contentText.setText(JsonUtil.getString(item, "content"));
        TextView statusText = (TextView) itemView.findViewById(R.id.tv_status);
        ImageView statusImg = (ImageView) itemView.findViewById(R.id.iv_status);
        int status = JsonUtil.getInt(item, "status");
        // Both views are made visible first, so a reused row that was hidden for status 12 shows
        // again.
        statusText.setVisibility(View.VISIBLE);
        statusImg.setVisibility(View.VISIBLE);
        // Statuses 0, 1 and 5 share the orange colour and icon, 2 is green, 3 is grey, 12 hides
        // both views, and any other value shows the cancelled label in grey.
        if (status == 1 || status == 0) {
            statusText.setText("待开始");
            statusText.setTextColor(Color.parseColor("#FF9900"));
            statusImg.setImageResource(R.mipmap.cobra_icon_djz);
        } else if (status == 2) {
            statusText.setText("咨询中");
            statusText.setTextColor(Color.parseColor("#55AF45"));
            statusImg.setImageResource(R.mipmap.cobra_icon_ing);
        } else if (status == 3) {
            statusText.setText("已结束");
            statusText.setTextColor(statusText.getResources().getColor(R.color.color_aaaaaa_content_text));
            statusImg.setImageResource(R.mipmap.cobra_icon_finished);
        } else if (status == 5) {
            statusText.setText("待接诊");
            statusText.setTextColor(Color.parseColor("#FF9900"));
            statusImg.setImageResource(R.mipmap.cobra_icon_djz);
        } else if (status == 12) {
            statusText.setVisibility(View.INVISIBLE);
            statusImg.setVisibility(View.INVISIBLE);
        } else {
            statusText.setText("已取消");
            statusText.setTextColor(statusText.getResources().getColor(R.color.color_aaaaaa_content_text));
            statusImg.setImageResource(R.mipmap.cobra_icon_finished);
        }
        itemView.setOnClickListener(v -> {
            // Status 12 rows open a plain peer chat; all other rows use startChatWithUser. Both
            // use the row's "account".
            if (status != 12) {
                String account = JsonUtil.getString(item, "account");
                NimInquiryHelper.startChatWithUser(getContext(), account);
            } else {
                String account = JsonUtil.getString(item, "account");
                NimInquiryHelper.startP2PChat(getContext(), account);
            }
        });
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.main_home_item;
    }

    @Override
    public int getDividerDrawableId() {
        return R.color.transparency;
    }

    @Override
    public int getHeaderLayoutId() {
        // The header layout shown above the rows comes from main_home_nodata.
        return R.layout.main_home_nodata;
    }

    @Override
    protected int getDividerHeight() {
        return 0;
    }

    @Override
    public PullToRefreshBase.Mode getRefreshMode() {
        return PullToRefreshBase.Mode.PULL_FROM_START;
    }

    /**
     * Runs only under MainActivity and hands over the badge view again, since rootView may still
     * be null before initViews.
     */
    private void loadData() {
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).loadNewPatientCount();
            if (rootView != null) {
                ((MainActivity) activity).setMessageBadge((TextView) rootView.findViewById(R.id.messageBoxCount));
            }
        }
    }

    /**
     * Shows a loading dialog, asks for the helper's IM account and opens a peer chat with it. On
     * failure it shows the server message, with a fallback text. The dialog is hidden in both
     * cases.
     */
    private void openDoctorHelperIm() {
        showLoadingDialog();
        request("queryDoctorHelperImAccount", getLoginParams(), new HttpClient.ObjectCallback() {
            @Override
            public void onResponse(boolean success, String message, JSONObject data) {
                if (success) {
                    NimInquiryHelper.startP2PChat(activity, JsonUtil.getString(data, "imAccount"));
                } else {
                    showMessage(message, "请求失败");
                }
                hideLoadingDialog();
            }
        });
    }
}
