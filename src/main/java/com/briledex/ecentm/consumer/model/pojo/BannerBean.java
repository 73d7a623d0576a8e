/*
 * Describes one banner entry, either built locally from a drawable id or image string plus a name
 * and link, or filled by Gson from JSON. needToken is true after every constructor except the
 * name-and-link one, which sets it false.
 */
package com.briledex.ecentm.consumer.model.pojo;

import com.google.gson.annotations.SerializedName;

public class BannerBean {
    public Integer localImg;
    public String img;// 轮播图照片
    @SerializedName("title")
    public String bannerName;// 轮播图说明
    @SerializedName("myurl")
    public String url;
    /**
     * Gson reads the JSON key "url" into url2, while url itself comes from "myurl" or from a
     * constructor.
     */
    @SerializedName("url")
    public String url2;
    public String remark;

    public boolean needToken = true;

    public BannerBean(Integer localImg, String bannerName, String bannerUrl) {
        this.localImg = localImg;
        this.bannerName = bannerName;
        this.url = bannerUrl;
        needToken = true;
    }

    public BannerBean(String img, String bannerName, String bannerUrl) {
        this.img = img;
        this.bannerName = bannerName;
        this.url = bannerUrl;
        needToken = true;
    }

    public BannerBean() {
        needToken = true;
    }

    public BannerBean(String bannerName, String bannerUrl) {
        this.bannerName = bannerName;
        this.url = bannerUrl;
        needToken = false;
    }

    public BannerBean(String img) {
        this.img = img;
    }

    /**
     * Labels img as path and leaves out localImg, url2 and remark.
     */
    @Override
    public String toString() {
        return "BannerBean{" +
                "path='" + img + '\'' +
                ", bannerName='" + bannerName + '\'' +
                ", url='" + url + '\'' +
                ", needToken=" + needToken +
                '}';
    }
}
