package com.briledex.ecentm.consumer.model.pojo;

import java.util.List;

public class RedPacketBean {
    /**
     * "giftId":"weey18718",
     "condition":["condition":"平台用户",...],
     "note":"备注",
     "giftType":"TY",
     "startTime":"2016-10-10",
     "endTime":"2016-10-10",
     "num":0,
     "msg":"祝福语",
     "money":10,
     "open":true
     */

    public String giftId;//该红包的id
    public List<String> condition;//条件list
    public String note;//名字
    public String giftType;//类型
    public String startTime;//开始时间
    public String endTime;//过期时间
    /**
     * 0 means no limit on claims, so do not treat 0 as exhausted.
     */
    public int num;//领取次数 0为不限次
    public String msg;// 没用
    public int money;// 金额
    /**
     * Boxed, so null is distinct from false when the value is not set.
     */
    public Boolean open;// 打开红包获取资格判断 , 需要答题的红包则不设set值
}
