package com.briledex.ecentm.consumer.model.pojo;

/**
 * 表示是否 完成了短信的认证 => 进来标识 false
 * 正常 认证之后标识 true
 * 在用户进行密码重置的时候 提供的一个短信的标识信息
 */
public class FindPswSms {

    /**
     * A primitive boolean, so it is false until set and can never be null.
     */
    public boolean isIdentity;// 是否完成了短信的认证

}
