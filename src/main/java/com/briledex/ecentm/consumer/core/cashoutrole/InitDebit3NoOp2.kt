package com.briledex.ecentm.consumer.core.cashoutrole

/**
 * Invoking this has no effect and returns Unit.
 */
internal object InitDebit3NoOp2 : () -> Unit {
    override fun invoke() {}
}
