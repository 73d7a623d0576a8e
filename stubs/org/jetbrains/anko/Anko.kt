// Stands in for the parts of Anko (org.jetbrains.anko) the app calls: doAsync runs a task on a background thread
// (an exception it throws is printed, not passed on), uiThread inside it runs on the main looper with the receiver
// (unless that is gone), View.find looks up a child view, AnkoLogger is a marker.
package org.jetbrains.anko

import android.os.Handler
import android.os.Looper
import android.view.View
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

interface AnkoLogger

class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

private val backgroundPool: ExecutorService = Executors.newCachedThreadPool { task ->
    Thread(task, "anko-async").apply { isDaemon = true }
}

fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return backgroundPool.submit<Unit> {
        try {
            context.task()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }
}

fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val receiver = weakRef.get() ?: return false
    Handler(Looper.getMainLooper()).post { f(receiver) }
    return true
}

fun <T : View> View.find(id: Int): T = findViewById(id) ?: throw IllegalArgumentException("no view with id $id")
