/*
 * Tests the service-settings screens reached from the Mine tab: the overview, text and video
 * consult switches, prices, special prices, daily limits, per-patient prices, private-doctor
 * packages, first-consult-free and the video schedule. Each test scripts CrmServer answers, drives
 * the screens by clicks, typing and wheel dialogs, then checks the params of the latest request of
 * each name, toasts, shown texts and started intents. The helpers share one rule: started() pops
 * one intent from a screen's queue, drop() empties that queue, and open() then next() take the
 * screen a click started. returnResult and returnTo imitate Android handing back a result or
 * resuming a screen, each followed by settle() so posted work runs.
 */
package com.sytenia.crm.doctor.service;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.sytenia.crm.doctor.AppTestBase;
import com.sytenia.crm.doctor.MainActivity;
import com.sytenia.crm.doctor.R;
import com.sytenia.crm.doctor.patient.PatientDetailActivity;
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.sytenia.service.view.wheelview.WheelView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J60–J70: service settings, prices, private-doctor packages, first consult free, video schedule. */
public class ServiceJobsTest extends AppTestBase {
    /**
     * The userName here is what the overview sends as userName in its price-list query (j60).
     */
    private static final String USER = "{\"userId\":7,\"token\":\"t-7\",\"userName\":\"13800000000\"}";
    /**
     * Types 0 and 1 match the types the text and video screens send (j61), both on at prices 30
     * and 50; type 2 carries only the remark the overview shows.
     */
    private static final String PRICES = "[{\"type\":0,\"status\":1,\"price\":30,\"gradeStatus\":0},"
            + "{\"type\":1,\"status\":1,\"price\":50,\"gradeStatus\":0},{\"type\":2,\"remark\":\"价格说明\"}]";

    /** Mine tab, "服务设置" row: the service overview, as the doctor reaches it. */
    private ServiceActivity openServices() {
        loggedIn(USER);
        // The answer must be scripted before the Mine tab click, because the overview queries the
        // prices as it opens.
        crm.answer("queryDoctorInquiringPriceList", PRICES);
        MainActivity main = start(MainActivity.class);
        click(main, R.id.btn_mine);
        return open(main, R.id.szzxfwf);
    }

    /** Clicks a view and starts the screen that the click started. */
    private <T extends Activity> T open(Activity from, int id) {
        drop(from);
        click(from, id);
        // T is checked only by the cast at the caller's assignment, so a click that starts a
        // different screen fails there with a ClassCastException.
        return next(from);
    }

    /** Drops the screens started so far (e.g. by the main screen), so next() gives the one a click starts. */
    private void drop(Activity from) {
        // Each started() call removes the intent it returns, so the empty loop body runs until the
        // queue is empty.
        while (started(from) != null) {
            // dropped
        }
    }

    private Intent started(Activity from) {
        // Because the intent is consumed, j60 can click several rows in turn and check each
        // click's own intent.
        return shadowOf(from).getNextStartedActivity();
    }

