/*
 * Creates or edits a schedule slot with a date, a time range and a patient count, then saves it
 * through addSchedule. Intent extras prefill the fields. Each wheel dialog writes both the field
 * and its TextView. save reads only the fields, checks them in order and sends them with an id
 * when one above 0 was passed in.
 */
package com.sytenia.crm.doctor.service;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.sytenia.comm.util.StringUtils;
import com.sytenia.crm.doctor.R;
import com.sytenia.crm.doctor.base.BaseActivity;
import com.sytenia.service.DialogHelper;

import java.util.Map;

//添加排班
public class AddSchedulingActivity extends BaseActivity {

    private TextView dateText;
    private TextView timeText;
    private TextView numberText;
    private int scheduleId;
    private String scheduleDate;
    private String scheduleTime;
    private int number;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_schedule_edit_activity);

        setTitleBarWithAction("新增排班", true, "保存", v -> save());

        dateText = (TextView) findViewById(R.id.scheduleDate);
        timeText = (TextView) findViewById(R.id.scheduleTime);
        numberText = (TextView) findViewById(R.id.number);

        scheduleId = getIntExtra("id");
        scheduleDate = getStringExtra("scheduleDate");
        // The TextViews keep their hints when an extra is empty, and the matching field stays
        // empty, so save will ask for it.
        if (!StringUtils.isEmpty(scheduleDate)) dateText.setText(scheduleDate);

        scheduleTime = getStringExtra("scheduleTime");
        if (!StringUtils.isEmpty(scheduleTime)) timeText.setText(scheduleTime);

        number = getIntExtra("number");
        // A count of 0 or less leaves the hint showing and fails the count check in save.
        if (number > 0) numberText.setText(String.valueOf(number));

        // Each picker is given the field's hint text, and its callback sets both the field that
        // save reads and the visible text.
        findViewById(R.id.scheduleDateLL).setOnClickListener(v -> DialogHelper.showDateWheel(this, String.valueOf(dateText.getHint()), date -> {
            scheduleDate = date;
            dateText.setText(date);
        }));
        findViewById(R.id.scheduleTimeLL).setOnClickListener(v -> DialogHelper.showTimeRangeWheel(this, String.valueOf(timeText.getHint()), t -> {
            scheduleTime = t;
            timeText.setText(t);
        }));
        // The number wheel gets a warning text, 10 and the current count, and its callback
        // overwrites number.
        findViewById(R.id.numberLL).setOnClickListener(v -> DialogHelper.showNumberWheel(this,
                String.valueOf(numberText.getHint()), "一个时间段接诊人数过多,会影响每个患者的服务质量,请谨慎选择!", 10, number,
                n -> {
                    number = n;
                    numberText.setText(String.valueOf(n));
                }));

    }

    private void save() {
        // The checks run date, then time, then count; only the first missing value is reported,
        // and nothing is sent.
        if (StringUtils.isEmpty(scheduleDate)) {
            showMessage("请选择排班日期");
        } else if (StringUtils.isEmpty(scheduleTime)) {
            showMessage("请选择排班时间");
        } else if (number <= 0) {
            showMessage("请选择接诊人数");
        } else {
            showLoading();
            Map<String, String> params = getApiParams();
            // Only an id above 0 is sent, so a screen opened without a positive id saves with no
            // id parameter.
            if (scheduleId > 0) params.put("id", String.valueOf(scheduleId));
            params.put("scheduleDate", scheduleDate);
            params.put("scheduleTime", scheduleTime);
            params.put("number", String.valueOf(number));
            request("addSchedule", params, ((success, message, data) -> {
                hideLoading();
                // On success the screen closes without setting a result; on failure the server
                // message is shown, with a fallback text.
                if (success) {
                    finish();
                } else {
                    showMessage(message, "保存失败");
                }
            }));

        }
    }
}
