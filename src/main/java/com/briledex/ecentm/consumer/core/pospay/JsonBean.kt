package com.briledex.ecentm.consumer.core.pospay

import com.google.gson.annotations.SerializedName

/**
 * One province of assets/province.json: {"name":"…","city":[{"name":"…","area":["…"]}]}.
 */
class JsonBean {
    var name: String = ""
    @SerializedName("city")
    var cityList: List<CityBean> = emptyList()

    class CityBean {
        var name: String = ""
        var area: List<String>? = null
    }
}
