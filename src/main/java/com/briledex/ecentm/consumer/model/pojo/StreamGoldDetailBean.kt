/*
 * Holds one wallet's header data, with list_record mapping each flow code to its display label, as
 * in the sample in the class comment.
 */
package com.briledex.ecentm.consumer.model.pojo

class StreamGoldDetailBean {
    /**
     * wallet_type : DIAMOND
     * title : 可用钻石
     * title_status :
     * amount : 0
     * amount_name :
     * list_record : {"DIAMOND_FLOW_FIRST_REWARD":"首充奖励","DIAMOND_FLOW_SECOND_REWARD":"656"}
     */

        var wallet_type: String? = null
        var title: String? = null
        var title_status: String? = null
        var amount: String? = null
        var amount_name: String? = null
        var list_record: Map<String, String>?= null

}
