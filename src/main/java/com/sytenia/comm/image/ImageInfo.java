/*
 * A picture entry for the photo grid. It adds to the gallery library's media bean an integer id,
 * which is reported on delete when positive, an address, a preview path, and a cut address used to
 * show remote images.
 */
package com.sytenia.comm.image;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;

public class ImageInfo extends MediaBean {
    private int id;

    private String url;

    /**
     * 预览的路径
     */
    private String previewPath;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPreviewPath() {
        return previewPath;
    }

    public void setPreviewPath(String previewPath) {
        this.previewPath = previewPath;
    }

    private String cutUrl;

    public String getCutUrl() {
        return cutUrl;
    }

    public void setCutUrl(String cutUrl) {
        this.cutUrl = cutUrl;
    }
}
