/*
 * Holds one bank branch entry as strings: the unionPay value, city, branch name and branch id.
 */
package com.briledex.ecentm.consumer.model.pojo;

public class LklBranchBankBean {

    /**
     * unionPay : 308305002545
     * cityName : 上海市
     * bankBranchName : 招商银行上海分行徐汇支行
     * bankBranchId : 309290077013
     */

    public String unionPay;
    public String cityName;
    public String bankBranchName;
    public String bankBranchId;
}
