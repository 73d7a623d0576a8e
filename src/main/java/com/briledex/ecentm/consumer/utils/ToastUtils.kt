package com.briledex.ecentm.consumer.utils

import android.widget.Toast
import com.briledex.ecentm.consumer.AppManager

object ToastUtils {

    /**
     * A short toast on the application context; null or empty text shows nothing.
     */
    fun showToast(msg: String?) {
        if (msg.isNullOrEmpty()) return
        Toast.makeText(AppManager.getInstance(), msg, Toast.LENGTH_SHORT).show()
    }
}