    /** Hands a finished screen's result back to the screen that started it, as Android does. */
    private void returnResult(Activity caller, Intent request, Activity callee) {
        // request must be the intent that started callee, so the caller's shadow can match it to
        // its pending request code.
        shadowOf(caller).receiveResult(request, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        settle();
    }

    private void returnTo(Activity activity) {
        // Pausing then resuming reruns onResume, which j60 uses to make the overview reload with a
        // new answer.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        settle();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private Map<String, String> sent(String name) {
        // Only the latest request of that name is read; with none sent crm.last gives null and
        // this throws, so tests check absence with crm.last directly.
        return crm.last(name).params;
    }

    /** Picks the wheel item in the latest bottom dialog and confirms. */
    private void pickWheel(int item) {
        // Takes whatever dialog was shown last, so it must follow directly the click that opens
        // the wheel.
        Dialog d = ShadowDialog.getLatestDialog();
        ((WheelView) d.findViewById(R.id.wheel_view)).setCurrentItem(item);
        d.findViewById(R.id.tv_done).performClick();
        settle();
    }

    @Test
    public void j60OverviewShowsStatesAndLinks() {
        ServiceActivity s = openServices();
        // The overview identifies the doctor by the userName from USER.
        assertEquals("13800000000", sent("queryDoctorInquiringPriceList").get("userName"));
        String t = texts(s);
        // Price 30 from PRICES shows as 30.0, formatted as a floating number.
        assertTrue(t, t.contains("30.0元/次") && t.contains("去排班") && t.contains("价格说明"));

        click(s, R.id.twwz);
        // started() only reads the intent, so the test stays on the overview while checking each
        // link.
        assertEquals(TwwzActivity.class.getName(), started(s).getComponent().getClassName());
        click(s, R.id.spwz);
        Intent video = started(s);
        assertEquals(SpwzActivity.class.getName(), video.getComponent().getClassName());
        // The video screen receives its whole type 1 entry as JSON in the data extra.
        assertTrue(video.getStringExtra("data").contains("\"gradeStatus\":0"));
        click(s, R.id.gxhsz);
        assertEquals(CustomPriceActivity.class.getName(), started(s).getComponent().getClassName());
        click(s, R.id.srys);
        assertEquals(SrysActivity.class.getName(), started(s).getComponent().getClassName());
        click(s, R.id.szmf);
        assertEquals(FirstFreeActivity.class.getName(), started(s).getComponent().getClassName());

        // New answer: text consult off with status 2, video at price 50 with gradeStatus 1.
        crm.answer("queryDoctorInquiringPriceList", "[{\"type\":0,\"status\":2},{\"type\":1,\"status\":1,\"price\":50,\"gradeStatus\":1}]");
        returnTo(s);
        t = texts(s);
        // Status 2 replaces the text price with the 去开启 link, and the video price becomes 50.0.
        assertTrue(t, t.contains("去开启") && t.contains("50.0元/次"));
    }

    @Test
    public void j61TextAndVideoSwitch() {
        ServiceActivity s = openServices();
        crm.answer("queryDoctorInquiringSetting", "{\"status\":1,\"price\":30,\"textCount\":0}");
        TwwzActivity text = open(s, R.id.twwz);
        // The text screen asks for type 0, the video screen below for type 1.
        assertEquals("0", sent("queryDoctorInquiringSetting").get("type"));
        String t = texts(text);
        // textCount 0 is shown as 不限 rather than as a number.
        assertTrue(t, t.contains("已开启，患者可以向您发起问诊") && t.contains("30.0") && t.contains("不限"));
        crm.answer("updateSwitchOfDoctorInquiringPrice", "null");
        // Tapping the row flips the status: from 1 it sends 2, and after the reply the switch
        // reads unchecked.
        click(text, R.id.status_ll);
        assertEquals("2", sent("updateSwitchOfDoctorInquiringPrice").get("status"));
        assertTrue(texts(text).contains("已关闭，暂不能接诊"));
        assertFalse(((Switch) text.findViewById(R.id.status_switch)).isChecked());

        crm.answer("queryDoctorInquiringSetting", "{\"status\":2,\"price\":50}");
        SpwzActivity video = open(s, R.id.spwz);
        assertEquals("1", sent("queryDoctorInquiringSetting").get("type"));
        assertTrue(texts(video).contains("设置排班"));
        // From status 2 the tap sends 1, and turning video on also shows a message dialog.
        click(video, R.id.status_ll);
        assertEquals("1", sent("updateSwitchOfDoctorInquiringPrice").get("type"));
        assertEquals("1", sent("updateSwitchOfDoctorInquiringPrice").get("status"));
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().startsWith("医生您已经开启视频问诊功能"));
        assertTrue(texts(video).contains("已开启，患者可以向您发起问诊"));
        click(video, R.id.pb_ll);
        assertEquals(VideoScheduleListActivity.class.getName(), started(video).getComponent().getClassName());

        // settings that fail to load close the screen with the error, before any toggle
        crm.answer("queryDoctorInquiringSetting", false, "", "null");
        text = open(s, R.id.twwz);
        assertEquals("获取问诊设置失败", toast());
        assertTrue(text.isFinishing());
    }

