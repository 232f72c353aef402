/*
 * Walks the electronic medical record screens the way a doctor reaches them, under Robolectric
 * with canned CRM answers. `records()` logs the user in, answers the patient detail and record
 * list requests, opens the patient detail and follows its more-info button to the record list.
 * `generate()` takes that list, answers the template and file code requests, and opens the new
 * record form. Each test chains these two helpers. Every answer must be registered before the
 * click whose screen sends that request. `back()` hands a finished child screen's result to its
 * parent, so the form shows what was typed into a question screen.
 */
package com.sytenia.crm.doctor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.sytenia.comm.image.PickPhoneGridView;
import com.sytenia.crm.doctor.erm.ERMDetailActivity;
import com.sytenia.crm.doctor.erm.ERMGenerateActivity;
import com.sytenia.crm.doctor.erm.ERMListActivity;
import com.sytenia.crm.doctor.patient.PatientDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** E-medical records (issue 12, J57-J59): from a patient's detail ("更多资料") to the list, a record, and a new one. */
@Config(qualifiers = "w480dp-h1600dp")
public class ErmJobsTest extends AppTestBase {
    /**
     * The logged-in user. Its userId, token and userName come back as request parameters, as the
     * list request assertion in `j57ListRecords` shows.
     */
    static final String USER = "{\"userId\":7,\"token\":\"t-7\",\"userName\":\"13800000000\",\"crmType\":2}";
    /**
     * The patient detail answer. The new record form receives this same JSON in its data extra,
     * with the two ids appended.
     */
    static final String PATIENT = "{\"name\":\"张三\",\"sex\":1,\"age\":30,\"patientMobile\":\"13900000000\"}";
    /**
     * Two inquiry-date groups: the first holds records 71 and 72, the second holds record 73.
     * Record 71's second question has an empty reply, so the list must leave that question out.
     */
    static final String RECORDS = "{\"records\":[{\"inquiryTime\":\"2024-05-06\",\"recordList\":["
            + "{\"id\":71,\"updateTime\":1714960800000,\"questionVos\":[{\"questionTitle\":\"主诉\",\"reply\":\"咳嗽三天\"},{\"questionTitle\":\"既往史\",\"reply\":\"\"}],\"hospitalName\":\"示例医院\",\"department\":\"内科\",\"doctorName\":\"王医生\"},"
            + "{\"id\":72,\"updateTime\":1714964400000,\"questionVos\":[{\"questionTitle\":\"主诉\",\"reply\":\"发热\"}],\"hospitalName\":\"示例医院\",\"department\":\"内科\",\"doctorName\":\"李医生\"}]},"
            + "{\"inquiryTime\":\"2024-04-01\",\"recordList\":[{\"id\":73,\"updateTime\":1711958400000,\"questionVos\":[{\"questionTitle\":\"诊断\",\"reply\":\"过敏性鼻炎\"}],\"hospitalName\":\"示例医院\",\"department\":\"耳鼻喉科\",\"doctorName\":\"王医生\"}]}]}";
    /**
     * Template 1 has two questions. Question 11 is required (requireFlag 1) and offers two
     * options. Question 12 is optional. Saving with question 11 unanswered toasts its placeholder.
     */
    static final String DEFAULT_TYPE = "{\"id\":1,\"name\":\"通用病历\",\"questions\":["
            + "{\"id\":11,\"title\":\"主诉\",\"placeholder\":\"请填写主诉\",\"requireFlag\":1,\"itemOptions\":[{\"label\":\"咳嗽\"},{\"label\":\"发热\"}]},"
            + "{\"id\":12,\"title\":\"既往史\",\"placeholder\":\"请填写既往史\",\"requireFlag\":0}]}";

