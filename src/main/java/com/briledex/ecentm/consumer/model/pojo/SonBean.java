/*
 * Describes one downline member; Gson maps the keys head, level, subNum, contribution and crt_time
 * onto img, lv, num, vatality and crtTime.
 */
package com.briledex.ecentm.consumer.model.pojo;

import com.google.gson.annotations.SerializedName;

public class SonBean {
    @SerializedName(value = "head")
    public String img;
    public String name;                 // 合伙人姓名
    public String mobile;               // 合伙人电话
    @SerializedName(value = "level")
    public String lv;                   // VIP1      ==> 合伙人等级
    @SerializedName(value = "subNum")
    public Integer num;                 // 下级人数   attachment
    @SerializedName(value = "contribution")
    public Integer vatality;            // 贡献值    attachment
    public Integer active;               //活跃会员
    @SerializedName(value = "crt_time")
    public String crtTime;              //入舍时间

    /**
     * Leaves mobile, active and crtTime null; the no-argument constructor leaves every field null
     * for Gson to fill.
     */
    public SonBean(String name, String img, String lv, Integer num, Integer vatality) {
        this.name = name;
        this.img = img;
        this.lv = lv;
        this.num = num;
        this.vatality = vatality;
    }

    public SonBean() {

    }
}
