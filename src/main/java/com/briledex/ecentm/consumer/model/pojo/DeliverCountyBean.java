/*
 * Id and name are set once in the constructor and have no setters. toString gives the name, which
 * adapters such as ArrayAdapter show as the item text.
 */
package com.briledex.ecentm.consumer.model.pojo;

/**
 * A county of assets/province2.json, or a street from POST /merchant/shop/street.
 */
public class DeliverCountyBean {
    private String regionId;
    private String regionName;

    public DeliverCountyBean(String regionId, String regionName) {
        this.regionId = regionId;
        this.regionName = regionName;
    }

    public String getRegionId() {
        return regionId;
    }

    public String getRegionName() {
        return regionName;
    }

    @Override
    public String toString() {
        return regionName;
    }
}
