/*
 * Names which cashier server is in use; AppConfig.environment defaults to PRODUCT.
 */
package com.fenvetix.cashier.common;

public enum Environment2 {
    PRODUCT,
    TEST
}
