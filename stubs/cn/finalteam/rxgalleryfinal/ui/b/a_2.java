// Stand-in for RxGalleryFinal's obfuscated multi-image-checked listener (a(o, flag, max) = over the limit, a(o, flag) = checked), written from this app's calls.
package cn.finalteam.rxgalleryfinal.ui.b;

public interface a_2 {

    void a(Object media, boolean checked, int maxSize);

    void a(Object media, boolean checked);
}
