/*
 * Holds a gift check result: a nullable item list, a count, a gift flag that defaults to false and
 * nested WeiXinData strings for sharing.
 */
package com.briledex.ecentm.consumer.model.pojo

import com.google.gson.annotations.SerializedName

class FlmCheckGiftBean {
    /**
     * Gson reads this field from the JSON key ListFlmDO rather than from list.
     */
    @SerializedName("ListFlmDO")
    var list: List<ListFlmDO>? = null
    var profitTipsFlmCount: Int? = null
    var wxData: WeiXinData? = null
    var gift: Boolean? = false
    class ListFlmDO {
        var profitTipsId: String? = null
        var giftMoney: Int? = null
        var amount: Int? = null
        var giftSort: String? = null
    }

    class WeiXinData {
        var appId: String? = null
        var url: String? = null
        var title: String? = null
        var descri: String? = null
        var path: String? = null
        var icon: String? = null
    }
}
