/*
 * Callback that receives a dialog's chosen title and value as strings.
 */
package com.sytenia.comm.bean;

public interface DialogResultListener {
    void confirmData(String title, String value);
}
