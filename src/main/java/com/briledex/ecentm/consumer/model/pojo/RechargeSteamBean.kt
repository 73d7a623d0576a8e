/*
 * Holds a total, a count and a nullable list of recharge records whose Gson mappings let one class
 * read several differently keyed payloads; when writing, only each primary key name is used.
 */
package com.briledex.ecentm.consumer.model.pojo

import com.google.gson.annotations.SerializedName

class RechargeSteamBean {

    var total: Int? = null
    var count: Int? = null
    var list: List<RechargeSteamData>? = null

    class RechargeSteamData {

        @SerializedName(value = "name", alternate = ["bmopItemName"])
        var name: String? = null
        /**
         * Reading fills orderId from whichever of these four keys the payload carries, so records
         * that name their id differently all land in one field.
         */
        @SerializedName(value = "orderId", alternate = ["rechargeMobileId", "itemRechargeFlowId", "itemRechargeLifeId"])
        var orderId: String? = null
        var projectId: String? = null
        var bmopBillId: String? = null
        var mobile: String? = null
        var account: String? = null
        var payMethod: Map<String, Int>? = null
        /**
         * Accepts "itemPrice" as well, the key PetroCardRechargeSteamBean uses for the same kind
         * of value.
         */
        @SerializedName(value = "price", alternate = ["itemPrice"])
        var price: Int? = null
        var status: String? = null // 交易状态
        @SerializedName(value = "time", alternate = ["rechargeTime"])
        var time: String? = null
        var crtTime: String? = null
        /**
         * The JSON key "additional" is read and written through the field desc.
         */
        @SerializedName("additional")
        var desc: String? = null

        var appType: String? = null
        var itemFlow: String? = null

        var itemValue: Int? = null

    }
}
