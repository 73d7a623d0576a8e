/*
 * Asks for a number of red-packet questions for a consumer; the constructor replaces the default
 * of 3.
 */
package com.briledex.ecentm.consumer.model.api;

public class ToGetRedPacketQABean {
    public String consumerId = "";
    public int number = 3;

    public ToGetRedPacketQABean(String consumerId, int number) {
        this.consumerId = consumerId;
        this.number = number;
    }
}
