/*
 * Shows a dialog anchored to the bottom of the screen that hosts a patient group selector fragment
 * from its layout, and hands that fragment a patient id, a mode flag and a result listener.
 * Callers go through showSendMessage, which stores these values on the instance before show().
 * onCreateDialog then builds the dialog once, finds the selector and passes the values on. onStart
 * sizes and places the window.
 */
package com.sytenia.crm.doctor.service;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.sytenia.comm.bean.DialogResultListener;
import com.sytenia.comm.util.DeviceUtil;
import com.sytenia.crm.doctor.R;
import com.sytenia.crm.doctor.SelectorPatientGroupFragment;

public class SelectorPatientSendMessageDialog extends DialogFragment {
    /**
     * Cached so that repeated onCreateDialog calls on the same instance return this dialog instead
     * of building and wiring the content again.
     */
    private Dialog dialog;
    private String params;
    private DialogResultListener listener;
    private Context context;
    private SelectorPatientGroupFragment patientGroupFragment;
    private boolean patientIdMode;


    /**
     * The values are stored before show() because onCreateDialog reads context, params,
     * patientIdMode and listener when it builds the dialog.
     */
    public void showSendMessage(FragmentActivity activity, String patientId, DialogResultListener dismissListener, boolean patientIdMode) {
        this.context = activity;
        this.listener = dismissListener;
        this.params = patientId;
        this.patientIdMode = patientIdMode;
        super.show(activity.getSupportFragmentManager(), "");
    }

    /**
     * A copy that the system recreates (e.g. on rotation) has neither the values nor the listener
     * of showSendMessage, so it closes at once and builds no dialog.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (context == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Apart from such a copy, onStart runs after onCreateDialog, so the dialog and its window
        // exist here.
        if (getDialog() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The height is the screen height minus a dimension offset. If the screen is 1920 px and
        // the dimension resolves to 200 px, the window is 1720 px high and, with bottom gravity,
        // leaves a 200 px strip at the top.
        params.height = DeviceUtil.getScreenHeight() - context.getResources().getDimensionPixelOffset(R.dimen.mask_sticker_bubble_width);
        window.setWindowAnimations(R.style.BottomAnimation);
        window.setAttributes(params);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        if (null == dialog) {
            dialog = new Dialog(context, R.style.CenterDialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_selector_patient_send_message);
            FragmentManager fragmentManager = getFragmentManager();
            // The selector is looked up by its layout id. If there is no manager or no such
            // fragment, the dialog still shows, but the selector gets no patient id, mode or
            // listener.
            if (null != fragmentManager) {
                patientGroupFragment = (SelectorPatientGroupFragment)
                        fragmentManager.findFragmentById(R.id.selector_patient_send_message);
                if (null != patientGroupFragment) {
                    Bundle bundle = new Bundle();
                    // The patient id goes under the key selector_params_const. The listener is
                    // handed to the selector, and this dialog never calls it itself.
                    bundle.putString("selector_params_const", params);
                    patientGroupFragment.setArguments(bundle);
                    patientGroupFragment.setPatientIdMode(patientIdMode);
                    patientGroupFragment.setResultListener(listener);
                }

            }
        }
        return dialog;
    }

}
