/*
 * Builds the doctor's profile tab. onViewCreated binds a fixed set of menu rows to a shared row
 * layout, then calls loadUserInfo. That method sends a "myInfo" request and, on success, rebinds
 * the rows with status text and targets chosen from the two audit states it returns. The fields
 * rootView and canSign are shared between the setup code, the request callback and the click
 * listeners. rootView must be set before any bind call. canSign is written in the callback and
 * read when the certificate status is tapped.
 */
package com.sytenia.crm.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.org.bjca.sdk.core.kit.BJCASDK;
import cn.org.bjca.sdk.core.kit.SdkInterface;

import com.sytenia.comm.net.HttpClient;
import com.sytenia.comm.util.ImageLoader;
import com.sytenia.comm.util.JsonUtil;
import com.sytenia.crm.doctor.acce.WebActivity;
import com.sytenia.crm.doctor.base.BaseFragment;
import com.sytenia.crm.doctor.inquiry.AppraiseListActivity;
import com.sytenia.crm.doctor.inquiry.InquiryListActivity;
import com.sytenia.crm.doctor.landing.LoginActivity;
import com.sytenia.crm.doctor.message.MessageActivity;
import com.sytenia.crm.doctor.patient.MyCodeActivity;
import com.sytenia.crm.doctor.patient.UserHelpListActivity;
import com.sytenia.crm.doctor.prescription.CheckPrescriptionListActivity;
import com.sytenia.crm.doctor.prescription.PrescriptionListActivity;
import com.sytenia.crm.doctor.prescription.RecommendListActivity;
import com.sytenia.crm.doctor.prescription.RecommendPrescriptionListActivity;
import com.sytenia.crm.doctor.reg.FiveActivity;
import com.sytenia.crm.doctor.reg.FiveSuccessActivity;
import com.sytenia.crm.doctor.reg.InfoActivity;
import com.sytenia.crm.doctor.reg.RegInfoActivity;
import com.sytenia.crm.doctor.reg.SuccessActivity;
import com.sytenia.crm.doctor.service.ServiceActivity;
import com.sytenia.service.CrmConfig;
import com.sytenia.service.CrmPrefs;
import com.sytenia.service.LoginSession;
import com.gyf.barlibrary.ImmersionBar;
import com.netease.nim.NimUtil;

import org.json.JSONObject;

/**
 * 我的
 *
 */
public class MineFragment extends BaseFragment {
    private TextView userNameView;
    private TextView titleNameView;
    private TextView hospitalNameView;
    private TextView departmentNameView;
    private TextView messageCountView;
    private LinearLayout doctorLayout;
    /**
     * Right-hand text of the filing row (grzl), filled with auditStatusName from the response.
     */
    private TextView auditStatusView;
    /**
     * statusView and certStatusView are the middle and right-hand texts of the signature row
     * (grrz); the first shows statusName, the second the local certificate state.
     */
    private TextView statusView;
    private TextView certStatusView;
    /**
     * Kept from onViewCreated; bindItemView and the request callback resolve every row id through
     * it.
     */
    private View rootView;
    /**
     * Set to true in the myInfo callback when the filing state is 3; the certificate status tap
     * reads it to choose between opening the SDK page and showing a message.
     */
    private boolean canSign;
    /**
     * Value from the last myInfo response; 1 shows the medication review row (shyylb), anything
     * else hides it.
     */
    private int isPrescription;
    private ImageView docPicView;