    /** The patient's detail (inquiring patient 201, patient 101), then its "更多资料": the records list. */
    private ERMListActivity records() {
        loggedIn(USER);
        crm.answer("getPatientDetail", PATIENT);
        crm.answer("electronicMedicalRecordList", RECORDS);
        // Extra id 201 is the inquiring patient and 101 is the patient. Both reach the list
        // request and the form's data.
        Activity detail = start(new Intent(RuntimeEnvironment.getApplication(), PatientDetailActivity.class).putExtra("id", 201).putExtra("patientId", 101));
        // The list screen asks for its records when it starts, so the list answer above has to be
        // registered before this click.
        click(detail, R.id.moreZl);
        return next(detail);
    }

    /** The list's "添加病历": the new record form for the patient. */
    private ERMGenerateActivity generate(ERMListActivity list) {
        // The form asks for its default template and a file code when it opens. `j59WriteRecord`
        // relies on the file code FC-1 for both the upload and the save.
        crm.answer("getDefaultCaseType", DEFAULT_TYPE);
        crm.answer("getFileCode", "\"FC-1\"");
        // On the list screen, right_btn is the add-record button.
        click(list, R.id.right_btn);
        return next(list);
    }

    @Test
    public void j57ListRecords() {
        ERMListActivity list = records();
        // The list request carries the detail's id as inquiringPatientId, page 1 of size 10, and
        // the user's credentials.
        assertEquals("{inquiringPatientId=201, pageNo=1, pageSize=10, userName=13800000000, userId=7, token=t-7}",
                crm.last("electronicMedicalRecordList").params.toString());
        // grouped by inquiry date; only answered questions show
        String shown = texts(list).replaceAll("[0-9]{2}日 [0-9:]{5} \\| ", "");
        // Record 71's unanswered second question does not appear. Records are grouped under their
        // inquiry date in the order the answer gives them.
        assertEquals("返回 | 患者病历 | 添加病历 | 2024-05-06 | 主诉 | 咳嗽三天 | 示例医院 | 内科 | 王医生 | 主诉 | 发热 | 示例医院 | 内科 | 李医生 | "
                + "2024-04-01 | 诊断 | 过敏性鼻炎 | 示例医院 | 耳鼻喉科 | 王医生 | ", shown);

        // This text appears only in record 73, so the detail screen must open with id 73.
        tap(list, "过敏性鼻炎");
        Activity record = next(list);
        assertTrue(record instanceof ERMDetailActivity);
        assertEquals(73, record.getIntent().getIntExtra("id", 0));

        // The form fetches the patient detail again with the same two ids, so exactly one more
        // request than before is expected.
        int asked = crm.received("getPatientDetail").size();
        ERMGenerateActivity generate = generate(list);
        assertEquals(asked + 1, crm.received("getPatientDetail").size());
        assertEquals("201", crm.last("getPatientDetail").params.get("id"));
        assertEquals("101", crm.last("getPatientDetail").params.get("patientId"));
        // The data extra is the patient answer with inquiringPatientId and patientId appended at
        // the end.
        assertEquals("{\"name\":\"张三\",\"sex\":1,\"age\":30,\"patientMobile\":\"13900000000\",\"inquiringPatientId\":201,\"patientId\":101}",
                generate.getIntent().getStringExtra("data"));
    }

