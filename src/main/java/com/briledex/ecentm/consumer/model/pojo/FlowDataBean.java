package com.briledex.ecentm.consumer.model.pojo;

public class FlowDataBean {

    /**
     * profitName : 代理下线佣金
     * flowTime : 2~2分钟前
     * amount : 0.05金币
     * flowType : 收入
     */

    public String profitName;// 流水的简称
    /**
     * All values are display text, as in the sample above, not numbers or timestamps.
     */
    public String flowTime;// 流水的时间
    public String amount; // 流水的金额
    public String flowType;// 流水的类型  （收入 支出）
}
