// Stand-in for RxGalleryFinal's IMultiImageCheckedListener (selectedImgMax = over the limit, selectedImg = checked), written from this app's calls.
package cn.finalteam.rxgalleryfinal.ui.base;

public interface IMultiImageCheckedListener {

    void selectedImgMax(Object media, boolean checked, int maxSize);

    void selectedImg(Object media, boolean checked);
}
