/*
 * Phone top-up request; num is serialized under the JSON name mobile.
 */
package com.briledex.ecentm.consumer.model.api;

import com.google.gson.annotations.SerializedName;

/**
 * function 充值话费
 */
@SuppressWarnings("unused")
public class ToRecargePhoneBean {
    public String payPwd;
    public Integer price;
    public Integer value;
    public String itemRechargMobileId;

    /**
     * The single item id fills both itemRechargMobileId and itemRechargFlowId, so the two fields
     * always hold the same value after construction.
     */
    public ToRecargePhoneBean(Integer price, Integer value, String num, String itemRechargeMobileId, String payPassWord) {
        this.price = price;
        this.value = value;
        this.itemRechargMobileId = itemRechargeMobileId;
        this.itemRechargFlowId = itemRechargeMobileId;
        this.payPwd = payPassWord;
        this.num = num;
    }

    /**
     * Works like the constructor above but leaves payPwd null; neither constructor sets
     * recharegeName.
     */
    public ToRecargePhoneBean(Integer price, Integer value, String num, String itemRechargeMobileId) {
        this.price = price;
        this.value = value;
        this.itemRechargMobileId = itemRechargeMobileId;
        this.itemRechargFlowId = itemRechargeMobileId;
        this.num = num;
    }

    public String recharegeName;
    public String itemRechargFlowId;
    @SerializedName("mobile")
    public String num;
}
