/*
 * Carries a trade or upload result in a success flag, error text, the reply's JSON data, a retry
 * flag and the trade's references, such as auth code, batch number and card number. It is filled
 * through its setters, and readers get the success flag, the data object and, through getMessage,
 * the error text.
 */
package com.fenvetix.cashier.bean;

import org.json.JSONObject;

/**
 * A trade or upload result as the screens read it.
 */
public class ApiResponse {
    private boolean success;
    private String errorMessage;
    private JSONObject data;
    private boolean needRetry;
    private String sid;
    private String authCode;
    private String batchNo;
    private String pan;
    private String posOgName;
    private String reference;
    private String sysSeq;
    private String sysref;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    public void setNeedRetry(boolean needRetry) {
        this.needRetry = needRetry;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public void setPosOgName(String posOgName) {
        this.posOgName = posOgName;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setSysSeq(String sysSeq) {
        this.sysSeq = sysSeq;
    }

    public void setSysref(String sysref) {
        this.sysref = sysref;
    }

    /**
     * The error text is read under this name. It stays null until setErrorMessage is called.
     */
    public String getMessage() {
        return errorMessage;
    }
}
