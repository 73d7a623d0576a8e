package com.briledex.ecentm.consumer.core.catering

import com.google.gson.annotations.SerializedName

/**
 * wxAppPay from the H5 page: the fields of a WeChat PayReq.
 */
data class WXPayBean(
        var appid: String? = null,
        var partnerid: String? = null,
        var prepayid: String? = null,
        @SerializedName("package") var packageValue: String? = null,
        var noncestr: String? = null,
        var timestamp: String? = null,
        var sign: String? = null,
        var return_url: String? = null
)
