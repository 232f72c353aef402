/*
 * Editor for the doctor's personal description: it pre-fills the text from the "description"
 * extra, shows the "descriptionReason" extra, and keeps a live character count. The title-bar save
 * action posts the trimmed text as "description" to "applyModifyDes". On success it sets RESULT_OK
 * with an empty intent and finishes; on failure it shows the server message or a fallback and
 * stays open.
 */
package com.sytenia.crm.doctor.reg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.sytenia.comm.net.HttpClient;
import com.sytenia.crm.doctor.R;
import com.sytenia.crm.doctor.base.BaseActivity;

import java.util.Map;

/**
 * 个人介绍页面
 */
public class DescriptionActivity extends BaseActivity {
	/**
	 * Holds the trimmed text once a save succeeds.
	 */
	String savedDescription;
	private EditText descriptionInput;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reg_description_activity);

		descriptionInput = (EditText) findViewById(R.id.description);
		TextView tv = (TextView) findViewById(R.id.descriptionReasonT);
		String descriptionSaved = getStringExtra("description");
		descriptionInput.setText(descriptionSaved);
		String descriptionReason = getStringExtra("descriptionReason");
		tv.setText(descriptionReason);

		TextView countText = (TextView) findViewById(R.id.countText);
		
		// Counts the untrimmed length, so "  ab" shows 4 even though readText would send "ab".
		descriptionInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				countText.setText(String.valueOf(s.length()));
				
			}
		});
		

		setTitleBarWithAction("编辑个人简介", true, "保存", view -> submitDescription());

	}

	/**
	 * Leading and trailing whitespace is dropped before sending.
	 */
	private String readText(TextView tv) {
		return tv.getText().toString().trim();
	}

	private void submitDescription() {
		showLoading();
		Map<String, String> paramsMap = getApiParams();
		paramsMap.put("description", readText(descriptionInput));
		// The loading indicator is hidden on both outcomes; on failure the response text is shown
		// if present, otherwise the fallback message.
		request("applyModifyDes", paramsMap, (HttpClient.ObjectCallback) (ok, resp, data) -> {
			hideLoading();
			if (ok) {
				savedDescription = descriptionInput.getText().toString().trim();
				setResult(Activity.RESULT_OK, new Intent());
				finish();
				showMessage("提交成功");
			} else {
				showMessage(resp , "请求失败");
			}
		});
	}

}
