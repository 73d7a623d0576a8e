package com.briledex.ecentm.consumer.model.pojo;

/**
 * GET /appVersion/{name}: the newest version and where to download it.
 */
public class VersionBean {
    public String ver;// 最新版本号
    public String info;// 更新说明
    public String appName;
    public String appUrl;// 下载地址
}
