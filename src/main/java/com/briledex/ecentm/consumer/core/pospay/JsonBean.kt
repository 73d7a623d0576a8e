package com.briledex.ecentm.consumer.core.pospay

/**
 * A province of assets/province.json: its cities and their districts.
 */
class JsonBean {
    var name: String = ""
    var cityList: List<CityBean> = ArrayList()

    class CityBean {
        var name: String = ""
        var area: List<String> = ArrayList()
    }
}
