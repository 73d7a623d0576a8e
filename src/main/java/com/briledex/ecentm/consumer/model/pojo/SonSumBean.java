/*
 * Wraps a count with a list of SonBean members.
 */
package com.briledex.ecentm.consumer.model.pojo;

import java.util.List;

public class SonSumBean {
    public int count; // 数量
    public List<SonBean> list;
}
