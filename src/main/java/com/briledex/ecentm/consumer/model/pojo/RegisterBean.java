package com.briledex.ecentm.consumer.model.pojo;

/**
 * Plain request holder; every field is null until set.
 */
public class RegisterBean {
    public String mobile;
    public String openid;
    // 微信登录之后 生成的 openid ，主要是作为 登陆的绑定标识
    // wx, sms
    public String regtype;
    public String code;
    public String pwd;
    public String pmobile;
    public String question;
    public String answer;
}
