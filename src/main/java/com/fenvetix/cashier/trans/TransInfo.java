package com.fenvetix.cashier.trans;

import java.io.Serializable;

/**
 * The trade a screen of the SDK works for: "trans_info" extra of its intent.
 */
public class TransInfo implements Serializable {
    private final String securityParam;

    public TransInfo(String securityParam) {
        this.securityParam = securityParam;
    }

    public String getSecurityParam() {
        return securityParam;
    }
}
