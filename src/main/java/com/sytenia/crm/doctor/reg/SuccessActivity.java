/*
 * Shows a submit-success screen with a title bar and two buttons. One starts MainActivity with
 * FLAG_ACTIVITY_CLEAR_TOP, which removes any activities above an existing MainActivity in the
 * task. The other opens FiveActivity.
 */
package com.sytenia.crm.doctor.reg;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.sytenia.crm.doctor.MainActivity;
import com.sytenia.crm.doctor.R;
import com.sytenia.crm.doctor.base.BaseActivity;

public class SuccessActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reg_success_activity);
        super.setTitleBar("提交成功", false);
        findViewById(R.id.returnhome).setOnClickListener((btn) ->
                startActivity(new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));
        findViewById(R.id.nextBtn).setOnClickListener((btn) ->
                startActivity(new Intent(this, FiveActivity.class)));
    }
}
