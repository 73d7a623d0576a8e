/*
 * Pairs T1's type value with tag "11", as T0_JXSH does for T0; the five codes match T1's, and
 * getPayValue returns each constant's own code.
 */
package cn.com.selledex.data;

import android.support.annotation.Keep;

/**
 * T1类型交易类型枚举
 */
@Keep
public enum T1_JXSH implements PayType {
    // 超市消费
    PAYTYPE_SUPERMARKET("0000000007"),
    // 服装
    PAYTYPE_CLOTHING("0000000008"),
    // 住宿
    PAYTYPE_HOTEL("0000000009"),
    // 珠宝
    PAYTYPE_JEWELLERY("0000000010"),
    // 租车消费
    PAYTYPE_CAR_CONSUME("0000000011");

    String value;

    T1_JXSH(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String getTag() {
        return "11";
    }

    @Override
    public String getPayValue() {
        return this.getValue();
    }

    @Override
    public String getTypeValue() {
        return "0002004001";
    }

}
