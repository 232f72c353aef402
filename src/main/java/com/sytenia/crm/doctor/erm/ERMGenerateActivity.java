/*
 * Only sets the layout and title; ERMGenerateFragment, when hosted here, reads this activity's
 * "data" extra.
 */
package com.sytenia.crm.doctor.erm;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.sytenia.crm.doctor.R;
import com.sytenia.crm.doctor.base.BaseActivity;

public class ERMGenerateActivity extends BaseActivity {

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.erm_generate_activity);
		setTitleText("电子病历");
	}

}
