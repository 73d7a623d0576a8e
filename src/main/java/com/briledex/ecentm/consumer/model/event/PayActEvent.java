/*
 * Event object bundling a title, a pay type string and a UserBean; the constructor sets all three
 * public fields, which callers can still reassign.
 */
package com.briledex.ecentm.consumer.model.event;

import com.briledex.ecentm.consumer.model.pojo.UserBean;

public class PayActEvent {
    public String titleName;
    public String payType;
    public UserBean userBean;

    public PayActEvent(String titleName, String payType, UserBean userBean) {
        this.titleName = titleName;
        this.payType = payType;
        this.userBean = userBean;
    }
}
