/*
 * Video card item. Only the name is set by the constructor; every other field stays null or 0
 * until it is assigned directly.
 */
package com.briledex.ecentm.consumer.model.api;

public class ItemVedioCardDoBean {
    public String itemVediocardBand;
    public String videoCardName;

    public ItemVedioCardDoBean(String videoCardName) {
        this.videoCardName = videoCardName;
    }

    public int videoCardPrice;
    public String bmopItemId;
    public String itemVideoCompanyId;
    public String itemVideoCardId;
    public int itemVideoCardFlow;
    public int itemVediocardValue;
    public String security;
}
