/*
 * Holds contact details for a seller application step, plus a nested holder for three company
 * images, each stored as a URL and a local path.
 */
package com.briledex.ecentm.consumer.core.seller.event

class Step2 {
    var linkTel: String? = null //企业固话
    var linkPhone: String? = null   //电话（手机）号码
    var linkEmail: String? = null   //联系人邮箱
    var linkMan: String? = null // 联系人
    var conpanyWebsite: String? = null  //企业网址
    /**
     * Unlike the nullable fields, this flag is on by default until a caller sets it to false.
     */
    var applyAliWxAccount: Boolean = true  //申请微信支付宝商户号

    /**
     * companyImg is nested but not inner, so it is created without a Step2 instance.
     */
    class companyImg {
        var companyImgs1: String? = null //工商注册。url
        var companyImgs1Local: String? = null   // 工商注册，本地路径。
        var companyImgs2: String? = null  //支付许可证。url
        var companyImgs2Local: String? = null //支付许可证。本地路径
        var companyImgs3: String? = null    //样品.url
        var companyImgs3Local: String? = null   //样品。本地路径
    }
}
