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
     * @param data 返回数据
     * @param tag 请求标识
     */
    void callBackSuccess(String data, String tag);

    /**
     * 业务流程回调
     *
     * @param data 返回数据
     */
    void callBackSuccess(String data);

    /**
     * 错误状态回调
     *
     * @param errorMessage 错误信息
     */
    void callBackMessage(String errorMessage);}
