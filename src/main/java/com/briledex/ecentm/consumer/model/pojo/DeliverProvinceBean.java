/*
 * Exposes a province's id, name and city list through getters only. toString gives the name, which
 * adapters such as ArrayAdapter show as the item text.
 */
package com.briledex.ecentm.consumer.model.pojo;

import java.util.List;

/**
 * A province of assets/province2.json with its cities.
 */
public class DeliverProvinceBean {
    private String regionId;
    private String regionName;
    private List<DeliverCityBean> regionList;

    public String getRegionId() {
        return regionId;
    }

    public String getRegionName() {
        return regionName;
    }

    public List<DeliverCityBean> getRegionList() {
        return regionList;
    }

    @Override
    public String toString() {
        return regionName;
    }
}
