/*
 * Gift search query by gift id that defaults to page 1 with 50 items per page.
 */
package com.briledex.ecentm.consumer.model.api;

/**
 * function 搜索礼包
 */
@SuppressWarnings("unused")
public class PostGiftBean {
    //礼品ID
    public String giftId;
    public Integer page = 1;
    public Integer size = 50;

    public PostGiftBean() {

    }

    public PostGiftBean(String giftId) {
        this.giftId = giftId;
    }
}
