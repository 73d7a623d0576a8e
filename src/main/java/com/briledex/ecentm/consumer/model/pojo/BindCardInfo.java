/*
 * Holds a name and an identity number, both filled directly.
 */
package com.briledex.ecentm.consumer.model.pojo;

public class BindCardInfo {
    public String name;       // 姓名
    public String identity;   // 身份证号码
}
