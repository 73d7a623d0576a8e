package com.briledex.ecentm.consumer.model.pojo;

import java.util.List;

/**
 * A merchant, as listed, shown and saved (merchantId is null until the server has stored it).
 */
public class UpSellerBean {
    public String merchantId;
    public String consumerId;
    public String merchantName;
    public String merchantInfo;// 商户介绍
    public String merchantType;// 商户类别名
    public String busType;// 经营类型名
    public String linkMan;
    public String linkTel;
    public String linkEmail;
    public String addr;
    public String busLicenseNo;
    public String busTerm;// 营业期限
    public String busLicenseImg;
    public List<String> imgs;// 店铺照片
    public String remark;// 审核意见
}
