/*
 * Shows a centred dialog with two reminder texts and a list of name/value rows from an
 * ApprovedEntity. Callers must use show(activity, entity), which stores both and reads the screen
 * height before the fragment is shown. onCreateDialog then builds the dialog from those fields.
 * setHelperClickListener must be called before that for the helper button to get a listener. When
 * the entity has more than eight rows, a layout listener caps the list at a third of the screen
 * height.
 */
package com.sytenia.crm.doctor.service;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.sytenia.comm.bean.ApprovedEntity;
import com.sytenia.crm.doctor.R;

public class ApprovedDialog extends DialogFragment {

    private Activity activity;
    private ApprovedEntity approvedEntity;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private int screenHeight;
    private View.OnClickListener helperClickListener;

    public static ApprovedDialog newInstance() {
        return new ApprovedDialog();
    }

    /**
     * The screen height is read from the activity's default display at this point, so the list cap
     * uses the size as it was at show time.
     */
    public void show(FragmentActivity activity, ApprovedEntity approvedEntity) {
        this.approvedEntity = approvedEntity;
        this.activity = activity;
        DisplayMetrics outMetrics = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        screenHeight = outMetrics.heightPixels;
        super.show(activity.getSupportFragmentManager(), "");
    }

    /**
     * Read only while the dialog is being built, so a listener set after that does not reach the
     * helper button.
     */
    public void setHelperClickListener(View.OnClickListener listener) {
        this.helperClickListener = listener;
    }

    /**
     * A copy that the system recreates (e.g. on rotation) has no activity or entity from show(),
     * so it closes at once.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (activity == null) {
            // Turning off showsDialog before dismissing keeps the fragment from building a Dialog
            // on the missing activity.
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(activity, R.style.CenterDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_approved);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.CENTER;
            // Full width with centre gravity; the window height is left as it is.
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }
        TextView bigReminder = (TextView) dialog.findViewById(R.id.main_title);
        TextView smaReminder = (TextView) dialog.findViewById(R.id.sub_title);
        dialog.findViewById(R.id.confirm).setOnClickListener((v) -> dismiss());
        // A null listener leaves the helper button without a click action.
        dialog.findViewById(R.id.doctor_helper).setOnClickListener(helperClickListener);
        RecyclerView recyclerView = (RecyclerView) dialog.findViewById(R.id.recycler_view);
        // Runs on each layout pass. With more than eight rows it sets the list height to
        // screenHeight / 3 (for example, 1920 / 3 = 640 px), then removes itself on API 16 and up,
        // where removeOnGlobalLayoutListener exists. With eight or fewer rows it stays registered
        // and changes nothing.
        layoutListener = () -> {
            if (approvedEntity.detail != null && approvedEntity.detail.size() > 8) {
                ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
                params.height = screenHeight / 3;
                recyclerView.setLayoutParams(params);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    ViewTreeObserver observer = recyclerView.getViewTreeObserver();
                    observer.removeOnGlobalLayoutListener(layoutListener);
                }
            }
        };
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        setupRecyclerView(recyclerView);
        // The reminder texts are set only when an entity was given; the adapter below also treats
        // a null entity as zero rows.
        if (approvedEntity != null) {
            bigReminder.setText(approvedEntity.bigRemind);
            smaReminder.setText(approvedEntity.smaRemind);
        }
        return dialog;
    }

    private void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.setAdapter(new RecyclerView.Adapter() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(activity).inflate(R.layout.item_approved, parent, false);
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                // Positions run from 0 to getItemCount() - 1, and that count is nonzero only when
                // detail is non-null.
                ApprovedEntity.DetailBean detailBean = approvedEntity.detail.get(position);
                View itemView = holder.itemView;
                TextView detailName = (TextView) itemView.findViewById(R.id.name);
                TextView detailValue = (TextView) itemView.findViewById(R.id.value);
                detailName.setText(detailBean.key);
                detailValue.setText(detailBean.val);
            }

            @Override
            public int getItemCount() {
                return approvedEntity != null && approvedEntity.detail != null ? approvedEntity.detail.size() : 0;
            }
        });
    }
}
