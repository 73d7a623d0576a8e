package com.briledex.ecentm.consumer.model.pojo;

/**
 * GET /wallet/index. Amounts are in fen; a missing amount is null.
 */
public class WalletBean {
    public Integer usebleGold;// 可用余额
    public Integer lockGold;// 信用余额
    public Integer creditGold;
    public Integer goldBeans;// 金豆
    public Integer todayEarnings;
    public Integer yesterdayEarnings;
    public Integer totalEarnings;
    public Boolean iscash;
}
