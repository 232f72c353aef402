/*
 * Holds a reply prompt: a large and a small reminder text plus an ordered list of key and value
 * rows, shaped like the sample below.
 */
package com.sytenia.comm.bean;

import java.util.List;

public class ApprovedEntity {

    /**
     * detail : [{"val":"xxx","key":"主诉："},{"val":"固醇","key":"就诊时间："},{"val":"固醇","key":"血压："},{"val":"固醇","key":"体温："}]
     * bigRemind : 为方便您回复病情，特将标注处为您反馈，方便回复
     * smaRemind : 小字描述，这个地方按着描述语句，可能显示时候多行，没有居中说的点击
     */

    public String bigRemind;
    public String smaRemind;
    public List<DetailBean> detail;

    /**
     * One row of detail: a label key and its value text.
     */
    public static class DetailBean {
        /**
         * val : xxx
         * key : 主诉：
         */

        public String val;
        public String key;
    }
}
