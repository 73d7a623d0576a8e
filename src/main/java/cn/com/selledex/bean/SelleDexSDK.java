package cn.com.selledex.bean;

import android.content.Context;

/**
 * class Name: SelleDexSDK
 * Description:
 */
public class SelleDexSDK {

    /**
     * 初始化SDK
     */
    public static void initialize(Context appMainActivity) {}

}
