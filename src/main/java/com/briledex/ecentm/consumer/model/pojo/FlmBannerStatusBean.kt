/*
 * Holds a nullable order status code and a banner flag that defaults to false, with toString
 * printing both.
 */
package com.briledex.ecentm.consumer.model.pojo

class FlmBannerStatusBean {
    /**
     * flm活动POS订单状态;

     */
    var flmPosOrderStatus: Int? = null
    /**
     * 是否显示流量装活动的banner
     */
    var flmBannerStatus: Boolean? = false

    override fun toString(): String {
        return "flmPosOrderStatus =$flmPosOrderStatus, flmBannerStatus=$flmBannerStatus"
    }
}
