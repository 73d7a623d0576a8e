/*
 * Holds one bank name as a nullable string, unset until assigned.
 */
package com.briledex.ecentm.consumer.core.seller.event

class MerchantBanknameBean {
    var bankName : String? = null
}
