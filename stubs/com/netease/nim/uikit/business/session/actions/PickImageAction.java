// Stand-in for the NetEase UIKit's PickImageAction: an input-panel action that picks a picture file, written from this app's calls.
package com.netease.nim.uikit.business.session.actions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.netease.nim.uikit.common.media.picker.PickImageHelper;
import com.netease.nim.uikit.common.media.picker.activity.PickImageActivity;

import java.io.File;
import java.util.UUID;

public abstract class PickImageAction extends BaseAction {
    private static final int PICK_IMAGE_REQUEST = 1;

    private final boolean multiSelect;

    protected PickImageAction(int iconResId, int titleId, boolean multiSelect) {
        super(iconResId, titleId);
        this.multiSelect = multiSelect;
    }

    protected abstract void onPicked(File file);

    @Override
    public void onClick() {
        PickImageHelper.PickImageOption option = new PickImageHelper.PickImageOption();
        option.titleResId = getTitleId();
        option.multiSelect = multiSelect;
        option.multiSelectMaxCount = multiSelect ? 9 : 1;
        option.outputPath = new File(getActivity().getCacheDir(), UUID.randomUUID() + ".jpg").getPath();
        pickImage(getActivity(), makeRequestCode(PICK_IMAGE_REQUEST), option);
    }

    protected void pickImage(Context context, int requestCode, PickImageHelper.PickImageOption option) {
        PickImageHelper.pickImage(context, requestCode, option);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reads one file path from the result; the UIKit's action also handles several picked
        // pictures and its preview screen.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK) {
            onPicked(new File(data.getStringExtra(PickImageActivity.EXTRA_FILE_PATH)));
        }
    }
}
