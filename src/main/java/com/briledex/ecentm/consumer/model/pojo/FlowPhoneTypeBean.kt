/*
 * Holds a nullable name and code pair, both strings.
 */
package com.briledex.ecentm.consumer.model.pojo

class FlowPhoneTypeBean  {
    /*
    * 名称
    * */
    var name: String? = null
    /*
    * 编码
    * */
    var code: String? = null
}
