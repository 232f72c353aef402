// Stand-in for the NetEase UIKit's PickImageActivity: takes one picture from the system camera or gallery and returns its file path; written from this app's calls.
package com.netease.nim.uikit.common.media.picker.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks a single picture (multiSelect, maxCount and supportOriginal are not used) and writes it to
 * the output path; with crop it is centre-cropped to outX x outY. The caller's onActivityResult gets
 * RESULT_OK with the path under "file_path", or RESULT_CANCELED.
 */
public class PickImageActivity extends Activity {
    public static final int FROM_LOCAL = 1;
    public static final int FROM_CAMERA = 2;
    public static final String EXTRA_FILE_PATH = "file_path";

    private static final String EXTRA_FROM = "from";
    private static final String EXTRA_CROP = "crop";
    private static final String EXTRA_OUT_X = "outX";
    private static final String EXTRA_OUT_Y = "outY";
    private static final int REQUEST_PICK = 1;

    public static void start(Activity activity, int requestCode, int from, String outPath, boolean multiSelect, int maxCount,
                             boolean supportOriginal, boolean crop, int outX, int outY) {
        Intent intent = new Intent(activity, PickImageActivity.class)
                .putExtra(EXTRA_FROM, from)
                .putExtra(EXTRA_FILE_PATH, outPath)
                .putExtra(EXTRA_CROP, crop)
                .putExtra(EXTRA_OUT_X, outX)
                .putExtra(EXTRA_OUT_Y, outY);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity is still waiting for the picker it started before.
        if (savedInstanceState == null) {
            // Without an output URI the camera returns its picture as a bitmap under "data".
            Intent pick = getIntent().getIntExtra(EXTRA_FROM, FROM_LOCAL) == FROM_CAMERA
                    ? new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    : new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            startActivityForResult(pick, REQUEST_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Intent intent = getIntent();
        File out = new File(intent.getStringExtra(EXTRA_FILE_PATH));
        out.getParentFile().mkdirs();
        try {
            if (intent.getBooleanExtra(EXTRA_CROP, false)) {
                Bitmap picked = data.getData() != null
                        ? BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()))
                        : (Bitmap) data.getParcelableExtra("data");
                save(crop(picked, intent.getIntExtra(EXTRA_OUT_X, 0), intent.getIntExtra(EXTRA_OUT_Y, 0)), out);
            } else if (data.getData() != null) {
                copy(getContentResolver().openInputStream(data.getData()), out);
            } else {
                save((Bitmap) data.getParcelableExtra("data"), out);
            }
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_FILE_PATH, out.getPath()));
        } catch (IOException e) {
            Toast.makeText(this, "读取图片失败", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private static Bitmap crop(Bitmap source, int width, int height) {
        float scale = Math.max((float) width / source.getWidth(), (float) height / source.getHeight());
        Bitmap scaled = Bitmap.createScaledBitmap(source, Math.round(source.getWidth() * scale), Math.round(source.getHeight() * scale), true);
        return Bitmap.createBitmap(scaled, (scaled.getWidth() - width) / 2, (scaled.getHeight() - height) / 2, width, height);
    }

    private static void save(Bitmap bitmap, File out) throws IOException {
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
    }

    private static void copy(InputStream in, File out) throws IOException {
        try (InputStream is = in; OutputStream os = new FileOutputStream(out)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = is.read(buffer)) > 0) {
                os.write(buffer, 0, n);
            }
        }
    }
}
