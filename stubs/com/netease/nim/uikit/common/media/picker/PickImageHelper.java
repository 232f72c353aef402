// Stand-in for the NetEase UIKit's PickImageHelper: asks camera or gallery, then picks with PickImageActivity; written from this app's calls.
package com.netease.nim.uikit.common.media.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.netease.nim.uikit.common.media.picker.activity.PickImageActivity;

import java.io.File;
import java.util.UUID;

public class PickImageHelper {

    public static class PickImageOption {
        public int titleResId;
        public boolean multiSelect;
        public int multiSelectMaxCount;
        public boolean crop;
        public int cropOutputImageWidth;
        public int cropOutputImageHeight;
        public String outputPath;
    }

    /**
     * Without an output path the picture goes to a new file in the cache folder.
     */
    public static void pickImage(Context context, int requestCode, PickImageOption option) {
        String outputPath = option.outputPath != null ? option.outputPath
                : new File(context.getCacheDir(), UUID.randomUUID() + ".jpg").getPath();
        new AlertDialog.Builder(context)
                .setTitle(option.titleResId)
                .setItems(new String[]{"拍照", "从相册中选择"}, (dialog, which) -> PickImageActivity.start((Activity) context, requestCode,
                        which == 0 ? PickImageActivity.FROM_CAMERA : PickImageActivity.FROM_LOCAL, outputPath,
                        option.multiSelect, option.multiSelectMaxCount, true, option.crop,
                        option.cropOutputImageWidth, option.cropOutputImageHeight))
                .show();
    }
}
