package com.briledex.ecentm.consumer.core.pospayfreemy.model

class Bank {
    var bankId: String? = null
    var bankName: String? = null
    var bankLogo: String? = null
}
