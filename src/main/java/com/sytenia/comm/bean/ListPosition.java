/*
 * Pairs a child row's position with its parent row's position in a nested list.
 */
package com.sytenia.comm.bean;

/**
 * 描述：用户对嵌套ListView的子列表长按
 */
public class ListPosition {
    public int parentPosition;
    public int position;

    public ListPosition(int parentPosition, int position) {
        this.parentPosition = parentPosition;
        this.position = position;
    }
}
