/*
 * Profile fields sent when the user's data is edited; all are strings and stay null if unset.
 */
package com.briledex.ecentm.consumer.model.api;

/**
 * function 修改资料
 */
@SuppressWarnings("unused")
public class ChangeUserBean {
    public String alias;
    public String head;
    public String location;
    public String sex;
    public String pSign;
}
