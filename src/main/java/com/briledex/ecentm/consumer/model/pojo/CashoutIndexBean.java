/*
 * Groups a debit-completion flag with lists of card entries and channel settings.
 */
package com.briledex.ecentm.consumer.model.pojo;

import java.util.List;

/**
 * 提现引导页面
 */
public class CashoutIndexBean {
    public boolean is_debit;//是否完成信息的填写

    public List<BankBean> credit_card; // 信用卡信息的列表
    public List<ChannelBean> cashout_channe; //提现通道配置的信息
}
