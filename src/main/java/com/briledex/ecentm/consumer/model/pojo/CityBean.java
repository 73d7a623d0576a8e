/*
 * Recursive region node whose name and vid also accept the itemName and itemRechargLifeId keys;
 * subs holds child nodes.
 */
package com.briledex.ecentm.consumer.model.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CityBean {
    /**
     * 地区的名字
     */
    @SerializedName(value = "name", alternate = "itemName")
    public String name;
    @SerializedName(value = "vid", alternate = "itemRechargLifeId")
    public String vid;
    public List<CityBean> subs;
}
