/*
 * Lists the same five codes as T0 with tag "00", but every constant reports a type value different
 * from T0's, so getTypeValue is what separates the two.
 */
package cn.com.selledex.data;

import android.support.annotation.Keep;

/**
 * T1类型交易类型枚举
 */
@Keep
public enum T1 implements PayType {

    // 超市消费
    PAYTYPE_SUPERMARKET("0000000007"),
    // 百货商店
    PAYTYPE_DEPARTMENT("0000000008"),
    // 酒店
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

    T1(String value) {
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
        return "0002004001";
    }

}
