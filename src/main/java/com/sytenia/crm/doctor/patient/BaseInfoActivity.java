/*
 * Edits a patient's three medical-history texts and saves them to the server. onCreate reads a
 * record id, a patient id and an optional patient JSON from the launching Intent, and pre-fills
 * the fields from that JSON. The title-bar save action calls saveMedicalHistory. It sends the
 * trimmed field values with both ids to updatePatientByIdNew and closes the screen when the
 * request succeeds.
 */
package com.sytenia.crm.doctor.patient;

import android.os.Bundle;
import android.widget.EditText;

import com.sytenia.comm.util.JsonUtil;
import com.sytenia.crm.doctor.R;
import com.sytenia.crm.doctor.base.BaseActivity;

import java.util.Map;

import org.json.JSONObject;

public class BaseInfoActivity extends BaseActivity {

	private int recordId;
	private int patientId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.patient_baseinfo_activity);
		// Any exception while reading the extras or parsing the JSON is caught here, so the screen
		// still opens with whatever fields were already filled.
		try {
			String json = getStringExtra("patient");
			recordId = getIntExtra("id");
			patientId = getIntExtra("patientId");
			// With no patient extra the three fields start empty.
			if (json != null) {
				JSONObject jo = JsonUtil.parseObject(json);
				String presentMedicalHistory = JsonUtil.getString(jo, "presentMedicalHistory");
				String pastMedicalHistory = JsonUtil.getString(jo, "pastMedicalHistory");
				String historyDrugAllergy = JsonUtil.getString(jo, "historyDrugAllergy");
				((EditText)findViewById(R.id.presentMedicalHistory)).setText(presentMedicalHistory);
				((EditText)findViewById(R.id.pastMedicalHistory)).setText(pastMedicalHistory);
				((EditText)findViewById(R.id.historyDrugAllergy)).setText(historyDrugAllergy);
			}
		} catch (Exception e) {
		}
		
		setTitleBarWithAction("基本病情", true, "保存", v -> { 
			saveMedicalHistory();
		});
	}
	
	private void saveMedicalHistory() {
		String presentMedicalHistory = ((EditText)findViewById(R.id.presentMedicalHistory)).getText().toString().trim();
		String pastMedicalHistory = ((EditText)findViewById(R.id.pastMedicalHistory)).getText().toString().trim();
		String historyDrugAllergy = ((EditText)findViewById(R.id.historyDrugAllergy)).getText().toString().trim();
		showLoading();
		Map<String, String> args = getApiParams();
		// Trimmed values are sent even when empty, so clearing a field sends an empty string for
		// it.
		args.put("presentMedicalHistory", presentMedicalHistory);
		args.put("pastMedicalHistory", pastMedicalHistory);
		args.put("historyDrugAllergy", historyDrugAllergy);
		args.put("id", String.valueOf(recordId));
		args.put("patientId", String.valueOf(patientId));
		request("updatePatientByIdNew", args, (success, msg, data) -> {
			// The loading indicator is hidden in both branches. On failure the screen stays open,
			// so the typed text is kept for another try.
			hideLoading();
			if (success) {
				finish();
			} else {
				showMessage(msg, "保存失败");
			}
		});
	}
}
