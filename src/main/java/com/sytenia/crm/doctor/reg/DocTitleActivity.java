/*
 * Doctor-title picker built from the "doctor_title" config list: one inflated row per option in
 * config order. Tapping a row returns its name and id as "titleName" and "titleId" with RESULT_OK
 * and closes the screen.
 */
package com.sytenia.crm.doctor.reg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytenia.comm.util.ListGroupLoader;
import com.sytenia.crm.doctor.R;
import com.sytenia.crm.doctor.base.BaseActivity;
import com.sytenia.service.ConfigKeys;

import java.util.List;

public class DocTitleActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reg_doctitle_activity);
        setTitleText("选择职称");
        LinearLayout docTitleGroup = (LinearLayout) findViewById(R.id.titles);
        // Clears any children declared in the layout so only config-driven rows appear.
        docTitleGroup.removeAllViews();
        LayoutInflater mInflater = getLayoutInflater();
        final List<ListGroupLoader.OptionItem> docTitle =  ConfigKeys.getConfigList("doctor_title");
        // An empty config list leaves no rows, and the user can only leave with back.
        for(final ListGroupLoader.OptionItem item : docTitle){
            View row = mInflater.inflate(R.layout.reg_doctitle_item, docTitleGroup , false);
            TextView label = (TextView) row.findViewById(R.id.name);
            label.setText(item.getName());
            row.setOnClickListener(v -> {
                // 职称
                Intent intent = new Intent();
                intent.putExtra("titleName", item.getName());
                // The id comes from the config option, not from a row position.
                intent.putExtra("titleId", item.getId());
                setResult(Activity.RESULT_OK, intent);
                finish();
            });
            docTitleGroup.addView(row);
        }
    }
}
