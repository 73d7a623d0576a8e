/*
 * Plain data holder for one home-screen module entry: its display name and images, open and audit
 * flags with a version code for each platform, a badge flag, a tip count, layout and promotion
 * flags, and an H5 link with its image. Every field has a matching getter and setter that store
 * and return the value as given, with no validation or derived state.
 */
package com.briledex.ecentm.consumer.core.home.bean;

public class NewLifeBean {
    /**
     * Text fields start as null until set, so callers reading name or any image or URL field
     * should allow for null.
     */
    private String name;
    private String image;
    private String clickImage;
    /**
     * Open and audit flags are kept per platform, one pair for iOS and one for Android, and all
     * start false.
     */
    private boolean iosOpenState;
    private boolean iosAuditState;
    private boolean androidOpenState;
    private boolean androidAuditState;

    //版本码
    private int iosCode;
    /**
     * Both version codes start at 0 when never set.
     */
    private int androidCode;

    //显示角标
    private boolean onNew;
    //商品统计数量
    private int totalTips = 0;


    private String indexType;//多应用结构模块类型
    private boolean userSet;//是否通栏显示

    private boolean mainPushProduct;//是否首页主推产品
    private boolean personalSettingState;//隐私协议开关

    private String linkUrl;//h5链接地址
    private String imageUrl;//h5图片地址

    /**
     * Returns the stored count, which starts at 0 from the field initializer rather than by
     * default alone.
     */
    public int getTotalTips() {
        return totalTips;
    }

    /**
     * Stores any int, including negative values, without checking the range.
     */
    public void setTotalTips(int totalTips) {
        this.totalTips = totalTips;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getClickImage() {
        return clickImage;
    }

    public void setClickImage(String clickImage) {
        this.clickImage = clickImage;
    }

    public boolean isIosOpenState() {
        return iosOpenState;
    }

    public void setIosOpenState(boolean iosOpenState) {
        this.iosOpenState = iosOpenState;
    }

    public boolean isIosAuditState() {
        return iosAuditState;
    }

    public void setIosAuditState(boolean iosAuditState) {
        this.iosAuditState = iosAuditState;
    }

    public boolean isAndroidOpenState() {
        return androidOpenState;
    }

    public void setAndroidOpenState(boolean androidOpenState) {
        this.androidOpenState = androidOpenState;
    }

    public boolean isAndroidAuditState() {
        return androidAuditState;
    }

    public void setAndroidAuditState(boolean androidAuditState) {
        this.androidAuditState = androidAuditState;
    }

    public int getIosCode() {
        return iosCode;
    }

    public void setIosCode(int iosCode) {
        this.iosCode = iosCode;
    }

    public int getAndroidCode() {
        return androidCode;
    }

    public void setAndroidCode(int androidCode) {
        this.androidCode = androidCode;
    }

    /**
     * Badge flag; false unless set, so no badge is implied by default.
     */
    public boolean isOnNew() {
        return onNew;
    }

    public void setOnNew(boolean onNew) {
        this.onNew = onNew;
    }

    public String getIndexType() {
        return indexType;
    }

    public void setIndexType(String indexType) {
        this.indexType = indexType;
    }

    /**
     * Returns the full-width flag described at its field; false by default.
     */
    public boolean isUserSet() {
        return userSet;
    }

    public void setUserSet(boolean userSet) {
        this.userSet = userSet;
    }

    public boolean isMainPushProduct() {
        return mainPushProduct;
    }

    public void setMainPushProduct(boolean mainPushProduct) {
        this.mainPushProduct = mainPushProduct;
    }

    public boolean isPersonalSettingState() {
        return personalSettingState;
    }

    public void setPersonalSettingState(boolean personalSettingState) {
        this.personalSettingState = personalSettingState;
    }

    /**
     * Returns the H5 link as stored; it may be null when the entry has no link.
     */
    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
