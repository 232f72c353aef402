/*
 * Shows one electronic medical record. onCreate reads the record id from the intent and requests
 * electronicMedicalRecordDetail, and showDetail fills the patient fields, question replies,
 * attached images and hospital details from the returned JSON. The root view stays hidden until a
 * request succeeds, so a failed request or a missing id leaves only the title visible.
 */
package com.sytenia.crm.doctor.erm;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytenia.comm.image.ImageInfo;
import com.sytenia.comm.image.PickPhoneGridView;
import com.sytenia.comm.util.DateUtil;
import com.sytenia.comm.util.JsonUtil;
import com.sytenia.crm.doctor.R;
import com.sytenia.crm.doctor.base.BaseActivity;
import com.sytenia.service.CrmConfig;
import com.sytenia.service.ImageHelper;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ERMDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.erm_detail_activity);
		setTitleText("病历详情");
		View root = findViewById(R.id.root);
		// Hidden so the empty fields are not shown while the request is pending.
		root.setVisibility(View.GONE);
		int id = getIntExtra("id");
		// An id of zero or less, as when the extra is absent, sends no request and leaves the root
		// hidden.
		if (id > 0) {
			showLoading();
			Map<String, String> params = getApiParams();
			params.put("id", String.valueOf(id));
			request("electronicMedicalRecordDetail", params, (boolean success, String message, JSONObject jo) -> {
				hideLoading();
				if (success) {
					showDetail(jo);
					root.setVisibility(View.VISIBLE);
				} else {
					// On failure the server message is passed along with a fallback text, and the
					// root stays hidden.
					showMessage(message, "获取病历详情失败");
				}
			});
		}
	}

	private void showDetail(JSONObject dataVo) {
		((TextView) findViewById(R.id.patientName)).setText(JsonUtil.getString(dataVo, "patientName"));
		((TextView) findViewById(R.id.inquiryTime)).setText(DateUtil.formatDate(JsonUtil.getLong(dataVo, "inquiryTime")));
		((TextView) findViewById(R.id.sex)).setText(CrmConfig.genderText(JsonUtil.getInt(dataVo, "sex")));
		((TextView) findViewById(R.id.age)).setText(CrmConfig.ageText(JsonUtil.getInt(dataVo, "age")));

		LinearLayout questionVos = findViewById(R.id.questionVos);
		// Cleared first so rows are not duplicated if details are shown again.
		questionVos.removeAllViews();
		List<JSONObject> questions = JsonUtil.getObjectList(dataVo, "questionVos");
		// With no questions the section is hidden rather than left empty.
		if (questions == null || questions.isEmpty()) {
			questionVos.setVisibility(View.GONE);
		} else {
			LayoutInflater inflater = getLayoutInflater();
			for (JSONObject question : questions) {
				// Inflated with the container as parent but not attached, so the container's
				// layout params apply and addView attaches it exactly once.
				View view = inflater.inflate(R.layout.erm_detail_question_item, questionVos, false);
				((TextView) view.findViewById(R.id.questionTitle)).setText(JsonUtil.getString(question, "questionTitle"));
				((TextView) view.findViewById(R.id.reply)).setText(JsonUtil.getString(question, "reply"));
				questionVos.addView(view);
			}
		}

		List<ImageInfo> fileList = ImageHelper.parseImageList(dataVo, "fileList");
		if (fileList == null || fileList.isEmpty()) {
			// Without images the whole parent block of the grid is hidden.
			findViewById(R.id.practiceFilesParent).setVisibility(View.GONE);
		} else {
			PickPhoneGridView view = findViewById(R.id.practiceFiles);
			ImageHelper.bindImages(view, fileList);
		}

		((TextView) findViewById(R.id.hospitalName)).setText(JsonUtil.getString(dataVo, "hospitalName"));
		((TextView) findViewById(R.id.department)).setText(JsonUtil.getString(dataVo, "department"));
	}

}
