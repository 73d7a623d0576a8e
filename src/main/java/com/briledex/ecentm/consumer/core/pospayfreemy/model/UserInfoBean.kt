/*
 * Pairs a code string with a UserInfo object.
 */
package com.briledex.ecentm.consumer.core.pospayfreemy.model

import cn.com.selledex.bean.UserInfo

class UserInfoBean {
    var code: String? = null
    var user: UserInfo? = null
}
