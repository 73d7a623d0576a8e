/*
 * Exposes a city's id, name and county list through getters only. toString gives the name, which
 * adapters such as ArrayAdapter show as the item text.
 */
package com.briledex.ecentm.consumer.model.pojo;

import java.util.List;

/**
 * A city of assets/province2.json with its counties.
 */
public class DeliverCityBean {
    private String regionId;
    private String regionName;
    private List<DeliverCountyBean> regionList;

    public String getRegionId() {
        return regionId;
    }

    public String getRegionName() {
        return regionName;
    }

    public List<DeliverCountyBean> getRegionList() {
        return regionList;
    }

    @Override
    public String toString() {
        return regionName;
    }
}
