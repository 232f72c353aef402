/*
 * Diagnosis button that opens a host-supplied Activity for the current inquiry, gated by an
 * optional certificate check. The static CheckCert hook is also read by ContinuationAction through
 * getCheckCert, so setting it here gates both buttons.
 */
package com.netease.nim.uikit.business.session.actions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.netease.nim.uikit.business.session.fragment.MessageFragment;

/**
 * 诊断
 */
public class DiagnoseAction extends BaseAction
{

    public interface CheckCert
    {
        boolean noCert(Context context);
    }

    private static Class<? extends Activity> entrance;
    private static CheckCert cc;

    public DiagnoseAction()
    {
        // The label is chosen once, at construction, from MessageFragment.isAudited(); a later
        // change in that state does not relabel an existing button.
        super(R.mipmap.cobra_icon_dzcf,
                MessageFragment.isAudited() ? R.string.input_panel_diagnose : R.string.input_panel_medication);
    }

    @Override public void onClick()
    {
        handle(getActivity());
    }

    public static void handle(Activity activity)
    {
        // A null check means no gating; a check that reports noCert stops the action.
        if (cc != null && cc.noCert(activity))
        {
            return;
        }

        if (activity instanceof P2PMessageActivity)
        {
            int id = ((P2PMessageActivity) activity).getInquiringId();
            // An inquiry id of 0 or below means there is no inquiry to diagnose, so nothing opens;
            // otherwise the id goes out as the extra inquiringId with request code 4029.
            if (id > 0)
            {
                activity.startActivityForResult(
                        new Intent(activity, entrance).putExtra("inquiringId", id)
                        , 4029);
            }
        }
    }

    public static void setCheckCert(CheckCert cert)
    {
        cc = cert;
    }

    public static CheckCert getCheckCert()
    {
        return cc;
    }

    public static boolean showDiagnose()
    {
        return entrance != null;
    }

    public static void setEntrance(Class<? extends Activity> entrance)
    {
        DiagnoseAction.entrance = entrance;
    }
}
