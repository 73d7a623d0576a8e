/*
 * Runs load messages for PersonActivity on the main thread. MSG_LOAD_DATA starts the one-time
 * parsing thread, success marks the data loaded and opens the city picker, and failure clears the
 * thread so a later tap can retry.
 */
package com.briledex.ecentm.consumer.core.my

import android.os.Handler
import android.os.Message
import android.widget.Toast

class PersonActivityHandler(private val activity: PersonActivity) : Handler() {
    override fun handleMessage(msg: Message) {
        when (msg.what) {
            // A repeated tap while the thread exists does nothing, which prevents a second parse.
            activity.MSG_LOAD_DATA -> if (activity.thread == null) {//如果已创建就不再重新创建子线程了
                activity.showProgressDialog()
                activity.thread = Thread {
                    activity.initJsonData()
                }
                activity.thread!!.start()
            }
            activity.MSG_LOAD_SUCCESS -> {
                activity.isLoaded = true
                activity.proDialogDismiss()
                activity.showPickerView()
            }
            activity.MSG_LOAD_FAILED -> {
                // Clearing the thread lets the next MSG_LOAD_DATA start a fresh parse.
                activity.thread = null
                activity.proDialogDismiss()
                Toast.makeText(activity, "Parse Failed", Toast.LENGTH_SHORT).show()
            }
        }
    }

}
