/*
 * Declares the registration call that a presenter exposes to views.
 */
package com.briledex.ecentm.consumer.conmmon.contract

interface RegistPresenter {
    fun register(view: Any?)//注册
}
