package com.briledex.ecentm.consumer.utils.qrcore

import android.graphics.BitmapFactory
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer

object QRCodeDecoder {
    private const val MAX_SIDE = 800

    /**
     * The text of the code in the picture file, or null when there is none. Large pictures are
     * scaled down to about [MAX_SIDE] pixels first. Blocks, so call it off the main thread.
     */
    fun syncDecodeQRCode(picturePath: String): String? {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(picturePath, options)
        options.inSampleSize = maxOf(1, maxOf(options.outWidth, options.outHeight) / MAX_SIDE)
        options.inJustDecodeBounds = false
        val bitmap = BitmapFactory.decodeFile(picturePath, options) ?: return null
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        return try {
            MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(source)),
                    mapOf(DecodeHintType.TRY_HARDER to true)).text
        } catch (e: ReaderException) {
            null
        }
    }
}
