package com.fenvetix.cashier.bean;

import java.io.Serializable;

/**
 * The bank picked in OpenBankActivity.
 */
public class OpenBankInfo implements Serializable {
    public String bankName;
    public String bankCode;
}
