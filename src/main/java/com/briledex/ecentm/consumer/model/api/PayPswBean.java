/*
 * Request to set the payment password, carrying the login password and an SMS code.
 */
package com.briledex.ecentm.consumer.model.api;

/**
 * function 设置支付密码
 */
@SuppressWarnings("unused")
public class PayPswBean {
    public String loginPwd;
    public String payPwd;
    public String sms;

}
