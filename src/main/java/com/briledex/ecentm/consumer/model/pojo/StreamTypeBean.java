package com.briledex.ecentm.consumer.model.pojo;

/**
 * Holds a flow type's display name, request type and icon.
 */
public class StreamTypeBean {
    public String name;// type 的名称
    public String type; // 请求flow用的类型
    public String icon;// 类型的图片对应的url (加入换肤处理)

    /**
     * The second argument goes into type, not icon, which stays null.
     */
    public StreamTypeBean(String name, String url) {
        this.name = name;
        this.type = url;
    }
}
