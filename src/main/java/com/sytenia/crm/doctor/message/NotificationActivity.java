/*
 * Lists the child messages of one message-box type, taken from the "type" extra, with refresh
 * disabled. Tapping an item first sends a read-status update without waiting for the result, then
 * dispatches on childType. Depending on the type, it opens prescription screens, an SDK page, IM
 * chats, registration screens chosen by the stored audit states, the service page or patient
 * detail. Any other type follows a scheme from the item's "param" JSON through UrlRouter.
 */
package com.sytenia.crm.doctor.message;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.org.bjca.sdk.core.kit.BJCASDK;

import com.sytenia.comm.util.JsonUtil;
import com.sytenia.crm.doctor.R;
import com.sytenia.crm.doctor.base.BaseListActivity;
import com.sytenia.crm.doctor.patient.PatientDetailActivity;
import com.sytenia.crm.doctor.prescription.ErxActivity;
import com.sytenia.crm.doctor.prescription.ScanExrActivity;
import com.sytenia.crm.doctor.reg.FiveActivity;
import com.sytenia.crm.doctor.reg.FiveSuccessActivity;
import com.sytenia.crm.doctor.reg.InfoActivity;
import com.sytenia.crm.doctor.reg.RegInfoActivity;
import com.sytenia.crm.doctor.reg.SuccessActivity;
import com.sytenia.crm.doctor.service.ServiceActivity;
import com.sytenia.service.CrmConfig;
import com.sytenia.service.LoginSession;
import com.sytenia.service.NimInquiryHelper;
import com.sytenia.service.UrlRouter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.Map;

import org.json.JSONObject;

public class NotificationActivity extends BaseListActivity {
    /**
     * Read from the intent in initViews and added to the list request parameters.
     */
    private int type;

    @Override
    protected void initViews() {
        setTitleText("系统通知");
        type = getIntExtra("type");
    }

    @Override
    public String getUrl() {
        return "messageChildList";
    }

    @Override
    public Map<String, String> getRequestParams() {
        Map<String, String> params = getLoginParams();
        params.put("type", String.valueOf(type));
        return params;
    }

