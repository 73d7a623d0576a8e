package com.briledex.ecentm.consumer.model.pojo;

import java.util.List;

/**
 * GET /my/index2; kept in the database as JSON (SaveUser.data).
 */
public class UserBean {
    public String userId;
    public String userName;// 昵称
    public String userImg;// 头像
    public String mobile;
    public String sex;
    public String location;// 所在城市
    public String psign;// 个性签名
    /**
     * A, B, C or D (C.User.LV); null for a user without a level.
     */
    public String userLv;
    public String isLevelUp;// "Y" 可升级
    public Integer point;// 积分
    /**
     * Status codes: "S" passed, "P" under review, "F" failed; null when never submitted.
     */
    public String realVerifyStatus;
    public String debitCardStatus;
    public String merchantId;
    public String merchantStatus;
    public List<String> roles;
    public Integer wechatId;// 1 已绑定微信

    public String getUserName() {
        return userName;
    }
}
