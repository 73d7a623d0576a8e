package com.briledex.ecentm.consumer.model.api;

/**
 * POST /shansong/calc: the quoted price in fen.
 */
public class DeliverPriceBean {
    public Integer amount;
}
