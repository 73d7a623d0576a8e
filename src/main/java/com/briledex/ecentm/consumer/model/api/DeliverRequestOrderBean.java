package com.briledex.ecentm.consumer.model.api;

/**
 * Body of POST /shansong/calc and /shansong/crt-order.
 */
public class DeliverRequestOrderBean {
    public int addtion;// 加价 (分)
    public String appointTime;// 预约取件时间，空为立即取件
    public String goods;
    public String remark;
    public String weight;
    public DeliverPersonBean sender;
    public DeliverPersonBean receiver;
}
