package cn.com.selledex.butt;

import android.support.annotation.Keep;

/**
 * 业务流程回调接口
 */
@Keep
public interface ICallBackMsg {

    /**
     * 业务流程回调
     *
     * @param s 返回数据
     * @param s1 请求标识
     */
    void callBackSuccess(String s, String s1);

    /**
     * 业务流程回调
     *
     * @param s 返回数据
     */
    void callBackSuccess(String s);

    /**
     * 错误状态回调
     *
     * @param errorMessage 错误信息
     */
    void callBackMessage(String errorMessage);}
