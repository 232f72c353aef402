/*
 * Drives the status strip at the top of a one-to-one consultation chat. optionStatusBarView
 * inflates the strip into a container and starts a one-second Timer, and each tick calls
 * updateStatusBar. A tick reads the activity's extension map and maps its numeric status and
 * adviceWay to an icon, a title line and a detail line, then posts them to the UI thread. On that
 * thread it also fires the static callbacks the host registers through the setters, choosing which
 * ones by MessageFragment.clientType. Cancel and refund reasons are fetched through getter
 * callbacks and cached per inquiry, so later ticks can show them.
 */
package com.netease.nim.uikit.business.session.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.netease.nim.uikit.business.session.fragment.MessageFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class StatusBarHelper {

    /**
     * One shared helper holds the views of whichever chat screen was passed to optionStatusBarView
     * last, which is why the static-field lint warning is suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    private static StatusBarHelper instance;
    private LinearLayout root;
    private ImageView image;
    private TextView name;
    private TextView time;
    private P2PMessageActivity p2p;
    private Timer timer;

    /**
     * Host-supplied hooks are static and start out null. Each one is checked before use, so an
     * unset hook just skips that part of the update.
     */
    private static UpdateJzBar updateJzBar;
    public interface UpdateJzBar {
        void update(Activity activity, int state, String dpbTime); //0:其他，1:待接诊，2:待开始
    }

    private static UpdateCloseButton updateCloseButton;
    public interface UpdateCloseButton {
        void update(Activity activity, boolean visible, boolean enable);
    }

    private static UpdateFinishBar updateFinishBar;
    public interface UpdateFinishBar {
        void update(Activity activity, boolean visible, boolean isEvaluate, boolean isRefund);
    }

    private static CancelReasonGetter cancelReasonGetter;
    /**
     * Reasons are cached by inquiringId for the life of the singleton, so reopening the same
     * inquiry's chat does not fetch again. The flag below keeps at most one fetch outstanding, and
     * it is cleared only by the callback.
     */
    private SparseArray<String> cancelReasons = new SparseArray<>();
    private boolean cancelReasonReading = false;
    public interface CancelReasonGetter {
        void get(Activity activity, int inquiringId, CallBack callBack);
    }


    private static RefundReasionGetter refundReasionGetter;
    private SparseArray<String> refundReasons = new SparseArray<>();
    private boolean refundReasonReading = false;
    public interface RefundReasionGetter {
        void get(Activity activity, int inquiringId, CallBack callBack);
    }

    public interface CallBack {
        void call(String result);
    }

    /**
     * Lazily creates the single instance on first use. Later calls return the same object and its
     * cached reasons.
     */
    public static StatusBarHelper getInstance() {
        if (instance == null) {
            instance = new StatusBarHelper();
        }
        return instance;
    }



    /**
     * Must run before any tick can do anything, because updateStatusBar returns early while p2p is
     * null.
     */
    public void optionStatusBarView(P2PMessageActivity p2p, ViewGroup root) {
        LayoutInflater inflater = (LayoutInflater)root.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without an inflater nothing is bound and no timer starts, so the strip never updates.
        if (inflater == null) return;

        this.p2p = p2p;

        // Passing root as the parent attaches the layout to it and returns root, so the lookups
        // below search the whole container.
        View statusBar = inflater.inflate(R.layout.cobra_chart_status_bar, root);
        this.root = statusBar.findViewById(R.id.status_bar);
        this.image = statusBar.findViewById(R.id.status_image);
        this.name = statusBar.findViewById(R.id.status_name);
        this.time = statusBar.findViewById(R.id.status_time);

        // The views stay hidden until the first tick fills them, which avoids showing placeholder
        // layout content.
        image.setVisibility(View.INVISIBLE);
        name.setVisibility(View.INVISIBLE);
        time.setVisibility(View.INVISIBLE);

        // Runs immediately and then every second on the Timer thread, so countdowns refresh each
        // second; view work is posted to the UI thread below. Catching here keeps one failing tick
        // from ending the Timer thread and stopping all later ticks. One timer serves the chat
        // passed last: it replaces the previous chat's and stops once this chat is destroyed.
        if (timer != null) timer.cancel();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    updateStatusBar();
                }catch (Exception e){}
            }
        }, 0, 1000);
    }

    /**
     * Runs on the Timer thread and only computes values there. Every view change happens inside
     * the runOnUiThread block at the end.
     */
    private void updateStatusBar() {
        //获取activity的extension，根据extension的状态执行不同的状态样式显示
        if(p2p == null) return;
        // Cancelling here is the only place the timer stops on its own, once the bound chat screen
        // has been destroyed.
        if(p2p.isDestroyed()) {
            timer.cancel();
            return;
        }
        Map<String, Object> extension = p2p.getExtension();
        if(extension == null) return;

        int status = p2p.getInt(extension, "status");

        int drawableRes;
        String statusTxt, timeTxt = "";
        boolean canHideJzBar = true;
        int iJzBar = 0;
        boolean canClose = false;
        boolean canFinish = false;
        boolean showCancelBar = false;
        boolean canCall = false;
        int user = MessageFragment.clientType;
        int adviceWay = p2p.getInt(extension, "adviceWay");
        long scheduleStart = p2p.getLong(extension, "scheduleStart");
        // Unknown status codes fall into the default branch together with 0 and show the same icon
        // and text. adviceWay 3 turns off closing, finishing and calling in every branch that
        // would otherwise allow them.
        switch (status) {
            case 0:
            default:
                drawableRes = R.mipmap.icon_wzz;
                statusTxt = "待支付";
                break;
            case 1:
                drawableRes = R.mipmap.icon_djz;
                // Status 1 splits on adviceWay. For 2 it shows the scheduled start time and sets
                // jz-bar state 2; otherwise it shows the live waiting clock like status 5 and sets
                // state 1.
                if(adviceWay == 2) {
                    statusTxt = "待开始";
                    timeTxt = getDpbTimeString(scheduleStart);
                    iJzBar = 2;
                }else {
                    statusTxt = "待接诊";
                    timeTxt = getDjzTimeString(user == 1, p2p.getLong(extension, "payTime"));
                    iJzBar = 1;
                }
                break;
            case 2:
                drawableRes = R.mipmap.icon_wzz;
                statusTxt = "问诊中";
                timeTxt = getWzzTimeString(p2p.getLong(extension, "visitTime"));
                // Calling is enabled only while the consultation is in progress. Status 2 is also
                // the one case that keeps canHideJzBar false, so its bar is shown.
                canCall = adviceWay != 3;
                canHideJzBar = false;
                break;
            case 3:
                drawableRes = R.mipmap.icon_closed;
                statusTxt = "已完成";
                timeTxt = user == 1 ? "您已结束问诊" : "本次问诊已结束";
                if(adviceWay != 3) {
                    canClose = true;
                    canFinish = true;
                }
                break;
            case 4:
                drawableRes = R.mipmap.icon_jzuqx;
                statusTxt = "已取消";
                // May be null on early ticks while the reason is still being fetched, which leaves
                // the detail line blank until a later tick finds the cached reason.
                timeTxt = getCancelReason();
                canClose = true;
                showCancelBar = true;
                if(adviceWay == 3) canClose = false;
                break;
            case 5:
                drawableRes = R.mipmap.icon_djz;
                statusTxt = "待接诊";
                timeTxt = getDjzTimeString(user == 1, p2p.getLong(extension, "payTime"));
                iJzBar = 1;
                break;
            case 6:
                drawableRes = R.mipmap.icon_jzuqx;
                statusTxt = "已取消";
                timeTxt = "系统超时未支付";
                break;
            case 7:
            case 8:
                drawableRes = R.mipmap.icon_ytz;
                statusTxt = "已退诊";
                timeTxt = getRefundReasion();
                canClose = true;
                showCancelBar = true;
                if(adviceWay == 3) canClose = false;
                break;
            case 9:
                drawableRes = R.mipmap.icon_jzuqx;
                statusTxt = "已取消";
                timeTxt = getCancelReason();
                canClose = true;
                showCancelBar = true;
                if(adviceWay == 3) canClose = false;
                break;
            case 10:
                drawableRes = R.mipmap.icon_jzuqx;
                statusTxt = user == 1 ? "已退诊" : "已取消";
                timeTxt = "退诊理由：" + (user == 1 ? "超时未处理" : "医生超时未接诊");
                canClose = true;
                showCancelBar = true;
                if(adviceWay == 3) canClose = false;
                break;
            case 11:
                drawableRes = R.mipmap.icon_ytz;
                statusTxt = "已取消";
                timeTxt = getCancelReason();
                canClose = true;
                showCancelBar = true;
                if(adviceWay == 3) canClose = false;
                break;
        }

        // The lambda can only capture effectively final locals, and the switch assigns these
        // variables in several branches, so they are copied into single-assignment names first.
        int drawableRes1 = drawableRes;
        String statusTxt1 = statusTxt;
        String timeTxt1 = timeTxt;
        boolean canClose1 = canClose;
        boolean updateCancelBar1 = showCancelBar;
        boolean finalCanFinish = canFinish;
        boolean canHideJzBar1 = canHideJzBar;
        int finalIJzBar = iJzBar;
        boolean enableCall = canCall;
        p2p.runOnUiThread(() -> {
            image.setImageResource(drawableRes1);
            name.setText(statusTxt1);
            time.setText(timeTxt1);

            image.setVisibility(View.VISIBLE);
            name.setVisibility(View.VISIBLE);
            time.setVisibility(View.VISIBLE);

            // clientType 1 receives only the jz-bar and close-button hooks. The else branch also
            // rearranges the strip and fires the finish-bar and cancel-bar hooks.
            if(user == 1) {
                if(updateJzBar != null) {
                    updateJzBar.update(p2p, finalIJzBar, null);
                }
                if(updateCloseButton != null) {
                    // The call flag is passed as visible and canClose as enable.
                    updateCloseButton.update(p2p, enableCall, canClose1);
                }
            }else {
                    View help = root.findViewById(R.id.status_help);
                    // In waiting state 1 the strip turns vertical, drops the icon, shows the help
                    // view and replaces the title text. The else branch restores the horizontal
                    // layout on every tick, so it returns once the status changes.
                    if(finalIJzBar == 1) {
                        root.setOrientation(LinearLayout.VERTICAL);
                        image.setVisibility(View.GONE);
                        help.setVisibility(View.VISIBLE);
                        name.setText("等待医生接诊");
                        time.setGravity(Gravity.START);
                    }else {
                        root.setOrientation(LinearLayout.HORIZONTAL);
                        image.setVisibility(View.VISIBLE);
                        help.setVisibility(View.GONE);
                        time.setGravity(Gravity.END);
                    }

                    String dpbTime = null;
                    if(adviceWay == 2) {
                        dpbTime = getDpbTimeFormat(scheduleStart);
                    }

                    if(updateJzBar != null) {
                        updateJzBar.update(p2p, finalIJzBar, dpbTime);
                    }
                    if(updateFinishBar != null) {
                        // Finish-bar flags come from the extension: isEvaluate equal to 1 marks it
                        // evaluated, and adviceWay 6 is passed as the refund flag.
                        updateFinishBar.update(p2p, finalCanFinish, p2p.getInt(extension, "isEvaluate") == 1, adviceWay == 6);
                    }
                    if(updateCancelBar != null) {
                        updateCancelBar.update(p2p, updateCancelBar1);
                    }
            }

            // Every status except 2 hides the bar. In status 2, clientType 2 also toggles the
            // audio/video action on adviceWay 2.
            if(canHideJzBar1) {
                p2p.hideBar(true);

            }else {
                if(MessageFragment.clientType == 2) {
                    p2p.showOrHideAvAction(adviceWay == 2);
                }
                p2p.hideBar(false);
            }
        });
    }

    /**
     * Counts down 24 hours (86400000 ms) from visitTime, with hours left unpadded. For example,
     * 3725 s left gives "1:02:05". It returns "" once the deadline has passed or when visitTime is
     * missing.
     */
    private String getWzzTimeString(long start) {
        if(start <= 0) return "";

        start += 86400000L;
        long now = System.currentTimeMillis();
        long c = start - now;
        if(c <= 0) return "";
        c /= 1000;
        long h = c / 3600;
        c %= 3600;
        long m = c / 60;
        long s = c % 60;

        StringBuilder sb = new StringBuilder();
        sb.append(h);
        sb.append(":");
        if(m < 10) sb.append(0);
        sb.append(m);
        sb.append(":");
        if(s < 10) sb.append(0);
        sb.append(s);
        sb.append("后问诊自动结束");

        return sb.toString();
    }

    /**
     * Includes the weekday (E), rendered in Chinese by Locale.CHINA. A missing start time yields a
     * fixed placeholder label instead of a date.
     */
    private String getDpbTimeFormat(long start) {
        if(start <= 0) return "预约时间";

        SimpleDateFormat format = new SimpleDateFormat("MM月dd日 E HH:mm", Locale.CHINA);
        return format.format(new Date(start));
    }

    /**
     * Returns "" for a missing time, so the detail line is blank rather than showing the epoch
     * date.
     */
    private String getDpbTimeString(long start) {
        if(start <= 0) return "";

        SimpleDateFormat format = new SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINA);
        return "开始时间：" + format.format(new Date(start));
    }

    /**
     * Counts up from payTime. It returns "" when payTime is missing or in the future, for example
     * when the device clock is behind.
     */
    private String getDjzTimeString(boolean client, long start) {
        if(start <= 0) return "";

        long c = System.currentTimeMillis() - start;
        if(c < 0) return "";
        c /= 1000;
        long h = c / 3600;
        c %= 3600;
        long m = c / 60;
        long s = c % 60;

        StringBuilder sb = new StringBuilder();
        // Here only nonzero units are shown, and seconds appear only under one minute. For
        // example, 3725 s gives "1小时2分钟" and 45 s gives "45秒". The other branch pads each field to
        // two digits, giving "01:02:05".
        if(client) {
            sb.append("患者已等待");
            if(h > 0) {
                sb.append(h);
                sb.append("小时");
            }
            if(m > 0) {
                sb.append(m);
                sb.append("分钟");
            }
            if(h <= 0 && m <= 0) {
                sb.append(s);
                sb.append("秒");
            }
            sb.append("，请尽快接诊");
        }else {
            sb.append("已通知医生尽快接诊，超时自动退款，已等待 ");
            if(h < 10) sb.append(0);
            sb.append(h);
            sb.append(":");
            if(m < 10) sb.append(0);
            sb.append(m);
            sb.append(":");
            if(s < 10) sb.append(0);
            sb.append(s);
        }

        return sb.toString();
    }

    /**
     * Returns null until a reason is cached for the current inquiry. The first miss starts one
     * fetch, and later ticks keep returning null until the callback stores the value.
     */
    private String getCancelReason() {
        if(cancelReasonGetter == null) return null;

        int inquiringId = p2p.getInquiringId();
        String reason = cancelReasons.get(inquiringId);
        if(reason == null || reason.trim().length() ==0) {

            if(!cancelReasonReading) {
                cancelReasonReading = true;

                CallBack callBack = callBackReason -> {
                    // Blank results are replaced with a fixed fallback and cached, so a blank
                    // answer still ends the fetching instead of retrying every second.
                    if(callBackReason == null || callBackReason.trim().length() == 0) callBackReason = "其他原因";

                    cancelReasons.put(inquiringId, callBackReason);
                    cancelReasonReading = false;
                };

                cancelReasonGetter.get(p2p, inquiringId, callBack);
            }

            return null;
        }
        return "取消原因：" + reason;
    }

    /**
     * Same cache-then-fetch flow as getCancelReason, but with its own map, flag, getter and
     * prefix.
     */
    private String getRefundReasion() {
        if(refundReasionGetter == null) return null;

        int inquiringId = p2p.getInquiringId();
        String reason = refundReasons.get(inquiringId);
        if(reason == null || reason.trim().length() ==0) {

            if(!refundReasonReading) {
                refundReasonReading = true;

                CallBack callBack = callBackReason -> {
                    if(callBackReason == null || callBackReason.trim().length() == 0) callBackReason = "其他原因";

                    refundReasons.put(inquiringId, callBackReason);
                    refundReasonReading = false;
                };

                refundReasionGetter.get(p2p, inquiringId, callBack);
            }

            return null;
        }
        return "退诊理由：" + reason;
    }

    public static void setUpdateJzBar(UpdateJzBar updateJzBar) {
        StatusBarHelper.updateJzBar = updateJzBar;
    }

    public static void setUpdateCloseButton(UpdateCloseButton updateCloseButton) {
        StatusBarHelper.updateCloseButton = updateCloseButton;
    }

    public static void setUpdateFinishBar(UpdateFinishBar updateFinishBar) {
        StatusBarHelper.updateFinishBar = updateFinishBar;
    }

    public static void setCancelReasonGetter(CancelReasonGetter cancelReasonGetter) {
        StatusBarHelper.cancelReasonGetter = cancelReasonGetter;
    }

    public static void setRefundReasionGetter(RefundReasionGetter refundReasionGetter) {
        StatusBarHelper.refundReasionGetter = refundReasionGetter;
    }

    private static UpdateCancelBar updateCancelBar;
    public interface UpdateCancelBar {
        void update(Activity activity, boolean visible);
    }

    /**
     * Used only in the non-clientType-1 branch, where it receives the showCancelBar flag set by
     * the cancelled and withdrawn statuses.
     */
    public static void setUpdateCancelBar(UpdateCancelBar updateCancelBar) {
        StatusBarHelper.updateCancelBar = updateCancelBar;
    }

}
