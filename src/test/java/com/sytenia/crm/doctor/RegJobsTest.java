/*
 * Drives the doctor certification, filing, protocol and upload screens under Robolectric against
 * the crmstub server. Each test scripts the server's answers with crm.answer, reaches the main
 * screen through main(), then clicks through screens and asserts on the views shown and on the
 * params and files the app sent. The opened map links open and back: a screen reached with open
 * can later hand its result to its parent through back. The agreed field must be set before main()
 * is called, because main() bakes it into the status answers. Photo-grid helpers count cells,
 * write picture files for the gallery, and wait for background loads by advancing time.
 */
package com.sytenia.crm.doctor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sytenia.comm.gesture.GestureImageView;
import com.sytenia.comm.image.PickPhoneGridView;
import com.sytenia.crm.doctor.acce.ZoomImageViewActivity;
import com.sytenia.crm.doctor.landing.EnterActivity;
import com.sytenia.crm.doctor.reg.CitySelectActivity;
import com.sytenia.crm.doctor.reg.DepartmentActivity;
import com.sytenia.crm.doctor.reg.DescriptionActivity;
import com.sytenia.crm.doctor.reg.DocTitleActivity;
import com.sytenia.crm.doctor.reg.ExpertiseAreaActivity;
import com.sytenia.crm.doctor.reg.FiveActivity;
import com.sytenia.crm.doctor.reg.FiveSuccessActivity;
import com.sytenia.crm.doctor.reg.HospitalActivity;
import com.sytenia.crm.doctor.reg.InfoActivity;
import com.sytenia.crm.doctor.reg.ProtocolUpdateActivity;
import com.sytenia.crm.doctor.reg.RegInfoActivity;
import com.sytenia.crm.doctor.reg.RegUpdateActivity;
import com.sytenia.crm.doctor.reg.SearchResultActivity;
import com.sytenia.crm.doctor.reg.SuccessActivity;
import com.sytenia.crm.doctor.reg.UploadActivity;
import com.sytenia.crm.doctor.service.ServiceActivity;

import crmstub.CrmServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Doctor certification and hospital filing (J4–J14), photo grids and zoom (J83, J84). */
public class RegJobsTest extends AppTestBase {
    /**
     * Doctor detail answer shared by the info-form tests. Its ids (hospital 5, department 12,
     * title 2) are the values infoFormPrefilledAndSubmitted expects sent back.
     * infoFormNeedsAllFieldsAndAName blanks the name by replacing it with an empty string.
     */
    private static final String DOCTOR = "{\"doctor\":{\"name\":\"张三\",\"idCardNo\":\"110101199001011234\",\"hospitalId\":5,"
            + "\"hospitalName\":\"协和医院\",\"department\":12,\"departmentName\":\"心内科\",\"title\":2,\"titleName\":\"副主任医师\"}}";
    /**
     * Maps each screen to the intent it was started with. open writes it and back reads it, so
     * receiveResult gets the intent the parent started. A screen not reached through open maps to
     * null here.
     */
    private final Map<Activity, Intent> opened = new HashMap<>();
    /**
     * Sent as isAgreeProtocol in both status answers built by main(). The protocol tests set it to
     * false before calling main() so the main screen starts ProtocolUpdateActivity. JUnit builds a
     * new instance for each test, so the value starts at true every time.
     */
    private boolean agreed = true;

    /** From the launcher to the main screen of a logged-in doctor with the given audit states (certification, filing). */
    private MainActivity main(int three, int five) {
        // Token t-7 from this login is what several tests later assert as the token param of
        // uploads and submits.
        loggedIn("{\"userId\":7,\"token\":\"t-7\",\"userName\":\"13800000000\",\"crmType\":2}");
        // Title dictionary used by the title picker; choosing its second entry sends value 3, as
        // titleChosenFromDictionary asserts.
        crm.answer("getByNames", "{\"doctor_title\":[{\"id\":1,\"name\":\"主任医师\",\"value\":\"1\"},{\"id\":3,\"name\":\"主治医师\",\"value\":\"3\"}]}");
        // One status string answers both checkStatusNew and myInfo, so every screen sees the same
        // audit states and remarks. For example, main(4, 1) gives auditThreeStatus 4 and
        // auditFiveStatus 1. The remarks are the texts the info and filing screens show as audit
        // remarks.
        String status = "{\"auditThreeStatus\":" + three + ",\"auditFiveStatus\":" + five
                + ",\"auditRemarkThree\":\"照片不清晰\",\"auditRemarkFive\":\"备案资料不全\",\"isAgreeProtocol\":" + agreed + "}";
        crm.answer("checkStatusNew", status);
        crm.answer("myInfo", status);
        EnterActivity enter = start(EnterActivity.class);
        // Moves the scheduler clock by two seconds so the launcher's pending work runs before
        // next(enter) is asked for the main screen.
        advance(2000);
        return next(enter);
    }

