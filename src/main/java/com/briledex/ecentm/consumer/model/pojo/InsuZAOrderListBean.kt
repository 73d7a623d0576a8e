/*
 * Holds order summaries plus count and sysTime; each entry repeats a subset of the detail bean's
 * fields with the same nullable types.
 */
package com.briledex.ecentm.consumer.model.pojo

class InsuZAOrderListBean {
    var list: List<ItemData>? = null
    var sysTime: Long? = null
    var count: Int? = null

    class ItemData {
        var itemZhonganPromId: String? = null
        var productName: String? = null
        var promoteName: String? = null
        var itemImg: String? = null
        var premium: Int? = null
        var sumInsured: Int? = null
        var status: String? = null
        var orderZhonganId: String? = null
        var promoteCode: String? = null
        var effectiveDate: String? = null
        var expiryDate: String? = null
        var crtTime: String? = null
        var orderTime: String? = null
        /**
         * Sits beside status as its own field; nothing here derives one from the other.
         */
        var status_desc: String? = null
        var policyNo: String? = null
        var orderType: String? = null
    }
}
