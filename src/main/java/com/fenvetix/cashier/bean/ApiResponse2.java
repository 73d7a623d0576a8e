package com.fenvetix.cashier.bean;

/**
 * One reply of the cashier server, {"code": ..., "msg": ..., "data": ...}: data is a JSONObject,
 * a JSONArray or null. msg is also in message and returnMessage, code in returnCode.
 */
public class ApiResponse2 {
    public String code;
    public String msg;
    public String message;
    public Object data;
    public String returnCode;
    public String returnMessage;
}
