/*
 * Collects a withdrawal request: amount, card id and name, pay password and an answer flag that
 * starts at 0.
 */
package com.briledex.ecentm.consumer.model.pojo;

public class DrawGoldBean {
    /**
     * 选中提现的金额
     */
    public Integer money;
    /**
     * 选中提现的银行卡id
     */
    public String bankCardId;

    /**
     * 银行卡的名称
     */
    public String bankName;
    /**
     * 支付密码
     */
    public String payPwd;
    // 是否答题
    public Integer isAnswer = 0;
}