    @Override
    protected int getLayoutId() {
        return R.layout.main_mine_fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Stored before the bind calls below, since bindItemView looks rows up through rootView
        // and would fail if it were still null.
        this.rootView = view;
        if (isImmersionEnabled()) {
            View headView = view.findViewById(R.id.mine_head_view);
            ImmersionBar.setTitleBar(activity, headView);
        }
        userNameView = (TextView) view.findViewById(R.id.name);
        titleNameView = (TextView) view.findViewById(R.id.titleName);
        hospitalNameView = (TextView) view.findViewById(R.id.hospitalName);
        departmentNameView = (TextView) view.findViewById(R.id.departmentName);
        doctorLayout = (LinearLayout) view.findViewById(R.id.doctorLayout);
        docPicView = (ImageView) view.findViewById(R.id.docPic);
        messageCountView = (TextView) view.findViewById(R.id.messageBoxCount);
        TextView loginOutBtn = (TextView) view.findViewById(R.id.loginOut);
        // Logout clears the stored user info, logs out of the NIM session, opens the login screen
        // and finishes the host activity, so back does not return to this tab.
        loginOutBtn.setOnClickListener(v -> {
            CrmPrefs.removeValue(getContext(), "LOGINED_USER_INFO");
            NimUtil.getInstance().logout();
            startActivity(new Intent(activity, LoginActivity.class));
            activity.finish();
        });
        loginOutBtn.setVisibility(View.VISIBLE);
        View mesLay = view.findViewById(R.id.mesLay);
        mesLay.setOnClickListener(v -> {
            startActivity(newIntent(MessageActivity.class));
        });
        // Initial binding: rows bound here without a target get no click listener. loadUserInfo
        // later rebinds ysrz, grzl, wzlb, bank, cflb and pj with targets once a successful
        // response arrives.
        bindSimpleItem(R.id.ysrz, R.mipmap.mine_ysrz_icon, "医生认证");
        bindSimpleItem(R.id.grzl, R.mipmap.mine_grzl_icon, "互联网医院备案");
        bindSimpleItem(R.id.grrz, R.mipmap.mine_grrz_icon, "电子处方签名认证");
        bindSimpleItem(R.id.wzlb, R.mipmap.mine_wdwz_icon, "问诊列表");
        // The label and icon here follow isElectronicPrescription(); the callback later replaces
        // both based on the filing state alone.
        bindSimpleItem(R.id.cflb, isElectronicPrescription() ? R.mipmap.mine_cflb_icon : R.mipmap.mine_tjshyy_icon, isElectronicPrescription() ? "处方列表" : "推荐用药列表");
        bindItemWithIntent(R.id.szzxfwf, R.mipmap.mine_szzxfwf_icon, "服务设置", new Intent(getContext(), ServiceActivity.class));
        bindSimpleItem(R.id.pj, R.mipmap.mine_wdpj_icon, "我的评价");
        bindItemWithIntent(R.id.ewm, R.mipmap.mine_wdewm_icon, "邀请患者", new Intent(getContext(), MyCodeActivity.class));
        bindSimpleItem(R.id.bank, R.mipmap.mine_bank_icon, "银行卡");
        bindItemWithIntent(R.id.syjc, R.mipmap.icon_syjc, "使用教程", new Intent(getContext(), UserHelpListActivity.class));
        // Both URL rows open through WebActivity with the row name as title. showTime is true
        // here, so the time slot is visible but holds an empty string.
        bindItemWithUrl(R.id.cs, R.mipmap.mine_tell_icon, "联系客服", true, "tel:400-555-0100");
        bindItemWithUrl(R.id.gywm, R.mipmap.mine_gywm_icon, "关于示例互联网医院", false, "http://hospital.example/m/1289/");
        bindItemWithIntent(R.id.shyylb, R.mipmap.mine_shyy_icon, "审核用药列表", new Intent(getContext(), RecommendListActivity.class));

        // For CRM types three and five the bank, service settings and review rows are hidden. The
        // callback still rebinds them but never changes their visibility.
        if (CrmConfig.isCrmTypeThree() || CrmConfig.isCrmTypeFive()) {
            view.findViewById(R.id.bank).setVisibility(View.GONE);
            view.findViewById(R.id.szzxfwf).setVisibility(View.GONE);
            view.findViewById(R.id.pj).setVisibility(View.GONE);
        }

        // The status views are looked up inside the included row layouts, so grzl must contain an
        // sr text, and grrz both sm and sr texts.
        View grzlView = view.findViewById(R.id.grzl);
        auditStatusView = (TextView) grzlView.findViewById(R.id.sr);
        View grrzView = view.findViewById(R.id.grrz);
        statusView = (TextView) grrzView.findViewById(R.id.sm);
        certStatusView = (TextView) grrzView.findViewById(R.id.sr);
        loadUserInfo();
    }

