/*
 * Holds one record of the records query as strings set one by one, with the POS status turned into
 * EPosStatus on the way in; being Serializable, it can travel in an Intent extra.
 */
package com.fenvetix.cashier.ui.phone.recordsquery;

import java.io.Serializable;

/**
 * One trade of the records query.
 */
public class RecordDetail implements Serializable {
    /**
     * Values are stored as the text given; only posStatus is converted.
     */
    private String dealDateTime;
    private String dealTypeName;
    private String dealTyepCode;
    private String dealAmount;
    private String handlingCharge;
    private String paymentAccount;
    private String collectionAccount;
    private String status;
    private String sysSeq;
    private String sid;
    private String pasm;
    private String paymentMobile;
    private String series;
    private String isWithDraw;
    private String authCode;
    private String merChantCode;
    private String mechantName;
    private String posOGName;
    private String batchNo;
    private String voucherCode;
    private String needCancelPwd;
    private String busname;
    private String tips;
    /**
     * Null until setPosStatus is called, and never null afterwards, since unmatched names become
     * UNKNOWN.
     */
    private EPosStatus posStatus;

    /**
     * Stored as given; this class does not parse the date.
     */
    public void setDealDateTime(String dealDateTime) {
        this.dealDateTime = dealDateTime;
    }

    public String getDealTypeName() {
        return dealTypeName;
    }

    public void setDealTypeName(String dealTypeName) {
        this.dealTypeName = dealTypeName;
    }

    public void setDealTyepCode(String dealTyepCode) {
        this.dealTyepCode = dealTyepCode;
    }

    public String getDealAmount() {
        return dealAmount;
    }

    public void setDealAmount(String dealAmount) {
        this.dealAmount = dealAmount;
    }

    public void setHandlingCharge(String handlingCharge) {
        this.handlingCharge = handlingCharge;
    }

    public String getPaymentAccount() {
        return paymentAccount;
    }

    public void setPaymentAccount(String paymentAccount) {
        this.paymentAccount = paymentAccount;
    }

    public void setCollectionAccount(String collectionAccount) {
        this.collectionAccount = collectionAccount;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSysSeq() {
        return sysSeq;
    }

    public void setSysSeq(String sysSeq) {
        this.sysSeq = sysSeq;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setPasm(String pasm) {
        this.pasm = pasm;
    }

    public String getPaymentMobile() {
        return paymentMobile;
    }

    public void setPaymentMobile(String paymentMobile) {
        this.paymentMobile = paymentMobile;
    }

    public String getSeries() {
        return series;
    }

    public void setSeries(String series) {
        this.series = series;
    }

    /**
     * A string rather than a boolean; it holds whatever text was set.
     */
    public String getIsWithDraw() {
        return isWithDraw;
    }

    public void setIsWithDraw(String isWithDraw) {
        this.isWithDraw = isWithDraw;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public String getMerChantCode() {
        return merChantCode;
    }

    public void setMerChantCode(String merChantCode) {
        this.merChantCode = merChantCode;
    }

    public void setMechantName(String mechantName) {
        this.mechantName = mechantName;
    }

    public void setPosOGName(String posOGName) {
        this.posOGName = posOGName;
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    public void setVoucherCode(String voucherCode) {
        this.voucherCode = voucherCode;
    }

    public void setNeedCancelPwd(String needCancelPwd) {
        this.needCancelPwd = needCancelPwd;
    }

    public void setBusname(String busname) {
        this.busname = busname;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    /**
     * Returns null when setPosStatus was never called.
     */
    public EPosStatus getPosStatus() {
        return posStatus;
    }

    /**
     * The server's POS status name; an unknown one reads as UNKNOWN.
     */
    public void setPosStatus(String posStatus) {
        // valueOf needs the exact constant name: "REVOKED" gives REVOKED, while "revoked" or ""
        // throws IllegalArgumentException and null throws NullPointerException.
        try {
            this.posStatus = EPosStatus.valueOf(posStatus);
        } catch (Exception e) {
            // Catching Exception covers both failures, so any unmatched input is stored as
            // UNKNOWN.
            this.posStatus = EPosStatus.UNKNOWN;
        }
    }

    /**
     * UNKNOWN is also the fallback of setPosStatus, so the name "UNKNOWN" and an unmatched name
     * end up alike.
     */
    public enum EPosStatus {
        RECEIVE_SUCCESS,
        RECEIVE_FAILED,
        REVOKED,
        UNKNOWN
    }
}
