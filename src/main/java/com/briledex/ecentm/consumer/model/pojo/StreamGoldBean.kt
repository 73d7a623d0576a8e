/*
 * Represents one wallet or flow record that several response shapes map onto: Gson's alternate
 * names fill type, time, id and other fields from differently named keys, while the constructor
 * seeds the core fields when a record is built in code. Fields outside the constructor start null
 * and change only through parsing or assignment.
 */
package com.briledex.ecentm.consumer.model.pojo

import com.google.gson.annotations.SerializedName

class StreamGoldBean(
    type: String,
    time: String,
    num: Int?,

    expectTime: String,
    bankName: String,
    cardNo: String,

) {

    @SerializedName(value = "type", alternate = ["flowType"])
    var type: String? = type
    @SerializedName(value = "time", alternate = ["applyTime", "flowTime", "levelupTime", "cashoutTime", "consumeTime"])
    var time: String? = time
    /**
     * The constructor's num lands here, but when parsed the JSON key is amount, not num.
     */
    var amount: Int? = num

    @SerializedName(value = "expectTime", alternate = ["handleTime"])
    var expectTime: String? = expectTime
    var bankName: String? = bankName
    var cardNo: String? = cardNo

    @SerializedName(value = "id", alternate = ["flowId", "cashoutId"])
    var id: String? = null

    @SerializedName("activity", alternate = ["isActive"])
    var activity: Boolean? = null

    var consumerAlias: String? = null

    var levelNew: String? = null
    var levelOld: String? = null
    var lv: String? = null
    var itemValue: Int? = null
    var itemPrice: Int? = null
    var bmopItemName: String? = null
    var crtTime: String? = null

    @SerializedName(value = "profitName", alternate = ["flow_name"])
    var profitName: String? = null
    var rate: Double? = null

    var cashoutTradeNo: String? = null
    var status: String? = null
    var debitCardNo: String? = null


    @SerializedName("poundage", alternate = ["charge"])
    var poundage: Int? = null
    var fee: Int? = null
    var evidence: List<String>? = null

    var comment: String? = null

    var cashoutAmount: Int? = null
    var channelName: String? = null//支付方式

    var wallet: String? = null

    /**
     * Filled from the additional key, so a JSON key named desc is never read into this field.
     */
    @SerializedName("additional")
    var desc: String? = null

    var creditCardNo: String? = null
}
