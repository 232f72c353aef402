/*
 * Wraps a PickPhoneGridView with a max count. The constructor sets only the grid, so max stays 0
 * until it is assigned.
 */
package com.sytenia.comm.bean;

import com.sytenia.comm.image.PickPhoneGridView;

/**
 * 描述：有一部分纯gridView图片多图上传的的界面，可以使用这个类构造出来
 */
public class PickPhoneGridViewWrapper {
    public int max;
    public PickPhoneGridView pickPhoneGridView;

    public PickPhoneGridViewWrapper(PickPhoneGridView pickPhoneGridView) {
        this.pickPhoneGridView = pickPhoneGridView;
    }
}
