/*
 * Carries the card number, phone number and code sent when a bank card is added.
 */
package com.briledex.ecentm.consumer.model.api;

/**
 * function 添加银行卡
 */
@SuppressWarnings("unused")
public class AddBankBean {
    public String bankcardNo;
    public String mobile;
    public String code;
}
