/*
 * Plain holder for a bank card request, with string fields from code and phone through card, bank
 * branch, image, payPwd and name, and no logic.
 */
package com.briledex.ecentm.consumer.core.wallet.bean;

public class RequestCardBean {
    public String code;
    public String phone;
    public String debitCardNO;
    public String bankName;
    public String bankLocation;
    public String bankBranchId;
    public String bankBranchName;
    public String cardImgFront;
    public String holdImgFront;
    public String payPwd;
    public String name;
}
