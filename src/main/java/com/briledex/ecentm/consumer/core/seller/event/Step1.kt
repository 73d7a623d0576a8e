/*
 * Holds the nullable, mutable form values for one seller application step, grouped into four
 * nested holders: business license, payout account, legal representative ID and agent ID. Step1
 * itself has no fields, and the nested classes are plain static-style classes with no link to a
 * Step1 instance. Every field starts as null and nothing here checks or fills it, so callers must
 * handle unset values.
 */
package com.briledex.ecentm.consumer.core.seller.event

class Step1 {
    /**
     * Image fields come in pairs: busLicenseImg and busLicenseImgLocal are kept apart, so setting
     * one does not update the other.
     */
    class License {
        var busLicenseNo: String? = null    //营业执照编号
        var busLicenseImg: String? = null   //营业执照
        /**
         * Validity dates are plain strings, so no format or start-before-stop order is enforced
         * here.
         */
        var busLicenseStartTime: String? = null //营业执照有效期-起始
        var busLicenseStopTime: String? = null  //营业执照有效期
        var busLicenseImgLocal: String? = null  //营业执照 本地路径
    }

    /**
     * All fifteen fields default to null.
     */
    class Account {
        var bankCardType: String? = null //银行卡类型
        var bankCardName: String? = null    //银行卡名称
        var accountType: String? = null //收款账户类型
        var imgA: String? = null
        var imgB: String? = null
        var imgC: String? = null
        var provinceName: String? = null    //账户所在省名称
        var accountBankCity: String? = null //账户所在市名称
        var accountBankName: String? = null //开户行名称
        var accountNo: String? = null   //收款账号
        var accountName: String? = null //银行账户
        var accountBranchBankName: String? = null   //支行银行
        var accountIdCard: String? = null   //银行卡身份证号
        var accountHolder: String? = null   //银行卡持有人名字
        var mobile: String? = null  //银行卡持有人手机号
    }

    /**
     * The imgA and imgB fields are paired with imgALocal and imgBLocal, and each of the four is
     * set on its own.
     */
    class LegalID {
        var imgA: String? = null    //身份证-正面
        var imgB: String? = null    //身份证-反面
        var iDentifyNo: String? = null  //身份证号
        var legalIdStartTime: String? = null    //身份证有效期起始
        var legalIdStopTime: String? = null //身份证有效期止
        var name: String? = null    //法人名字
        var imgALocal: String? = null   //身份证-正面本地路径
        var imgBLocal: String? = null   //身份证-反面本地路径
    }

    /**
     * 代理人身份证
     */
    class AgentID {
        /**
         * The image fields and their Local counterparts are separate values, including the pair
         * imgAUTH and imgAUTHLocal.
         */
        var imgA: String? = null    //身份证-正面
        var imgB: String? = null    //身份证-反面
        var imgAUTH: String? = null //电子身份证上传授权
        var iDentifyNo: String? = null  //身份证号
        var proxyIdstartTime: String? = null
        var proxyIdStopTime: String? = null //身份证有效期
        var name: String? = null    //代理人名字
        var imgALocal: String? = null   //身份证-正面本地路径
        var imgBLocal: String? = null   //身份证-反面本地路径
        var imgAUTHLocal: String? = null    //电子身份证上传授权本地路径
    }
}
