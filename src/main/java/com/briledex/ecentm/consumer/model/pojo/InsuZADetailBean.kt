/*
 * Holds the full details of one insurance order as mutable properties: vehicle and owner data,
 * policy and parent order numbers, dates, fees, coverage text and recipient contact fields. Every
 * property is a nullable var starting at null, and the class has no methods, checks or links
 * between fields, so an instance starts empty and callers fill or read fields one at a time. Flags
 * and codes such as status, vehicleTransferFlag or offInsureFlag are stored as strings like "0" or
 * "1", so tests against them must compare strings, not numbers or booleans.
 */
package com.briledex.ecentm.consumer.model.pojo

/**
 * Only the implicit no-argument constructor exists, so no field is required at creation; related
 * values such as businessFee and compelFee are kept apart and never combined here.
 */
class InsuZADetailBean {
    //车主姓名
    var vehicleOwnerName: String? = null

    //车牌号
    var vehicleLicencePlateNo: String? = null

    //			车架号*（VIN码）
    var vehicleVin: String? = null

    //			发动机号
    var vehicleEngineNo: String? = null

    //			车辆品牌
    var vehicleBrand: String? = null

    //			注册日期
    var vehicleRegisterDate: String? = null

    //			车主证件号
    var vehicleOwnerCertificateNo: String? = null

    //			车辆使用性质
    var vehicleUsageType: String? = null

    //			是否过户车*（0否，1是）
    var vehicleTransferFlag: String? = null

    //			车主或投保人联系电话
    var policyHolderPhoneNo: String? = null

    //			车龄
    var vehicleAge: String? = null

    //			上年保单号（首位字母应为大写）
    var vehiclePolicyOrderNo: String? = null

    //			是否为网约车*（0否，1是）
    var isNetToTelemarket: String? = null

    //			记名被保人
    var policyHolderName: String? = null

    //			商业险生效日期（格式：yyyy-MM-dd）
    var businessEffectiveDate: String? = null

    //			交强险投保/延续投保*（0否，1是）
    var isNew: String? = null

    //			交强险生效日期（格式：yyyy-MM-dd）
    var compelEndorEffectiveDate: String? = null

    //			缴费方式*(二次支付，分期支付)
    var paymentWay: String? = null

    //			是否含有贷款车*（是:YES；否:NO）
    var isLoanCar: String? = null

    //			内容连接地址
    var searchUrl: String? = null

    //			保单号
    var policyNo: String? = null

    //			人保险种代码
    var itemZhonganPromId: String? = null

    //			人保险种名称
    var productName: String? = null

    //			投保险种代码
    var promoteCode: String? = null

    //			投保险种名称
    var promoteName: String? = null

    //			保险生效日期*（格式：yyyy-MM-dd）
    var effectiveDate: String? = null

    //			保单状态*（0待承保，1承保成功，2承保失败）
    var status: String? = null

    //			父保单号
    var orderZhonganId: String? = null

    //			出单平台
    var insurePlace: String? = null

    //			商业保费*
    var businessFee: String? = null

    //			交强保费
    var compelFee: String? = null

    //			交强申请时间
    var compelApplyTime: String? = null

    //			商业申请时间
    var businessApplyTime: String? = null

    //			父保单号-子告知码
    var businessTpEndorsementNo: String? = null

    /**
     * Has no listed value set; as with the other strings, null means it was never assigned.
     */
    var orderType: String? = null

    //			车损险
    //[{"coveragCode":"VZSX","coveragName":"车损险","premium":363.00,"sumInsured":16100.00}]
    var coverages: String? = null

    //			三者险近天：20万次，50万次，100万次
    //[{"coveragCode":"SZSX","coveragName":"三者险","sumInsured":500000.00}]
    var sumInsured: Int? = null

    //			车损险保费
    var premium: Int? = null

    //			出单时间
    var crtTime: String? = null

    //			作废标识（0正常，4作废）
    var offInsureFlag: String? = null

    //			终保日期
    var expiryDate: String? = null

    //			客户下单时间
    var orderTime: String? = null

    //			车船税
    var taxPreimum: String? = null

    //[从客户信息下的recipienterXxxx取得,只有VALUE有用]
    //			收件人姓名
    var recipienterName: String? = null

    //			收件人电话
    var recipienterPhone: String? = null

    //			收件人地址
    var recipienterAddress: String? = null

    //			投保信息种类码*（01新保，02续保，03非车险产品）
    var endorsementType: String? = null

    //			分期代码
    var installmentNo: String? = null

    //			之前分期的投保单号
    var compelTpEndorsementNo: String? = null
}
