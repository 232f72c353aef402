/*
 * Lists new patients page by page on top of BaseListActivity. Its overrides supply the
 * newPatientList endpoint, the login and paging parameters, the row and empty layouts, and the
 * binding of each row. Tapping a row first marks that inquiry as read on the server, and
 * PatientDetailActivity opens only if that call succeeds. The chat button in a row opens an IM
 * chat with that row's imAccount. From the second onResume onward the list is refreshed, so
 * changes made on screens opened from here appear on return.
 */
package com.sytenia.crm.doctor.patient;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytenia.comm.util.ImageLoader;
import com.sytenia.comm.util.JsonUtil;
import com.sytenia.crm.doctor.R;
import com.sytenia.crm.doctor.base.BaseListActivity;

import java.util.Map;

import org.json.JSONObject;

public class NewPatiendListActivity extends BaseListActivity {

    /**
     * Lets onResume skip the refresh on the first resume, which follows creation.
     */
    private boolean firstResume = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("新患者");
    }

    @Override
    public String getUrl() {
        return "newPatientList";
    }

    @Override
    public Map<String, String> getApiParams() {
        Map<String, String> params = getLoginParams();
        // getPageIndex() is one-based here but the server's pageNo is one lower; page 1 goes out as
        // pageNo 0.
        params.put("pageNo", String.valueOf(getPageIndex() - 1));
        params.put("pageSize", String.valueOf(getPageSize()));
        return params;
    }

    @Override
    public void bindItem(View view, JSONObject object) {

        // id is the inquiry id sent to setAlreadyRead, and both ids go to the detail screen; the
        // click listeners below capture them per row.
        int id = JsonUtil.getInt(object, "id");
        int patientId = JsonUtil.getInt(object, "patientId");
        String name = JsonUtil.getString(object, "name");
        String imAccount = JsonUtil.getString(object, "imAccount");
        int isNew = JsonUtil.getInt(object, "isNew");
        View isNewEl = view.findViewById(R.id.isNew);
        // The isNew marker is shown when isNew is 0 and hidden for any other value, including 1.
        if (isNew == 0) {
            isNewEl.setVisibility(View.VISIBLE);
        } else {
            isNewEl.setVisibility(View.GONE);
        }

        String imageUrl = JsonUtil.getString(object, "imageUrl");
        ImageLoader. loadWithOptions(this,(ImageView) view.findViewById(R.id.parentPic), imageUrl);


        ((TextView) view.findViewById(R.id.parentName)).setText(name);
        int sex = JsonUtil.getInt(object, "sex");
        // Values 1 and 2 get their own labels; any other value, including a missing sex, shows the
        // unknown label.
        if (sex == 1) {
            ((TextView) view.findViewById(R.id.parentSix)).setText("男");
        } else if (sex == 2) {
            ((TextView) view.findViewById(R.id.parentSix)).setText("女");
        } else {
            ((TextView) view.findViewById(R.id.parentSix)).setText("未知");
        }
        // age is read as a string only to test whether it is present. The number shown comes from
        // getInt, so "35" yields 35 followed by the age suffix.
        String age = JsonUtil.getString(object, "age");
        // Without the field the age text is cleared, so a recycled row shows no other patient's age.
        if (age != null) {
            ((TextView) view.findViewById(R.id.parentAge)).setText(JsonUtil.getInt(object, "age") + "岁");
        } else {
            ((TextView) view.findViewById(R.id.parentAge)).setText("");
        }

        ((TextView) view.findViewById(R.id.parentTime)).setText(JsonUtil.getString(object, "createTimeStr"));

        //点击事件
        view.setOnClickListener((View v) -> {
            openPatientDetail(id, patientId);
        });

        //聊天
        view.findViewById(R.id.setMsg).setOnClickListener(l -> {
            com.sytenia.service.NimInquiryHelper.startChatWithUser(this, String.valueOf(imAccount));
        });
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.patient_item;
    }

    /**
     * setAlreadyRead is sent with the row's id as inquiringId. The detail screen starts only on
     * success, so after a failed call the user stays on the list and sees no message.
     */
    private void openPatientDetail(int id, int patientId) {
        Map<String, String> params = getLoginParams();
        params.put("inquiringId", String.valueOf(id));
        request("setAlreadyRead", params, (boolean success, String message, String data) -> {
            if (success) {
                Intent intent = new Intent(this, PatientDetailActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("patientId", patientId);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each later resume, such as returning from the detail screen, calls refresh, so a row
        // just marked as read is reloaded.
        if (firstResume) {
            firstResume = false;
        } else {
            refresh();
        }
    }

    @Override
    public int getEmptyLayoutId() {
        return R.layout.patient_nodata;
    }
}
