/*
 * Starts the doctor app. It stores itself as the singleton, tracks the front activity, and starts
 * config, crash reporting, push and the image picker before the IM layer. The IM setup hands the
 * chat screens the activities to open and the callbacks to run. These include the inquiry sheet, a
 * wrapper that adds a withdraw bar under the chat, a kick-out that returns to login, and the
 * handlers for chat menus, cards and status bar updates.
 */
package com.sytenia.crm.doctor;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.netease.nim.NimApplication;
import com.netease.nim.NimUtil;
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.sytenia.crm.doctor.erm.ERMListActivity;
import com.sytenia.crm.doctor.inquiry.CauseWithdrawalActivity;
import com.sytenia.crm.doctor.inquiry.InquiryActivity;
import com.sytenia.crm.doctor.inquiry.MedicationActivity;
import com.sytenia.crm.doctor.inquiry.ReplyActivity;
import com.sytenia.crm.doctor.landing.LoginActivity;
import com.sytenia.crm.doctor.mypharmacy.MyPharmacyActivity;
import com.sytenia.crm.doctor.patient.PatientDetailActivity;
import com.sytenia.crm.doctor.prescription.ContinuationListActivity;
import com.sytenia.crm.doctor.prescription.ScanExrActivity;
import com.sytenia.service.CrashReportHelper;
import com.sytenia.service.CrmConfig;
import com.sytenia.service.ImageHelper;
import com.sytenia.service.LoginSession;
import com.sytenia.service.PushHelper;

public class App extends NimApplication {

    /**
     * Set in onCreate; getInstance returns null until then.
     */
    private static App instance;

    /**
     * The last resumed activity until it is destroyed; a 401 leaves from it for the login screen.
     */
    public Activity topActivity;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(new TopActivityTracker());

        // Settings are loaded first, ahead of the helpers below.
        CrmConfig.loadSettings(this);
        CrashReportHelper.initCrashReport(this);
        PushHelper.registerPush(this);
        ImageHelper.initPicker();

        // Doctor client: the interrogation card opens the inquiry sheet; the chat gets a 退诊 bar
        // under it; a kick-out goes to login.
        NimUtil.init(InquiryActivity.class, (rootView, account, extension) -> {
            // Wraps the chat's root view: the inflated bar layout becomes its parent, and the chat
            // goes in at index 0 with zero height and weight 1 so it fills the space above the
            // bar.
            LinearLayout chat = (LinearLayout) LayoutInflater.from(rootView.getContext()).inflate(R.layout.chat_withdraw_bar, null);
            chat.addView(rootView, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
            // The withdraw button passes the current inquiry id as "id"; the view's context is
            // cast to the chat Activity to read it.
            chat.findViewById(R.id.withdraw).setOnClickListener(v -> v.getContext().startActivity(
                    new Intent(v.getContext(), CauseWithdrawalActivity.class).putExtra("id", NimUtil.getInquiringId((Activity) v.getContext()))));
            return chat;
        }, true, app -> {
            Intent intent = new Intent(app, LoginActivity.class);
            // NEW_TASK is required to start an activity from the application context, and
            // CLEAR_TASK drops the existing back stack so the screens left behind cannot be
            // returned to.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            app.startActivity(intent);
        }, this);
        // Begins watching the IM online state only after NimUtil has been initialized.
        NimUtil.getInstance().observeOnlineStatus();

        NimUtil.setDiagnoseEntrance(MyPharmacyActivity.class);
        NimUtil.setMedicationEntrance(MedicationActivity.class);
        NimUtil.setReplyEntrance(ReplyActivity.class);
        NimUtil.setContinuationEntrance(ContinuationListActivity.class);
        // Sends "patientId" and the inquiring patient id as "id", which the patient detail reads.
        NimUtil.setTreatmentRecordEntrance(PatientDetailActivity.class);
        // Opens the records list with both ids passed through unchanged.
        NimUtil.setNimERMMenuAction((activity, inquiringPatientId, patientId) -> activity.startActivity(
                new Intent(activity, ERMListActivity.class)
                        .putExtra("inquiringPatientId", inquiringPatientId)
                        .putExtra("patientId", patientId)));
        // The doctor's prescription card carries the prescription id.
        NimUtil.setClickDiagnoseHandler((context, prescriptionId, reInquiry, requestCode) -> context.startActivity(
                new Intent(context, ScanExrActivity.class).putExtra("id", prescriptionId)));
        // The chat's audit check is the doctor-role check.
        NimUtil.setCheckAuditFiveStatus(LoginSession::isDoctorRole);
        // The status bar hands the doctor's chat its call flag first: the video action follows it.
        NimUtil.setUpdateCloseButton((activity, call, close) -> ((P2PMessageActivity) activity).showOrHideAvAction(call));
        // The status bar's state: 1 waits for the doctor, 2 for its video slot; only these may be withdrawn.
        NimUtil.setUpdateJzBar((activity, state, dpbTime) -> activity.findViewById(R.id.withdraw_bar).setVisibility(state == 0 ? View.GONE : View.VISIBLE));
    }

    private class TopActivityTracker implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityResumed(Activity activity) {
            // Each resumed activity replaces the previous one, so this holds the one in front.
            topActivity = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Cleared only if the destroyed activity is still the recorded one, so an activity
            // resumed since then is kept.
            if (topActivity == activity) {
                topActivity = null;
            }
        }
    }
}
