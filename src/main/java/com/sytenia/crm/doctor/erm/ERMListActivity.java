/*
 * Lists one patient's records and opens ERMGenerateActivity to add a new one. The add action
 * fetches the patient's details once, adds both ids to that JSON, caches it in patientRecord and
 * passes it as the "data" extra the form reads.
 */
package com.sytenia.crm.doctor.erm;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.sytenia.comm.util.JsonUtil;
import com.sytenia.crm.doctor.R;
import com.sytenia.crm.doctor.base.BaseActivity;

import java.util.Map;

import org.json.JSONObject;

public class ERMListActivity extends BaseActivity {
	private JSONObject patientRecord;
	private int inquiringPatientId;
	private int patientId;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before the layout: its ERMListFragment loads the list for getInquiringPatientId() as it is inflated.
		inquiringPatientId = getIntExtra("inquiringPatientId");
		patientId = getIntExtra("patientId");
		setContentView(R.layout.erm_list_activity);
		setTitleBarWithAction("患者病历", true, "添加病历", (View v) -> addRecord());
	}

	private void addRecord() {
		// Cached after the first successful fetch, so later taps open the form without a request.
		if (patientRecord != null) {
			openGenerate();
			return;
		}
		Map<String, String> params = getApiParams();
		params.put("id", String.valueOf(inquiringPatientId));
		params.put("patientId", String.valueOf(patientId));
		// On failure nothing is shown and the form does not open.
		request("getPatientDetail", params, (boolean success, String message, JSONObject dataVo) -> {
			if (success) {
				// Both ids are added because ERMGenerateFragment reads them from this JSON and
				// sends them when saving.
				JsonUtil.putInt(dataVo, "inquiringPatientId", inquiringPatientId);
				JsonUtil.putInt(dataVo, "patientId", patientId);
				patientRecord = dataVo;
				openGenerate();
			}
		});
	}

	public int getInquiringPatientId() {
		return inquiringPatientId;
	}

	private void openGenerate() {
		Intent intent = new Intent(this, ERMGenerateActivity.class);
		intent.putExtra("data", String.valueOf(patientRecord));
		startActivity(intent);
	}

}
