/*
 * Holds a product listing: list carries the entries and count a separately set number.
 */
package com.briledex.ecentm.consumer.model.pojo

class InsuZAListBean {
    var list: List<ItemData>? = null
    var count: Int? = null

    class ItemData {
        var itemZhonganPromId: String? = null
        var itemName: String? = null
        var itemSource: String? = null
        var itemUrl: String? = null
        var itemSort: Int? = null
        var itemImg: String? = null
        var itemMinPrice: Int? = null
        var itemKeyword: List<String>? = null
        var itemTag: String? = null
        var itemType: Int? = null
        /**
         * The one field with a non-null default, inferred as Boolean false, so an unset value
         * reads as false.
         */
        var itemRecommend = false
    }
}
