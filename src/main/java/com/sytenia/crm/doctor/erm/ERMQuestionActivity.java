/*
 * Hosts ERMQuestionFragment as a full screen for answering one question. The title bar shows the
 * "title" extra or a default text. Its save action returns the fragment's combined answer as the
 * "content" extra with RESULT_OK, then closes.
 */
package com.sytenia.crm.doctor.erm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.sytenia.comm.util.StringUtils;
import com.sytenia.crm.doctor.R;
import com.sytenia.crm.doctor.base.BaseActivity;

public class ERMQuestionActivity extends BaseActivity {
    private ERMQuestionFragment questionFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.erm_question_activity);
        // The fragment is declared in the layout, so it exists once setContentView returns and can
        // be found by id.
        questionFragment = (ERMQuestionFragment)getSupportFragmentManager().findFragmentById(R.id.fragment);
        String title = getStringExtra("title");
        setTitleBarWithAction(StringUtils.isEmpty(title) ? "电子病历" : title, true, "保存", v -> saveAndReturn());
    }

    /**
     * Reads getContent at tap time, so the result holds the selections and text present at that
     * moment.
     */
    private void saveAndReturn() {
        Intent data = new Intent();
        data.putExtra("content", questionFragment.getContent());
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
