/*
 * Holds a merchant's registration data as String fields behind getters and setters, together with
 * four lists of field tags and view ids that the screens use to lock, highlight or require fields.
 * Several getters and setters are aliases that reach the same field, so writing through either
 * name changes what both names read. It is Serializable, and every field is a String or an
 * ArrayList of Strings.
 */
package com.fenvetix.cashier.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The merchant being registered or corrected; AppConfig.merchantInfo holds the one in use. The
 * screens and the register call name some fields twice (certNo and idCardId, merchantName and
 * businessName, bankCode and bankNo, ...): both names read one field.
 */
public class MerchantInfo implements Serializable {
    /**
     * Also read and written as the bank account name.
     */
    private String accountName;
    /**
     * Also read and written as the bank account number.
     */
    private String accountNo;
    /**
     * accountType and area start as empty strings, not null like the other string fields.
     */
    private String accountType = "";
    private String area = "";
    private String areaCode;
    private String areaName;
    /**
     * Also read as getBranchBankName.
     */
    private String bankBranch;
    /**
     * Read by getBankBranchCode, getBranchBankCode and getSubBankCode, and set by
     * setBankBranchCode or setBranchBankCode.
     */
    private String bankBranchCode;
    /**
     * Also read as getBankNo.
     */
    private String bankCode;
    private String bankName;
    /**
     * Also read as getIdCardType.
     */
    private String certType;
    private String city;
    private String cityName;
    private String district;
    private String districtName;
    private String email;
    /**
     * This one field backs getIdCard, getCertNo and getIdCardId, and it is set by setIdCard or
     * setCertNo.
     */
    private String idCard;
    private String idPhotoBack;
    private String idPhotoFront;
    /**
     * Also read as getHomeAddr.
     */
    private String merchantAddress;
    /**
     * Also read as getBusinessName.
     */
    private String merchantName;
    private String mobile;
    /**
     * getProvinceName returns this same value, while city and district have their own name fields.
     */
    private String province;
    private String realName;
    /**
     * Read back through getParam.
     */
    private String securityParam;
    private String zipCode;
    /**
     * Final, and the getter hands out the list itself, so callers change it in place. It starts
     * empty.
     */
    private final List<String> disabledViewIds = new ArrayList<String>();
    /**
     * Like disabledViewIds, it is handed out as the live list and starts empty.
     */
    private final List<String> nonEditableFields = new ArrayList<String>();
    /**
     * needsHighlight and isRequiredTag look tags up here with List.contains, which compares by
     * equals. Both lists start empty.
     */
    private final List<String> highlightFields = new ArrayList<String>();
    private final List<String> requiredTags = new ArrayList<String>();

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public String getAreaName() {
        return areaName;
    }

    public String getBankAccountName() {
        return accountName;
    }

    /**
     * Writes the same field as setAccountName, so the last call of either one wins.
     */
    public void setBankAccountName(String bankAccountName) {
        this.accountName = bankAccountName;
    }

    public String getBankAccountNo() {
        return accountNo;
    }

    public void setBankAccountNo(String bankAccountNo) {
        this.accountNo = bankAccountNo;
    }

    public String getBankBranch() {
        return bankBranch;
    }

    public String getBankBranchCode() {
        return bankBranchCode;
    }

    public void setBankBranchCode(String bankBranchCode) {
        this.bankBranchCode = bankBranchCode;
    }

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankNo() {
        return bankCode;
    }

    public String getBranchBankCode() {
        return bankBranchCode;
    }

    /**
     * Writes the same field as setBankBranchCode, so the last call wins.
     */
    public void setBranchBankCode(String branchBankCode) {
        this.bankBranchCode = branchBankCode;
    }

    public String getBranchBankName() {
        return bankBranch;
    }

    public String getBusinessName() {
        return merchantName;
    }

    public String getCertNo() {
        return idCard;
    }

    /**
     * Writes the same field as setIdCard.
     */
    public void setCertNo(String certNo) {
        this.idCard = certNo;
    }

    public String getCertType() {
        return certType;
    }

    public void setCertType(String certType) {
        this.certType = certType;
    }

    public String getCity() {
        return city;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getDistrict() {
        return district;
    }

    public String getDistrictName() {
        return districtName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getHomeAddr() {
        return merchantAddress;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getIdCardId() {
        return idCard;
    }

    public String getIdCardType() {
        return certType;
    }

    public String getIdPhotoBack() {
        return idPhotoBack;
    }

    public String getIdPhotoFront() {
        return idPhotoFront;
    }

    public String getMerchantAddress() {
        return merchantAddress;
    }

    public void setMerchantAddress(String merchantAddress) {
        this.merchantAddress = merchantAddress;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    /**
     * Returns the province field itself, not a separate name.
     */
    public String getProvinceName() {
        return province;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setSecurityParam(String securityParam) {
        this.securityParam = securityParam;
    }

    public String getSubBankCode() {
        return bankBranchCode;
    }

    public String getZipCode() {
        return zipCode;
    }

    /**
     * The trade's security parameter, sent to the server as "param".
     */
    public String getParam() {
        return securityParam;
    }

    /**
     * View id names the user may not change (a merchant under review keeps what was sent).
     */
    public List<String> getDisabledViewIds() {
        return disabledViewIds;
    }

    public List<String> getNonEditableFields() {
        return nonEditableFields;
    }

    /**
     * A field the server asked to correct, shown highlighted.
     */
    public boolean needsHighlight(String tag) {
        // A linear search, in which a null tag matches only a null entry.
        return highlightFields.contains(tag);
    }

    public boolean isRequiredTag(String tag) {
        return requiredTags.contains(tag);
    }
}
