/*
 * Holds a gift flag, several counts that default to 0, and two nullable item lists that share one
 * item type.
 */
package com.briledex.ecentm.consumer.model.pojo

import com.google.gson.annotations.SerializedName

class GiftBean {

    var gift: Boolean? = null
    var profitTipsCount: Int? = 0
    var profitTipslklCount: Int? = 0
    var totalTips: Int? = 0
    /**
     * Gson fills this field from ListLklDO or, as an alternate key, from ListlklDO.
     */
    @SerializedName(value = "ListLklDO", alternate = ["ListlklDO"])
    var listlklDO: List<ListLklDOBean>? = null
    /**
     * Uses the same item type as listlklDO.
     */
    var listJT: List<ListLklDOBean>? = null
    var countJT: Int? = 0

    class ListLklDOBean {

        var profitTipsId: String? = null
        var giftMoney: Int? = null
        var amount: Int? = null
        var giftSort: String? = null
    }
}
