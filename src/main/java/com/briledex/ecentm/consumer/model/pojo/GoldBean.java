/*
 * Pairs a display name with an int gold amount, both set by the constructor.
 */
package com.briledex.ecentm.consumer.model.pojo;

public class GoldBean {
    public String goldName;
    public int gold;

    public GoldBean(String goldName, int gold) {
        this.goldName = goldName;
        this.gold = gold;
    }
}
