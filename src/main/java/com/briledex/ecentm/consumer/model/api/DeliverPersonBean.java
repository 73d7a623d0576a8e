package com.briledex.ecentm.consumer.model.api;

import java.io.Serializable;

/**
 * Sender or receiver of a 闪送 order. goodsType 0 marks the sender.
 */
public class DeliverPersonBean implements Serializable {
    public String name;
    public String mobile;
    public String city;
    public String addr;
    public String addrDetail;
    public double lat;
    public double lng;
    public int goodsType;
}
