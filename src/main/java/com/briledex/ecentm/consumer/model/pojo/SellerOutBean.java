/*
 * Wraps a count with a list of UpSellerBean entries.
 */
package com.briledex.ecentm.consumer.model.pojo;

import java.util.List;

public class SellerOutBean {

    public Integer count;
    public List<UpSellerBean> list;
}
