package com.briledex.ecentm.consumer.api

import android.os.Build
import java.util.UUID

object PhoneUtil {

    /**
     * A device id that needs no permission: a name-based UUID of the build fields, so it stays the
     * same on one device model across installs.
     */
    fun getUniquePsuedoID(): String {
        val seed = Build.BOARD + Build.BRAND + Build.DEVICE + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT
        return UUID.nameUUIDFromBytes(seed.toByteArray()).toString()
    }
}
