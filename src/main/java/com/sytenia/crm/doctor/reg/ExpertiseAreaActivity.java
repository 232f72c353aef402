/*
 * Editor for the doctor's area of expertise: it pre-fills from the "expertise" extra, shows the
 * "expertiseAreaReason" extra and counts characters as the user types. Saving posts the trimmed
 * text as "expertiseArea" to "applyModifyDes", then finishes with RESULT_OK on success or shows
 * the server message or a fallback on failure.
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
 * 擅长领域页面
 */
public class ExpertiseAreaActivity extends BaseActivity {
	private EditText expertiseInput;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reg_expertise_areaactivity);

		// The input uses the view id "description" within this screen's own layout.
		expertiseInput = (EditText) findViewById(R.id.description);
		TextView reasonTextView = (TextView) findViewById(R.id.expertiseAreaReasonT);
		String expertise = getStringExtra("expertise");
		expertiseInput.setText(expertise);
		String expertiseReason = getStringExtra("expertiseAreaReason");
		reasonTextView.setText(expertiseReason);

		final TextView countText = (TextView) findViewById(R.id.countText);
		
		// Shows the raw length after each edit, whitespace included.
		expertiseInput.addTextChangedListener(new TextWatcher() {
			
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
		

		setTitleBarWithAction("编辑擅长", true, "保存", view -> submitExpertise());

	}

	private String readText(TextView tv) {
		return tv.getText().toString().trim();
	}

	private void submitExpertise() {
		showLoading();
		Map<String, String> map = getApiParams();
		map.put("expertiseArea", readText(expertiseInput));
		// hideLoading runs first on both outcomes; the screen stays open after a failure so the
		// user can retry.
		request("applyModifyDes", map, (HttpClient.ObjectCallback) (ok, resp, data) -> {
			hideLoading();
			if (ok) {
				setResult(Activity.RESULT_OK, new Intent());
				finish();
				showMessage("提交成功");
			} else {
				showMessage(resp , "请求失败");
			}
		});
	}

}
