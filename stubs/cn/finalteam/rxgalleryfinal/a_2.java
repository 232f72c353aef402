// Stand-in for RxGalleryFinal's obfuscated builder (a(ctx) = with, a() = image, b() = multiple, a(int) = max size, a(type) = image loader, a(subscriber) = subscribe, c() = open), written from this app's calls.
package cn.finalteam.rxgalleryfinal;

import android.content.Context;
import android.content.Intent;

import cn.finalteam.rxgalleryfinal.d.c;
import cn.finalteam.rxgalleryfinal.imageloader.ImageLoaderType;

public class a_2 {

    /** The request the picker screen serves. */
    static a_2 pending;

    private final Context context;
    boolean multiple;
    int maxSize = 1;
    c subscriber;

    private a_2(Context context) {
        this.context = context;
    }

    public static a_2 a(Context context) {
        return new a_2(context);
    }

    /**
     * The picker lists images only.
     */
    public a_2 a() {
        return this;
    }

    public a_2 b() {
        multiple = true;
        return this;
    }

    public a_2 a(int maxSize) {
        this.maxSize = maxSize;
        return this;
    }

    /**
     * The picker lists file names, so it loads no images.
     */
    public a_2 a(ImageLoaderType imageLoaderType) {
        return this;
    }

    public a_2 a(c subscriber) {
        this.subscriber = subscriber;
        return this;
    }

    public void c() {
        pending = this;
        Intent intent = new Intent(context, MediaActivity.class);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
