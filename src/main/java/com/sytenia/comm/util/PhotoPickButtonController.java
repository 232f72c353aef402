/*
 * Enables a button only when each photo grid holds at least its required number of images, and
 * switches its background between green and grey to match. The constructor copies each required
 * count into the matching wrapper's max and hooks every grid's notify listener, so a change in any
 * grid re-checks all grids. The button state is also set once during construction.
 */
package com.sytenia.comm.util;

import android.view.View;

import com.sytenia.comm.bean.PickPhoneGridViewWrapper;
import com.sytenia.comm.image.ImageInfo;
import com.sytenia.crm.doctor.R;

import java.util.List;

public class PhotoPickButtonController {

    public PhotoPickButtonController(int[] minCounts, View button, List<PickPhoneGridViewWrapper> wrappers) {
        this.minCounts = minCounts;
        this.button = button;
        this.wrappers = wrappers;
        setupListeners();
    }

    private int[] minCounts;
    private View button;
    private List<PickPhoneGridViewWrapper> wrappers;

    private void setupListeners() {

        // Thresholds and listeners are applied only when the counts and wrappers line up one to
        // one; otherwise the button is still set once but never updated.
        if (wrappers.size() == minCounts.length) {
            for (int i = 0, size = wrappers.size(); i < size; i++) {
                PickPhoneGridViewWrapper wrapper = wrappers.get(i);
                wrapper.max = minCounts[i];
                wrapper.pickPhoneGridView.setNotifyListener(() -> updateButton(hasEnoughImages()));
            }
        }

        updateButton(hasEnoughImages());
    }

    private boolean hasEnoughImages() {

        boolean result = false;

        for (int i = 0, size = wrappers.size(); i < size; i++) {
            PickPhoneGridViewWrapper wrapper = wrappers.get(i);
            List<ImageInfo> datas = wrapper.pickPhoneGridView.getDatas();
            if (datas != null) {
                // One entry of each data list is not counted, e.g. 3 entries with max 2 gives
                // count 2, which passes.
                int count = datas.size() - 1;
                if (count < wrapper.max)
                    return false;
                else
                    result = true;
            } else {
                return false;
            }
        }

        // Stays false for an empty wrapper list, so the button is disabled.
        return result;
    }

    private void updateButton(boolean enabled) {
        button.setEnabled(enabled);
        if (enabled) {
            button.setBackgroundResource(R.drawable.login_button_green_shape);
        } else {
            button.setBackgroundResource(R.drawable.login_button_grey_shape);
        }
    }

}
