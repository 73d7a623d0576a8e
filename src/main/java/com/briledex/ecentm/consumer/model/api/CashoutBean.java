/*
 * Cash-out request with card, amount as a string, channel, code, passwords and card checks; first
 * is a nullable Boolean.
 */
package com.briledex.ecentm.consumer.model.api;

/**
 * function 提现
 */
@SuppressWarnings("unused")
public class CashoutBean {
    public String bankCardId;
    public String price;
    public String channelId;
    public String code;
    public String payPwd;
    public String cardPassword;
    public String valiDate;
    public String cvn2;
    public Boolean first;
}
