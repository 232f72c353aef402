/*
 * Shows an interrogation card with the message's "name" field. A tap opens the activity class
 * registered through the static `setInterrogation` setter. The tapped message's "inquiringID" is
 * passed as the "id" extra, and the setter must run before any card is tapped.
 */
package com.netease.nim.uikit.business.session.viewholder;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

public class MsgViewHolderInterrogation extends MsgViewHolderCobraBase {

    /**
     * Static target shared by all instances and read when the `Intent` is built at tap time.
     */
    private static Class<?> interrogation;

    public static void setInterrogation(Class<?> interrogation) {
        MsgViewHolderInterrogation.interrogation = interrogation;
    }

    private TextView name;

    public MsgViewHolderInterrogation(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.cobra_nim_message_item_interrogation;
    }

    @Override
    protected void inflateContentView() {
        name = (TextView) findViewById(R.id.name);
    }

    @Override
    protected void bindContentView() {
        View view = findViewById(R.id.root);
        if (null!=view) {
            view.setOnClickListener(v -> {
                // The id is read at tap time. A zero or negative id makes the tap do nothing.
                int inquiringId = getIntValue("inquiringID");
                if (inquiringId > 0) {
                    Intent intent = new Intent(context, interrogation);
                    intent.putExtra("id", inquiringId);
                    context.startActivity(intent);
                }
            });
        }

        name.setText(getStringValue("name"));
    }
}
