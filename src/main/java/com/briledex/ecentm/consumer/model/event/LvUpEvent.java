/*
 * Holds a user level and an ad image URL, both set by the constructor.
 */
package com.briledex.ecentm.consumer.model.event;

public class LvUpEvent {
    /**
     * 用户等级
     */
    public String userLv;// 等级
    public String adImg;// 广告的url

    public LvUpEvent(String userLv, String adImg) {
        this.userLv = userLv;
        this.adImg = adImg;
    }
}
