// Stands in for com.daotangbill.exlib (not served by any registry): its picture file helper.
package com.daotangbill.exlib.commons.utils

import android.content.Context

object BitmapUtils {

    /** The app's own folder for picture files: on external storage when there is one, else internal. */
    fun getFileRoot(context: Context): String = (context.getExternalFilesDir(null) ?: context.filesDir).absolutePath
}
