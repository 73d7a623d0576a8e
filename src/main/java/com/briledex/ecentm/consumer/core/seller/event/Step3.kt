/*
 * Holds a seller's shop list, qualification certificate and goods description for one application
 * step. Shops are added to shopList as Shopinfo values, and certificates use the separate
 * QualifyCert holder.
 */
package com.briledex.ecentm.consumer.core.seller.event

class Step3 {
    /**
     * shopNum is a separate counter with no link to shopList.size, so both must be updated
     * together.
     */
    var shopNum: Int = 0
    var shopList: MutableList<Shopinfo> = ArrayList()

    /**
     * Only four values come through the constructor; the codes, street and coordinates stay null
     * until set.
     */
    class Shopinfo(shopName: String?, city: String?, address: String?, registerAddress: String?) {
        var shopName: String? = null // 门店名称
        var city: String? = null // 城市
        var cityNum: String? = null // 城市Num
        var address: String? = null // 门店详细地址
        var street: String? = null  // 街道
        var provinceNum: String? = null  //省份ID
        var streetNum: String? = null  //街道Num
        var countyNum: String? = null  //区ID
        // Coordinates are strings, so parsing to numbers is left to the reader.
        var lat: String? = null // 门店经纬度
        var lng: String? = null // 门店经纬度
        var registerAddress: String? = null   // 企业注册地址


        init {
            this.shopName = shopName// 门店名称
            this.city = city// 城市
            this.address = address   //门店详细地址
            this.registerAddress = registerAddress  // 企业注册地址
        }


        // Prints only the four constructor fields, and a null shows as "null", for example
        // "shopName=null,city=...".
        override fun toString(): String {
            return "shopName=" + shopName + ",city=" + city + ",address=" + address +
                    ",registerAddress=" + registerAddress

        }
    }

    class QualifyCert {
        /**
         * certType defaults to 0 and is not checked against any set of values here.
         */
        var certType: Int = 0 // 证书类型
        var intelligenceImg: String? = null //智慧餐饮证书电子版路径
        var intelligenceStartTime: String? = null   // 智慧餐饮证书发证日期
        var intelligenceStopTime: String? = null    // 智慧餐饮证书有效期
        var intelligenceImgLocal: String? = null    // 智慧餐饮证书电子版本地路径
    }

    /**
     * goodsDetail belongs to Step3 itself, not to the nested classes declared above it.
     */
    var goodsDetail: String? = null   //品牌及商品说明
}