    @Test
    public void j62PriceSaveAndDial() {
        ServiceActivity s = openServices();
        crm.answer("queryDoctorInquiringSetting", "{\"status\":1,\"price\":30,\"textCount\":5}");
        TwwzActivity text = open(s, R.id.twwz);
        crm.answer("queryPriceSetting", "{\"floorPrice\":10,\"ceilingPrice\":200,\"content\":\"价格规则一\",\"mobile\":\"400-100-2000\"}");
        click(text, R.id.price_ll);
        // The intent is kept so returnResult can hand the price screen's result back to the text
        // screen.
        Intent request = started(text);
        PriceSettingActivity price = start(request);
        assertEquals("0", sent("queryPriceSetting").get("type"));
        String t = texts(price);
        // Shows the current price 30.0, the floor 10, the ceiling 200 and the rule text from
        // queryPriceSetting.
        assertTrue(t, t.contains("30.0") && t.contains("10") && t.contains("200") && t.contains("价格规则一"));

        // The phone row opens the dialer with a tel: URI, not a direct call.
        click(price, R.id.mobile);
        Intent dial = started(price);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-100-2000", dial.getDataString());

        // Empty input and 201, one above the ceiling of 200, are both refused before any request.
        type(price, R.id.amount, "");
        click(price, R.id.save);
        assertEquals("请输入服务价格", toast());
        type(price, R.id.amount, "201");
        click(price, R.id.save);
        assertEquals("服务价格设置范围10~200", toast());
        assertNull(crm.last("updatePriceOfDoctorInquiringPrice"));

        crm.answer("updatePriceOfDoctorInquiringPrice", "null");
        // 45 lies within 10 to 200 and is sent as 45.0 with type 0, after which the screen
        // finishes.
        type(price, R.id.amount, "45");
        click(price, R.id.save);
        assertEquals("45.0", sent("updatePriceOfDoctorInquiringPrice").get("price"));
        assertEquals("0", sent("updatePriceOfDoctorInquiringPrice").get("type"));
        assertTrue(price.isFinishing());
        // The returned result makes the text screen show the new price 45.0.
        returnResult(text, request, price);
        assertTrue(texts(text).contains("45.0"));
    }

    @Test
    public void j63ApplySpecialPrice() {
        ServiceActivity s = openServices();
        crm.answer("queryDoctorInquiringSetting", "{\"status\":1,\"price\":30}");
        crm.answer("queryPriceSetting", "{\"floorPrice\":10,\"ceilingPrice\":200}");
        PriceSettingActivity price = open(open(s, R.id.twwz), R.id.price_ll);
        // The right button of the price screen opens the special-price request.
        ApplySpecialPriceActivity apply = open(price, R.id.right_btn);

        // Checks run in order: price missing, price 0, reason missing, reason over 50 characters;
        // each stops before the request.
        click(apply, R.id.submit);
        assertEquals("请输入申请特殊定价", toast());
        type(apply, R.id.price, "0");
        click(apply, R.id.submit);
        assertEquals("申请特殊定价非法", toast());
        type(apply, R.id.price, "800");
        click(apply, R.id.submit);
        assertEquals("请输入申请原因", toast());
        // Fifty-one NUL characters replaced one by one give a reason of 51 characters, one over
        // the limit.
        type(apply, R.id.remark, new String(new char[51]).replace('\0', '长'));
        click(apply, R.id.submit);
        assertEquals("申请原因最多50字", toast());
        assertNull(crm.last("applyHighestPrice"));

        crm.answer("applyHighestPrice", "null");
        type(apply, R.id.remark, "疑难病例");
        click(apply, R.id.submit);
        Map<String, String> p = sent("applyHighestPrice");
        assertEquals("0", p.get("type"));
        // 800 is above the normal ceiling of 200 yet is accepted here and sent as 800.0.
        assertEquals("800.0", p.get("price"));
        assertEquals("疑难病例", p.get("reason"));
        assertTrue(texts(apply).contains("提交成功"));
    }

