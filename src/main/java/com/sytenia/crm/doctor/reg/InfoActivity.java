/*
 * Collects a doctor's name, ID card number, hospital, department and title, prefills them from the
 * getDoctorDetail request, and submits them with updateThreeByDoctorId. Hospital, department and
 * title come from separate picker activities, and each picker result sets both an id field and the
 * shown text. Typed edits, the detail load and picker results all go through
 * refreshNextButtonState, which enables the next button only when every field has text and every
 * id is positive. A successful submit opens RegUpdateActivity and closes this form.
 */
package com.sytenia.crm.doctor.reg;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sytenia.comm.util.JsonUtil;
import com.sytenia.crm.doctor.R;
import com.sytenia.crm.doctor.base.BaseActivity;
import com.sytenia.service.LoginSession;

import java.util.Map;

import org.json.JSONObject;

public class InfoActivity extends BaseActivity {
	
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reg_info_activity);
		setTitleText("医生认证");
		
		loadDoctorDetail();
		
		nextButton = findViewById(R.id.nextBtn);
		nameEdit = (EditText) findViewById(R.id.name);
		idCardNoEdit = (EditText) findViewById(R.id.idCardNo);
		hospitalNameView = (TextView) findViewById(R.id.hospitalName);
		docTitleView = (TextView) findViewById(R.id.docTitle);
		departmentView = (TextView) findViewById(R.id.department);
		auditRemarkView = (TextView) findViewById(R.id.auditRemark);
		auditRemarkView.setVisibility(View.GONE);
		
		showAuditRemark(LoginSession.getAuditThreeStatus(), LoginSession.getAuditRemarkThree());
		// The default is true, so the protocol screen opens only when the caller passes isAgree as
		// false. It is stacked on top of this form rather than replacing it.
		if(!getBooleanExtra("isAgree", true)) {
			startActivity(new Intent(this, ProtocolUpdateActivity.class));
		}
		nextButton.setOnClickListener(v -> {
			submitInfo();
		});
		// The button starts disabled and becomes usable only through refreshNextButtonState, once
		// the detail load or the user's input completes every field.
		setNextButtonEnabled(false);
		// One watcher serves both text fields and re-checks the whole form after every edit, so
		// deleting a single character can disable the button again.
		TextWatcher textWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				refreshNextButtonState();
			}
		};
		nameEdit.addTextChangedListener(textWatcher);
		idCardNoEdit.addTextChangedListener(textWatcher);
		
		
		// Request codes 10, 11 and 12 identify the hospital, department and title pickers, and
		// onActivityResult matches on them.
		findViewById(R.id.hospitalNameBox).setOnClickListener(v -> {
			Intent intent = new Intent(this, HospitalActivity.class);
			startActivityForResult(intent, 10);
		});
		
		findViewById(R.id.departmentBox).setOnClickListener(v -> {
			Intent intent = new Intent(this, DepartmentActivity.class);
			startActivityForResult(intent, 11);
		});
		
		findViewById(R.id.docTitleBox).setOnClickListener(v -> {
			Intent intent = new Intent(this, DocTitleActivity.class);
			startActivityForResult(intent, 12);
		});
		
	}

	/**
	 * Clickable and enabled are set together and the green and grey backgrounds are swapped, so
	 * the button's look always matches whether a tap reaches submitInfo.
	 */
	private void setNextButtonEnabled(boolean enabled) {
		nextButton.setClickable(enabled);
		nextButton.setEnabled(enabled);
		nextButton.setBackgroundResource(enabled ? R.drawable.login_button_green_shape : R.drawable.login_button_grey_shape);
	}
	
	/**
	 * Each picked value needs both shown text and a positive id. For example, a hospital result
	 * without a hospitalId extra stores 0, which keeps the button disabled even though a name is
	 * shown.
	 */
	private void refreshNextButtonState() {
		boolean enabled = !(isEmpty(nameEdit) || isEmpty(idCardNoEdit) 
				|| hospitalId <= 0 || isEmpty(hospitalNameView)
				|| departmentId <=0 || isEmpty(departmentView)
				|| titleId <= 0 || isEmpty(docTitleView));
		setNextButtonEnabled(enabled);
	}

	String selectedHospitalName;
	String selectedDepartmentName;
	String selectedTitleName;
	EditText nameEdit;
	EditText idCardNoEdit;
	TextView hospitalNameView;
	TextView departmentView;
	TextView docTitleView;
	int hospitalId;
	int departmentId;
	int titleId;
	View nextButton;

	TextView auditRemarkView;
	
	private void loadDoctorDetail(){
		Map<String, String> params = getApiParams();
		showLoading();
		// The setText calls on the two edit fields also fire the text watcher. The final refresh
		// is still needed because the id fields and picked views have no watcher. If data is null,
		// nothing is filled in.
		request("getDoctorDetail", params, (code, message, data) -> {
			hideLoading();
			if(data != null){
				JSONObject json = JsonUtil.getObject(data, "doctor");

				nameEdit.setText(JsonUtil.getString(json, "name"));
				idCardNoEdit.setText(JsonUtil.getString(json, "idCardNo"));
				hospitalId = JsonUtil.getInt(json, "hospitalId");
				hospitalNameView.setText(JsonUtil.getString(json, "hospitalName"));
				departmentId = JsonUtil.getInt(json,"department");
				departmentView.setText(JsonUtil.getString(json, "departmentName"));
				titleId = JsonUtil.getInt(json,"title");
				docTitleView.setText(JsonUtil.getString(json, "titleName"));
				
				refreshNextButtonState();
			}
		});
	}
	private boolean isEmpty(TextView view) {
		return view.getText().toString().trim().length() == 0;
	}
	private String getTrimmedText(TextView view) {
		return view.getText().toString().trim();
	}

	/**
	 * The checks run in form order and stop at the first empty field, so each tap shows at most
	 * one message. The server receives the picked ids, not the shown names.
	 */
	private void submitInfo() {
		if (checkFieldNotEmpty(nameEdit, "姓名")) {
			return;
		}
		if (checkFieldNotEmpty(idCardNoEdit, "本人身份证号")) {
			return;
		}
		if (checkFieldNotEmpty(hospitalNameView, "医院")) {
			return;
		}
		if (checkFieldNotEmpty(departmentView, "科室")) {
			return;
		}
		if (checkFieldNotEmpty(docTitleView, "职称")) {
			return;
		}
		showLoading();
		Map<String, String> params = getApiParams();
		params.put("name", getTrimmedText(nameEdit));
		params.put("idCardNo", getTrimmedText(idCardNoEdit));
		params.put("hospitalId", String.valueOf(hospitalId));
		params.put("department", String.valueOf(departmentId));
		params.put("title", String.valueOf(titleId));
		request("updateThreeByDoctorId", params, (success, msg, data) -> {
			hideLoading();
			if (success) {
				startActivity(new Intent(this, RegUpdateActivity.class));
				// Finishing here means the back button on the next screen does not return to this
				// form.
				finish();
			} else {
				showMessage(msg, "请求失败");
			}
		});
	}

	/**
	 * Returns true when the field is blank after trimming, and callers stop on true. Only EditText
	 * fields get focus, because the picked fields are plain TextViews.
	 */
	private boolean checkFieldNotEmpty(TextView nameEdit, String title) {
		boolean isEmpty = nameEdit.getText().toString().trim().length() == 0;
		if (isEmpty) {
			showMessage(title + "不能为空！");
			if (nameEdit instanceof EditText)
				nameEdit.requestFocus();
		}
		return isEmpty;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results and results without data go to the superclass. An OK result with any
		// other request code still triggers a refresh.
		if(resultCode == RESULT_OK && data != null) {
			if (requestCode == 10) {
				selectedHospitalName = data.getStringExtra("hospitalName");
				hospitalId = data.getIntExtra("hospitalId", 0);
				hospitalNameView.setText(selectedHospitalName);
			} else if (requestCode == 11) {
				selectedDepartmentName = data.getStringExtra("departmentName");
				departmentId = data.getIntExtra("departmentId", 0);
				departmentView.setText(selectedDepartmentName);
			} else if (requestCode == 12) {
				selectedTitleName = data.getStringExtra("titleName");
				titleId = data.getIntExtra("titleId", 0);
				docTitleView.setText(selectedTitleName);
			}
			refreshNextButtonState();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	/**
	 * The remark is shown only when the status equals 4; every other status hides the view.
	 */
	private void showAuditRemark(int status, String auditRemark) {
		if(status == 4) {
			this.auditRemarkView.setText(auditRemark);
			auditRemarkView.setVisibility(View.VISIBLE);
		} else {
			auditRemarkView.setVisibility(View.GONE);
		}
	}
}