    @Test
    public void j58ReadRecord() {
        ERMListActivity list = records();
        // The detail screen loads when it starts. Its answer is registered after `records()` but
        // before the tap that opens it.
        crm.answer("electronicMedicalRecordDetail", "{\"patientName\":\"张三\",\"inquiryTime\":1714996800000,\"sex\":1,\"age\":30,"
                + "\"questionVos\":[{\"questionTitle\":\"主诉\",\"reply\":\"发热\"},{\"questionTitle\":\"诊断\",\"reply\":\"急性支气管炎\"}],"
                + "\"fileList\":[{\"id\":91,\"cutUrl\":\"http://img.example/91s.jpg\",\"url\":\"http://img.example/91.jpg\"},{\"id\":92,\"cutUrl\":\"http://img.example/92s.jpg\",\"url\":\"http://img.example/92.jpg\"}],"
                + "\"hospitalName\":\"示例医院\",\"department\":\"内科\"}");
        // The reply text of record 72 is the one tapped here, so the detail request must carry id
        // 72.
        tap(list, "发热");
        Activity record = next(list);
        assertEquals("72", crm.last("electronicMedicalRecordDetail").params.get("id"));
        // Sex 1 is shown as male, and the age gets a unit suffix. Only questions with replies are
        // listed, followed by the image section and the hospital and department rows.
        assertEquals("返回 | 病历详情 | 张三 | 男 | 30岁 | 2024-05-06 | 主诉 | 发热 | 诊断 | 急性支气管炎 | 图片资料 | 医院： | 示例医院 | 科室： | 内科 | ", texts(record));
        PickPhoneGridView images = record.findViewById(R.id.practiceFiles);
        // The grid holds one entry more than fileList. get(1) being the second file shows the two
        // images come first and the extra entry comes after them.
        assertEquals(3, images.getDatas().size());
        assertEquals("http://img.example/92.jpg", images.getDatas().get(1).getUrl());
    }

