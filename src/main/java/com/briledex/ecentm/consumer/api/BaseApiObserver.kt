/*
 * Gives RxJava Observer subclasses empty default callbacks, so a subclass overrides only the
 * events it needs.
 */
package com.briledex.ecentm.consumer.api

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

abstract class BaseApiObserver<T>: Observer<T> {
    override fun onSubscribe(d: Disposable) {

    }

    override fun onNext(t: T) {

    }

    override fun onError(e: Throwable) {

    }

    override fun onComplete() {

    }
}
