package com.briledex.ecentm.consumer.utils

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.widget.ImageView
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

object QRCodeUtils {
    private const val SIZE = 600

    /**
     * Encodes [content] as a QR code with the [logoRes] image in its middle on a worker thread,
     * then shows it in [imageView] on the UI thread.
     */
    fun showThreadImage(activity: Activity, content: String, imageView: ImageView, logoRes: Int) {
        Thread {
            val logo = BitmapFactory.decodeResource(activity.resources, logoRes)
            val bitmap = createQRImage(content, logo)
            activity.runOnUiThread { if (bitmap != null) imageView.setImageBitmap(bitmap) }
        }.start()
    }

    /**
     * High error correction keeps the code readable under a logo of a fifth of its width.
     */
    private fun createQRImage(content: String, logo: Bitmap?): Bitmap? {
        val hints = mapOf(
                EncodeHintType.CHARACTER_SET to "utf-8",
                EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.H,
                EncodeHintType.MARGIN to 1
        )
        val matrix = try {
            QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, SIZE, SIZE, hints)
        } catch (e: WriterException) {
            return null
        }
        val pixels = IntArray(SIZE * SIZE)
        for (y in 0 until SIZE) {
            for (x in 0 until SIZE) {
                pixels[y * SIZE + x] = if (matrix.get(x, y)) Color.BLACK else Color.WHITE
            }
        }
        val bitmap = Bitmap.createBitmap(pixels, SIZE, SIZE, Bitmap.Config.ARGB_8888)
                .copy(Bitmap.Config.ARGB_8888, true)
        if (logo != null) {
            val half = SIZE / 10
            Canvas(bitmap).drawBitmap(logo, null,
                    Rect(SIZE / 2 - half, SIZE / 2 - half, SIZE / 2 + half, SIZE / 2 + half), null)
        }
        return bitmap
    }
}
