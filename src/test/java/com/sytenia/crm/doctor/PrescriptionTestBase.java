package com.sytenia.crm.doctor;

import android.app.Activity;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sytenia.service.CrmConfig;
import com.sytenia.service.LoginSession;

import cn.org.bjca.sdk.core.kit.BJCASDK;
import cn.org.bjca.sdk.core.kit.SignetActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Data and steps shared by the prescription tests (J42–J50). */
abstract class PrescriptionTestBase extends AppTestBase {

    static final String DRUG_A = "{\"itemId\":11,\"skuId\":101,\"name\":\"阿莫西林胶囊\",\"specification\":\"0.25g*24粒\",\"amount\":2,"
            + "\"productUnit\":\"盒\",\"instructions\":\"口服\",\"number\":1,\"unit\":\"粒\",\"usage\":\"一日三次\"}";
    static final String DRUG_B = "{\"itemId\":12,\"skuId\":102,\"name\":\"止咳糖浆\",\"specification\":\"100ml\",\"amount\":1,"
            + "\"productUnit\":\"瓶\",\"instructions\":\"口服\",\"number\":10,\"unit\":\"ml\",\"usage\":\"一日两次\"}";
    static final String PATIENT = "\"name\":\"王五\",\"age\":\"30\",\"sex\":1,\"sexName\":\"男\",\"doctorName\":\"赵医生\",\"department\":\"内科\","
            + "\"orderId\":\"ORD9\",\"prescriptionType\":1,\"prescriptionTypeName\":\"普通处方\"";
    /** A 1×1 PNG, as the server sends a signature stamp. */
    static final String STAMP = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==";

    @Before
    public void user() {
        LoginSession.setSession(0, 0, null, null); // as a new process has it, until the server tells
        loggedIn("{\"userId\":7,\"token\":\"t-7\",\"userName\":\"13800000000\",\"crmType\":2}");
    }

    /** The filing state that HomeFragment and MineFragment keep from the server (3: may prescribe). */
    static void filed(int auditFiveStatus) {
        LoginSession.setSession(3, auditFiveStatus, "", "");
    }

    /** The crmType that LoginActivity keeps from the login answer (3 and 5: pharmacists). */
    static void crmType(int type) {
        CrmConfig.setCrmType(RuntimeEnvironment.getApplication(), type);
    }

    static String myInfo(int auditFiveStatus, int isPrescription) {
        return "{\"name\":\"赵医生\",\"auditThreeStatus\":3,\"auditFiveStatus\":" + auditFiveStatus + ",\"messageBoxCount\":0,"
                + "\"doctor\":{\"clientId\":\"c-9\",\"isPrescription\":" + isPrescription
                + ",\"titleName\":\"主治医师\",\"hospitalName\":\"示例医院\",\"departmentName\":\"内科\"}}";
    }

