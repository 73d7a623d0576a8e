package com.briledex.ecentm.consumer.model.pojo;

import java.util.List;

/**
 * 用于查询状态的 接口
 */
public class LklOrderBean {

    /**
     * Status codes are strings here; compare them as text, for example "-1", not as numbers.
     */
    public String orderNo;// pos 的订单号, 必须强制赋值
    public String LklStatus;//活刷状态 { -1 : 等待发货, 0 : 已发货, 1 快捷参与活动,2 pos参与活动(待录入订单), 3 下线 }
    public String posOrderStatus;//pos活刷活动状态 { 0 : 待录入订单, 1 : 可参与活动, 2 : 不可参与活动 }
    public String posOrderStatusmsg;//下行的数据
    public String note;//注册失败的详细原因（注册成功则为 No Data）
    /**
     * The implicit no-argument constructor runs these initializers, so a missing key keeps 0
     * instead of null.
     */
    public Integer consumerStandard = 0;//刷卡还标准费率
    public Double rate = 0D;//刷卡还实际费率
    public Integer fee = 0;//刷卡还实际每次费用（分）
    public Double upRate = 0D;//刷卡还返现标准费率（该值为0则表示无返现政策）
    public Integer upFee = 0;//刷卡还返现固定费用（分）
    public String LklMerchantId;// 拉卡拉的商户号
    public String LklSN;
    public String bankNo;
    public List<String> posRule;// pos机申请的条线
    public String phoneNumber;//手机号码
    public String realName;//绑定人姓名
    public String LklBindTime;//绑定(注册)时间
    public String encryptData;// 上行的数据
    public String transactionStatus;//首笔交易状态 { 成功 : 显示, 失败 : 不显示 }
    public String transactionTime;//首笔交易时间
    public String settlementStatus;//刷卡还让利状态{ 成功 : 显示, 失败 : 不显示 }
    public String settlementTime;//刷卡还让利时间{ 如果成功则显示, 否则不显示 }

    /**
     * shopNo and platformOrderNo are two separate identifiers; neither is derived from orderNo.
     */
    public String shopNo;// POS机订单的编号
    public String platformOrderNo;// 该次获取pos的唯一编号
}
