/*
 * Holds one grouping with its paging fields, grouping id and name, a checked flag and the patients
 * in it. Fields shown as null in the sample are typed Object, so they can hold whatever the
 * response carries.
 */
package com.sytenia.comm.bean;

import java.util.List;

//首页诊室列表
public class GroupPatientEntity {

    /**
     * limitStart : null
     * limitEnd : 6
     * grouping : null
     * orderBy : null
     * orderByAsc : null
     * pageNo : null
     * pageSize : 6
     * pageIndex : null
     * count : 0
     * groupingId : 522
     * groupingName : 口腔二科
     * isChecked : false
     */

    public Object limitStart;
    public int limitEnd;
    public Object grouping;
    public Object orderBy;
    public Object orderByAsc;
    public Object pageNo;
    public int pageSize;
    public Object pageIndex;
    public int count;
    /**
     * The grouping id is a String here but an int on each patient.
     */
    public String groupingId;
    public String groupingName;
    /**
     * A selection flag for the whole grouping, separate from each patient's own flag.
     */
    public boolean isChecked;
    public List<InquiringPatientVOBean> inquiringPatientVO;

    /**
     * Each patient repeats the paging fields and adds an id, patient id, name, age, sex, label,
     * image URL and creation time as text.
     */
    public static class InquiringPatientVOBean {

        public Object isJoin;
        public int patientId;
        public int groupingId;
        public String label;
        public Object remarks;
        public int age;
        public int sex;
        public String name;
        public String imageUrl;
        public Object limitStart;
        public int limitEnd;
        public Object orderBy;
        public Object orderByAsc;
        public Object pageNo;
        public int pageSize;
        public Object pageIndex;
        public Object grouping;
        public int id;
        public String createTime;
        public boolean isChecked;
    }
}
