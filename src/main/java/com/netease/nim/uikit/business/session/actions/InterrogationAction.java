/*
 * Interrogation button that delegates entirely to sendInterrogation on the MessageFragment it was
 * built with, which must not be null.
 */
package com.netease.nim.uikit.business.session.actions;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.business.session.fragment.MessageFragment;

public class InterrogationAction extends BaseAction {

    private MessageFragment parent;

    public InterrogationAction(MessageFragment parent) {
        super(R.mipmap.cobra_icon_wzd, R.string.input_panel_interrogation);
        this.parent = parent;
    }

    @Override
    public void onClick() {
        parent.sendInterrogation();
    }
}