    @Test
    public void j64DailyLimitWheel() {
        ServiceActivity s = openServices();
        crm.answer("queryDoctorInquiringSetting", "{\"status\":1,\"price\":30,\"textCount\":0}");
        TwwzActivity text = open(s, R.id.twwz);
        click(text, R.id.num_ll);
        Intent request = started(text);
        NumSettingActivity num = start(request);
        assertTrue(texts(num).contains("不限"));
        click(num, R.id.scheduling_number);
        // In this wheel, item 8 shows as 8.
        pickWheel(8);
        assertEquals("8", ((TextView) num.findViewById(R.id.scheduling_number_tv)).getText().toString());
        // the wheel opens on the current number, so confirming it unchanged keeps 8
        click(num, R.id.scheduling_number);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_done).performClick();
        assertEquals("8", ((TextView) num.findViewById(R.id.scheduling_number_tv)).getText().toString());

        // On a failed reply the toast appears and the latest dialog is no longer showing.
        crm.answer("setTextCountByDoctor", false, "", "null");
        click(num, R.id.right_btn);
        assertEquals("设置每日接诊人数失败", toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        crm.answer("setTextCountByDoctor", "null");
        click(num, R.id.right_btn);
        assertEquals("8", sent("setTextCountByDoctor").get("textCount"));
        returnResult(text, request, num);
        // The returned result updates the text screen's daily limit to 8.
        assertEquals("8", ((TextView) text.findViewById(R.id.num)).getText().toString());
    }

