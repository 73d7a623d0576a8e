/*
 * Holds a utility account's billing details as strings, including customer, contract, billing
 * period, balance, amount due and penalty.
 */
package com.briledex.ecentm.consumer.model.pojo;

public class LifePayCardInfo {

    public String customerName;
    public String customerAddress;
    public String contractNo;
    public String endDate;
    public String month;
    public String beginDate;
    public String accountNo;
    public String balance;
    public String payAmount;
    public String billCycle;
    public String penalty;
}
