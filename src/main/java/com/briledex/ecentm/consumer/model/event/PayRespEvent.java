/*
 * Plain holder for a recharge result; it has no constructor, so callers fill the public fields
 * directly.
 */
package com.briledex.ecentm.consumer.model.event;

public class PayRespEvent {
    public String recharegeName;// 对应那个商品
    public String StoreName;// 充值号码(可以是手机号和流量卡的卡号)
    public Integer price;// 充值金额
    public String payCode;// 充值的回执码
    public String mobile;// 充值完成之后通知的方式
}
