/*
 * Pairs a tab label with an int start image, both set by the constructor.
 */
package com.briledex.ecentm.consumer.model.pojo;

public class IndicatorBean {
    public String name;// 标签名字
    public int startImg; // 标签开始的图片

    public IndicatorBean(String name, int startImg) {
        this.name = name;
        this.startImg = startImg;
    }
}
