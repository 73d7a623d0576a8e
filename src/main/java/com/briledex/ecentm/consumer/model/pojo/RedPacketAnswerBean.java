package com.briledex.ecentm.consumer.model.pojo;

public class RedPacketAnswerBean {
    /**
     * 	"ansNumber":3,
     "ansId":"we7tbwvavy",
     "ansDescription":"A.选项一",
     "ansRight":true
     */

    public int ansNumber;// 答案的排序的编号(0,1,2,3..) 一般为 2
    public String ansId;// 答案的自增编号
    public String ansDescription; // 答案的描述信息
    /**
     * A string, not a Boolean; compare it as text.
     */
    public String ansRight; // 答案是否正确 或者 说服判断是否该项被选中 ["True" || "False"]
}
