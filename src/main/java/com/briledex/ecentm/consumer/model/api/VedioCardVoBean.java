/*
 * Selects a video card package. The constructor takes bmopItemId first, then mobile, the card bmop
 * id and the company name, which differs from the field order.
 */
package com.briledex.ecentm.consumer.model.api;

/**
 * function 选择对应的视频月卡套餐
 */
@SuppressWarnings("unused")
public class VedioCardVoBean {
    public String mobile;
    public String itemRechargeVedioCardBmopId;
    public String bmopItemId;
    public String companyName;

    public VedioCardVoBean(String bmopItemId, String mobile, String itemRechargeVedioCardBmopId, String companyName) {
        this.bmopItemId = bmopItemId;
        this.mobile = mobile;
        this.itemRechargeVedioCardBmopId = itemRechargeVedioCardBmopId;
        this.companyName = companyName;
    }
}
