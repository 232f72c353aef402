/*
 * Tests the splash and login screens against scripted CrmServer answers, checking the request
 * parameters each screen sends, what it keeps in CrmPrefs and ConfigKeys, and which activity it
 * starts next. Each test scripts its answers with crm.answer before starting a screen, because the
 * splash asks for the dictionary while it starts. The splash tests advance the clock 2000 ms so
 * the delayed navigation fires. The login tests fill the form by setting view text and then
 * clicking.
 */
package com.sytenia.crm.doctor.landing;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;

import com.netease.nim.NimUtil;
import com.sytenia.crm.doctor.AppTestBase;
import com.sytenia.crm.doctor.MainActivity;
import com.sytenia.crm.doctor.R;
import com.sytenia.crm.doctor.reg.InfoActivity;
import com.sytenia.service.ConfigKeys;
import com.sytenia.service.CrmPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1 splash with the dictionary, J2 login with phone and SMS code. */
public class LandingJobsTest extends AppTestBase {
    /**
     * Two entries under doctor_title and one under refund_diagnostic; the tests expect a size of 2
     * and the second title at index 1.
     */
    private static final String DICTIONARY = "{\"doctor_title\":[{\"id\":1,\"name\":\"主任医师\",\"value\":\"1\"},"
            + "{\"id\":2,\"name\":\"主治医师\",\"value\":\"2\"}],\"refund_diagnostic\":[{\"id\":3,\"name\":\"其他\",\"value\":\"3\"}]}";

    @Test
    public void splashKeepsTheDictionaryAndOpensLoginThenMainWhenAUserIsKept() {
        crm.answer("getByNames", DICTIONARY);
        Activity splash = start(EnterActivity.class);
        // Both dictionary names travel in one request, joined by a comma.
        assertEquals("doctor_title,refund_diagnostic", crm.last("getByNames").params.get("name"));
        assertEquals(2, ConfigKeys.getConfigList("doctor_title").size());
        // The raw answer is also kept under DIC_JSON, which the fallback test seeds directly.
        assertTrue(CrmPrefs.readString(splash, "DIC_JSON").contains("主治医师"));
        advance(2000);
        assertTrue(next(splash) instanceof LoginActivity);

        // With a user kept, the same splash goes to MainActivity instead of the login screen.
        loggedIn("{\"userId\":7,\"token\":\"t\",\"userName\":\"u\"}");
        splash = start(EnterActivity.class);
        advance(2000);
        assertTrue(next(splash) instanceof MainActivity);
    }

    @Test
    public void backDuringTheSplashOpensNoScreen() {
        // setup() carries the splash through create, start and resume; after back and destroy, the
        // 2000 ms advance must start nothing.
        ActivityController<EnterActivity> splash = Robolectric.buildActivity(EnterActivity.class).setup();
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        advance(2000);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void splashFallsBackToTheKeptDictionaryWhenTheRequestFails() {
        // No getByNames answer is scripted, so the titles can only come from the DIC_JSON saved
        // before the splash starts.
        CrmPrefs.saveString(RuntimeEnvironment.getApplication(), "DIC_JSON", DICTIONARY);
        start(EnterActivity.class);
        assertEquals("主治医师", ConfigKeys.getConfigList("doctor_title").get(1).getName());
    }

    @Test
    public void loginWithPhoneAndCodeKeepsTheUserLogsInToImAndOpensMain() {
        crm.answer("phoneCode", "\"ok\"");
        crm.answer("login", "{\"userInfo\":{\"userId\":7,\"token\":\"t-7\",\"crmType\":3,\"editUserInfo\":0},"
                + "\"isAgree\":true,\"imAccount\":{\"imAccount\":\"doc7\",\"imToken\":\"tk\"}}");
        LoginActivity login = start(LoginActivity.class);
        EditText phone = login.findViewById(R.id.regPhone);
        // Five digits is rejected before any request, so no phoneCode call is recorded.
        phone.setText("12345");
        click(login, R.id.regGetPhone);
        assertEquals("请输入正确的手机号码！", toast());
        assertEquals(null, crm.last("phoneCode"));

        phone.setText("13800000000");
        click(login, R.id.regGetPhone);
        assertEquals("13800000000", crm.last("phoneCode").params.get("phone"));
        assertEquals("验证码已发送", toast());
        // After the code is sent, the get-code button stays disabled.
        assertTrue(!login.findViewById(R.id.regGetPhone).isEnabled());

        ((EditText) login.findViewById(R.id.regCode)).setText("123456");
        // The agreement box is still unchecked, so login is refused with a toast and no login
        // request goes out.
        click(login, R.id.loginBtn);
        assertTrue(toast().startsWith("请"));
        assertEquals(null, crm.last("login"));

        ((CheckBox) login.findViewById(R.id.zcxy_radio)).setChecked(true);
        click(login, R.id.loginBtn);
        assertEquals("123456", crm.last("login").params.get("code"));
        assertEquals("3", crm.last("login").params.get("terminal"));
        assertTrue(CrmPrefs.readString(login, "LOGINED_USER_INFO").contains("\"userId\":7"));
        // crmType 3 from userInfo is kept as an int, and the imAccount in the answer leads to the
        // IM login checked next.
        assertEquals(3, CrmPrefs.readInt(login, "CRM_TYPE"));
        assertTrue(NimUtil.isLogin);
        assertTrue(next(login) instanceof MainActivity);
    }

    @Test
    public void loginOfAnIncompleteProfileOpensTheCertificationForm() {
        // editUserInfo 1 sends the user to InfoActivity instead of MainActivity.
        crm.answer("login", "{\"userInfo\":{\"userId\":7,\"editUserInfo\":1},\"isAgree\":false}");
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.regPhone)).setText("13800000000");
        ((EditText) login.findViewById(R.id.regCode)).setText("1");
        ((CheckBox) login.findViewById(R.id.zcxy_radio)).setChecked(true);
        click(login, R.id.loginBtn);
        Activity info = next(login);
        assertTrue(info instanceof InfoActivity);
        // The default of true in getBooleanExtra means a missing extra would fail here, so false
        // must really be passed.
        assertEquals(false, info.getIntent().getBooleanExtra("isAgree", true));
    }
}
