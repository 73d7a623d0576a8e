package com.briledex.ecentm.consumer.core.user

/**
 * POST /login. code "S" means signed in; for a WeChat or QQ openid with no account, code is not
 * "S" and the user goes on to register.
 */
class LoginBean {
    var code: String? = null
    var token: String? = null
    var mobile: String? = null
}
