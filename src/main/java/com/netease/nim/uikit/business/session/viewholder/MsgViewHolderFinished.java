/*
 * Shows the consultation-finished card, with one of two layouts chosen by
 * `MessageFragment.clientType`. When that value is 2, the user layout is shown and a tap calls the
 * static `CloseHandler`. The handler gets the doctor id taken from the sender's account and the
 * "inquiringID" field of the message. Any other client type shows the doctor layout.
 */
package com.netease.nim.uikit.business.session.viewholder;

import android.app.Activity;
import android.view.View;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.business.session.fragment.MessageFragment;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

public class MsgViewHolderFinished extends MsgViewHolderCobraBase {

    /**
     * Shared by every instance and checked when the tap happens; if it is null, the tap does
     * nothing.
     */
    private static CloseHandler closeHandler;

    public static void setCloseHandler(CloseHandler closeHandler) {
        MsgViewHolderFinished.closeHandler = closeHandler;
    }

    private View user;
    private View doctor;
    private View root;

    public MsgViewHolderFinished(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.cobra_nim_message_item_finished;
    }

    @Override
    protected void inflateContentView() {
        user = findViewById(R.id.user);
        doctor = findViewById(R.id.doctor);
        root = findViewById(R.id.root);
    }

    @Override
    protected void bindContentView() {
        if (MessageFragment.clientType == 2) {
            // The doctor id and the inquiry id are both read when the tap happens, not during
            // bind.
            root.setOnClickListener(v -> {
                if (closeHandler != null) {
                    String fromAccount = message.getFromAccount();
                    int doctorId = 0;
                    try {
                        // Takes the part after the first underscore as the doctor id. For example,
                        // "doc_57" gives 57. A missing segment, a non-numeric part or a null
                        // account throws, the exception is swallowed, and the id stays 0.
                        doctorId = Integer.parseInt(fromAccount.split("_")[1]);
                    } catch (Exception ignored) {
                    }
                    int inquiringId = getIntValue("inquiringID");
                    // The cast requires the holder's context to be an `Activity`.
                    closeHandler.handle((Activity) context, doctorId, inquiringId);
                }
            });
            user.setVisibility(View.VISIBLE);
            doctor.setVisibility(View.GONE);
        } else {
            user.setVisibility(View.GONE);
            doctor.setVisibility(View.VISIBLE);
        }
    }

    public interface CloseHandler {
        public void handle(Activity activity, int doctorId, int inquiringId);
    }

}
