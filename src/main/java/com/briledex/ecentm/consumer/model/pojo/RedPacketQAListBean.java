package com.briledex.ecentm.consumer.model.pojo;

import java.util.List;

public class RedPacketQAListBean {

    /**
     *  "count":12,
     "list":[{
     "queNumber":1,
     "queId":"wyfvawyve",
     "queDescription":"题目",
     "answers":[]
     }]
     */


    public int count;// 问题的数量
    public List<QuestionData> list;
    /**
     * Not among the sample keys, so it keeps 0 unless the code sets it.
     */
    public int gift = 0; // 用于标识该项是否已经被执行


    /**
     * A non-static inner class, so each instance is bound to an enclosing list object.
     */
    public class QuestionData {
        /**
         * "queNumber":1,
         "queId":"wyfvawyve",
         "queDescription":"题目",
         "answers":[{
         */

        public int queNumber;// 题目的顺序编号(1,2,3)
        public String queId;// 问题的唯一id
        public String queDescription;// 问题的描述信息
        /**
         * Entries use RedPacketAnswerBean, whose ansNumber counts from 0 while queNumber counts
         * from 1.
         */
        public List<RedPacketAnswerBean> answers;
    }
}
