/*
 * Data top-up request that pairs a phone number with a flow value, both set by the constructor.
 */
package com.briledex.ecentm.consumer.model.api;

/**
 * function 充值流量
 */
public class FlowRechagerBean {
    public String mobile;
    public String flow;


    public FlowRechagerBean(String mobile,String flow){
        this.mobile=mobile;
        this.flow=flow;
    }
}
