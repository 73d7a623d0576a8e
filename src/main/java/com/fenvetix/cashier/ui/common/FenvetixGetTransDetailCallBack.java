package com.fenvetix.cashier.ui.common;

/**
 * Gets the details of a trade when FenvetixPayment has them.
 */
public abstract class FenvetixGetTransDetailCallBack {
    protected abstract void callback(Object fenvetixBean);

    public final void deliver(Object fenvetixBean) {
        callback(fenvetixBean);
    }
}
