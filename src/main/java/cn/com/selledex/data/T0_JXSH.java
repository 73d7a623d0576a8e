/*
 * Mirrors T0 with the same five codes and the same type value, but every constant reports tag "11"
 * instead of "00", so the tag is what separates these from T0.
 */
package cn.com.selledex.data;

import android.support.annotation.Keep;

/**
 * T0类型交易类型枚举
 */
@Keep
public enum T0_JXSH implements PayType {

    // 超市
    JXSH_PAYTYPE_SUPERMARKET("0000000007"),
    // 服装
    JXSH_PAYTYPE_CLOTHING("0000000008"),
    // 住宿
    JXSH_PAYTYPE_HOTEL("0000000009"),
    // 珠宝
    JXSH_PAYTYPE_JEWELLERY("0000000010"),
    // 租车
    JXSH_PAYTYPE_CAR_CONSUME("0000000011");

    String value;

    T0_JXSH(String value) {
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
        return "0002003001";
    }

}
