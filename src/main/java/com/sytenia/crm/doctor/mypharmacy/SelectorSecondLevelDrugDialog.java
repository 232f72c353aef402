/*
 * Bottom sheet that lists second-level categories in a two-column grid. The caller fills drugs,
 * addedIds and parentCategoryId directly before showing it. A copy created without drugs dismisses
 * itself in onCreate. Tapping a category starts PrescriptionSearchDrugActivity from the host
 * activity with request code 1113, so the result reaches the activity's onActivityResult; the
 * dialog then closes.
 */
package com.sytenia.crm.doctor.mypharmacy;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.sytenia.comm.bean.SelectorDrugEntity;
import com.sytenia.crm.doctor.R;

import java.util.List;

public class SelectorSecondLevelDrugDialog extends DialogFragment {
    /**
     * Set by the caller before show; these fields do not survive recreation.
     */
    List<SelectorDrugEntity> drugs;
    String addedIds;
    /**
     * Passed on unchanged as parent_category_id.
     */
    String parentCategoryId;

    private Dialog dialog;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * A copy that the system recreates (e.g. on rotation) has no drugs, so it closes at once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (drugs == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // FullDialog style without a title bar, so the layout fills the window.
        Dialog dialog = new Dialog(getActivity(), R.style.FullDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_selector_item);
        dialog.setCanceledOnTouchOutside(true);
        // Called after setContentView, while the window exists, so its height can be capped before
        // display.
        adjustHeight(dialog);
        RecyclerView contentView = dialog.findViewById(R.id.content_view);
        dialog.findViewById(R.id.dialog_cancel).setOnClickListener(v->{
            dialog.dismiss();
        });
        // Two columns, padded on every side by the bubble_padding_top dimension.
        contentView.setLayoutManager(new GridLayoutManager(dialog.getContext(), 2));
        contentView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int padding = (int) dialog.getContext().getResources().getDimension(R.dimen.bubble_padding_top);
                outRect.bottom = padding;
                outRect.top = padding;
                outRect.left = padding;
                outRect.right = padding;
            }
        });
        contentView.setAdapter(new RecyclerView.Adapter() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(dialog.getContext()).inflate(R.layout.item_second_level_selector_drug, parent, false);
                // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is used to
                // wrap the inflated row.
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                View itemView = holder.itemView;
                TextView nameView = itemView.findViewById(R.id.selector_name);
                final SelectorDrugEntity drug = drugs.get(position);
                nameView.setText(drug.name);
                itemView.setOnClickListener(v -> {
                    // Started from the activity rather than the fragment, so the 1113 result goes
                    // to the activity; the search screen receives categoryId and
                    // parent_category_id together.
                    getActivity().startActivityForResult(new Intent(getActivity(), PrescriptionSearchDrugActivity.class).putExtra("categoryId", drug.id).putExtra("category_name", drug.name).putExtra("parent_category_id",parentCategoryId).putExtra("addedIds",addedIds), 1113);

                    dismiss();

                });
            }

            @Override
            public int getItemCount() {
                return drugs.size();
            }
        });
        // The assert only runs when assertions are enabled; otherwise a null window would fail on
        // the next line.
        Window win = dialog.getWindow();
        assert win != null;
        WindowManager.LayoutParams params = win.getAttributes();
        // Anchored to the bottom edge at full screen width.
        params.gravity = Gravity.BOTTOM;//放到下方
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        win.setAttributes(params);

        return dialog;
    }

    private void adjustHeight(Dialog dialog) {
        Window dialogWindow = dialog.getWindow();
        // Without a window the height stays as the layout set it.
        if (dialogWindow != null) {
            Display d = dialogWindow.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // Half the display height, for example 960 on a 1920-pixel-high display. The height is
            // lowered when it is at or above that value, or when it is wrap-content or
            // match-parent (negative), which a long list could make fill the screen.
            int height = d.getHeight()/2;
            if (lp.height < 0 || lp.height >= height) {
                lp.height = height;
            }
        }
    }
}
