package com.briledex.ecentm.consumer.model.event;

import com.briledex.ecentm.consumer.model.pojo.UserBean;

/**
 * 用户请求成功之后 通知界面 刷新用户的数据
 */
public class UserEvent {
    public UserBean userBean;
    public Boolean isSuccess;// 判断是否成功 false 失败 true 成功

    /**
     * isSuccess is a boxed Boolean, so testing it directly throws NullPointerException when it is
     * null.
     */
    public UserEvent(UserBean userBean, Boolean isSuccess) {
        this.userBean = userBean;
        this.isSuccess = isSuccess;
    }
}
