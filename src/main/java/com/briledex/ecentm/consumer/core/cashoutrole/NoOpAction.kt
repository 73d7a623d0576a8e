/*
 * Function object whose invoke does nothing, for callers that need a () -> Unit.
 */
package com.briledex.ecentm.consumer.core.cashoutrole

internal object NoOpAction : () -> Unit {
    override fun invoke() {}
}
