package com.briledex.ecentm.consumer.core.catering

/**
 * aliAppPay from the H5 page: the signed order string and the page to open once paid.
 */
class AliPayBean {
    var sign: String = ""
    var return_url: String = ""
}
