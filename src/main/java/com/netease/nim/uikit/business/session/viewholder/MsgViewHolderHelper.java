/*
 * Shows a helper card listing problem titles from the message's "problems" array in a vertical
 * `RecyclerView`. A "more" link appears only when "hasMore" is 1. Each bind installs a new inner
 * adapter over that message's list. Tapping a row opens a web screen with the row's "pageUrl".
 * Tapping "more" opens a help-list screen. Both screens are addressed by class name, so they must
 * exist in the host app under those names.
 */
package com.netease.nim.uikit.business.session.viewholder;

import android.content.ComponentName;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

import java.util.List;

import org.json.JSONObject;

public class MsgViewHolderHelper extends MsgViewHolderCobraBase {

    private RecyclerView recyclerView;
    private TextView moreView;

    public MsgViewHolderHelper(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.cobra_nim_message_item_helper;
    }

    @Override
    protected void inflateContentView() {
        moreView = (TextView) findViewById(R.id.more_view);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
    }

    @Override
    protected void bindContentView() {

        List<JSONObject> problems = getArrayValue("problems");
        // Any value other than 1, including 0 when the key is absent, hides the "more" row.
        boolean shouldShow = getIntValue("hasMore") == 1;
        // A new adapter on every bind captures this message's `problems`, so reused holders never
        // show an earlier message's rows.
        recyclerView.setAdapter(new RecyclerView.Adapter() {

            @Override
            public int getItemCount() {
                return problems.size();
            }

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
                View view = LayoutInflater.from(context)
                        .inflate(R.layout.item_doctor_helper, viewGroup, false);
                // `RecyclerView.ViewHolder` is abstract, so an empty anonymous subclass is enough
                // to wrap the inflated row.
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
                // Set again on every row bind with an identical listener, so only the most recent
                // assignment is kept. It is installed only once at least one row binds, so with an
                // empty list "more" has no click.
                moreView.setOnClickListener(v -> {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(context,
                            "com.sytenia.crm.doctor.patient.UserHelpListActivity"));
                    context.startActivity(intent);
                });

                TextView textView = (TextView) viewHolder.itemView.findViewById(R.id.item_name);
                JSONObject object = problems.get(position);
                // Each row's listener captures its own JSON object, so the url is read from the
                // tapped entry when the tap happens.
                viewHolder.itemView.setOnClickListener(view -> {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(context,
                            "com.sytenia.crm.doctor.acce.WebActivity"));
                    intent.putExtra("url", getStringValue(object, "pageUrl"));
                    context.startActivity(intent);
                });
                textView.setText(getStringValue(object, "title"));
            }
        });
        // Vertical and not reversed, so problems appear in array order from top to bottom.
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        findViewById(R.id.more_view_parent).setVisibility(shouldShow ? View.VISIBLE : View.GONE);
    }
}
