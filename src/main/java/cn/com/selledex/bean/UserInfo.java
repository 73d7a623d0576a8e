/*
 * Mutable holder for a user's profile as strings, with a getter and setter for each field.
 * AuthorizationImgUpload rebuilds it from each user-info reply, and its checkData reads authenFlag
 * to decide whether images may be uploaded.
 */
package cn.com.selledex.bean;

public class UserInfo {
    /**
     * Compared against "0", "1", "2" and "5" in AuthorizationImgUpload.checkData: "1" is the one
     * value that requires the three photos, while "0", "2" and "5" block the upload; the upload
     * reply overwrites it with its auditFlag.
     */
    private String authenFlag;//认证状态
    private String authenPid;//认证身份证号码
    private String customerId;//用户ID号码
    private String realName;//用户真实姓名
    private String mobileNo;//用户手机号
    /**
     * Filled from the reply's viplevel field.
     */
    private String vipAuthen;//vip判定
    private String cashCardFlag;//是否已绑定银行卡
    /**
     * remark, along with authenPid and realName, stays null when the reply lacks it.
     */
    private String remark;
    private String branchId;


    public String getBranchId() {
        return branchId;
    }

    public void setBranchId(String branchId) {
        this.branchId = branchId;
    }

    public String getAuthenFlag() {
        return authenFlag;
    }

    public void setAuthenFlag(String authenFlag) {
        this.authenFlag = authenFlag;
    }

    public String getAuthenPid() {
        return authenPid;
    }

    public void setAuthenPid(String authenPid) {
        this.authenPid = authenPid;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public String getVipAuthen() {
        return vipAuthen;
    }

    public void setVipAuthen(String vipAuthen) {
        this.vipAuthen = vipAuthen;
    }

    public String getCashCardFlag() {
        return cashCardFlag;
    }

    public void setCashCardFlag(String cashCardFlag) {
        this.cashCardFlag = cashCardFlag;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Prints every field, including the ID number and real name; AuthorizationImgUpload logs it
     * only when DEBUG is on.
     */
    @Override
    public String toString() {
        return "UserInfo{" +
                "authenFlag='" + authenFlag + '\'' +
                ", authenPid='" + authenPid + '\'' +
                ", customerId='" + customerId + '\'' +
                ", realName='" + realName + '\'' +
                ", mobileNo='" + mobileNo + '\'' +
                ", vipAuthen='" + vipAuthen + '\'' +
                ", cashCardFlag='" + cashCardFlag + '\'' +
                ", remark='" + remark + '\'' +
                ", branchId='" + branchId + '\'' +
                '}';
    }
}
