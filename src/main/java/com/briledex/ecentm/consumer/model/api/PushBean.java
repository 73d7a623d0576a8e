/*
 * Registers a push token; the app field defaults to ANDROID.
 */
package com.briledex.ecentm.consumer.model.api;

public class PushBean {
    public String token;
    public String app="ANDROID";

    public PushBean(String token){
        this.token=token;
    }
}
