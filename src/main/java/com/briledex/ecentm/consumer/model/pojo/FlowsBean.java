/*
 * Pages flow records as a count plus a list of FlowDataBean items.
 */
package com.briledex.ecentm.consumer.model.pojo;

import java.util.List;

public class FlowsBean {
    public Integer count;// 数量
    public List<FlowDataBean> list;
}