    /**
     * Public so the host can call it again to refresh; each call rebinds the same rows and
     * replaces their listeners. The certificate block at the end runs right after the request is
     * sent, without waiting for the response.
     */
    public void loadUserInfo() {
        request("myInfo", getApiParams(), (HttpClient.ObjectCallback<JSONObject>) (result, errorInfo, obj) -> {
            // On failure nothing changes: rows keep their earlier bindings and doctorLayout keeps
            // its current visibility.
            if (result) {
                String name = JsonUtil.getString(obj, "name");
                JSONObject doctor = JsonUtil.getObject(obj, "doctor");
                String titleName = JsonUtil.getString(doctor, "titleName");
                String hospitalName = JsonUtil.getString(doctor, "hospitalName");
                String departmentName = JsonUtil.getString(doctor, "departmentName");
                String clientId = JsonUtil.getString(doctor, "clientId");
                int messageBoxCount = JsonUtil.getInt(obj, "messageBoxCount");
                isPrescription = JsonUtil.getInt(doctor, "isPrescription");
                int fourState = JsonUtil.getInt(obj, "auditThreeStatus");
                String fourMsgString = JsonUtil.getString(obj, "auditRemarkThree");
                int fiveState = JsonUtil.getInt(obj, "auditFiveStatus");
                String fiveMsgString = JsonUtil.getString(obj, "auditRemarkFive");

                // Both audit states and remarks are saved in LoginSession before any view is
                // updated.
                LoginSession.setSession(fourState, fiveState, fourMsgString, fiveMsgString);

                // Four state
                Intent fourIntent = null;
                String fourStateString = "";
                // Certification mapping: 1 and 4 open InfoActivity; 2 splits on fiveState (1 opens
                // SuccessActivity, 2 opens FiveSuccessActivity); 3 opens RegInfoActivity. Any
                // other pair, e.g. fourState 2 with fiveState 3, leaves an empty status and a null
                // intent, so the row tap does nothing.
                if (fourState == 1) {
                    fourStateString = "去认证";
                    fourIntent = newIntent(InfoActivity.class);
                } else if (fourState == 2 && fiveState == 1) {
                    fourStateString = "认证中";
                    fourIntent = newIntent(SuccessActivity.class);
                } else if (fourState == 2 && fiveState == 2) {
                    fourStateString = "认证中";
                    fourIntent = newIntent(FiveSuccessActivity.class);
                } else if (fourState == 3) {
                    fourStateString = "认证成功";
                    fourIntent = newIntent(RegInfoActivity.class);
                } else if (fourState == 4) {
                    fourStateString = "认证失败";
                    fourIntent = newIntent(InfoActivity.class);
                }
                bindItemWithStatus(R.id.ysrz, R.mipmap.mine_ysrz_icon, "医生认证", fourStateString, fourIntent);
                // Five state
                Intent fiveIntent = null;
                String fiveStateString = "";
                // Filing mapping: the else branch takes 4 and every value outside 1 to 3. For
                // example, 0 also gets the failure label and FiveActivity.
                if (fiveState == 1) {
                    fiveStateString = "去备案";
                    fiveIntent = newIntent(FiveActivity.class);
                } else if (fiveState == 2) {
                    fiveStateString = "备案中";
                    fiveIntent = newIntent(FiveSuccessActivity.class);
                } else if (fiveState == 3) {
                    fiveStateString = "备案成功";
                    fiveIntent = newIntent(RegInfoActivity.class);
                } else {
                    fiveStateString = "备案失败";
                    fiveIntent = newIntent(FiveActivity.class);
                }
                bindItemWithStatus(R.id.grzl, R.mipmap.mine_grzl_icon, "互联网医院备案", fiveStateString, fiveIntent);

                bindItemWithIntent(R.id.wzlb, R.mipmap.mine_wdwz_icon, "问诊列表", new Intent(getContext(), InquiryListActivity.class));
                bindItemWithUrl(R.id.bank, R.mipmap.mine_bank_icon, "银行卡", false, "/doctor/bankCard/list");
                // Only filing state 3 gives the real prescription list, with the checking variant
                // for CRM type five. Any other state turns the row into the recommendation
                // history.
                if (fiveState == 3) {
                    bindItemWithIntent(R.id.cflb, R.mipmap.mine_cflb_icon, "处方列表", new Intent(getContext(), CrmConfig.isCrmTypeFive() ? CheckPrescriptionListActivity.class : PrescriptionListActivity.class));
                } else {
                    bindItemWithIntent(R.id.cflb, R.mipmap.mine_tjshyy_icon, "历史推荐", new Intent(getContext(), RecommendPrescriptionListActivity.class));
                }
                bindItemWithIntent(R.id.pj, R.mipmap.mine_wdpj_icon, "我的评价", new Intent(getContext(), AppraiseListActivity.class));
                // The signature row's visibility and canSign both follow filing state 3; the else
                // branch hides the row but does not set canSign back.
                if (fiveState == 3) {
                    rootView.findViewById(R.id.grrz).setVisibility(View.VISIBLE);
                    canSign = true;
                } else {
                    rootView.findViewById(R.id.grrz).setVisibility(View.GONE);
                }
                if (isPrescription == 1) {
                    rootView.findViewById(R.id.shyylb).setVisibility(View.VISIBLE);
                } else {
                    rootView.findViewById(R.id.shyylb).setVisibility(View.GONE);
                }

                // Saved only when non-blank, so an empty value never overwrites a stored id. The
                // certificate tap reads it back through CrmConfig.getClientId.
                if (clientId != null && clientId.trim().length() > 0) {
                    CrmConfig.setClientId(getContext(), clientId);
                }

                String docPic = JsonUtil.getString(obj, "imageUrl");
                ImageLoader.loadWithOptions(getContext(), docPicView, docPic);
                userNameView.setText(name);
                titleNameView.setText(titleName);
                hospitalNameView.setText(hospitalName);
                departmentNameView.setText(departmentName);
                doctorLayout.setVisibility(View.VISIBLE);
                auditStatusView.setText(JsonUtil.getString(obj, "auditStatusName"));
                statusView.setText(JsonUtil.getString(obj, "statusName"));
                auditStatusView.setVisibility(View.VISIBLE);
                statusView.setVisibility(View.VISIBLE);
                // The badge is hidden for a count of zero or below; when hosted by MainActivity,
                // the same count is also passed to its badge.
                if (messageBoxCount > 0) {
                    messageCountView.setText(String.valueOf(messageBoxCount));
                    messageCountView.setVisibility(View.VISIBLE);
                } else {
                    messageCountView.setVisibility(View.GONE);
                }
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).updateMessageBadge(messageBoxCount);
                }
                // The listener captures fiveState from this response: 1 and 4 show the
                // not-certified message, 2 the pending message, and any other value opens
                // RegInfoActivity.
                doctorLayout.setOnClickListener(v -> {
                    if (fiveState == 1 || fiveState == 4) {
                        showMessage("您尚未完成医生认证，请先前往认证信息");
                    } else if (fiveState == 2) {
                        showMessage("您的医生认证信息正在审核中，请耐心等待");
                    } else {
                        startActivity(newIntent(RegInfoActivity.class));
                    }
                });
            }
        });

        // 证书
        SdkInterface mSdkInterface = BJCASDK.getInstance();
        // Type passed to startUrl: certificate and stamp present gives 0, certificate without
        // stamp gives 3, and no certificate or no activity gives 1.
        String certText = "证书已下载";
        int type = 0;
        if (activity != null && mSdkInterface.existsCert(activity)) {
            if (mSdkInterface.existsStamp(activity)) {
                certText = "证书已下载";
                type = 0;
            } else {
                certText = "请设置签章";
                type = 3;
            }
        } else {
            certText = "未下载证书";
            type = 1;
        }
        certStatusView.setText(certText);
        // Copied into an effectively final local for the lambda. The type is fixed when
        // loadUserInfo runs, so a later certificate change shows only after another call.
        int finalType = type;
        certStatusView.setOnClickListener(v -> {
            // Read at tap time, so it reflects a myInfo response that arrived after this listener
            // was set.
            if (canSign) {
                mSdkInterface.startUrl(activity, CrmConfig.getClientId(), finalType);
            } else {
                showMessage("互联网医院备案审核通过之后才可以设置个人认证（处方签名）功能");
            }
        });
        certStatusView.setVisibility(View.VISIBLE);
    }

    /**
     * Binds a row that opens url in WebActivity with the row name as the page title; the time slot
     * holds an empty string.
     */
    private void bindItemWithUrl(int id, int drawableId, String name, boolean showTime, String url) {
        bindItemView(id, drawableId, name, showTime, "", v -> {
            WebActivity.openUrl(activity, name, url);
        });
    }

    /**
     * The same Intent instance is started on every tap of the row.
     */
    private void bindItemWithIntent(int id, int drawableId, String name, Intent intent) {
        bindItemView(id, drawableId, name, false, "", v -> {
            startActivity(intent);
        });
    }

    /**
     * Sets only the icon and label; the null listener leaves any listener from an earlier binding
     * in place.
     */
    private void bindSimpleItem(int id, int drawableId, String name) {
        bindItemView(id, drawableId, name, false, "", null);
    }

    /**
     * The status text goes in the item's time slot. FLAG_ACTIVITY_NEW_TASK is set on the same
     * intent object on every tap; a null intent (a state with no screen) makes the tap do nothing.
     */
    private void bindItemWithStatus(int id, int drawableId, String name, String status, Intent intent) {
        bindItemView(id, drawableId, name, true, status, v -> {
            if (intent == null) return;
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });
    }

    /**
     * Shared row binder: every id must point to a layout holding icon, label and time views. The
     * time view is hidden when showTime is false. The listener is set only when non-null, so
     * rebinding with null never clears a target.
     */
    private void bindItemView(int id, int drawableId, String name, boolean showTime, String time, View.OnClickListener listener) {
        View item = rootView.findViewById(id);
        ImageView icon = (ImageView) item.findViewById(R.id.icon);
        icon.setImageResource(drawableId);
        TextView nameView = (TextView) item.findViewById(R.id.label);
        nameView.setText(name);
        TextView timeView = (TextView) item.findViewById(R.id.time);
        timeView.setText(time);
        item.findViewById(R.id.time).setVisibility(showTime ? View.VISIBLE : View.GONE);
        if (listener != null) {
            item.setOnClickListener(listener);
        }
    }
}
