/*
 * Lists five merchant categories, each holding a ten-digit code that getPayValue returns. Through
 * PayType every constant reports tag "00" and the same type value, which T0_JXSH shares; T1 uses
 * another type value with the same codes.
 */
package cn.com.selledex.data;

import android.support.annotation.Keep;

/**
 * T0类型交易类型枚举
 */
@Keep
public enum T0 implements PayType {

    // 超市购物
    PAYTYPE_SUPERMARKET("0000000007"),
    // 百货
    PAYTYPE_DEPARTMENT("0000000008"),
    // 餐饮住宿(酒店)
    PAYTYPE_DINING("0000000009"),
    // 珠宝
    PAYTYPE_JEWELLERY("0000000010"),
    // 租车消费
    PAYTYPE_CAR_CONSUME("0000000011");

    String value;

    @Override
    public String getPayValue() {
        return this.getValue();
    }

    T0(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String getTag() {
        return "00";
    }

    @Override
    public String getTypeValue() {
        return "0002003001";
    }
}
