/*
 * Fuel card recharge request in three forms: empty, card details only, or card details together
 * with an item id and payment password.
 */
package com.briledex.ecentm.consumer.model.api;

/**
 * function 充值加油卡，添加时的实体类
 */
@SuppressWarnings("unused")
public class ToPetroCardBean {
    public String itemId;
    public String payPwd;
    public String province;
    public String operator;
    public String gasCardNo;
    public String gasCardName;
    public String gasCardTel;

    public ToPetroCardBean() {
    }

    /**
     * The card-only form leaves itemId and payPwd null.
     */
    public ToPetroCardBean(String province, String operator, String gasCardNo, String gasCardName, String gasCardTel) {
        this.province = province;
        this.operator = operator;
        this.gasCardNo = gasCardNo;
        this.gasCardName = gasCardName;
        this.gasCardTel = gasCardTel;
    }

    /**
     * The full form adds the item id and payment password ahead of the same five card fields.
     */
    public ToPetroCardBean(String itemId, String payPwd, String province, String operator, String gasCardNo, String gasCardName, String gasCardTel) {
        this.itemId = itemId;
        this.payPwd = payPwd;
        this.province = province;
        this.operator = operator;
        this.gasCardNo = gasCardNo;
        this.gasCardName = gasCardName;
        this.gasCardTel = gasCardTel;
    }
}
