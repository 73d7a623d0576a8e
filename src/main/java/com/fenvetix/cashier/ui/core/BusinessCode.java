package com.fenvetix.cashier.ui.core;

/**
 * The businesses the cashier runs for the host app, by the code the server names them with.
 */
public enum BusinessCode {
    MERCHANT_REGISTER("B00002"),
    DEVICE_BIND("B00001"),
    COLLECTION("P00001");

    private final String code;

    BusinessCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * The business with that code, null for an unknown one.
     */
    public static BusinessCode of(String code) {
        for (BusinessCode business : values()) {
            if (business.code.equals(code)) {
                return business;
            }
        }
        return null;
    }
}
