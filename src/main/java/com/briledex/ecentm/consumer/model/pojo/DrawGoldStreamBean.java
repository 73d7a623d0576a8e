package com.briledex.ecentm.consumer.model.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 流水的内容信息(数据) => 可以将它标识为
 * 请求所有的申请列表
 * 请求某一个申请的详细内容
 */
public class DrawGoldStreamBean {
    /**
     * 提现金,分
     * bankName & cardNo 是用于进行银行卡的认证
     * comment 请求回来的拒绝原因
     * type 拒绝通过(-1:未通过 0： 待受理 1：查询中)
     * applyTime 申请的时间
     * amount 申请的金额
     * expectTime 预期 到资金的时间
     * handle_time 完成的时间
     */
    @SerializedName(value = "amount")
    public String num;
    public String bankName; // 银行卡的名称
    public String cardNo; // 收款的银行卡号
    @SerializedName(value = "status")
    public String type; // 完成的状态的类型

    @SerializedName(value = "applyTime")
    public String time;// 申请时间
    public String comment;// 拒绝原因

    public String expectTime;// 预计完成的时间
    public String handle_time;// 完成的时间
    /**
     * The list stays null when the key is absent, so check it before iterating.
     */
    public List<String> evidence;//拒绝通过的图片
}
