/*
 * Groups a money amount, a pay-password flag, a selected card and the card list.
 */
package com.briledex.ecentm.consumer.model.pojo;

import java.util.List;

public class BackDrawGoldBean {
    public Integer money;
    public Boolean isPayPwd;
    public BankBean selectBean;
    public List<BankBean> bankCards;
}
