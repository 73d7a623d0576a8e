package com.briledex.ecentm.consumer.core.pospayfreemy.model

class BranchBank {
    var bankId: String? = null
    var bankBranchName: String? = null
    var bankIcon: String? = null
}
