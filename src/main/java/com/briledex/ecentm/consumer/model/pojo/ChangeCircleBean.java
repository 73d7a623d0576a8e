/*
 * Holds a head, name and resume string, all set directly.
 */
package com.briledex.ecentm.consumer.model.pojo;

public class ChangeCircleBean {
    public String head;
    public String name;
    public String resume;
}
