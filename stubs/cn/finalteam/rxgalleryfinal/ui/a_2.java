// Stand-in for RxGalleryFinal's obfuscated gallery listener registry (a() = instance, a(listener) = set the multi-image-checked listener), written from this app's calls.
package cn.finalteam.rxgalleryfinal.ui;

public class a_2 {

    private static final a_2 INSTANCE = new a_2();

    private cn.finalteam.rxgalleryfinal.ui.b.a_2 multiImageCheckedListener;

    public static a_2 a() {
        return INSTANCE;
    }

    public void a(cn.finalteam.rxgalleryfinal.ui.b.a_2 listener) {
        multiImageCheckedListener = listener;
    }

    public cn.finalteam.rxgalleryfinal.ui.b.a_2 getMultiImageCheckedListener() {
        return multiImageCheckedListener;
    }
}
