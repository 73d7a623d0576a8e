/*
 * Fuel card account check request. All five of its fields, province, operator, card number, holder
 * name and phone, come from the single constructor.
 */
package com.briledex.ecentm.consumer.model.api;

@SuppressWarnings("unused")
public class ToCheckPetroCardAccountBean {
    public String province;
    public String operator;
    public String gasCardNo;
    public String gasCardName;
    public String gasCardTel;

    public ToCheckPetroCardAccountBean(String province, String operator, String gasCardNo, String gasCardName, String gasCardTel) {
        this.province = province;
        this.operator = operator;
        this.gasCardNo = gasCardNo;
        this.gasCardName = gasCardName;
        this.gasCardTel = gasCardTel;
    }
}
