/*
 * Shows the consulting assistant screen. It only sets its layout and title, and loads no data and
 * handles no input of its own.
 */
package com.sytenia.crm.doctor.message;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.sytenia.crm.doctor.R;
import com.sytenia.crm.doctor.base.BaseActivity;

public class ConsultingActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_consulting_activity);
        setTitleText("咨询助手");

    }
}
