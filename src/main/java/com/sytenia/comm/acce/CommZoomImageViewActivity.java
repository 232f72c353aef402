/*
 * Provides a base activity that shows one image from a URL in a GestureImageView.
 * startZoomActivity stores the URL in the "ZoomImageViewUrl" extra, and onCreate reads it back
 * after inflating the subclass layout and wiring an optional close button. An ID of zero or less
 * turns that part off.
 */
package com.sytenia.comm.acce;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.sytenia.comm.gesture.GestureImageView;
import com.sytenia.comm.util.ImageLoader;

public abstract class CommZoomImageViewActivity extends AppCompatActivity {

    protected static void startZoomActivity(Context context, String url,
                                            Class<? extends CommZoomImageViewActivity> clazz) {
        Intent i = new Intent(context, clazz);
        i.putExtra("ZoomImageViewUrl", url);
        context.startActivity(i);
    }

    public abstract int getLayoutId();

    public abstract int getCloseButtonId();

    public abstract int getImageViewId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        // Any failure, such as a missing view or one of the wrong type, is ignored and leaves the
        // screen only partly set up.
        try {
            int closeButtonId = getCloseButtonId();
            if (closeButtonId > 0) {
                findViewById(closeButtonId).setOnClickListener((v) -> finish());
            }
            int imageViewId = getImageViewId();
            if (imageViewId > 0) {
                String zoomUrl   = getIntent().getStringExtra("ZoomImageViewUrl");
                // The view must be a GestureImageView; another type throws here and no image is
                // loaded.
                GestureImageView imageView = (GestureImageView) findViewById(imageViewId);
                ImageLoader.loadImage(this, imageView, zoomUrl);
            }
        } catch (Exception ignored) {

        }
    }

}
