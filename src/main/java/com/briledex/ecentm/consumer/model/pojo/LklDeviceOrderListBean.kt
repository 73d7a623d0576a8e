/*
 * Holds a count and a nullable list of nested OrderBean records, which carry consignee, payment,
 * express and price data; the class and nested class are plain mutable fields with no logic.
 */
package com.briledex.ecentm.consumer.model.pojo

class LklDeviceOrderListBean {

    var count: Int? = null
    var list: List<OrderBean>? = null

    class OrderBean {

        /**
         * The numeric fields default to 0 rather than null, so a missing value cannot be told
         * apart from a real zero.
         */
        var amount: Int = 0
        var consigneeAddress: String? = null
        var consigneeMobile: String? = null
        var consigneeName: String? = null
        var consumerId: String? = null
        var count: Int = 0
        var createTime: String? = null
        var expressCompany: String? = null
        var expressNo: String? = null
        var freight: Int = 0
        var orderState: Int = 0
        var payTime: String? = null
        var posImg: String? = null
        var posName: String? = null
        var posOrderId: String? = null
        var posPrice: Int = 0
        var price: Int = 0
        var tradeNo: String? = null
        var tradeType: Int = 0
        var tradeTypeName: String? = null
    }
}
