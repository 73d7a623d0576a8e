/*
 * Describes one recharge product; Gson fills each field from either a plain key such as price or
 * an item-prefixed alternate such as itemPrice.
 */
package com.briledex.ecentm.consumer.model.pojo;

import com.google.gson.annotations.SerializedName;

public class PhoneRecargeBean {

    /**
     * storeId accepts three keys: id plus the two item ids, itemRechargMobileId and
     * itemRechargFlowId.
     */
    @SerializedName(value = "id", alternate = {"itemRechargMobileId", "itemRechargFlowId"})
    public String storeId;
    @SerializedName(value = "price", alternate = "itemPrice")
    public Integer price;
    @SerializedName(value = "storeValue", alternate = "itemValue")
    public Integer storeValue;
    @SerializedName(value = "storeName", alternate = "itemName")
    public String storeName;

    public PhoneRecargeBean(String storeName) {
        this.storeName = storeName;
    }

    public PhoneRecargeBean() {
    }
}