    /** Starts the screen that the activity started last, keeping its intent for {@link #back}. */
    private <T extends Activity> T open(Activity from) {
        // Peeked rather than taken, so the started-activity queue is unchanged when next(from) is
        // called.
        Intent intent = shadowOf(from).peekNextStartedActivity();
        T screen = next(from);
        opened.put(screen, intent);
        return screen;
    }

    /** Hands the finished screen's result to the screen that opened it. */
    private void back(Activity from, Activity to) {
        // Results are only handed over for a child that has finished, matching when Android
        // delivers them.
        assertTrue(from.isFinishing());
        // Passes the child's own result code and intent. The request intent comes from opened, so
        // from must have been reached through open.
        shadowOf(to).receiveResult(opened.get(from), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        settle();
    }

    private static Class<?> started(Activity from) {
        // Peeking leaves the intent queued, so a later open or next on the same screen still finds
        // it.
        Intent intent = shadowOf(from).peekNextStartedActivity();
        try {
            // Returns null when nothing was started, so assertEquals(SomeActivity.class,
            // started(x)) fails on the comparison instead of throwing. A class name that cannot be
            // loaded becomes a test failure.
            return intent == null ? null : Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Clicks the shown view whose text is the given one. */
    private void clickText(Activity screen, String text) {
        // Searches the whole window, so views outside the content area are found too.
        clickText(screen.getWindow().getDecorView(), text);
    }

    private void clickText(View root, String text) {
        View view = find(root, text);
        // find returns null when no view carries the text; failing here names the missing text.
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" shown");
        }
        view.performClick();
        // Settles after the click so work posted by the listener has run before the caller
        // asserts.
        settle();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static PickPhoneGridView grid(Activity screen, int gridId) {
        return (PickPhoneGridView) screen.findViewById(gridId);
    }

    /** The cell at a position of a photo grid, as laid out on the screen. */
    private static View cell(Activity screen, int gridId, int position) {
        // The PickPhoneGridView wraps an inner GridView with id grid. The position is an index
        // among laid-out children, not an adapter position.
        GridView grid = grid(screen, gridId).findViewById(R.id.grid);
        View cell = grid.getChildAt(position);
        // getChildAt returns null past the laid-out children; the message reports how many there
        // are.
        if (cell == null) {
            throw new AssertionError("grid shows " + grid.getChildCount() + " cells");
        }
        return cell;
    }

    /** Lets the app run until the condition holds; pictures load in the background, slowly at first. */
    private void until(BooleanSupplier condition) {
        // The limit is wall-clock time, because advance only moves the simulated clock. The loop
        // ends when the condition holds, or fails after 30 real seconds.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Each round moves the scheduler 100 ms so background loads and their callbacks can
            // progress.
            advance(100);
        }
    }

    /** The path by which the app fetched a picture. */
    private String loaded(String name) {
        // Tests pass a picture's cutUrl as the name; for example, "t11" is expected to have been
        // fetched from /file/download/t11.
        until(() -> crm.last(name) != null);
        return crm.last(name).path;
    }

    /** The photos a grid shows (the add cell not counted). */
    private static int photos(Activity screen, int gridId) {
        // getDatas keeps the add cell as an entry after the photos, even when it is hidden. A grid
        // holding two server photos has three entries, so this returns 2. The same number is the
        // index of the add cell, which gallery relies on.
        return grid(screen, gridId).getDatas().size() - 1;
    }

    /** Puts picture files where the gallery finds them; the gallery lists the last one first. */
    private static void pictures(String... names) throws IOException {
        // The app's external pictures folder, where the gallery screen looks for files.
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Times start 100 s in the past and step 1 s per file, so each file is newer than the one
        // before. With "front.png", "back.png", the file back.png is newest and listed first. Row
        // 0 therefore picks back.png, as certificationPhotosUploadedAndSubmitted asserts.
        long time = System.currentTimeMillis() - 100000;
        for (String name : names) {
            File file = new File(dir, name);
            // Only the first four bytes of a PNG signature are written. The tests compare the file
            // names sent, not decoded pictures.
            Files.write(file.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
            file.setLastModified(time += 1000);
        }
    }

    /** Taps a grid's add cell and checks the gallery rows given; returns the gallery, not yet confirmed. */
    private Activity gallery(Activity screen, int gridId, int... rows) {
        // The add cell sits at the index equal to the photo count, right after the last photo.
        cell(screen, gridId, photos(screen, gridId)).findViewById(R.id.add).performClick();
        settle();
        // Registered through open so the gallery's intent is kept in opened like any other screen.
        Activity gallery = open(screen);
        // The list is found by position: the second child of the first child of the content view.
        // Reordering the gallery layout breaks this lookup.
        ListView list = (ListView) ((ViewGroup) ((ViewGroup) gallery.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        for (int row : rows) {
            // The row index serves as both position and id, as a tap on that row would give. Rows
            // beyond the grid's free places trigger the limit toast.
            list.performItemClick(list.getChildAt(row), row, row);
        }
        return gallery;
    }

    /** Adds photos to a grid through the gallery. */
    private void pick(Activity screen, int gridId, int... rows) {
        // Confirming the gallery is what makes the app upload the checked pictures.
        clickText(gallery(screen, gridId, rows), "确定");
    }

    @Test
    public void infoFormPrefilledAndSubmitted() {
        crm.answer("getDoctorDetail", DOCTOR);
        crm.answer("updateThreeByDoctorId", "null");
        MainActivity main = main(4, 1);
        main.findViewById(R.id.ysrz).performClick();
        InfoActivity info = open(main);

        assertEquals("照片不清晰", text(info, R.id.auditRemark));
        assertEquals("张三", text(info, R.id.name));
        assertEquals("110101199001011234", text(info, R.id.idCardNo));
        assertEquals("协和医院", text(info, R.id.hospitalName));
        assertEquals("心内科", text(info, R.id.department));
        assertEquals("副主任医师", text(info, R.id.docTitle));
        assertTrue(info.findViewById(R.id.nextBtn).isEnabled());

        click(info, R.id.nextBtn);
        // params holds strings, so numeric ids are compared as text.
        Map<String, String> sent = crm.last("updateThreeByDoctorId").params;
        assertEquals("张三", sent.get("name"));
        assertEquals("110101199001011234", sent.get("idCardNo"));
        assertEquals("5", sent.get("hospitalId"));
        assertEquals("12", sent.get("department"));
        assertEquals("2", sent.get("title"));
        assertEquals("t-7", sent.get("token"));
        assertEquals(RegUpdateActivity.class, started(info));
        assertTrue(info.isFinishing());
    }

    @Test
    public void infoFormNeedsAllFieldsAndAName() {
        // With the name blank and certification state 1, the remark is hidden and the next button
        // starts disabled.
        crm.answer("getDoctorDetail", DOCTOR.replace("张三", ""));
        MainActivity main = main(1, 1);
        main.findViewById(R.id.wszl).performClick();
        InfoActivity info = open(main);
        assertFalse(info.findViewById(R.id.auditRemark).isShown());
        View next = info.findViewById(R.id.nextBtn);
        assertFalse(next.isEnabled());

        ((EditText) info.findViewById(R.id.name)).setText("李四");
        assertTrue(next.isEnabled());
        ((EditText) info.findViewById(R.id.name)).setText("  ");
        assertFalse(next.isEnabled());
        click(info, R.id.nextBtn);
        assertEquals("姓名不能为空！", toast());
        assertNull(crm.last("updateThreeByDoctorId"));
    }

    @Test
    public void hospitalChosenByCityAndSearch() {
        crm.answer("getDoctorDetail", DOCTOR);
        crm.answer("updateThreeByDoctorId", "null");
        crm.answer("findHospitalInfo", "[{\"id\":5,\"hospitalName\":\"协和医院\"},{\"id\":6,\"hospitalName\":\"同仁医院\"}]");
        crm.answer("allProvince", "[{\"id\":11,\"name\":\"北京\"},{\"id\":31,\"name\":\"上海\"}]");
        crm.answer("allCity", "[{\"id\":3101,\"name\":\"黄浦区\"},{\"id\":3102,\"name\":\"徐汇区\"}]");
        MainActivity main = main(1, 1);
        main.findViewById(R.id.wszl).performClick();
        InfoActivity info = open(main);
        click(info, R.id.hospitalNameBox);
        HospitalActivity hospital = open(info);
        // texts joins the shown texts with " | ", so this checks both presence and order.
        assertTrue(texts(hospital).contains("全国 | 搜索医院名称 | 协和医院 | 同仁医院"));
        assertEquals("1", crm.last("findHospitalInfo").params.get("pageNo"));
        ((PullToRefreshListView) hospital.findViewById(R.id.list_view)).pullUpToRefresh();
        settle();
        assertEquals("2", crm.last("findHospitalInfo").params.get("pageNo"));

        click(hospital, R.id.city);
        CitySelectActivity city = open(hospital);
        assertEquals("11", crm.last("allCity").params.get("provinceId"));
        clickText(city, "上海");
        assertEquals("31", crm.last("allCity").params.get("provinceId"));
        clickText(city, "徐汇区");
        back(city, hospital);
        assertEquals("徐汇区", text(hospital, R.id.city));
        assertEquals("3102", crm.last("findHospitalInfo").params.get("cityId"));
        assertEquals("1", crm.last("findHospitalInfo").params.get("pageNo"));

        // Answered anew before searching so the search results differ from the list already shown.
        crm.answer("findHospitalInfo", "[{\"id\":8,\"hospitalName\":\"瑞金医院\"},{\"id\":9,\"hospitalName\":\"瑞金医院北院\"}]");
        click(hospital, R.id.doctor_search_bar);
        SearchResultActivity search = open(hospital);
        search(search, R.id.key, "瑞金");
        assertEquals("瑞金", crm.last("findHospitalInfo").params.get("hospitalName"));
        clickText(search, "瑞金医院北院");
        // Two hops are needed: the search screen returns to the hospital screen, which then
        // returns to the info form.
        back(search, hospital);
        back(hospital, info);
        assertEquals("瑞金医院北院", text(info, R.id.hospitalName));
        click(info, R.id.nextBtn);
        assertEquals("9", crm.last("updateThreeByDoctorId").params.get("hospitalId"));
    }

    @Test
    public void departmentChosenFromListAndSearch() {
        crm.answer("getDoctorDetail", DOCTOR);
        crm.answer("updateThreeByDoctorId", "null");
        crm.answer("getFirstGradeDepartment", "[{\"id\":1,\"name\":\"内科\"},{\"id\":2,\"name\":\"外科\"}]");
        crm.answer("getTwoLevelDepartment", "[{\"id\":21,\"name\":\"骨科\"},{\"id\":22,\"name\":\"胸外科\"}]");
        crm.answer("findDepartmentInfo", "[{\"id\":12,\"name\":\"心内科\",\"fullName\":\"内科-心内科\"},{\"id\":13,\"name\":\"呼吸科\",\"fullName\":\"内科-呼吸科\"}]");
        MainActivity main = main(1, 1);
        main.findViewById(R.id.wszl).performClick();
        InfoActivity info = open(main);
        click(info, R.id.departmentBox);
        DepartmentActivity department = open(info);
        assertEquals("1", crm.last("getTwoLevelDepartment").params.get("parentId"));
        clickText(department, "外科");
        assertEquals("2", crm.last("getTwoLevelDepartment").params.get("parentId"));
        clickText(department, "胸外科");
        back(department, info);
        assertEquals("胸外科", text(info, R.id.department));

        click(info, R.id.departmentBox);
        department = open(info);
        click(department, R.id.doctor_search_bar);
        SearchResultActivity search = open(department);
        search(search, R.id.key, "内科");
        assertEquals("内科", crm.last("findDepartmentInfo").params.get("name"));
        clickText(search, "内科-呼吸科");
        back(search, department);
        back(department, info);
        assertEquals("呼吸科", text(info, R.id.department));
        click(info, R.id.nextBtn);
        assertEquals("13", crm.last("updateThreeByDoctorId").params.get("department"));
    }

    @Test
    public void titleChosenFromDictionary() {
        crm.answer("getDoctorDetail", DOCTOR);
        crm.answer("updateThreeByDoctorId", "null");
        MainActivity main = main(1, 1);
        main.findViewById(R.id.wszl).performClick();
        InfoActivity info = open(main);
        click(info, R.id.docTitleBox);
        DocTitleActivity title = open(info);
        assertTrue(texts(title).contains("主任医师 | 主治医师"));
        clickText(title, "主治医师");
        back(title, info);
        assertEquals("主治医师", text(info, R.id.docTitle));
        click(info, R.id.nextBtn);
        assertEquals("3", crm.last("updateThreeByDoctorId").params.get("title"));
    }

    @Test
    public void certificationPhotosUploadedAndSubmitted() throws IOException {
        pictures("front.png", "back.png");
        crm.answer("getDoctorDetail", DOCTOR);
        crm.answer("updateThreeByDoctorId", "null");
        crm.answer("userFileList", "{\"imageFiles\":[{\"id\":11,\"cutUrl\":\"t11\",\"url\":\"b11\"}],"
                + "\"idcardFilesFront\":[{\"id\":21,\"cutUrl\":\"t21\",\"url\":\"b21\"}],"
                + "\"practiceFiles\":[{\"id\":41,\"cutUrl\":\"t41\",\"url\":\"b41\"},{\"id\":42,\"cutUrl\":\"t42\",\"url\":\"b42\"}]}");
        crm.answer("userFile", "[{\"id\":31,\"cutUrl\":\"t31\",\"url\":\"b31\"}]");
        crm.answer("delete", "null");
        MainActivity main = main(1, 1);
        main.findViewById(R.id.wszl).performClick();
        InfoActivity info = open(main);
        click(info, R.id.nextBtn);
        RegUpdateActivity update = open(info);
        assertEquals(1, photos(update, R.id.imageFiles));
        assertEquals(1, photos(update, R.id.idcardFiles));
        assertEquals(0, photos(update, R.id.idcardFiles2));
        assertEquals(2, photos(update, R.id.practiceFiles));
        // Each thumbnail is fetched by its cutUrl under /file/download/.
        for (String thumbnail : new String[]{"t11", "t21", "t41", "t42"}) {
            assertEquals("/file/download/" + thumbnail, loaded(thumbnail));
        }
        assertFalse(update.findViewById(R.id.nextBtn).isEnabled());

        pick(update, R.id.idcardFiles2, 0);
        assertEquals("{idcardFilesBack=back.png}", crm.last("userFile").files.toString());
        assertEquals("t-7", crm.last("userFile").params.get("token"));
        assertEquals(1, photos(update, R.id.idcardFiles2));
        assertEquals("/file/download/t31", loaded("t31"));
        assertTrue(update.findViewById(R.id.nextBtn).isEnabled());

        cell(update, R.id.practiceFiles, 0).findViewById(R.id.delete).performClick();
        settle();
        assertEquals("41", crm.last("delete").params.get("id"));
        assertEquals(1, photos(update, R.id.practiceFiles));
        assertTrue(update.findViewById(R.id.nextBtn).isEnabled());

        click(update, R.id.nextBtn);
        // Submitting this screen sends status 0 through the same updateThreeByDoctorId call the
        // info form uses.
        assertEquals("0", crm.last("updateThreeByDoctorId").params.get("status"));
        assertEquals(SuccessActivity.class, started(update));
    }

    /** The screen's home button goes back to the main screen, closing the screens above it. */
    private void goesHome(Activity screen) {
        // Clears earlier starts so the next started intent is the one the home button produced.
        shadowOf(screen).clearNextStartedActivities();
        click(screen, R.id.returnhome);
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The flags must equal CLEAR_TOP alone; any extra flag fails this.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
    }

    @Test
    public void submittedScreenLeadsHomeOrToFiling() {
        MainActivity main = main(2, 1);
        main.findViewById(R.id.ysrz).performClick();
        SuccessActivity success = open(main);
        assertTrue(texts(success).contains("提交成功"));
        click(success, R.id.nextBtn);
        assertEquals(FiveActivity.class, started(success));
        goesHome(success);
    }

    @Test
    public void filingPhotosUploadedAndSubmitted() throws IOException {
        pictures("title.png");
        crm.answer("userFileList", "{\"practiceFiles\":[{\"id\":51,\"cutUrl\":\"c51\",\"url\":\"b51\"}],"
                + "\"qualificationsFiles\":[{\"id\":61,\"cutUrl\":\"c61\",\"url\":\"b61\"},{\"id\":62,\"cutUrl\":\"c62\",\"url\":\"b62\"}]}");
        crm.answer("userFile", "[{\"id\":71,\"cutUrl\":\"c71\",\"url\":\"b71\"}]");
        crm.answer("delete", "null");
        crm.answer("updateFiveByDoctorId", "null");
        MainActivity main = main(3, 4);
        main.findViewById(R.id.grzl).performClick();
        FiveActivity five = open(main);
        assertEquals("备案资料不全", text(five, R.id.auditRemark));
        assertEquals(1, photos(five, R.id.practiceFiles));
        assertEquals(2, photos(five, R.id.qualificationsFiles));
        assertEquals(0, photos(five, R.id.titleFiles));
        assertFalse(five.findViewById(R.id.nextBtn).isEnabled());

        pick(five, R.id.titleFiles, 0);
        assertEquals("{titleFiles=title.png}", crm.last("userFile").files.toString());
        assertEquals(1, photos(five, R.id.titleFiles));
        assertTrue(five.findViewById(R.id.nextBtn).isEnabled());
        cell(five, R.id.practiceFiles, 0).findViewById(R.id.delete).performClick();
        settle();
        assertEquals("51", crm.last("delete").params.get("id"));
        assertFalse(five.findViewById(R.id.nextBtn).isEnabled());
        pick(five, R.id.practiceFiles, 0);
        assertEquals("{practiceFiles=title.png}", crm.last("userFile").files.toString());
        assertTrue(five.findViewById(R.id.nextBtn).isEnabled());

        click(five, R.id.nextBtn);
        assertEquals("t-7", crm.last("updateFiveByDoctorId").params.get("token"));
        // The filing screen finishes itself on submit as well as starting FiveSuccessActivity.
        assertTrue(five.isFinishing());
        FiveSuccessActivity done = open(five);
        assertTrue(texts(done).contains("提交成功"));
        click(done, R.id.price_btn);
        assertEquals(ServiceActivity.class, started(done));
        goesHome(done);
    }

    /**
     * States 3 and 3 make the ysrz row open the read-only details screen. descriptionStatus 0 and
     * expertiseAreaStatus 2 are shown as review texts instead of the stored values. The reason for
     * the failed expertise review reappears on its edit screen.
     */
    private RegInfoActivity regInfo() {
        crm.answer("getDoctorDetail", "{\"doctor\":{\"sex\":1,\"name\":\"张三\",\"mobile\":\"13800000000\",\"idCardNo\":\"110101199001011234\","
                + "\"hospitalName\":\"协和医院\",\"departmentName\":\"心内科\",\"titleName\":\"副主任医师\",\"practiceType\":\"内科\","
                + "\"practiceNo\":\"P-100\",\"practiceReceiveDateStr\":\"2015-07-01\",\"doctorNo\":\"D-200\",\"certReceiveDateStr\":\"2014-06-01\","
                + "\"titleNo\":\"T-300\",\"titleReceiveDateStr\":\"2018-01-01\",\"ycPracScope\":\"内科专业\","
                + "\"description\":\"从医二十年\",\"descriptionStatus\":0,\"descriptionReason\":\"\","
                + "\"expertiseArea\":\"高血压\",\"expertiseAreaStatus\":2,\"expertiseAreaReason\":\"描述过于简单\"}}");
        // Front and back ID card files give two images in that row. No qualificationsFiles gives
        // none, as certificationDetailsShown counts.
        crm.answer("userFileList", "{\"imageFiles\":[{\"id\":11,\"cutUrl\":\"c11\",\"url\":\"b11\"}],"
                + "\"idcardFilesFront\":[{\"id\":21,\"cutUrl\":\"c21\",\"url\":\"b21\"}],\"idcardFilesBack\":[{\"id\":22,\"cutUrl\":\"d22\",\"url\":\"b22\"}],"
                + "\"practiceFiles\":[{\"id\":41,\"cutUrl\":\"c41\",\"url\":\"b41\"}],\"titleFiles\":[{\"id\":81,\"cutUrl\":\"c81\",\"url\":\"b81\"}]}");
        MainActivity main = main(3, 3);
        main.findViewById(R.id.ysrz).performClick();
        return open(main);
    }

    /**
     * Each detail row has three image slots; only the shown ones are counted.
     */
    private static int imagesShown(Activity screen, int rowId) {
        int shown = 0;
        for (int id : new int[]{R.id.image_1, R.id.image_2, R.id.image_3}) {
            shown += screen.findViewById(rowId).findViewById(id).isShown() ? 1 : 0;
        }
        return shown;
    }

    @Test
    public void certificationDetailsShown() {
        RegInfoActivity details = regInfo();
        // Read in display order, so a field moved on screen breaks the expected string. sex 1 from
        // the detail is shown as text.
        int[] ids = {R.id.name, R.id.sex, R.id.recommendMobile, R.id.idCardNo, R.id.hospitalName, R.id.department, R.id.docTitle,
                R.id.practiceType, R.id.practiceNo, R.id.practiceReceiveDateStr, R.id.doctorNo, R.id.certReceiveDateStr, R.id.titleNo,
                R.id.titleReceiveDateStr, R.id.ycPracScope};
        StringBuilder shown = new StringBuilder();
        for (int id : ids) {
            shown.append(text(details, id)).append(' ');
        }
        assertEquals("张三 男 13800000000 110101199001011234 协和医院 心内科 副主任医师 内科 P-100 2015-07-01 D-200 2014-06-01 T-300 2018-01-01 内科专业 ",
                shown.toString());
        assertEquals("审核不通过", text(details, R.id.expertiseArea));
        assertEquals("审核中", text(details, R.id.description));
        assertEquals(1, imagesShown(details, R.id.imageFiles));
        assertEquals(2, imagesShown(details, R.id.idcardFiles));
        assertEquals(1, imagesShown(details, R.id.practiceFiles));
        assertEquals(0, imagesShown(details, R.id.qualificationsFiles));
        assertEquals(1, imagesShown(details, R.id.titleFiles));
        assertEquals("/file/download/d22", loaded("d22"));
        // The second ID card slot opens zoom with the full-size url b22 joined to the server base,
        // not the thumbnail path.
        details.findViewById(R.id.idcardFiles).findViewById(R.id.image_2).performClick();
        assertEquals("http://crm.example/file/download/b22", shadowOf(details).getNextStartedActivity().getStringExtra("ZoomImageViewUrl"));
    }

    @Test
    public void expertiseAndIntroductionSentForReview() {
        crm.answer("applyModifyDes", "null");
        RegInfoActivity details = regInfo();
        click(details, R.id.expertiseAreaBox);
        ExpertiseAreaActivity expertise = open(details);
        assertTrue(texts(expertise).contains("描述过于简单"));
        assertEquals("高血压", text(expertise, R.id.description));
        ((EditText) expertise.findViewById(R.id.description)).setText(" 高血压、冠心病 ");
        clickText(expertise, "保存");
        assertEquals("高血压、冠心病", crm.last("applyModifyDes").params.get("expertiseArea"));
        assertEquals("提交成功", toast());
        assertTrue(expertise.isFinishing());
        back(expertise, details);

        click(details, R.id.descriptionBox);
        DescriptionActivity description = open(details);
        assertEquals("从医二十年", text(description, R.id.description));
        ((EditText) description.findViewById(R.id.description)).setText("从医二十年，擅长心血管病");
        clickText(description, "保存");
        assertEquals("从医二十年，擅长心血管病", crm.last("applyModifyDes").params.get("description"));
        assertNull(crm.last("applyModifyDes").params.get("expertiseArea"));
        assertEquals("提交成功", toast());
        assertTrue(description.isFinishing());
    }

    @Test
    public void protocolBackAsksToQuit() {
        crm.answer("getProtocol", "{\"id\":3,\"title\":\"使用协议（2024版）\",\"content\":\"<p>第一条 服务内容</p>\"}");
        agreed = false;
        MainActivity main = main(3, 3);
        ProtocolUpdateActivity protocol = open(main);
        assertEquals("使用协议（2024版）", text(protocol, R.id.tit01));
        assertEquals("第一条 服务内容", text(protocol, R.id.text).trim());

        protocol.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(find(dialog.getWindow().getDecorView(), "请同意使用协议"));
        clickText(dialog.getWindow().getDecorView(), "取消");
        assertFalse(protocol.isFinishing());
        protocol.onBackPressed();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "退出应用");
        assertTrue(protocol.isFinishing());
        assertTrue(main.isFinishing());
        assertNull(crm.last("agreeProtocol"));
    }

    @Test
    public void protocolAgreed() {
        crm.answer("getProtocol", "{\"id\":3,\"title\":\"使用协议（2024版）\",\"content\":\"<p>第一条 服务内容</p>\"}");
        crm.answer("agreeProtocol", "null");
        agreed = false;
        ProtocolUpdateActivity protocol = open(main(3, 3));
        clickText(protocol, "同意");
        assertEquals("3", crm.last("agreeProtocol").params.get("protocolId"));
        assertTrue(protocol.isFinishing());
    }

    @Test
    public void documentsUploadedFromWebPage() throws IOException {
        pictures("record.png");
        crm.answer("userFileList", "{\"imageFiles\":[{\"id\":11,\"cutUrl\":\"c11\",\"url\":\"b11\"}],"
                + "\"idcardFiles\":[{\"id\":21,\"cutUrl\":\"c21\",\"url\":\"b21\"},{\"id\":22,\"cutUrl\":\"c22\",\"url\":\"b22\"}],"
                + "\"recordFiles\":[{\"id\":91,\"cutUrl\":\"c91\",\"url\":\"b91\"}]}");
        crm.answer("userFile", "[{\"id\":92,\"cutUrl\":\"c92\",\"url\":\"b92\"}]");
        crm.answer("delete", "null");
        MainActivity main = main(3, 3);
        main.findViewById(R.id.gywm).performClick();
        Activity web = open(main);
        WebView page = web.findViewById(R.id.web_view);
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://portal.example/doctor/uploadUserFile?type=1"));
        UploadActivity upload = open(web);
        assertTrue(upload.findViewById(R.id.doctorpic).isShown());
        assertFalse(upload.findViewById(R.id.yaoshi).isShown());
        assertEquals(1, photos(upload, R.id.imageFiles));
        assertEquals(2, photos(upload, R.id.idcardFiles));
        assertEquals(1, photos(upload, R.id.recordFiles));
        assertEquals(0, photos(upload, R.id.titleFiles));

        pick(upload, R.id.titleFiles, 0);
        assertEquals("{titleFiles=record.png}", crm.last("userFile").files.toString());
        assertEquals(1, photos(upload, R.id.titleFiles));
        cell(upload, R.id.idcardFiles, 1).findViewById(R.id.delete).performClick();
        settle();
        assertEquals("22", crm.last("delete").params.get("id"));
        assertEquals(1, photos(upload, R.id.idcardFiles));
    }

    @Test
    public void pictureOpensZoomable() throws IOException {
        BufferedImage picture = new BufferedImage(160, 100, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        crm.answerFile("z51", png.toByteArray());
        crm.answer("userFileList", "{\"practiceFiles\":[{\"id\":51,\"cutUrl\":\"c51\",\"url\":\"z51\"}]}");
        MainActivity main = main(3, 1);
        main.findViewById(R.id.grzl).performClick();
        FiveActivity five = open(main);
        cell(five, R.id.practiceFiles, 0).findViewById(R.id.network).performClick();
        settle();
        ZoomImageViewActivity zoom = open(five);
        assertEquals("http://crm.example/file/download/z51", zoom.getIntent().getStringExtra("ZoomImageViewUrl"));
        GestureImageView image = zoom.findViewById(R.id.network);
        assertEquals("/file/download/z51", loaded("z51"));
        until(() -> image.getImageWidth() > 0);
        float fitted = image.getScale();
        long t = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, 140, 200));
        // The second finger's down carries pointer index 1 in the action bits. The first MOVE at
        // the same spots leaves the distance at 40 px.
        image.dispatchTouchEvent(touch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 140, 200, 180, 200));
        image.dispatchTouchEvent(touch(t, MotionEvent.ACTION_MOVE, 140, 200, 180, 200));
        image.dispatchTouchEvent(touch(t, MotionEvent.ACTION_MOVE, 100, 200, 220, 200));
        assertEquals(fitted * 3, image.getScale(), 0.01);
        click(zoom, R.id.btn_back);
        assertTrue(zoom.isFinishing());
    }

    /**
     * Builds an event from x,y pairs, one pointer per pair, with pointer ids 0, 1 and so on. An
     * odd trailing value is ignored. Meta state, buttons, device, edge flags, source and flags are
     * zero, and precision is 1.
     */
    private static MotionEvent touch(long time, int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(time, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void galleryStopsAtTheGridsLimit() throws IOException {
        pictures("a.png", "b.png", "c.png");
        crm.answer("userFileList", "{\"practiceFiles\":[{\"id\":51,\"cutUrl\":\"c51\",\"url\":\"b51\"},{\"id\":52,\"cutUrl\":\"c52\",\"url\":\"b52\"}]}");
        crm.answer("userFile", "[{\"id\":53,\"cutUrl\":\"c53\",\"url\":\"b53\"}]");
        MainActivity main = main(3, 1);
        main.findViewById(R.id.grzl).performClick();
        FiveActivity five = open(main);
        Activity gallery = gallery(five, R.id.practiceFiles, 0, 1, 2);
        assertEquals("你最多只能选择2张图片", toast());
        clickText(gallery, "确定");
        assertEquals(2, crm.received("userFile").size());
        Set<String> sent = new TreeSet<>();
        for (CrmServer.Request upload : crm.received("userFile")) {
            sent.add(upload.files.toString());
        }
        assertEquals("[{practiceFiles=b.png}, {practiceFiles=c.png}]", sent.toString());
        assertEquals(4, photos(five, R.id.practiceFiles));
        assertFalse(cell(five, R.id.practiceFiles, 4).findViewById(R.id.add).isShown());
    }
}
