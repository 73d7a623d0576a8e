/*
 * Query for profit tips. The string filters default to empty strings rather than null, paging
 * defaults to page 1 with 10 items, and giftMoney defaults to 0.
 */
package com.briledex.ecentm.consumer.model.api;

@SuppressWarnings("unused")
public class ToGetProfitTipsBean {
    public String profitTipsId = "";
    public String consumerId = "";
    public String status = "";
    public String startTime = "";
    public String endTime = "";
    public int size = 10;
    public int page = 1;
    public int giftMoney = 0;

    /**
     * Takes only paging from the caller. It sets the filters to empty strings again, although the
     * initializers have already done so, and giftMoney stays 0.
     */
    public ToGetProfitTipsBean(int size, int page) {
        this.profitTipsId = "";
        this.consumerId = "";
        this.status = "";
        this.startTime = "";
        this.endTime = "";
        this.size = size;
        this.page = page;
    }

    /**
     * Sets every field, so any null strings passed in replace the empty defaults.
     */
    public ToGetProfitTipsBean(String profitTipsId, String consumerId, String status, String startTime, String endTime, int size, int page, int giftMoney) {
        this.profitTipsId = profitTipsId;
        this.consumerId = consumerId;
        this.status = status;
        this.startTime = startTime;
        this.endTime = endTime;
        this.size = size;
        this.page = page;
        this.giftMoney = giftMoney;
    }
}
