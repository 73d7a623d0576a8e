/*
 * Holds an image URL and a list of gift entries; the adapter displays GiftData items.
 */
package com.briledex.ecentm.consumer.core.pospayfreemy.model

class ActiveTaskBean {
    var imgUrl: String? = null
    var giftData: List<GiftData>? = null

    class GiftData(
            //标题
            var name: String?,
            //金额
            var money: Int?,
            var getType: Int?,
            var content: String?,
            var clickTips: String?
    ) {
        var code: String? = null
        /**
         * Defaults to 0 when not set.
         */
        var sort: Int? = 0//排序
    }
}
