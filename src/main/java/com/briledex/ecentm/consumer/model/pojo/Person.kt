/*
 * Holds one person's profile and team counts, with Gson key mappings on several fields.
 */
package com.briledex.ecentm.consumer.model.pojo

import com.google.gson.annotations.SerializedName

class Person {
    /**
     * Gson fills name from any of these keys when reading, but writes only "name" when
     * serializing.
     */
    @SerializedName("name", alternate = ["alias", "consumer_alias", "consumerAlias"])
    var name: String? = null
    @SerializedName("head")
    var img: String? = null
    @SerializedName("consumerLevel")
    var lv: String? = null
    var isActive: Boolean? = null
    var isReal: Boolean? = null
    var isCash: Boolean? = null
    var sumProfit: Int? = null
    var subNum: Int? = null
    var grandsonNum: Int? = null
    @SerializedName("mobile")
    var phone: String? = null
    var crtTime: String? = null
    /**
     * Leaves out sumProfit, subNum, grandsonNum and crtTime, so log output shows only these seven
     * fields.
     */
    override fun toString(): String {
        return "Person(name=$name, img=$img, lv=$lv, isActive=$isActive, isReal=$isReal, isCash=$isCash, phone=$phone)"
    }


}
