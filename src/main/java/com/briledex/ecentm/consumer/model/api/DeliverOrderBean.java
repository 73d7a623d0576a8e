package com.briledex.ecentm.consumer.model.api;

import java.io.Serializable;
import java.util.List;

/**
 * A 闪送 order. status: 20 待抢单, 30 已抢单, 42 已就位, 44 派送中, 60 已完成, 64 已取消.
 */
public class DeliverOrderBean implements Serializable {
    public String orderShansongId;
    public String goods;
    public String orderTime;
    public String status;
    public DeliverPersonBean sender;
    public List<DeliverPersonBean> receiver;
}
