package com.briledex.ecentm.consumer.model.pojo;

import java.util.List;

/**
 * A merchant category (POST /merchant/menu) with its sub-categories; also used for the level
 * filter of the member list, where code is a level and null means all.
 */
public class UpSellerTypeBean {
    public String code;
    public String name;
    public List<UpSellerTypeBean> child;

    public UpSellerTypeBean(String code, String name) {
        this.code = code;
        this.name = name;
    }
}
