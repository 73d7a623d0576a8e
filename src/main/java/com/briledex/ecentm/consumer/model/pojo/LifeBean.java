/*
 * Wraps a list of CityBean region nodes as the top level.
 */
package com.briledex.ecentm.consumer.model.pojo;

import java.util.List;

public class LifeBean {
    public List<CityBean> list;
}
