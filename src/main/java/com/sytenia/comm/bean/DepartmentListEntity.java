/*
 * Holds a department: its name, id, an int setTop and a list of child categories shaped like the
 * sample below.
 */
package com.sytenia.comm.bean;

import java.util.List;

//选择科室
public class DepartmentListEntity {

    /**
     * name : 免疫科
     * id : 53
     * setTop : 0
     * childCategory : [{"name":"主任专业技术","id":104},{"name":"副主任专业技术","id":105},{"name":"主治专业技术","id":106},{"name":"住院治疗护士","id":107},{"name":"新复诊首诊","id":108},{"name":"护士","id":145},{"name":"心电图检查","id":573}]
     */

    public String name;
    public int id;
    public int setTop;
    public List<ChildCategoryBean> childCategory;

    /**
     * One child category, with only a name and an id.
     */
    public static class ChildCategoryBean {
        /**
         * name : 主任专业技术
         * id : 104
         */

        public String name;
        public int id;

    }
}
