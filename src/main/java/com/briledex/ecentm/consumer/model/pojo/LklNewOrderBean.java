package com.briledex.ecentm.consumer.model.pojo;

import java.util.List;

public class LklNewOrderBean {

    /**
     * All fields are primitives: a key absent from the response reads as 0 or false, never null.
     */
    public boolean flmBannerStatus;
    public int consumerStandard;
    /**
     * baseFee : 1
     * baseRate : 0.99
     * consumerStandard : 1
     * fee : 2
     * rate : 0.98
     * upFee : 1
     * upRate : 0.98
     * flmRate : 1
     * flmFee : 1
     * flmUpRate : 1
     * flmUpFee : 1
     */

    public int baseFee;// 刷卡还的固定费用
    /**
     * Rates are doubles and fixed fees are ints, so rates such as 0.98 are not scaled to integers.
     */
    public double baseRate;// 刷卡还的费率
    public int fee; // pos
    public double rate;// 刷卡还的升级费率
    public double upRate;  // 刷卡还的升级费率
    public int upFee;  // 刷卡还升级的固定费用
    public double flmRate; // 快捷的注册费率
    public double flmUpRate;//快捷的开通费率
    public int flmFee;  // 快捷 注册固定费用
    public int flmUpFee;// 快捷 开通固定费用
    public int flmBaseFee;// 快捷 的固定费用

    public List<String> posRule; // 提示配置银行卡的
    public double flmBaseRate;// 快捷的标准费率


    /**
     * Here this is an int, while LklOrderBean holds the same name as a String.
     */
    public int posOrderStatus;// 标志是否拥有下面的行

    public double flm2Rate;// 快捷的刷卡还款的标准费率
    public int flm2Fee; // 快捷的刷卡还款的标准的固定费率
    public int flm2BaseFee; // 快捷的刷卡还款的互换邀请的费率
    public double flm2BaseRate;// 快捷的刷卡还款的互换邀请的费率

    public double flm2UpRate; // 快捷的刷卡还款的升级的费率
    public int flm2UpFee;// //快捷的刷卡还款的标准的固定费率
}
