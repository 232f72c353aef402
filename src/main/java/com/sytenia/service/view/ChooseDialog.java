/*
 * Shows a list of strings as a three-column grid in a full-width dialog pinned to the bottom of
 * the screen, and reports the tapped item's position to a listener. The window is sized in the
 * constructor, while the content view, grid and adapter are built in onCreate, which Android runs
 * on the first show. Tapping an item does not close the dialog; the listener decides that, and
 * here only the close icon dismisses it.
 */
package com.sytenia.service.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sytenia.crm.doctor.R;

import java.util.List;

public class ChooseDialog extends Dialog {
    private RecyclerView recyclerView;
    private ImageView closeButton;
    private Context context;
    private final List<String> items;
    private OnItemClickListener listener;

    public ChooseDialog(@NonNull Context context, List<String> items) {
        super(context, R.style.WedgitChooseDialog);

        final Window window = getWindow();
        if (window != null) {
            // Clearing the decor view's padding lets the MATCH_PARENT width reach both screen
            // edges instead of being inset by that padding.
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            window.setAttributes(layoutParams);
        }
        this.context = context;
        // The list is kept by reference and handed to the adapter only in onCreate, so changes
        // made to it before the first show appear in the grid.
        this.items = items;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wegdit_choose_dialog_layout);
        initView();
        initList();
    }

    private void initView() {
        closeButton = (ImageView) findViewById(R.id.close);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        // The stored context is needed here because the grid is built in onCreate, after the
        // constructor has returned.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
    }

    private void initList() {
        ChoiceAdapter adapter = new ChoiceAdapter(R.layout.wegdit_choose_dialog_item, items);
        recyclerView.setAdapter(adapter);
        // The listener field is read at tap time, so setOnItemClickListener works whether it is
        // called before or after show; with no listener a tap does nothing.
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            if (listener != null) {
                listener.onClick(position);
            }
        });
        closeButton.setOnClickListener(v -> dismiss());
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    class ChoiceAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        ChoiceAdapter(int layoutResId, @Nullable List<String> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            helper.setText(R.id.tv_value, item);
        }
    }

    public interface OnItemClickListener {
        void onClick(int position);
    }
}