    @Test
    public void j59WriteRecord() throws IOException {
        ERMGenerateActivity generate = generate(records());
        // Only the required question carries the asterisk. The template name comes from the
        // default template answer.
        assertEquals("返回 | 电子病历 | 张三 | 男 | 30岁 | 病历模板： | 通用病历 | 选择模板 | * | 主诉 | 既往史 | 图片资料 | 保存 | ", texts(generate));
        // Saving with the required question unanswered shows that question's placeholder as a
        // toast, and nothing is saved.
        click(generate, R.id.save);
        assertEquals("请填写主诉", toast());

        // An empty template list makes the template picker toast instead of opening a dialog.
        crm.answer("getAllCaseTypes", "[]");
        tap(generate, "选择模板");
        assertEquals("暂无更多模板", toast());

        // an answer: options and free text
        tap(generate, "主诉");
        Activity question = next(generate);
        // The question screen lists the template's options, then a character counter starting at 0
        // of 300.
        assertEquals("返回 | 主诉 | 保存 | 咳嗽 | 发热 | 0 | /300 | ", texts(question));
        // A picked option and the typed text are both kept. The save request later joins them with
        // a comma.
        tap(question, "发热");
        ((EditText) question.findViewById(R.id.ext)).setText("体温38度");
        // right_btn saves the answer and finishes the question screen. `back()` then delivers its
        // result to the form.
        click(question, R.id.right_btn);
        back(generate, question);
        tap(generate, "既往史");
        question = next(generate);
        EditText text = question.findViewById(R.id.ext);
        // 310 characters are typed but the field keeps 300. The remain counter shows 300, so the
        // limit is on the field itself, not on the save.
        text.setText(new String(new char[310]).replace('\0', '字'));
        assertEquals(300, text.length());
        assertEquals("300", ((TextView) question.findViewById(R.id.remain)).getText().toString());
        click(question, R.id.right_btn);
        back(generate, question);

        // an image is uploaded under the record's file code, and deleted
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // A file is placed in the app's pictures folder so the gallery screen has one picture to
        // list.
        Files.write(new File(dir, "tongue.jpg").toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF});
        crm.answer("uploadInquiryImage", "[{\"id\":95,\"cutUrl\":\"http://img.example/95s.jpg\",\"url\":\"http://img.example/95.jpg\"}]");
        GridView grid = generate.findViewById(R.id.practiceFiles).findViewById(R.id.grid);
        // With no images yet, child 0 of the grid is the add slot.
        grid.getChildAt(0).findViewById(R.id.add).performClick();
        settle();
        Activity gallery = next(generate);
        // The gallery's picture list is the second child of the first view under the content root.
        ListView pictures = (ListView) ((ViewGroup) ((ViewGroup) gallery.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        pictures.performItemClick(pictures.getChildAt(0), 0, 0);
        tap(gallery, "确定");
        // The upload carries the file code the form fetched when it opened.
        assertEquals("FC-1", crm.last("uploadInquiryImage").params.get("fileCode"));
        // The files map pairs the upload's part name with the file name sent.
        assertEquals("tongue.jpg", crm.last("uploadInquiryImage").files.get("inquiryImage"));
        PickPhoneGridView images = generate.findViewById(R.id.practiceFiles);
        // The uploaded image takes the first entry, ahead of the add slot.
        assertEquals("http://img.example/95.jpg", images.getDatas().get(0).getUrl());
        crm.answer("deleteInquiryImage", "null");
        // Child 0 is now the uploaded image, so this is its delete button.
        grid.getChildAt(0).findViewById(R.id.delete).performClick();
        settle();
        // The delete sends the id that the upload answer gave the image.
        assertEquals("95", crm.last("deleteInquiryImage").params.get("fileId"));
        // Only the add slot is left.
        assertEquals(1, images.getDatas().size());

        crm.answer("saveElectronicMedicalRecord", "\"81\"");
        click(generate, R.id.save);
        // The save sends the patient's fields, the template id and the file code as separate
        // parameters, as the following assertions check.
        Map<String, String> sent = crm.last("saveElectronicMedicalRecord").params;
        assertEquals("201", sent.get("inquiringPatientId"));
        assertEquals("101", sent.get("patientId"));
        assertEquals("张三", sent.get("patientName"));
        assertEquals("30", sent.get("age"));
        assertEquals("1", sent.get("sex"));
        assertEquals("1", sent.get("typeId"));
        assertEquals("FC-1", sent.get("fileCode"));
        // content is a JSON array in template order. Question 11's reply is the picked option and
        // the typed text joined by a comma. Question 12's reply is the 300-character text.
        assertEquals("[{\"questionId\":11,\"questionTitle\":\"主诉\",\"reply\":\"发热,体温38度\"},"
                + "{\"questionId\":12,\"questionTitle\":\"既往史\",\"reply\":\"" + new String(new char[300]).replace('\0', '字') + "\"}]", sent.get("content"));
        // A successful save finishes the form.
        assertTrue(generate.isFinishing());
    }

    @Test
    public void j59TemplateSwitch() {
        ERMGenerateActivity generate = generate(records());
        // Template 2 brings its own questions, with a single required one.
        crm.answer("getAllCaseTypes", "[{\"id\":1,\"name\":\"通用病历\"},{\"id\":2,\"name\":\"儿科病历\",\"questions\":[{\"id\":21,\"title\":\"出生史\",\"placeholder\":\"请填写出生史\",\"requireFlag\":1}]}]");
        tap(generate, "选择模板");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The template picker is a dialog, so its choice is searched for in the dialog's window
        // rather than in the activity.
        View choice = find(dialog.getWindow().getDecorView(), "儿科病历");
        assertNotNull(choice);
        choice.performClick();
        settle();
        // Switching templates rebuilds the questions from template 2. The first template's
        // questions are gone.
        assertEquals("返回 | 电子病历 | 张三 | 男 | 30岁 | 病历模板： | 儿科病历 | 选择模板 | * | 出生史 | 图片资料 | 保存 | ", texts(generate));
        click(generate, R.id.save);
        // The required check now uses the new template's question placeholder.
        assertEquals("请填写出生史", toast());
    }

    /** Hands what a finished screen set as its result to the screen that started it, as Android does. */
    private void back(Activity from, Activity child) {
        // The child must already be finishing, because its result is read next.
        assertTrue(child.isFinishing());
        // The child's own start intent stands in for the request, and the result code and intent
        // are passed exactly as the child set them.
        shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        // The parent's handling of the result runs only after the main looper drains.
        settle();
    }
}
