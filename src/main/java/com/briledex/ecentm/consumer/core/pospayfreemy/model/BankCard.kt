package com.briledex.ecentm.consumer.core.pospayfreemy.model

/**
 * The bound settlement card; cardIdx is the SDK's index of the card.
 */
class BankCard {
    var cardIdx: String? = null
    var cardNo: String? = null
    var bankId: String? = null
    var bankName: String? = null
}
