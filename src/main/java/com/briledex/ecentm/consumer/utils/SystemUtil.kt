package com.briledex.ecentm.consumer.utils

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import com.briledex.ecentm.consumer.C
import com.briledex.ecentm.consumer.R

object SystemUtil {

    /**
     * Calls the customer-service number.
     */
    fun callPhone(activity: Activity) {
        callPhone(activity, activity.getString(R.string.service_phone))
    }

    /**
     * Without CALL_PHONE this only asks for it with request code C.permission.CALL_PHONE; the callers dial again from
     * onRequestPermissionsResult. A blank number does nothing.
     */
    fun callPhone(activity: Activity, phone: String?) {
        if (phone.isNullOrBlank()) return
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CALL_PHONE), C.permission.CALL_PHONE)
            return
        }
        activity.startActivity(Intent(Intent.ACTION_CALL, Uri.parse("tel:$phone")))
    }
}
