// Stand-in for RxGalleryFinal's ImageLoaderType, written from this app's calls.
package cn.finalteam.rxgalleryfinal.imageloader;

public enum ImageLoaderType {
    PICASSO
}
