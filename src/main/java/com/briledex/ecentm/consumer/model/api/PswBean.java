/*
 * Change-password request with the old and new passwords and an SMS code.
 */
package com.briledex.ecentm.consumer.model.api;

/**
 * function 修改密码
 */
@SuppressWarnings("unused")
public class PswBean {
    public String oldPwd;
    public String newPwd;
    public String sms;
}
