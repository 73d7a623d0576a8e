/*
 * Holds one city's simple name as a nullable string, initially unset.
 */
package com.briledex.ecentm.consumer.core.seller.event

class MerchantCitynameBean {
    var simpleName : String? = null
}
