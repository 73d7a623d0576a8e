package com.fenvetix.cashier.ui.core;

/**
 * How the host app hears how a business it started ended.
 */
public interface BusinessListener {
    void onBusinessSucceed(BusinessCode businessCode, String param);

    void onBusinessFailed(BusinessCode businessCode, String param, String errMsg);

    void onBusinessTimeout(BusinessCode businessCode);

    void onInterrupted(BusinessCode businessCode, int code, String error);
}
