/*
 * Generic response wrapper holding a result code string, a typed payload and a message array.
 */
package com.briledex.ecentm.consumer.model.api;

/**
 * function 基础返回值
 */
@SuppressWarnings("WeakerAccess")
public class BaseRsps<T> {
    public String rc;
    public T data;
    public String[] msg;
}