    @Test
    public void j65PriceForChosenPatients() {
        ServiceActivity s = openServices();
        CustomPriceActivity custom = open(s, R.id.gxhsz);
        click(custom, R.id.save);
        assertEquals("请填写个性化价格", toast());
        // No dialog was ever shown, so the price check runs before anything opens.
        assertNull(ShadowDialog.getLatestDialog());

        click(custom, R.id.price_ll);
        Intent request = started(custom);
        CustomPriceSettingActivity setting = start(request);
        type(setting, R.id.amount, "25");
        click(setting, R.id.save);
        returnResult(custom, request, setting);
        // The amount 25 typed in the setting screen comes back as 25.0.
        assertEquals("25.0", ((TextView) custom.findViewById(R.id.price)).getText().toString());
        click(custom, R.id.save);
        assertEquals("请选择享有个性化价格的患者", toast());

        // One group with two patients; rows carry ids 11 and 12 and patientIds 101 and 102.
        crm.answer("allGroupInquiring", "[{\"groupingId\":\"3\",\"groupingName\":\"复诊组\",\"count\":2,\"inquiringPatientVO\":["
                + "{\"id\":11,\"patientId\":101,\"name\":\"张三\"},{\"id\":12,\"patientId\":102,\"name\":\"李四\"}]}]");
        click(custom, R.id.selector_patient_parent);
        // The patient sheet is searched through the dialog window's decor view.
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        String t = texts(sheet);
        assertTrue(t, t.contains("复诊组"));
        rowOf(sheet, "张三").performClick();
        rowOf(sheet, "李四").performClick();
        // settle() lets the sheet's choice reach the screen's count label.
        sheet.findViewById(R.id.submit).performClick();
        settle();
        assertEquals("已选择2位患者", ((TextView) custom.findViewById(R.id.selector_count)).getText().toString());

        crm.answer("saveSpecialPatientPrice", "null");
        click(custom, R.id.save);
        // The patientIds, not the row ids, are sent, joined by a comma.
        assertEquals("101,102", sent("saveSpecialPatientPrice").get("patientIds"));
        assertEquals("25.0", sent("saveSpecialPatientPrice").get("specialPrice"));
        assertEquals("价格设置成功", toast());
        assertTrue(custom.isFinishing());

        // turned while the sheet is open, the screen comes back without it
        custom = start(CustomPriceActivity.class);
        click(custom, R.id.selector_patient_parent);
        // recreate() imitates a configuration change; the sheet must not come back showing.
        custom.recreate();
        settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void j66OnePatientsPrice() {
        loggedIn(USER);
        crm.answer("getPatientDetail", "{\"specialPrice\":\"20\",\"name\":\"张三\"}");
        PatientDetailActivity detail = start(new Intent(RuntimeEnvironment.getApplication(), PatientDetailActivity.class)
                .putExtra("id", 11).putExtra("patientId", 101));
        CustomPriceSettingActivity setting = open(detail, R.id.special_price_parent);
        // specialPrice 20 is prefilled as given, without a decimal part.
        assertEquals("20", ((EditText) setting.findViewById(R.id.amount)).getText().toString());
        crm.answer("saveSpecialPatientPrice", "null");
        type(setting, R.id.amount, "40");
        click(setting, R.id.save);
        assertEquals("101", sent("saveSpecialPatientPrice").get("patientIds"));
        // On this path the price is sent as typed, 40, unlike the 25.0 sent by the group screen in
        // j65.
        assertEquals("40", sent("saveSpecialPatientPrice").get("specialPrice"));
        assertEquals("价格设置成功", toast());
        assertTrue(setting.isFinishing());
    }

    @Test
    public void j67PrivateDoctorPackages() {
        ServiceActivity s = openServices();
        crm.answer("privateDoctorServiceList", "{\"list\":[{\"id\":1,\"packageName\":\"月度服务\",\"amount\":100,\"serviceHours\":30},"
                + "{\"id\":2,\"packageName\":\"季度服务\",\"amount\":250,\"serviceHours\":90}]}");
        SrysActivity srys = open(s, R.id.srys);
        // The package list asks for page 1.
        assertEquals("1", sent("privateDoctorServiceList").get("pageNo"));
        String t = texts(srys);
        assertTrue(t, t.contains("月度服务") && t.contains("季度服务") && t.contains("250"));

        click(srys, R.id.right_btn);
        Intent request = started(srys);
        ServiceAddActivity add = start(request);
        // Checks run in order: name missing, amount -1, hours missing, hours 1.5 not whole; none
        // sends a request.
        click(add, R.id.saveBtn);
        assertEquals("请输入服务名称", toast());
        type(add, R.id.packageName, "年度服务");
        type(add, R.id.amount, "-1");
        click(add, R.id.saveBtn);
        assertEquals("服务金额非法", toast());
        type(add, R.id.amount, "900");
        click(add, R.id.saveBtn);
        assertEquals("请输入服务时长", toast());
        type(add, R.id.serviceHours, "1.5");
        click(add, R.id.saveBtn);
        assertEquals("服务总时长非法", toast());
        assertNull(crm.last("privateDoctorService"));

        crm.answer("privateDoctorService", "null");
        type(add, R.id.serviceHours, "365");
        click(add, R.id.saveBtn);
        Map<String, String> p = sent("privateDoctorService");
        assertEquals("年度服务", p.get("packageName"));
        // A new package sends amount 900.0, hours 365 and no id.
        assertEquals("900.0", p.get("amount"));
        assertEquals("365", p.get("serviceHours"));
        assertNull(p.get("id"));
        returnResult(srys, request, add);
        // Returning the add screen's result reloads the list, giving a second list request.
        assertEquals(2, crm.received("privateDoctorServiceList").size());

        // The row's main view opens the same add screen in edit mode, prefilled with the amount as
        // 100.0.
        rowOf(srys.getWindow().getDecorView(), "月度服务").findViewById(R.id.main).performClick();
        request = started(srys);
        ServiceAddActivity edit = start(request);
        assertEquals("100.0", ((EditText) edit.findViewById(R.id.amount)).getText().toString());
        click(edit, R.id.saveBtn);
        // Saving unchanged sends id 1 and the kept hours 30; no result is returned, so the list is
        // not reloaded here.
        assertEquals("1", sent("privateDoctorService").get("id"));
        assertEquals("30", sent("privateDoctorService").get("serviceHours"));

        crm.answer("deletePrivateDoctorService", "null");
        rowOf(srys.getWindow().getDecorView(), "季度服务").findViewById(R.id.delete).performClick();
        settle();
        assertEquals("2", sent("deletePrivateDoctorService").get("id"));
        // The third list request comes from the delete: one at open, one after the add, one after
        // the delete.
        assertEquals(3, crm.received("privateDoctorServiceList").size());
    }

    @Test
    public void j68FirstConsultFree() {
        ServiceActivity s = openServices();
        crm.answer("queryFirstInquirySetting", "{\"isOpen\":1}");
        FirstFreeActivity free = open(s, R.id.szmf);
        Switch sw = free.findViewById(R.id.status_switch);
        // isOpen 1 shows the switch checked.
        assertTrue(sw.isChecked());

        crm.answer("settingFirstInquiry", false, "", "null");
        click(free, R.id.status_ll);
        assertEquals("0", sent("settingFirstInquiry").get("isOpen"));
        assertEquals("更改状态失败", toast());
        // A failed reply leaves the switch checked even though 0 was sent.
        assertTrue(sw.isChecked());

        crm.answer("settingFirstInquiry", "null");
        click(free, R.id.status_ll);
        assertEquals("0", sent("settingFirstInquiry").get("isOpen"));
        assertFalse(sw.isChecked());
        // After a success the next tap sends the opposite value, here 1.
        click(free, R.id.status_ll);
        assertEquals("1", sent("settingFirstInquiry").get("isOpen"));
        assertTrue(sw.isChecked());
    }

    private VideoScheduleListActivity openSchedule() {
        ServiceActivity s = openServices();
        // The video settings answer is needed because the schedule is reached through the video
        // screen.
        crm.answer("queryDoctorInquiringSetting", "{\"status\":1,\"price\":50}");
        // Slot 31 has 0 of 5 booked and slot 32 has 2 of 2 booked, so only 32 is full.
        crm.answer("findByDoctorSchedule", "[{\"id\":31,\"scheduleDate\":\"2026-08-03\",\"scheduleWeek\":\"星期一\",\"scheduleTime\":\"9:00~11:00\",\"reservationNumber\":0,\"number\":5},"
                + "{\"id\":32,\"scheduleDate\":\"2026-08-04\",\"scheduleWeek\":\"星期二\",\"scheduleTime\":\"14:00~16:00\",\"reservationNumber\":2,\"number\":2}]");
        return open(open(s, R.id.spwz), R.id.pb_ll);
    }

    @Test
    public void j69VideoSchedule() {
        VideoScheduleListActivity list = openSchedule();
        String t = texts(list);
        assertTrue(t, t.contains("9:00~11:00") && t.contains("预约问诊人") && t.contains("14:00~16:00") && t.contains("预约问诊人已满"));

        AddSchedulingActivity add = open(list, R.id.right_btn);
        click(add, R.id.right_btn);
        // Checks run in order: date, then time, then number of patients.
        assertEquals("请选择排班日期", toast());
        click(add, R.id.scheduleDateLL);
        pickWheel(1);
        // Wheel item 1 must give the date one day from now in yyyy-MM-dd form, as computed here.
        String tomorrow = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE).format(new Date(System.currentTimeMillis() + 24 * 3600 * 1000L));
        assertEquals(tomorrow, ((TextView) add.findViewById(R.id.scheduleDate)).getText().toString());
        click(add, R.id.right_btn);
        assertEquals("请选择排班时间", toast());
        click(add, R.id.scheduleTimeLL);
        Dialog d = ShadowDialog.getLatestDialog();
        ((WheelView) d.findViewById(R.id.start_wheel_view_h)).setCurrentItem(9);
        ((WheelView) d.findViewById(R.id.start_wheel_view_m)).setCurrentItem(30);
        ((WheelView) d.findViewById(R.id.end_wheel_view_h)).setCurrentItem(11);
        ((WheelView) d.findViewById(R.id.end_wheel_view_m)).setCurrentItem(0);
        d.findViewById(R.id.commit).performClick();
        settle();
        // Minute index 0 is shown as 0, not 00, so the slot reads 9:30~11:0 and is sent that way.
        assertEquals("9:30~11:0", ((TextView) add.findViewById(R.id.scheduleTime)).getText().toString());
        click(add, R.id.right_btn);
        assertEquals("请选择接诊人数", toast());
        click(add, R.id.numberLL);
        pickWheel(3);
        crm.answer("addSchedule", "null");
        click(add, R.id.right_btn);
        Map<String, String> p = sent("addSchedule");
        assertEquals(tomorrow, p.get("scheduleDate"));
        assertEquals("9:30~11:0", p.get("scheduleTime"));
        assertEquals("3", p.get("number"));
        // A new slot is sent without an id.
        assertNull(p.get("id"));
        assertTrue(add.isFinishing());

        // The row view is kept so its modify and delete buttons can be clicked in turn.
        View free = rowOf(list.getWindow().getDecorView(), "9:00~11:00");
        free.findViewById(R.id.modify).performClick();
        AddSchedulingActivity edit = next(list);
        assertTrue(texts(edit).contains("2026-08-03"));
        click(edit, R.id.right_btn);
        // Editing the free slot sends its id 31 and its unchanged number 5.
        assertEquals("31", sent("addSchedule").get("id"));
        assertEquals("5", sent("addSchedule").get("number"));

        crm.answer("removeDoctorScheduleById", "null");
        // A slot with no bookings is removed directly by its id.
        free.findViewById(R.id.delete).performClick();
        settle();
        assertEquals("31", sent("removeDoctorScheduleById").get("id"));

        // A booked slot shows a tip dialog instead of deleting; its OK button opens that slot's
        // patient list.
        rowOf(list.getWindow().getDecorView(), "14:00~16:00").findViewById(R.id.delete).performClick();
        settle();
        View tip = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(texts(tip).contains("该时段已有患者预约，如需删改此排班，请先退诊？"));
        tip.findViewById(R.id.ok_btn).performClick();
        Intent patients = started(list);
        assertEquals(VideoSchedulePatientListActivity.class.getName(), patients.getComponent().getClassName());
        // The slot id is passed as an int extra, 32.
        assertEquals(32, patients.getIntExtra("id", 0));
    }

