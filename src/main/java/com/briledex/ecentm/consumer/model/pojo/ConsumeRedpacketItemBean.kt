/*
 * Plain mutable holder of a count and a nullable list of item records, each with amounts, times,
 * type, status and ids.
 */
package com.briledex.ecentm.consumer.model.pojo

class ConsumeRedpacketItemBean {

    var count: Int? = null

    var list: List<ConsumeRedpacketItemData>? = null

    class ConsumeRedpacketItemData {

        /**
         * Defaults to 0 rather than null, as giftMoney does, so a missing value reads as zero.
         */
        var amount: Int = 0

        var crtTime: String? = null

        var giftMoney: Int = 0

        var giftType: String? = null

        var obtainTime: String? = null

        var profitId: String? = null

        var profitTipsId: String? = null

        var status: String? = null

    }
}
