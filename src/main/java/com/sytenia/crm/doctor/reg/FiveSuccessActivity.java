/*
 * Confirmation screen after certification files are submitted, with two exits. "Return home" opens
 * MainActivity with FLAG_ACTIVITY_CLEAR_TOP, which finishes the activities stacked above an
 * existing MainActivity in the task. The other button opens ServiceActivity on top of this screen.
 */
package com.sytenia.crm.doctor.reg;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.sytenia.crm.doctor.MainActivity;
import com.sytenia.crm.doctor.R;
import com.sytenia.crm.doctor.base.BaseActivity;
import com.sytenia.crm.doctor.service.ServiceActivity;

public class FiveSuccessActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reg_five_success_activity);
        setTitleBar("提交成功",false);
        // This screen never calls finish itself; it is removed only when CLEAR_TOP finds a
        // MainActivity below it.
        findViewById(R.id.returnhome).setOnClickListener(view -> startActivity(new Intent(FiveSuccessActivity.this , MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));
        findViewById(R.id.price_btn).setOnClickListener(view -> startActivity(new Intent(FiveSuccessActivity.this , ServiceActivity.class)));

    }

}
