/*
 * Groups three plain data holders whose fields are all nullable: bank card listing entries, an
 * applicant's application data and an application order record. Each of the three holds bank id,
 * name, link and logo. Only CardData carries order, remark and icon, and only the other two carry
 * the applicant's name, ID number and phone.
 */
package com.briledex.ecentm.consumer.model.pojo

class CreditCardBean {
    class CardData {
        //ID
        var bankId: String? = null

        //办卡链接
        var progressUrl: String? = null

        //银行等级
        var bankOrder: Int? = null

        //银行等级描述
        var bankClass: String? = null

        //银行名称
        var bankName: String? = null

        //银行log地址
        var bankLogo: String? = null

        //卡描述
        var bankRemark: String? = null

        //银行icon
        var bankIcon: String? = null
    }

    /**
     * Pairs the applicant's name, ID number and phone with the chosen bank's id, name, link, logo
     * and class.
     */
    class ApplyData {
        var bankId: String? = null
        var realName: String? = null
        var idCardNo: String? = null
        var phoneNo: String? = null
        var bankName: String? = null
        var progressUrl: String? = null
        var bankLogo: String? = null
        var bankClass: String? = null
    }

    /**
     * Holds the same data as ApplyData, but the applicant fields carry an apply prefix and an id
     * field is added.
     */
    class ApplyOrderInfo {
        var id: String? = null
        var applyRealName: String? = null
        var applyIdCardNo: String? = null
        var applyPhoneNo: String? = null
        var bankId: String? = null
        var bankName: String? = null
        var progressUrl: String? = null
        var bankLogo: String? = null
        var bankClass: String? = null
    }
}
