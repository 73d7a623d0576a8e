/*
 * Holds a cashout role application: code, city, status, pay-password data, branch fields, and
 * nested debit-card and identity groups. getReal and getDebit create an empty nested object on
 * first access when none is set, so callers can write its fields without a null check.
 */
package com.briledex.ecentm.consumer.model.pojo;

public class RoleCashoutBean {

    public String code;
    public String city;
    public String remark;
    //    "status": "审核状态(尚未完整: none, 待审核： verifying, 已签约： ready, 审核未通过： refuse, 鉴权失败：failed)",
    public String status;
    public Debit debit;
    public String payPwd;
    public String bankBranchId;
    public String bankBranchName;
    public String bankBranchNo;
    public Boolean hasPayPwd;

    /**
     * Private, unlike debit, so reads go through getReal.
     */
    private Real real;

    public Real getReal() {
        if (real == null) {
            real = new Real();
        }
        return real;
    }

    /**
     * Passing null here makes the next getReal call replace it with a fresh empty Real.
     */
    public void setReal(Real real) {
        this.real = real;
    }

    public Debit getDebit() {
        if (debit == null)
            debit = new Debit();
        return debit;
    }

    /**
     * Passing null here makes the next getDebit call replace it with a fresh empty Debit.
     */
    public void setDebit(Debit debit) {
        this.debit = debit;
    }

    public class Debit {
        public String debitBank;// 银行的名称
        public String phone;// 手机号码
        public String bankHand;// 银行的地址
        public String debitNo;// 银行的卡号
        public String province;// 省(直辖市)的名称
        public String bankFront;// 分行名称
        public String subBranch;// 支行名称
        public String city;// 市的名称
    }

    public class Real {
        public String identity; // 身份证号码
        public String imgBack; // 身份证反面
        public String name; // 姓名
        public String imgFront; // 身份证正面
    }
}
