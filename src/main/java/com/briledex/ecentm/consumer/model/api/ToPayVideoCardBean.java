/*
 * Video card purchase request. The constructor sets every field except itemRechargeVedioCardBmopId
 * and mobile, which stay null unless they are assigned directly.
 */
package com.briledex.ecentm.consumer.model.api;

/**
 * function 视频月卡购买
 */
@SuppressWarnings("unused")
public class ToPayVideoCardBean {
    public String payPwd;
    public String itemRechargeVedioCardBmopId;
    public String bmopItemId;
    /**
     * purchaseNumber and the flow, value and price fields are primitive ints, so they read 0 when
     * not set.
     */
    public int purchaseNumber = 0;
    public String mobileEmail;
    public String account;
    public String itemVediocardName;
    public String mobile;
    public String security;

    public int itemVediocardFlow;
    public int itemVediocardValue;
    public int itemVediocardPrice;

    /**
     * The parameters put security before bmopItemId, which differs from the field order, so
     * callers must follow the parameter list and not the field list.
     */
    public ToPayVideoCardBean(String payPwd, String security, String bmopItemId, int purchaseNumber, String mobileEmail, String account, String itemVediocardName, int itemVediocardFlow, int itemVediocardValue, int itemVediocardPrice) {
        this.payPwd = payPwd;
        this.security = security;
        this.bmopItemId = bmopItemId;
        this.purchaseNumber = purchaseNumber;
        this.mobileEmail = mobileEmail;
        this.account = account;
        this.itemVediocardName = itemVediocardName;
        this.itemVediocardFlow = itemVediocardFlow;
        this.itemVediocardValue = itemVediocardValue;
        this.itemVediocardPrice = itemVediocardPrice;
    }
}
