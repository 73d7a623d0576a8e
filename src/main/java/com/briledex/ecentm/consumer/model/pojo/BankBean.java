package com.briledex.ecentm.consumer.model.pojo;

public class BankBean {

    /**
     * 返回参数:
     * paging请求名   -   Body返回数据名  -   参数类型    -   说明
     * 银行卡列表信息:
     * orderNum       orderNum          String           排序编号 
     * bankCardId     bankCardId        String           银行卡id
     * cardNum        cardNum           String           银行卡号 
     * bankLogo       bankLogo          String           银行LOGO
     * bankLogoSub    bankLogoSub       String           二级界面Logo
     * bankCode       bankCode          String           银行代码
     * bankName       bankName          String           银行名称
     * cardType       cardType          String           银行卡类型
     * cardArea       cardArea          String           地区
     * mobile         mobile            Sting            手机号码
     * bankImg        bankImg           String           银行图片
     */

    public String bankCardId;// 银行卡id
    public String orderNum;
    public String cardNum;  // 银行卡号
    public String bankCode;// 银行代码
    public String bankLogo;// 银行Logo
    public String bankLogoSub;// 二级界面的 bankLogo
    public String bankName; // 银行名称
    public String cardType;// 卡的类型 ==> (储蓄类型)
    public String mobile;// 本银行预留的 手机号
    public String bankImg; // 银行的 背景图片
    public String cardArea;// 卡所在的地区
    /**
     * Boxed, so a missing value is null; check it before unboxing.
     */
    public Boolean debit; //借记卡

    /**
     * Kept apart from cardNum; a value stored in one field is never visible through the other.
     */
    public String cardNo;
}
