/*
 * Real-name verification data.
 */
package com.briledex.ecentm.consumer.model.api;

import com.google.gson.annotations.SerializedName;

/**
 * function RealUser
 */
@SuppressWarnings("unused")
public class RealBean {
    public String mobile;
    /**
     * Gson reads identity from either identity or idCard but always writes it as identity. The
     * same holds for name/realName and for holdImg/holdIdCardImg.
     */
    @SerializedName(value = "identity", alternate = "idCard")
    public String identity;
    @SerializedName(value = "name", alternate = "realName")
    public String name;
    public String sex;
    @SerializedName(value = "holdImg", alternate = "holdIdCardImg")
    public String holdImg;
    public String idImgFront;
    public String idImgBack;
    public String idCardNo;
    public String realVerifyStatus;
    public String realVerifyRemark;
}
