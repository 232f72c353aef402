// Stand-in for RxGalleryFinal's obfuscated multiple-image result event (a() = the chosen images), written from this app's calls.
package cn.finalteam.rxgalleryfinal.d.a;

import java.util.List;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;

public class c {

    private final List<MediaBean> result;

    public c(List<MediaBean> result) {
        this.result = result;
    }

    public List<MediaBean> a() {
        return result;
    }
}
