package com.briledex.ecentm.consumer.core.message.view

/**
 * A server message. messageType: 0 活动通知, 1 系统消息, 2 我的消息.
 */
class MsgBean {
    var messageId: String = ""
    var messageType: Int = 0
    var content: String? = null
    var createTime: String? = null
    var isRead: Boolean = false
}
