package com.briledex.ecentm.consumer.core.message.view

/**
 * Unread count of one message type; POST /view/message/count lists types 0, 1 and 2 in order.
 */
class MsgCountBean {
    var unReadTotal: Int = 0
}
