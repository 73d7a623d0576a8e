package com.briledex.ecentm.consumer.model.pojo;

import java.util.List;

public class RedPacketListBean {

    /**
     * count : 12
     * list : [
     * {
     * "giftId":"weey18718",
     * "condition":["condition":"平台用户",...],
     * "note":"备注",
     * "giftType":"TY",
     * "startTime":"2016-10-10",
     * "endTime":"2016-10-10",
     * "num":0,
     * "msg":"祝福语",
     * "money":10,
     * "open":true
     * },...
     * ]
     */

    public int count;// 红包的数量
    public List<RedPacketBean> list;
}
