/*
 * Starts third-party payments for Alipay and WeChat Pay: createTrade picks a channel, asks the
 * backend to create an order, then hands the returned order data to the matching SDK. Alipay
 * results come back in-process and are reported to the PayCallBack on the UI thread. The WeChat
 * path only launches the WeChat app. The callback for that path is kept in a private field,
 * readable through callBack, and each later request overwrites it. Because this is a singleton
 * object, the WeChat API handle and that callback are shared by all callers.
 */
package com.briledex.ecentm.consumer.core.pay.contract

import android.app.Activity
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.util.Log
import com.alipay.sdk.app.PayTask
import com.daotangbill.exlib.commons.logger.LoggerPrinter
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.pay.ALiPayResult
import com.briledex.ecentm.consumer.model.pay.PayTradeBean
import com.briledex.ecentm.consumer.utils.PreUtils
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

object PayManager {
    var wecahtApi: IWXAPI? = null

    /**
     * Only the exact strings "wechat" and "ali" select a channel; null or any other value fails at
     * once without a network call.
     */
    fun createTrade(payCallBack: PayCallBack, tradeBean: PayTradeBean, payby: String?) {
        when (payby) {
            "wechat" -> createWXpayTrade(payCallBack, tradeBean)
            "ali" -> createAliTrade(payCallBack, tradeBean)
            else -> payCallBack.payFailure(ErrorRsps(arrayOf("不支持的渠道")))
        }
    }

    /**
     * Returns only the callback stored by wechatByTrade; Alipay calls never set it, so it stays
     * null until a WeChat payment has been attempted.
     */
    val callBack: PayCallBack?
        get() = payCallBack

    private fun createAliTrade(payCallBack: PayCallBack, tradeBean: PayTradeBean) {
        ApiService
            .getInstance()
            .alpipayTrade(tradeBean)
            .enqueue(object : BaseCallBack<BaseRsps<String>>() {
                override fun onSuccess(baseRsps: BaseRsps<String>?) {
                    val data = baseRsps?.data
                    if (data.isNullOrBlank()) {
                        return
                    }
                    LoggerPrinter.log(Log.ERROR, data = data)
                    // The order string from the server is passed to the Alipay SDK unchanged.
                    alipayByTrade(payCallBack, data)
                }

                override fun onError(code: Int?, error: ErrorRsps?) {
                    payCallBack.payFailure(error)
                }
            })
    }

    private fun createWXpayTrade(payCallBack: PayCallBack, tradeBean: PayTradeBean) {
        ApiService
            .getInstance()
            .wxpayTrade(tradeBean)
            .enqueue(object : BaseCallBack<BaseRsps<Map<String, String>>>() {
                override fun onSuccess(baseRsps: BaseRsps<Map<String, String>>?) {
                    val data = baseRsps?.data
                    // isNullOrEmpty covers both a missing data field and an empty map, and either
                    // one is reported as an order-creation failure.
                    if (data.isNullOrEmpty()) {
                        payCallBack.payFailure(ErrorRsps("创建订单失败"))
                        return
                    }
                    LoggerPrinter.log(Log.ERROR, data = data.toString())
                    wechatByTrade(payCallBack, data)
                }

                override fun onError(code: Int?, error: ErrorRsps?) {
                    payCallBack.payFailure(error ?: ErrorRsps("支付失败"))
                }
            })
    }

    fun alipayByTrade(payCallBack: PayCallBack, orderInfo: String) {
        // PayTask.payV2 blocks until the Alipay flow finishes, so it runs on a background thread
        // via doAsync and every callback is posted back with uiThread.
        doAsync {
            // The callback doubles as the host screen. Anything other than an Activity or an attached
            // Fragment is reported to the callback as a failure.
            val act = when (payCallBack) {
                is Activity -> payCallBack
                is Fragment -> payCallBack.activity
                else -> null
            }
            if (act == null) {
                uiThread { payCallBack.payFailure(ErrorRsps(arrayOf("没有 activity 来唤起支付"))) }
                return@doAsync
            }
            val result = PayTask(act).payV2(orderInfo, true)
            LoggerPrinter.log(Log.INFO, data = "result===\n $result")
            LoggerPrinter.log(Log.INFO, data = " orderInfo ===\n$orderInfo ")
            uiThread {

                //同步返回需要验证的信息

                val aLiPayResult = ALiPayResult(result as Map<String, String>)
                val mInfo =aLiPayResult.result
                val mStatus = aLiPayResult.resultStatus
                // These three preference keys are overwritten on every Alipay result, so they only
                // ever hold the latest payment.
                PreUtils.putString("payInfo",mInfo)
                PreUtils.putString("status",mStatus)
                PreUtils.putString("pay",aLiPayResult.toString())

                // Only a resultStatus of exactly "9000" calls paySuccess; TextUtils.equals treats
                // a null status as a mismatch, so a null or any other status becomes a failure.
                if (TextUtils.equals(mStatus, "9000")) {
                    payCallBack.paySuccess()
                } else {
                    payCallBack.payFailure(ErrorRsps(arrayOf("支付失败")))
                }
            }

        }

    }

    private var payCallBack: PayCallBack? = null
    fun wechatByTrade(payCallBack: PayCallBack, orderInfo: Map<String, String>) {
        // Stored before validation so that toWxpay can report an unsupported environment to the
        // same caller; a later call replaces it.
        this.payCallBack = payCallBack
        LoggerPrinter.log(Log.ERROR, data = orderInfo.toString())

        val req = PayReq()
        // Values are read from the backend map by lowercase keys; a missing key leaves that field
        // null before checkArgs validates the request.
        req.appId = orderInfo["appid"]
        req.partnerId = orderInfo["partnerid"]
        req.prepayId = orderInfo["prepayid"]
        req.packageValue = orderInfo["package"]
        req.nonceStr = orderInfo["noncestr"]
        req.timeStamp = orderInfo["timestamp"]
        req.sign = orderInfo["sign"]

        if (req.checkArgs()) {
            toWxpay(req)
        } else {
            payCallBack.payFailure(ErrorRsps("验证参数失败，支付失败"))
        }

    }

    private fun toWxpay(request: PayReq) {
        // The API handle is created and registered once per process and reused by later payments.
        if (wecahtApi == null) {
            wecahtApi = WXAPIFactory.createWXAPI(AppManager.getInstance(), AppManager.WX_AppID)
            wecahtApi?.registerApp(AppManager.WX_AppID)
        }
        // A null handle or unknown support level counts as 0 and fails the version check; sendReq
        // only launches WeChat, and no success is reported from this object.
        if (wecahtApi?.isWXAppInstalled == true && (wecahtApi?.wxAppSupportAPI ?: 0) >= Build.PAY_SUPPORTED_SDK_INT) {
            wecahtApi?.sendReq(request)
            Log.e("xxxxxxxxxxxxxxxxxxx", "开始微信支付")
        } else {
            payCallBack?.payFailure(ErrorRsps("您未安装微信或者当前环境不支持微信支付"))
            Log.e("xxxxxxxxxxxxxxxxxxx", "您未安装微信或者当前环境不支持微信支付")
        }
    }

    /**
     * For Alipay the implementation must also be an Activity or a Fragment attached to one, since
     * alipayByTrade derives the host screen from it.
     */
    interface PayCallBack {
        fun paySuccess()
        fun payFailure(s: ErrorRsps?)
    }
}
