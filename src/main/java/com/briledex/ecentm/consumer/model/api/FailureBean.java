/*
 * Failure result with a numeric code and one message string, both set by the constructor.
 */
package com.briledex.ecentm.consumer.model.api;

/**
 * function 失败返回值
 */
@SuppressWarnings("unused")
public class FailureBean {
    public Integer rc;
    public String msg;

    public FailureBean(Integer rc, String msg) {
        this.rc = rc;
        this.msg = msg;
    }
}