    /** The main screen of a logged-in user, on its Mine tab. */
    ActivityController<MainActivity> mine() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        click(main.get(), R.id.btn_mine);
        return main;
    }

    /** Taps a row of Mine and returns the screen it opened. */
    <T extends Activity> T fromMine(Activity main, int row) {
        click(main, row);
        return next(main);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    void click(Activity a, View v) {
        v.performClick();
        settle();
    }

    /** Every text that the view shows, in layout order. */
    static String textsOf(View view) {
        StringBuilder sb = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                sb.append(((TextView) view).getText()).append(" | ");
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    sb.append(textsOf(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return sb.toString();
    }

    /** The list row that shows the given text. */
    static View rowWith(Activity list, String text) {
        ListView listView = find(list.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < listView.getChildCount(); i++) {
            View row = listView.getChildAt(i);
            if (textsOf(row).contains(text)) {
                return row;
            }
        }
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    static boolean shown(View v) {
        for (View at = v; at != null; at = at.getParent() instanceof View ? (View) at.getParent() : null) {
            if (at.getVisibility() != View.VISIBLE) {
                return false;
            }
        }
        return true;
    }

    /** Clicks the view and returns the intent of the screen it started, which must be of the given class. */
    Intent opened(Activity from, View view, Class<?> cls) {
        view.performClick();
        settle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    Intent opened(Activity from, int id, Class<?> cls) {
        return opened(from, from.findViewById(id), cls);
    }

    /** A result given back by a screen that the activity started, as Android delivers it. */
    void returned(Activity to, Intent started, Intent data) {
        shadowOf(to).receiveResult(started, Activity.RESULT_OK, data);
        settle();
    }

    /** The result of a started screen that has finished, delivered to the one that started it. */
    void returned(Activity to, Intent started, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(to).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        settle();
    }

    static View drugRow(Activity a, int index) {
        return ((ViewGroup) a.findViewById(R.id.prescriptionList)).getChildAt(index);
    }

    /** The list row that shows the given name. */
    static View row(Activity list, String name) {
        ListView listView = find(list.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < listView.getChildCount(); i++) {
            View row = listView.getChildAt(i);
            View nameView = row.findViewById(R.id.name);
            if (nameView instanceof TextView && name.equals(((TextView) nameView).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name + " in " + texts(list));
    }

    static <V> V find(View view, Class<V> cls) {
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Downloads the certificate and sets the stamp as the app asks the BJCA SDK to (Mine's row, the dialogs). */
    void certificate(Activity from) {
        BJCASDK.getInstance().startUrl(from, CrmConfig.getClientId(), 1);
        downloadCertificate(signet(from), "135790");
    }

    /** The BJCA screen that the activity started. */
    Activity signet(Activity from) {
        Activity signet = next(from);
        assertTrue(signet instanceof SignetActivity);
        return signet;
    }


    /** The BJCA screens of a download: confirm, set the six-digit password, set the stamp. */
    void downloadCertificate(Activity signet, String password) {
        assertTrue(signet instanceof SignetActivity);
        signet.findViewById(536870915).performClick();
        pin(signet, password);
        assertTrue(texts(signet), texts(signet).contains("设置签章"));
        signet.findViewById(1342177283).performClick();
        settle();
        assertTrue(signet.isFinishing());
    }

    void pin(Activity signet, String password) {
        for (char c : password.toCharArray()) {
            signet.findViewById(536875008 + (c - '0')).performClick();
        }
        settle();
    }

    /** Signs on the BJCA screen that the activity opened and gives its result back. */
    void sign(Activity signing) {
        Intent started = shadowOf(signing).peekNextStartedActivityForResult().intent;
        Activity signet = signet(signing);
        assertTrue(texts(signet), texts(signet).contains("请输入您凭证的六位签名密码"));
        // the boxes mask the password, and key 5 is as wide as the other keys of its row
        assertTrue(((TextView) signet.findViewById(553648128)).getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(signet.findViewById(536875009).getLayoutParams().width, signet.findViewById(536875013).getLayoutParams().width);
        pin(signet, "135790");
        returned(signing, started, signet);
    }

    /** The JSON that a finished screen gave back under "data". */
    static JSONObject resultData(Activity finished) throws Exception {
        assertTrue(finished.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(finished).getResultCode());
        return new JSONObject(shadowOf(finished).getResultIntent().getStringExtra("data"));
    }

    /** Some fields of a JSON object or of sent params, joined with "|". */
    static String fields(JSONObject json, String... keys) {
        StringBuilder sb = new StringBuilder();
        for (String k : keys) {
            sb.append(sb.length() > 0 ? "|" : "").append(json.opt(k));
        }
        return sb.toString();
    }

    String sent(String name, String... keys) {
        crmstub.CrmServer.Request r = crm.last(name);
        assertNotNull(name + " not sent", r);
        return fields(new JSONObject((Map<?, ?>) r.params), keys);
    }

    /** Each drug of a sent list: name, amount and the charge list it was tagged with. */
    static String drugs(String list) throws Exception {
        JSONArray array = new JSONArray(list);
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < array.length(); i++) {
            JSONObject d = array.getJSONObject(i);
            sb.append(i > 0 ? ", " : "").append(d.getString("name")).append(" x").append(d.getInt("amount"))
                    .append(d.has("chargesListId") ? " " + d.getInt("chargesListId") : "");
        }
        return sb.append("]").toString();
    }
}
