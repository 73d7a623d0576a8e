/*
 * Describes one entry of a life-services list: icon images, a name, separate switch and review
 * flags for each platform, jump codes, a new badge, a target page and a personal-setting flag. All
 * state is private and reached through plain getters and setters that do no checks. Unset booleans
 * therefore read false, ints read 0 and strings read null.
 */
package com.briledex.ecentm.consumer.model.api;

public class LifeListBean {
    //图片
    private String image;
    //名称
    private String name;
    //点击的图片
    private String clickImage;
    //ios开关状态
    private boolean iosOpenState;
    //IOS审核状态
    private boolean iosAuditState;
    //android开关状态
    private boolean androidOpenState;
    //android审核状态
    private boolean androidAuditState;
    //IOS跳转编码
    private int iosCode;
    //android跳转编码
    private int androidCode;
    //是否显示new
    private boolean onNew;
    //点击图标时需要跳转的界面
    private String indexType;
    //是否已经开通个人设置权限
    private boolean personalSettingState;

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

    /**
     * Each iOS field has a matching Android field, and the two sets are stored and read
     * independently.
     */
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

    /**
     * Returns the Android switch flag exactly as stored; nothing here ties it to the Android
     * review flag.
     */
    public boolean isAndroidOpenState() {
        return androidOpenState;
    }

    public void setAndroidOpenState(boolean androidOpenState) {
        this.androidOpenState = androidOpenState;
    }

    /**
     * The review flag is kept apart from the switch flag, so a caller that needs both must read
     * and combine the two.
     */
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

    /**
     * The Android jump code is a raw int and reads 0 if it was never set.
     */
    public int getAndroidCode() {
        return androidCode;
    }

    public void setAndroidCode(int androidCode) {
        this.androidCode = androidCode;
    }

    public boolean isOnNew() {
        return onNew;
    }

    public void setOnNew(boolean onNew) {
        this.onNew = onNew;
    }

    /**
     * indexType holds the target page as a string with no validation.
     */
    public String getIndexType() {
        return indexType;
    }

    public void setIndexType(String indexType) {
        this.indexType = indexType;
    }

    public boolean isPersonalSettingState() {
        return personalSettingState;
    }

    public void setPersonalSettingState(boolean personalSettingState) {
        this.personalSettingState = personalSettingState;
    }
}
