/*
 * Cash-out request carrying order, shop, product and bank card details. Every constructor sets
 * system to the same action string as its initializer.
 */
package com.briledex.ecentm.consumer.model.api;

public class ToLklCashoutBean {

    public String orderNo;
    public String phoneNumber;
    public Integer amount;
    public String shopName;
    public String productName = "";
    public String productDesc = "";
    public String shopNo;
    public String cashoutChannelId;
    public String remark = "";

    /**
     * 银行卡信息
     */
    public String realName;//真实姓名
    public String idCardNo;//身份证号
    public String bankNo;//银行卡号
    public String bankBranchNo;//支行联行号
    public String bankBranchId;//支行ID

    public String system = "com.newland.tocashierdemo.action";

    public ToLklCashoutBean() {

    }

    /**
     * Fills the shop, phone and bank card fields; amount and orderNo stay null.
     */
    public ToLklCashoutBean(String shopName, String phoneNumber, String realName, String idCardNo, String bankNo, String bankBranchNo, String bankBranchId) {
        this.shopName = shopName;
        this.phoneNumber = phoneNumber;
        this.system = "com.newland.tocashierdemo.action";
        this.realName = realName;
        this.idCardNo = idCardNo;
        this.bankNo = bankNo;
        this.bankBranchNo = bankBranchNo;
        this.bankBranchId = bankBranchId;
    }

    /**
     * Sets only the amount. The shop, phone and card fields stay null, while the product fields
     * and remark stay empty strings.
     */
    public ToLklCashoutBean(Integer amount) {
        this.amount = amount;
        this.system = "com.newland.tocashierdemo.action";
    }
}
