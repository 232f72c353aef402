/*
 * Screen for adding a patient: it sets a fixed title, and tapping the view with id erweima opens
 * MyCodeActivity; it keeps no state and sends no request.
 */
package com.sytenia.crm.doctor.patient;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.sytenia.crm.doctor.R;
import com.sytenia.crm.doctor.base.BaseActivity;

public class AddPatiendActivity extends BaseActivity {

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.patient_add_activity);
		
		setTitleText("添加患者");
		findViewById(R.id.erweima).setOnClickListener(v -> {
			startActivity(new Intent(this, MyCodeActivity.class));
		});
	}
	
	
}
