/*
 * Tells the vendor ROM from system properties read by reflection, with the build display string as
 * a last check. getProp turns any failure into an empty string, which getRomType reads as an
 * absent property.
 */
package com.briledex.ecentm.consumer.utils

import android.os.Build

object OsUtils {

    /**
     * The vendor ROM, told by the system property each one sets: "MIUI", "EMUI", "ColorOS",
     * "Funtouch", "Flyme", otherwise "Android".
     */
    fun getRomType(): String {
        // Checks run top to bottom and the first non-empty one wins, so a device that sets two of
        // these properties is reported as the earlier ROM.
        return when {
            getProp("ro.miui.ui.version.name").isNotEmpty() -> "MIUI"
            getProp("ro.build.version.emui").isNotEmpty() -> "EMUI"
            getProp("ro.build.version.opporom").isNotEmpty() -> "ColorOS"
            getProp("ro.vivo.os.version").isNotEmpty() -> "Funtouch"
            Build.DISPLAY?.contains("flyme", true) == true -> "Flyme"
            else -> "Android"
        }
    }

    private fun getProp(key: String): String {
        return try {
            Class.forName("android.os.SystemProperties")
                    .getMethod("get", String::class.java)
                    .invoke(null, key) as? String ?: ""
        } catch (e: Exception) {
            ""
        }
    }
}
