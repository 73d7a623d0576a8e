package com.briledex.ecentm.consumer.core.home.bean;

import com.briledex.ecentm.consumer.model.pojo.BannerBean;

import java.util.List;

/**
 * A section of the home page: type 1 is a banner (bannerData), type 2 a grid of items (itemData).
 */
public class NewHomeBean {
    private int type;
    private String name;
    private List<BannerBean> bannerData;
    private List<NewLifeBean> itemData;

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public List<BannerBean> getBannerData() {
        return bannerData;
    }

    public List<NewLifeBean> getItemData() {
        return itemData;
    }
}
