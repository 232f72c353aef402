/*
 * Holds one selectable item: name, id, image, explanation text and two int flags.
 */
package com.sytenia.comm.bean;

//首页各个界面的bean
public class SelectorDrugEntity {
    public String name;
    public int id;
    public int setTop;
    public String explainStr;
    public String imageUrl;
    public int hasChild;
}
