/*
 * Life bill payment request with a fixed default projectId and a page number. clear() nulls every
 * bill field but keeps page and projectId, so the same object can be reused for another bill.
 */
package com.briledex.ecentm.consumer.model.api;

/**
 * function 生活
 */
@SuppressWarnings("unused")
public class LifePayBean {
    public Integer page;
    public String projectId = "c2670";
    public String firmName;
    public String itemRechargLifeId;
    public String provinceVid;
    public String cityVid;
    public String account;
    public Integer price;
    public String payPwd;
    public String billCycle;
    public String contractNo;

    public LifePayBean() {

    }

    public void clear() {
        firmName = null;
        itemRechargLifeId = null;
        provinceVid = null;
        cityVid = null;
        account = null;
        price = null;
        payPwd = null;
        billCycle = null;
        contractNo = null;
    }
}
