/*
 * Holds a shop's QR code, status and enable flag, all unset initially.
 */
package com.briledex.ecentm.consumer.core.seller.event

class MerchantShopInfo {
    var qrCode: String? = null
    var status: String? = null
    var isEnable: Boolean = false
}
