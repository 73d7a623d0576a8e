/*
 * Holds POS device display data together with the order fields a purchase needs; the secondary
 * constructors fill only the order part and leave the display fields null.
 */
package com.briledex.ecentm.consumer.model.pojo

class PosDevicesInfoBean {

    var posImg: String? = null
    var posName: String? = null
    /**
     * tradeType is a String here, while OrderBean in LklDeviceOrderListBean stores it as an Int.
     */
    var tradeType: String? = null
    var posCount: String? = null
    var posPrice: Int? = null
    var posFreight: String? = null
    var posDescription: String? = null
    var posAboutLogistics: String? = null
    var posAboutPrice: List<String>? = null
    var itemPosId: String? = null
    var count: Int? = null
    var consigneeName: String? = null
    var consigneeMobile: String? = null
    var consigneeAddress: String? = null
    var password: String? = null

    /**
     * Leaves every field null, for callers that set fields one by one.
     */
    constructor() {}

    /**
     * Sets only the six order fields; posImg, posPrice, posDescription and the other display
     * fields stay null, and password stays null too.
     */
    constructor(itemPosId: String?, tradeType: String?, count: Int?, consigneeName: String?, consigneeMobile: String?, consigneeAddress: String?) {
        this.itemPosId = itemPosId
        this.tradeType = tradeType
        this.count = count
        this.consigneeName = consigneeName
        this.consigneeMobile = consigneeMobile
        this.consigneeAddress = consigneeAddress
    }

    /**
     * Repeats the six-argument constructor and adds password, so a new order field must be added
     * to both.
     */
    constructor(itemPosId: String?, tradeType: String?, count: Int?, consigneeName: String?, consigneeMobile: String?, consigneeAddress: String?, password: String?) {
        this.itemPosId = itemPosId
        this.tradeType = tradeType
        this.count = count
        this.consigneeName = consigneeName
        this.consigneeMobile = consigneeMobile
        this.consigneeAddress = consigneeAddress
        this.password = password
    }
}
