// Stand-in for RxGalleryFinal's MediaBean (an image's paths), written from this app's calls.
package cn.finalteam.rxgalleryfinal.bean;

/**
 * Holds an image's original and two thumbnail paths, each null until set.
 */
public class MediaBean {

    private String originalPath;
    private String thumbnailBigPath;
    private String thumbnailSmallPath;

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getThumbnailBigPath() {
        return thumbnailBigPath;
    }

    public void setThumbnailBigPath(String thumbnailBigPath) {
        this.thumbnailBigPath = thumbnailBigPath;
    }

    public String getThumbnailSmallPath() {
        return thumbnailSmallPath;
    }

    public void setThumbnailSmallPath(String thumbnailSmallPath) {
        this.thumbnailSmallPath = thumbnailSmallPath;
    }
}
