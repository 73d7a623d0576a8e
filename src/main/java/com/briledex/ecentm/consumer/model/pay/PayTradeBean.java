/*
 * Holds the trade number and strategy string from a trade request.
 */
package com.briledex.ecentm.consumer.model.pay;

public class PayTradeBean {
    /**
     * 请求成功之后的交易流水号和渠道号
     */

    public String strategy;
    public String tradeNo;
}
