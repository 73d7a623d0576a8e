package com.briledex.ecentm.consumer.model.api;

/**
 * function 找回密码
 */
@SuppressWarnings("unused")
public class FindPswBean {
    //手机号码
    public String mobile;
    //验证代码
    public String code;
    //登录密码
    public String pwd;
    /**
     * identity has no format rule here and may stay null.
     */
    public String identity;
    //姓名
    public String name;
    //密保问题
    public String q;
    //密保答案
    public String a;
}
