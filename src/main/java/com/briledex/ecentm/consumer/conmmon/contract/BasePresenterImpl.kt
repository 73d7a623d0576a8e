package com.briledex.ecentm.consumer.conmmon.contract

abstract class BasePresenterImpl {
    private var registerSet: Any? = null

    fun setRegisterSet(set: Any?) {
        registerSet = set
    }

    /**
     * Runs block only when the receiver equals registerSet. A null registerSet never runs it.
     */
    open fun <T> T.equalToFun(block: (T) -> Unit) {
        if (registerSet != null)
            if (registerSet == this)
                block(this)
    }

    /** The same check, called with the receiver as the first argument. */
    @JvmName("equalToFunWith")
    fun <T> equalToFun(t: T, block: (T) -> Unit) = t.equalToFun(block)
}
