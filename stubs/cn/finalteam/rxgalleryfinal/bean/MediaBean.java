// Stand-in for RxGalleryFinal's MediaBean (obfuscated: c = original path, k/a = big thumbnail, l/b = small thumbnail), written from this app's calls.
package cn.finalteam.rxgalleryfinal.bean;

public class MediaBean {

    private String originalPath;
    private String thumbnailBigPath;
    private String thumbnailSmallPath;

    public String c() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public String k() {
        return thumbnailBigPath;
    }

    public void a(String thumbnailBigPath) {
        this.thumbnailBigPath = thumbnailBigPath;
    }

    public String l() {
        return thumbnailSmallPath;
    }

    public void b(String thumbnailSmallPath) {
        this.thumbnailSmallPath = thumbnailSmallPath;
    }
}
