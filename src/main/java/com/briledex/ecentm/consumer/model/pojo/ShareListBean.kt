/*
 * Holds one page of shared items from a response: list carries the entries and count is a separate
 * number, both null when absent.
 */
package com.briledex.ecentm.consumer.model.pojo

class ShareListBean {
    var list: List<ItemData>? = null

    var count: Int? = null

    class ItemData {
        var imgs: String? = null
        var code: String? = null
        var content: String? = null
        var title: String? = null
        var type: Int? = null
        var url: String? = null
        var videoUrl: String? = null
        var shareId: String? = null
        var mdfyTime: String? = null
        var author: String? = null
        var counts: Int? = null
    }
}