    @Test
    public void j70BookedPatients() {
        VideoScheduleListActivity list = openSchedule();
        crm.answer("findScheduledetail", "[{\"name\":\"王五\",\"sexName\":\"男\",\"age\":30,\"statusName\":\"待接诊\",\"patientImAccount\":\"p501\"},"
                + "{\"name\":\"赵六\",\"sexName\":\"女\",\"age\":41,\"statusName\":\"待接诊\",\"patientImAccount\":\"p502\"}]");
        // Empties the list's queue so next() returns the screen the row click starts.
        drop(list);
        rowOf(list.getWindow().getDecorView(), "14:00~16:00").findViewById(R.id.content).performClick();
        VideoSchedulePatientListActivity patients = next(list);
        assertEquals("32", sent("findScheduledetail").get("scheduleId"));
        String t = texts(patients);
        // The header joins the slot's date, weekday and time with spaces.
        assertTrue(t, t.contains("2026-08-04 星期二 14:00~16:00") && t.contains("王五") && t.contains("男") && t.contains("赵六"));
        rowOf(patients.getWindow().getDecorView(), "赵六").performClick();
        Intent chat = started(patients);
        assertEquals(P2PMessageActivity.class.getName(), chat.getComponent().getClassName());
        // The patient's patientImAccount becomes the chat's account extra.
        assertEquals("p502", chat.getStringExtra("account"));
    }

    /** The row of a list (the list's own child) that shows the text. */
    private static View rowOf(View root, String text) {
        // The search ignores visibility, so rows that are hidden are still found.
        View hit = findEvenHidden(root, text);
        if (hit == null) {
            throw new AssertionError("no row shows " + text);
        }
        // Climbs until the parent is an AdapterView or the plain LinearLayout of the patient
        // sheet, so the result is the row itself.
        while (!(hit.getParent() instanceof AdapterView) && !(hit.getParent() instanceof LinearLayout
                && ((View) hit.getParent()).getId() == R.id.inquiringPatientList)) {
            hit = (View) hit.getParent();
        }
        return hit;
    }

    private static View findEvenHidden(View view, String text) {
        // contentEquals needs the whole text to match, so a row only containing the text is not a
        // hit.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // Depth-first in child order; the first match wins.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View hit = findEvenHidden(((ViewGroup) view).getChildAt(i), text);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }
}
