/*
 * Fuel card recharge record. The constructor sets only province, operator, card number, name and
 * phone, and leaves the item, creation, modification, security and id fields null until they are
 * filled in.
 */
package com.briledex.ecentm.consumer.model.api;

/**
 * 充值加油卡的实体类
 */
@SuppressWarnings("unused")
public class PetroCardRechargeBean {
    public String province;
    public String operator;
    public String gasCardNo;
    public String gasCardName;
    public String gasCardTel;
    public String itemId;
    /**
     * gasCardPrice is a primitive int, so it reads 0 rather than null when absent.
     */
    public int gasCardPrice;
    public String crtBy;
    public String crtTime;
    public String mdfyBy;
    public String mdfyTime;
    public String itemGasCardId;
    public String security;
    public String rechargeGasCardId;
    public String itemName;


    public PetroCardRechargeBean(String province, String operator, String gasCardNo, String gasCardName, String gasCardTel) {
        this.province = province;
        this.operator = operator;
        this.gasCardNo = gasCardNo;
        this.gasCardName = gasCardName;
        this.gasCardTel = gasCardTel;
    }

}
