package com.briledex.ecentm.consumer.model.api;

/**
 * A province or city of POST /merchant/shop/local/citys.
 */
public class ProviceCityBean {
    public String bankAreaId;
    public String name;

    public ProviceCityBean(String bankAreaId, String name) {
        this.bankAreaId = bankAreaId;
        this.name = name;
    }

    /**
     * The picker shows this text.
     */
    @Override
    public String toString() {
        return name;
    }
}
