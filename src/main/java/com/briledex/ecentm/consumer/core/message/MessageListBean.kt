/*
 * Carries one page of stored messages along with the total message count.
 */
package com.briledex.ecentm.consumer.core.message

import com.briledex.ecentm.consumer.model.save.SaveMessage

class MessageListBean {
    var count:Int = 0
    var list:List<SaveMessage> ? = null
}
