/*
 * Holds a total, a count and a nullable list of gas card recharge records; every field is mutable
 * and has no Gson key mapping, so JSON keys must match the names.
 */
package com.briledex.ecentm.consumer.model.pojo

class PetroCardRechargeSteamBean {

    var total: Int? = null
    var count: Int? = null
    var list: List<RechargeSteamData>? = null

    class RechargeSteamData {

        var rechargeGasCardId: String? = null
        var bmopBillId: String? = null
        var itemId: String? = null
        var itemName: String? = null
        var operator: String? = null
        var gasCardTel: String? = null
        var gasCardName: String? = null
        var gasCardNo: String? = null
        /**
         * itemPrice defaults to 0, unlike the nullable fields around it, so an absent price reads
         * as zero.
         */
        var itemPrice: Int = 0
        var security: String? = null
        var additional: String? = null
        var rechargeTime: String? = null
        var crtTime: String? = null
        var mdfyBy: String? = null
        /**
         * A map keeps whatever keys the payload sends, with integer values, without a fixed shape.
         */
        var payMethod: Map<String, Int>? = null
        var status: String? = null
    }
}
