package cn.com.selledex.data;

import android.support.annotation.Keep;

/**
 * 网银支付类型接口定义
 */
@Keep
public interface PayType {

    /**
     * 返回支付类型后有2位字符串的tag
     *
     * @return Tag
     */
    String getTag();

    /**
     * 返回同理支付类型的二级值
     *
     * @return 二级值字符串
     */
    String getTypeValue();

    /**
     * 返回二级类型下指定交易类型值
     *
     * @return 交易类型值字符串
     */
    String getPayValue();

}
