/*
 * Creates or edits a quick reply. A positive "id" extra selects edit mode: the text is prefilled
 * and saving posts to the update endpoint with that id. Otherwise saving posts to the create
 * endpoint. The title-bar action calls save, and the screen closes only when the server reports
 * success.
 */
package com.sytenia.crm.doctor.inquiry;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.EditText;

import com.sytenia.comm.net.HttpClient;
import com.sytenia.crm.doctor.R;
import com.sytenia.crm.doctor.base.BaseActivity;

import java.util.Map;

public class ReplyEditActivity extends BaseActivity {
    private EditText contentEditText;
    private int replyId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inquiry_reply_edit_activity);
        contentEditText = (EditText) findViewById(R.id.et);
        // Any value above zero means edit mode, both here and in save. Zero or less means a new
        // reply.
        replyId = getIntExtra("id");
        if (replyId > 0) {
            contentEditText.setText(getStringExtra("content"));
        }
        setTitleBarWithAction(replyId > 0 ? "编辑快捷回复" : "新增快捷回复", true, "保存", v -> save());
    }

    private void save() {
        String content = contentEditText.getText().toString().trim();
        // Blank or whitespace-only input sends nothing. The field's hint is shown as the message
        // and focus goes back to the field.
        if (content.length() == 0) {
            showMessage(contentEditText.getHint());
            contentEditText.requestFocus();
        } else {
            String url;
            Map params = getApiParams();
            if (replyId > 0) {
                url = "updateCommonMessage";
                // The id goes only with the update call. A new reply is sent with its content
                // alone.
                params.put("id", String.valueOf(replyId));
            } else {
                url = "saveCommonMessage";
            }
            params.put("content", content);
            requestObject(url, params, (HttpClient.ObjectCallback) (success, msg, data) -> {
                // Success closes the editor, else the server message or a default shows.
                if (success) {
                    finish();
                } else {
                    showMessage(msg, "保存失败");
                }
            });
        }
    }
}
