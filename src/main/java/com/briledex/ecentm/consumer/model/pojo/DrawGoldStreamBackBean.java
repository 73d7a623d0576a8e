/*
 * Wraps a count, a total amount and a list of StreamGoldBean entries.
 */
package com.briledex.ecentm.consumer.model.pojo;

import java.util.List;

public class DrawGoldStreamBackBean {
    public Integer count;// 状态的数量
    public Integer total;// 全部申请总金额
    public List<StreamGoldBean> list;
}
