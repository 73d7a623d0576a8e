package com.briledex.ecentm.consumer.core.wallet.bean;

/**
 * GET /my/debit/card/info2: the saved debit card, if any. status "F" means the review failed,
 * with the reason in remark.
 */
public class DebitCardInfo {
    public String name;
    public String debitCardNO;
    public String bankName;
    public String bankLocation;
    public String bankBranchName;
    public String cardImgFront;
    public String holdImgFront;
    public String status;
    public String remark;
    public boolean isHasPayPwd;
}
