/*
 * Bundles a bank card's number, name and phone into one event object, set once from the
 * constructor's three arguments.
 */
package com.briledex.ecentm.consumer.model.event;

public class CashoutRoleBankEvent {
    public String bankcardNo;  // 银行卡号
    public String bankcardName;// 银行卡
    public String bankcardPhone;// 手机号

    public CashoutRoleBankEvent(String cardNo, String cardName, String cardMobile) {
        this.bankcardNo = cardNo;
        this.bankcardName = cardName;
        this.bankcardPhone = cardMobile;
    }
}
