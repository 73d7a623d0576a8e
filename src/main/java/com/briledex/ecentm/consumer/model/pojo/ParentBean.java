/*
 * Holds an upline user's alias and mobile; toString prints both as quoted values.
 */
package com.briledex.ecentm.consumer.model.pojo;

public class ParentBean {
    public String alias;// 用户上线的昵称
    public String mobile; // 用户上线的电弧

    @Override
    public String toString() {
        return "ParentBean{" +
                "alias='" + alias + '\'' +
                ", mobile='" + mobile + '\'' +
                '}';
    }
}
