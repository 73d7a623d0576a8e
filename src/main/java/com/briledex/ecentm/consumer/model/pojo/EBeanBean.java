package com.briledex.ecentm.consumer.model.pojo;

/**
 * 金豆记录: quantity is negative for beans spent.
 */
public class EBeanBean {
    public String wayName;
    public String createTime;
    public int quantity;
}
