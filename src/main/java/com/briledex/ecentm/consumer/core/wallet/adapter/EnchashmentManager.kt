package com.briledex.ecentm.consumer.core.wallet.adapter

/**
 * Declares an empty singleton object with no members or behavior.
 */
object EnchashmentManager {

}
