/*
 * Holds a merchant application's data as mutable properties with defaults, and has no methods, so
 * callers set and read fields directly. A new instance starts with merchantShopBelong "company",
 * accountType "public", one shop and an empty shop list. Most text fields start as empty text. The
 * proxy, trademark, agent and bank card fields start as null, so readers of those must tell unset
 * apart from blank.
 */
package com.briledex.ecentm.consumer.core.seller.event

class MerchantInfoBean {
    var merchantShopBelong: String = "company"
    var merchantShopName: String = ""
    var shortName: String = ""
    var industryType: String = ""
    var industryNum: String = ""
    var industryPercentId: String = ""
    var linkMan: String = ""
    var linkTel: String = ""
    var linkPhone: String = ""
    var linkEmail: String = ""
    var companyImgs1: String = ""
    var companyImgs2: String = ""
    var companyImgs3: String = ""
    var legalPersonName: String = ""
    var legalPersonIdNumber: String = ""
    var legalIdStartTime: String = ""
    var legalIdStopTime: String = ""
    var legalIdImgFront: String = ""
    var legalIdImgBack: String = ""
    /**
     * authImg and the proxy fields below are nullable and start as null, unlike the legal-person
     * fields above, which start as empty text.
     */
    var authImg: String? = null
    var proxyPersonName: String? = null
    var proxyPersonIdNumber: String? = null
    var proxyIdStartTime: String? = null
    var proxyIdStopTime: String? = null
    var proxyIdImgFront: String? = null
    var proxyIdImgBack: String? = null
    var busLicenseNo: String = ""
    var busLicenseImg: String = ""
    var busLicenseStartTime: String = ""
    var busLicenseStopTime: String = ""
    var accessUrl: String? = null
    var accountName: String = ""
    var accountType: String = "public"
    var bankName: String = ""
    var cityName: String = ""
    var bankBranchName: String = ""
    var cardNo: String = ""
    var goodsDetail: String = ""
    /**
     * Starts true, so a caller must set it to false explicitly to turn it off.
     */
    var applyAliWxAccount: Boolean = true
    var intelligenceImg: String = ""
    var intelligenceStartTime: String = ""
    var intelligenceStopTime: String = ""
    /**
     * Nullable but starts as empty text, so it stays non-null unless set to null.
     */
    var remark: String? = ""
    /**
     * Starts at 1 and is stored apart from shopInfos; nothing here keeps the two in step.
     */
    var shopNumber: Int? = 1
    /**
     * Each instance gets its own empty mutable list.
     */
    var shopInfos: MutableList<Step3.Shopinfo> = ArrayList()
    var addtions: List<String>? = null

    // Local file paths of the picked images
    var imgALocalOfLegal: String? = null
    var imgBLocalOfLegal: String? = null
    var imgALocalOfAgent: String? = null
    var imgBLocalOfAgent: String? = null
    var imgAUTHLocalOfAgent: String? = null
    var busLicenseImgLocal: String? = null
    var companyImgs1Local: String? = null
    var companyImgs2Local: String? = null
    var companyImgs3Local: String? = null
    var tradeMarkImgLocal: String? = null
    var agentAuthImgLocal: String? = null
    var intelligenceImgLocal: String? = null

    var wxOpenId: String? = null
    var tradeMarklicence: String? = null
    var tradeMarkStartTime: String? = null
    var tradeMarkStopTime: String? = null
    var agentAuthorization: String? = null
    var agentAuthStartTime: String? = null
    var agentAuthEndTime: String? = null
    var accountOpeningLicenseImg: String? = null
    var bankCardFrontImg: String? = null
    var bankCardBackImg: String? = null
    var bankCardType: String? = null
    var bankCardName: String? = null
    var accountHolder: String? = null
    var accountIdCard: String? = null
    var provinceName: String? = null
    var mobile: String? = null
}
