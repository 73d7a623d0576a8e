/*
 * Error payload in the same rc/msg shape as a server response. The constructors either wrap one
 * message in a one-element array or keep a given array as it is, and none of them sets rc.
 */
package com.briledex.ecentm.consumer.model.api;

import java.util.Arrays;

/**
 * function 固定后台返回的json格式
 */
public class ErrorRsps {
    public String rc;
    public String[] msg;

    public ErrorRsps() {
    }

    public ErrorRsps(String msg) {
        this.msg = new String[]{msg};
    }

    public ErrorRsps(String[] msg) {
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "ErrorRsps{" +
                "rc='" + rc + '\'' +
                ", msg=" + Arrays.toString(msg) +
                '}';
    }
}
