/*
 * Shows the doctor's full registration details and uploaded image files read-only, with the
 * expertise area and the description as the only editable fields. Details and files are requested
 * side by side from onCreate. The detail callback caches the texts, review reasons and statuses
 * that the two edit boxes pass to their editor activities. Edited texts come back through
 * onActivityResult. Every resume after the first reloads the details, so the review labels stay
 * current.
 */
package com.sytenia.crm.doctor.reg;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytenia.comm.util.JsonUtil;
import com.sytenia.crm.doctor.R;
import com.sytenia.crm.doctor.base.BaseActivity;
import com.sytenia.service.ImageHelper;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RegInfoActivity extends BaseActivity {
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reg_info_detail_activity);
		setTitleText("信息详情");
		
		loadDoctorDetail();
		loadFiles();
		expertiseAreaView = (TextView) findViewById(R.id.expertiseArea);
		descriptionView = (TextView) findViewById(R.id.description);
		// Request codes 13 and 14 identify the expertise and description editors in
		// onActivityResult.
		findViewById(R.id.expertiseAreaBox) .setOnClickListener(v -> {
			Intent intent = new Intent(this, ExpertiseAreaActivity.class);
			// The texts and the reasons come from the last details load.
			intent.putExtra("expertise", expertise);
			intent.putExtra("expertiseAreaReason", expertiseAreaReason);
			startActivityForResult(intent, 13);
		});
		findViewById(R.id.descriptionBox).setOnClickListener(view -> {
			Intent intent = new Intent(this, DescriptionActivity.class);
			intent.putExtra("description", description);
			intent.putExtra("descriptionReason", descriptionReason);
			startActivityForResult(intent, 14);
		});
	
	}
	
	private TextView expertiseAreaView;
	private TextView descriptionView;
	private String expertise;
	private String description;
	private String expertiseAreaReason;
	private String descriptionReason;
	/**
	 * Review states for the two editable fields, set by each detail load. The values 0 and 2
	 * replace the shown text with a fixed label.
	 */
	int expertiseAreaStatus;
	int descriptionStatus;
	
	private void loadDoctorDetail() {
		Map<String, String> params = getApiParams();
		showLoading();
		// The cast selects the callback form that delivers the raw response string, which is
		// parsed here. If parsing yields null, no field or view is updated.
		request("getDoctorDetail", params, (com.sytenia.comm.net.HttpClient.StringCallback) (success, msg, response) -> {
			hideLoading();
			JSONObject data = JsonUtil.parseObject(response);
			if (data != null) {
				JSONObject json = JsonUtil.getObject(data, "doctor");
				// setSex must run before the sex view is filled below, because that view reads the
				// field setSex assigns.
				setSex(JsonUtil.getInt(json, "sex"));
				expertiseAreaStatus = JsonUtil.getInt(json, "expertiseAreaStatus");
				descriptionStatus = JsonUtil.getInt(json, "descriptionStatus");
				expertiseAreaReason = JsonUtil.getString(json, "expertiseAreaReason");
				descriptionReason = JsonUtil.getString(json, "descriptionReason");
				expertise = JsonUtil.getString(json, "expertiseArea");
				description = JsonUtil.getString(json, "description");
				((TextView) findViewById(R.id.name)).setText(JsonUtil.getString(json, "name"));
				((TextView) findViewById(R.id.sex)).setText(sex);
				((TextView) findViewById(R.id.recommendMobile)).setText(JsonUtil.getString(json, "mobile"));
				((TextView) findViewById(R.id.idCardNo)).setText(JsonUtil.getString(json, "idCardNo"));
				((TextView) findViewById(R.id.hospitalName)).setText(JsonUtil.getString(json, "hospitalName"));
				((TextView) findViewById(R.id.department)).setText(JsonUtil.getString(json, "departmentName"));
				((TextView) findViewById(R.id.docTitle)).setText(JsonUtil.getString(json, "titleName"));
				((TextView) findViewById(R.id.practiceType)).setText(JsonUtil.getString(json, "practiceType"));
				((TextView) findViewById(R.id.practiceNo)).setText(JsonUtil.getString(json, "practiceNo"));
				((TextView) findViewById(R.id.practiceReceiveDateStr)).setText(JsonUtil.getString(json, "practiceReceiveDateStr"));
				((TextView) findViewById(R.id.doctorNo)).setText(JsonUtil.getString(json, "doctorNo"));
				((TextView) findViewById(R.id.certReceiveDateStr)).setText(JsonUtil.getString(json, "certReceiveDateStr"));
				((TextView) findViewById(R.id.titleNo)).setText(JsonUtil.getString(json, "titleNo"));
				((TextView) findViewById(R.id.titleReceiveDateStr)).setText(JsonUtil.getString(json, "titleReceiveDateStr"));
				((TextView) findViewById(R.id.ycPracScope)).setText(JsonUtil.getString(json, "ycPracScope"));
				// Statuses 0 and 2 each show a fixed review label instead of the text, and any
				// other value shows the stored text. The cached description is still the raw text,
				// so the editor receives it whatever the status.
				if (descriptionStatus == 0) {
					((TextView) findViewById(R.id.description)).setText("审核中");
				} else if (descriptionStatus == 2) {
					((TextView) findViewById(R.id.description)).setText("审核不通过");
				} else {
					((TextView) findViewById(R.id.description)).setText(JsonUtil.getString(json, "description"));
				}
				if (expertiseAreaStatus == 0) {
					((TextView) findViewById(R.id.expertiseArea)).setText("审核中");
				} else if (expertiseAreaStatus == 2) {
					((TextView) findViewById(R.id.expertiseArea)).setText("审核不通过");
				} else {
					((TextView) findViewById(R.id.expertiseArea)).setText(JsonUtil.getString(json, "expertiseArea"));
				}
			}

		});
	}


	private void loadFiles(){
		Map<String, String> params = getApiParams();
		showLoading();
		// Also used by RegUpdateActivity. showFiles runs whether or not the request succeeded.
		request("../file/userFileList", params, (success, msg, data) -> {
			hideLoading();
			showFiles(data);
		});
	}

	/**
	 * 展示相关文件
	 */
	private void showFiles(JSONObject data) {
		addImageFiles((LinearLayout) findViewById(R.id.imageFiles), JsonUtil.getObjectList(data, "imageFiles"));
		addImageFiles((LinearLayout) findViewById(R.id.practiceFiles), JsonUtil.getObjectList(data, "practiceFiles"));
		{
			// The front, back and combined ID card images share one layout and are appended in
			// that order.
			LinearLayout layout = (LinearLayout) findViewById(R.id.idcardFiles);
			List<JSONObject> files = JsonUtil.getObjectList(data, "idcardFilesFront");
			files.addAll(JsonUtil.getObjectList(data, "idcardFilesBack"));
			files.addAll(JsonUtil.getObjectList(data, "idcardFiles"));
			addImageFiles(layout, files);
		}
		addImageFiles((LinearLayout) findViewById(R.id.qualificationsFiles), JsonUtil.getObjectList(data, "qualificationsFiles"));
		addImageFiles((LinearLayout) findViewById(R.id.titleFiles), JsonUtil.getObjectList(data, "titleFiles"));
	}

	/**
	 * Each call inflates a new block and appends it to the layout without removing earlier ones.
	 */
	private void addImageFiles(LinearLayout layout, List<JSONObject> files) {
		View view = getLayoutInflater().inflate(R.layout.comm_picture_images_include, layout, false);
		ImageHelper.bindImageViews(this, view.findViewById(R.id.images), files);
		layout.addView(view);
	}
	private String sex;
	/**
	 * Only the value 1 maps to the first label; every other value, including 0, maps to the
	 * second.
	 */
	private void setSex(int sex) {
		if(sex == 1) {
			this.sex = "男";
		} else {
			this.sex = "女";
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Updating the cached text as well as the view means the next editor launch receives the
		// edited value. Non-OK results change nothing.
		switch (requestCode) {
			case 13: {
				if(resultCode == RESULT_OK) {
					expertise = data.getStringExtra("expertise");
					expertiseAreaView.setText(expertise);
				}
				break;
			}
			case 14: {
				if(resultCode ==RESULT_OK) {
					description = data.getStringExtra("description");
					descriptionView.setText(description);
				}
				break;
			}
		}
	}
	/**
	 * onCreate already loads the details, so the first resume that follows is skipped. Later
	 * resumes, such as returning from an editor, reload them and refresh the review labels.
	 */
	private boolean firstResume = true;
	@Override
	protected void onResume() {
		super.onResume();
		if (firstResume) {
			firstResume = false;
		} else {
			loadDoctorDetail();
		}
	}
}
