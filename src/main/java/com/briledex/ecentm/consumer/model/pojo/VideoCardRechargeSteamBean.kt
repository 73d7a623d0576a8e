/*
 * Wraps a page of video card recharge records, with total and count kept as separate nullable
 * numbers and each list entry following its class's sample.
 */
package com.briledex.ecentm.consumer.model.pojo

class VideoCardRechargeSteamBean {
    var list: List<VideoCardeRchargeSteamData>? = null

    var total: Int? = null
    var count: Int? = null

    class VideoCardeRchargeSteamData {
    /**
     * status : SUCCESS
     * mdfyBy : 0
     * payMethod : {"WECHAT":0}
     * bompItemId : 70003
     * rechargeVediocardId : 20200920134940096WSIRNNR
     * mobile :
     * itemVediocardFlow : 1
     * consumerId :
     * mdfyTime : 2020-09-20 13:50:43
     * itemPrice : 3500
     * crtBy : 0
     * bmopItemName : 500盎司鲜啤视频卡
     * crtTime : 2020-09-20 13:49:41
     * itemVediocardId : 20200403104025345CONINTU
     */

    var status: String? = null
    var mdfyBy: String? = null
    /**
     * Maps each payment method name to a number, as in the sample's single WECHAT entry.
     */
    var payMethod: Map<String, Int>? = null
    var bompItemId: String? = null
    var rechargeVediocardId: String? = null
    var mobile: String? = null
    /**
     * Non-null with default 0, unlike most fields, so a missing key reads as 0.
     */
    var itemVediocardFlow: Int = 0
    var consumerId: String? = null
    var mdfyTime: String? = null
    var itemPrice: Int = 0
    var crtBy: String? = null
    var bmopItemName: String? = null
    var crtTime: String? = null
    var itemVediocardId: String? = null
}
}