    @Override
    public void bindItem(View layout, JSONObject data) {
        ((TextView) layout.findViewById(R.id.zxnote)).setText(JsonUtil.getString(data, "content"));
        ((TextView) layout.findViewById(R.id.zxTime)).setText(JsonUtil.getString(data, "time"));
        layout.setOnClickListener(v -> {
            // The read update is sent before any branch, so even items whose type matches nothing
            // are marked read.
            markRead(JsonUtil.getInt(data, "id"));
            // A missing or non-numeric prescriptionId makes valueOf throw. The exception is
            // caught, the trace is printed, and id stays 0.
            int id = 0;
            JSONObject childInfo = JsonUtil.getObject(data, "messageBoxParam");
            String idStr = JsonUtil.getString(childInfo, "prescriptionId");
            try {
                id = Integer.valueOf(idStr);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The inquiry id is parsed only when non-empty, and stays 0 otherwise.
            int iid = 0;
            String iidStr = JsonUtil.getString(childInfo, "inquiringID");
            if (!TextUtils.isEmpty(iidStr)) {
                iid = Integer.valueOf(iidStr);
            }

            int childType = JsonUtil.getInt(data, "childType");
            int prescriptionStatus = JsonUtil.getInt(data, "prescriptionStatus");
            // Types 2 and 5 open the prescription editor with the inquiry id, prescription id,
            // status and an edit flag of true.
            if (childType == 2 || childType == 5) {
                Intent intent = new Intent(this, ErxActivity.class);
                intent.putExtra("id", iid);
                intent.putExtra("prescriptionId", id);
                intent.putExtra("prescriptionStatus", prescriptionStatus);
                intent.putExtra("editFlag", true);
                startActivity(intent);
            } else if (childType == 1) {
                // Type 1 opens the SDK's page with the client id from CrmConfig.
                BJCASDK.getInstance().startUrl(this, CrmConfig.getClientId(), 0);
            } else if (childType == 8) {
                // Type 8, like type 16 below, opens an IM chat with the item's toUserId.
                NimInquiryHelper.startChatWithUser(this, JsonUtil.getString(childInfo, "toUserId"));
            } else if (childType == 9) {
                // Type 9 opens the scanned-prescription view by prescription id, with scan set to
                // false.
                Intent intent = new Intent(this, ScanExrActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("prescriptionStatus", prescriptionStatus);
                intent.putExtra("scan", false);
                startActivity(intent);
            } else if (childType == 11) {
                // Type 11 routes by the certification audit state, then the filing one; combinations
                // not listed do nothing.
                int auditThreeStatus = LoginSession.getAuditThreeStatus();
                int auditFiveStatus = LoginSession.getAuditFiveStatus();
                // For example, certification state 2 with filing state 2 opens FiveSuccess, while
                // state 2 with any other filing state opens Success. Certification state 3 opens
                // RegInfo and state 4 opens Info.
                if (auditThreeStatus == 2) {
                    if (auditFiveStatus == 2) {
                        startActivity(new Intent(this, FiveSuccessActivity.class));
                    } else {
                        startActivity(new Intent(this, SuccessActivity.class));
                    }
                } else if (auditThreeStatus == 3) {
                    startActivity(new Intent(this, RegInfoActivity.class));
                } else if (auditThreeStatus == 4) {
                    startActivity(new Intent(this, InfoActivity.class));
                }
            } else if (childType == 12) {
                // Type 12 routes by the filing audit state alone; other states do nothing.
                int auditFiveStatus = LoginSession.getAuditFiveStatus();
                if (auditFiveStatus == 2) {
                    startActivity(new Intent(this, FiveSuccessActivity.class));
                } else if (auditFiveStatus == 3) {
                    startActivity(new Intent(this, RegInfoActivity.class));
                } else if (auditFiveStatus == 4) {
                    startActivity(new Intent(this, FiveActivity.class));
                }
            } else if (childType == 13) {
                int auditThreeStatus = LoginSession.getAuditThreeStatus();
                int auditFiveStatus = LoginSession.getAuditFiveStatus();
                // Certification state 3 wins over any filing state here; only otherwise is the filing
                // state checked.
                if (auditThreeStatus == 3) {
                    // For example, certification 3 with filing 2 still opens FiveActivity.
                    // Certification 2 with filing 2 opens FiveSuccess.
                    startActivity(new Intent(this, FiveActivity.class));
                } else if (auditFiveStatus == 2) {
                    startActivity(new Intent(this, FiveSuccessActivity.class));
                } else if (auditFiveStatus == 3) {
                    startActivity(new Intent(this, RegInfoActivity.class));
                }
            } else if (childType == 14) {
                // Type 14 always opens the service screen, with no extras.
                startActivity(new Intent(this, ServiceActivity.class));
            } else if (childType == 16) {
                NimInquiryHelper.startChatWithUser(this, JsonUtil.getString(childInfo, "toUserId"));
            }else if (childType == 19 || childType == 22) {
                // Both ids are read as strings and parsed to int for the patient detail screen; a
                // missing one stays 0, as the inquiry id above.
                String patientId = JsonUtil.getString(JsonUtil.getObject(data,
                        "messageBoxParam"), "patientId");
                String inquiringPatientId = JsonUtil.getString(JsonUtil.getObject(data,
                        "messageBoxParam"), "inquiringPatientId");
                Intent intent = new Intent(this, PatientDetailActivity.class);
                intent.putExtra("id", TextUtils.isEmpty(inquiringPatientId) ? 0 : Integer.parseInt(inquiringPatientId));
                intent.putExtra("patientId", TextUtils.isEmpty(patientId) ? 0 : Integer.parseInt(patientId));
                startActivity(intent);
            } else {
                // Other types carry a JSON string in "param". When it parses and has a non-empty
                // scheme, UrlRouter builds the intent; otherwise the tap only marks the item read.
                String paramStr = JsonUtil.getString(data, "param");
                if (!TextUtils.isEmpty(paramStr)) {
                    JSONObject param = JsonUtil.parseObject(paramStr);
                    if (param != null) {
                        String scheme = JsonUtil.getString(param, "scheme");
                        if (!TextUtils.isEmpty(scheme)) {
                            startActivity(UrlRouter.resolveIntent(this, scheme));
                        }
                    }
                }
            }
        });
    }

    @Override
    public int getItemLayoutId() {
        return (R.layout.message_notification_item);
    }

    /**
     * Sends the read-status update with no callback, so success or failure changes nothing on
     * screen.
     */
    private void markRead(int id) {
        Map<String, String> params = getLoginParams();
        params.put("id", String.valueOf(id));
        request("updateMessageBoxReadStatus", params);
    }

    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        // With refresh disabled, the list loads without the pull-to-refresh gesture.
        return PullToRefreshBase.Mode.DISABLED;
    }
}
