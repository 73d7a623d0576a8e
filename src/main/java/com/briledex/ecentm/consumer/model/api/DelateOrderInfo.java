/*
 * Holds whether a fee was charged when an order was cancelled, and the fee amount. Both are plain
 * ints behind getters and setters, so they read 0 when never set.
 */
package com.briledex.ecentm.consumer.model.api;

/**
 * function 取消订单信息
 */
public class DelateOrderInfo {
    /**
     * isCharge : 0
     * amount : 0
     */
    //是否已收手续费0：未收手续费  1：已收手续费
    private int isCharge;
    //手续费
    private int amount;

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getIsCharge() {
        return isCharge;
    }

    public void setIsCharge(int isCharge) {
        this.isCharge = isCharge;
    }
}
