/*
 * Holds three nullable URL strings: application list, card and verification pages.
 */
package com.briledex.ecentm.consumer.model.pojo

class CreditCardUrlBean {
    //我的申请列表连接地址
    var plan: String? = null

    //获取卡Url
    var apply: String? = null

    //申卡验证Url
    var forms: String? = null
}
