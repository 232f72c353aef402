package com.sytenia.crm.doctor;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.sytenia.crm.doctor.inquiry.InquiryListActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The inquiry jobs (J31, J35–J41) run from the screens that lead to them, against the CRM stand-in. */
public class InquiryJobsTest extends AppTestBase {
    private static final String USER = "{\"userId\":7,\"token\":\"t-7\",\"userName\":\"13800000000\",\"crmType\":2}";

    /** J35: Home "我的问诊" opens the list; the status counts load with the title, the type picker reloads them. */
    @Test
    public void inquiryListCountsRowsAndTypePicker() {
        loggedIn(USER);
        crm.answer("getChargesListCountByDoctorId", "{\"0\":2,\"1\":1,\"5\":1,\"2\":0,\"3\":0}");
        crm.answer("getChargesListByDoctorId", "{\"count\":2,\"list\":["
                + "{\"name\":\"张三\",\"sexName\":\"男\",\"age\":30,\"statusName\":\"待开始\",\"patientDescribe\":\"头痛\",\"adviceWayName\":\"图文问诊\",\"createTimeStr\":\"2024-05-01\",\"patientImAccount\":\"p1\"},"
                + "{\"name\":\"李四\",\"sexName\":\"女\",\"age\":41,\"statusName\":\"待接诊\",\"patientDescribe\":\"咳嗽\",\"adviceWayName\":\"视频问诊\",\"createTimeStr\":\"2024-05-02\",\"patientImAccount\":\"p2\"}]}");
        Activity main = start(MainActivity.class);
        click(main, R.id.wdwz);
        InquiryListActivity list = next(main);
        assertEquals("0", crm.last("getChargesListCountByDoctorId").params.get("type"));
        assertEquals("全部问诊", ((TextView) list.findViewById(R.id.pop_text)).getText().toString());
        String shown = texts(list);
        assertTrue(shown, shown.contains("张三 | 男 | 30岁 | 待开始 | 头痛 | 图文问诊 | 2024-05-01"));
        assertTrue(shown, shown.contains("李四 | 女 | 41岁 | 待接诊 | 咳嗽 | 视频问诊 | 2024-05-02"));
        // a row opens the chat with the patient's IM account
        clickRow(list, "李四");
        assertEquals("p2", chatAccount(list));

        // the picker: 图文问诊 (type 1) reloads the counts and the shown tab with that type
        crm.answer("getChargesListCountByDoctorId", "{\"0\":5,\"1\":4,\"5\":3,\"2\":2,\"3\":1}");
        crm.answer("getChargesListByDoctorId", "{\"count\":5,\"list\":[]}");
        click(list, R.id.pop_title);
        ViewGroup items = (ViewGroup) list.popupWindow.getContentView();
        items.getChildAt(1).performClick();
        settle();
        assertEquals("1", crm.last("getChargesListCountByDoctorId").params.get("type"));
        assertEquals("1", crm.last("getChargesListByDoctorId").params.get("type"));
        assertEquals("0", crm.last("getChargesListByDoctorId").params.get("status"));
        shown = texts(list);
        assertTrue(shown, shown.contains("图文问诊 | 全部(5) | 待开始(4) | 待接诊(3) | 问诊中(2) | 已完成(1)"));
    }

    /** Clicks the list row (the child of a ListView) that shows the text. */
    static void clickRow(Activity activity, String text) {
        View row = find(activity.getWindow().getDecorView(), text);
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        row.performClick();
    }

    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The account of the chat that the activity started. */
    static String chatAccount(Activity from) {
        android.content.Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(P2PMessageActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("account");
    }
}
