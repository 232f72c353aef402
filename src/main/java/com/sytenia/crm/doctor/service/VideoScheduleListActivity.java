/*
 * Lists the doctor's video schedules from findByDoctorSchedule with pull-to-refresh off. It
 * reloads on every resume after the first, so additions and edits made elsewhere appear. Each row
 * shows date, weekday, time, booked count against capacity and whether it is full, and tapping it
 * opens the schedule's patient list. Edit and delete act only on schedules with no reservations;
 * otherwise a dialog leads to the patient list instead.
 */
package com.sytenia.crm.doctor.service;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.sytenia.comm.util.JsonUtil;
import com.sytenia.crm.doctor.R;
import com.sytenia.crm.doctor.base.BaseListActivity;
import com.sytenia.service.DialogHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.Map;

import org.json.JSONObject;

public class VideoScheduleListActivity extends BaseListActivity {
    /**
     * Cleared by the first onResume, so only later resumes, e.g. returning from
     * AddSchedulingActivity, call refresh.
     */
    private boolean firstResume = true;

    @Override
    protected int getLayoutId() {
        return R.layout.service_schedule_activity;
    }

    @Override
    protected void initViews() {
        setTitleBarWithAction("视频排班", true, "新增排班", v -> startActivity(new Intent(VideoScheduleListActivity.this, AddSchedulingActivity.class)));
    }

    @Override
    public String getUrl() {
        return "findByDoctorSchedule";
    }

    @Override
    public Map<String, String> getApiParams() {
        // Only the login parameters are sent, with no page number or size.
        return getLoginParams();
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.service_schedule_item;
    }

    @Override
    public void bindItem(View view, JSONObject data) {
        String scheduleDate = JsonUtil.getString(data, "scheduleDate");
        TextView v = (TextView) view.findViewById(R.id.scheduleDate);
        v.setText(scheduleDate);

        String scheduleWeek = JsonUtil.getString(data, "scheduleWeek");
        v = (TextView) view.findViewById(R.id.scheduleWeek);
        v.setText(scheduleWeek);

        String scheduleTime = JsonUtil.getString(data, "scheduleTime");
        v = (TextView) view.findViewById(R.id.scheduleTime);
        v.setText(scheduleTime);

        int reservationNumber = JsonUtil.getInt(data, "reservationNumber");
        v = (TextView) view.findViewById(R.id.reservationNumber);
        v.setText(String.valueOf(reservationNumber));

        int number = JsonUtil.getInt(data, "number");
        v = (TextView) view.findViewById(R.id.number);
        v.setText(String.valueOf(number));

        v = (TextView) view.findViewById(R.id.status);
        // A row counts as full once bookings reach the capacity: 3 of 3 shows "预约问诊人已满", 2 of 3
        // shows "预约问诊人".
        String status = reservationNumber >= number ? "预约问诊人已满" : "预约问诊人";
        v.setText(status);

        final int id = JsonUtil.getInt(data, "id");
        // Date, weekday and time joined by single spaces; the patient list receives it as the
        // scheduleStr extra.
        final String scheduleStr = scheduleDate + " " + scheduleWeek + " " + scheduleTime;

        view.findViewById(R.id.content).setOnClickListener(v1 -> openPatientList(id, scheduleStr));

        TextView modifyView = (TextView) view.findViewById(R.id.modify);
        modifyView.setText("编辑");
        modifyView.setOnClickListener(v1 -> {
            closeAllSwipeViews();
            // a schedule with reservations can't be edited or deleted directly
            if (reservationNumber > 0) {
                showConflictDialog(id, scheduleStr);
            } else {
                Intent intent = new Intent(VideoScheduleListActivity.this, AddSchedulingActivity.class);
                // The edit screen gets the id with the current date, time and capacity; the
                // weekday is not passed.
                intent.putExtra("id", id);
                intent.putExtra("scheduleDate", scheduleDate);
                intent.putExtra("scheduleTime", scheduleTime);
                intent.putExtra("number", number);
                startActivity(intent);
            }
        });

        view.findViewById(R.id.delete).setOnClickListener(v1 -> {
            closeAllSwipeViews();
            // Same rule as editing: a booked schedule goes to the conflict dialog instead of being
            // removed.
            if (reservationNumber > 0) {
                showConflictDialog(id, scheduleStr);
            } else {
                deleteSchedule(id);
            }
        });
    }

    private void openPatientList(int id, String scheduleStr) {
        Intent intent = new Intent(VideoScheduleListActivity.this, VideoSchedulePatientListActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("scheduleStr", scheduleStr);
        startActivity(intent);
    }

    public void showConflictDialog(final int id, final String scheduleStr) {
        // Only the confirm callback is given; it ignores the entered text and opens the patient
        // list of that schedule.
        DialogHelper.showInputDialog(VideoScheduleListActivity.this, "温馨提示", "该时段已有患者预约，如需删改此排班，请先退诊？", null, "取消", null, "确定", text -> openPatientList(id, scheduleStr));
    }

    private void deleteSchedule(final int id) {
        showLoading();
        Map<String, String> params = getLoginParams();
        params.put("id", String.valueOf(id));
        // On success the list reloads; on failure the server message or "删除失败" is shown.
        request("removeDoctorScheduleById", params, (success, message, data) -> {
            hideLoading();
            if (success) {
                refresh();
            } else {
                showMessage(message, "删除失败");
            }
        });
    }

    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        // With pulling disabled, the list reloads only through refresh, which is called on resume
        // and after a delete.
        return PullToRefreshBase.Mode.DISABLED;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (firstResume) {
            firstResume = false;
        } else {
            refresh();
        }
    }
}
