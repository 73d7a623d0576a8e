package com.briledex.ecentm.consumer.model.pojo;

import java.util.List;

/**
 * 经营类目 (GET /merchant/shop/manageType): first level with its second level in listManagerTypes.
 */
public class ManagerTypeBean {
    public String cat_id;
    public String cat_name;
    public String parent_id;
    public String percent_id;// 费率
    public List<ManagerTypeBean> listManagerTypes;

    public ManagerTypeBean(String cat_id, String cat_name, String parent_id, String percent_id) {
        this.cat_id = cat_id;
        this.cat_name = cat_name;
        this.parent_id = parent_id;
        this.percent_id = percent_id;
    }

    /**
     * The picker shows this text.
     */
    @Override
    public String toString() {
        return cat_name;
    }
}
