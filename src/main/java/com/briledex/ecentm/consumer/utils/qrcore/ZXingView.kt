/*
 * Decodes frames for QRCodeView with a single zxing reader that looks only for QR codes. It
 * returns the text, or null when a frame yields nothing.
 */
package com.briledex.ecentm.consumer.utils.qrcore

import android.content.Context
import android.util.AttributeSet
import com.briledex.ecentm.consumer.utils.qrcore.core.QRCodeView
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer

/**
 * The scanner view, decoding QR codes with zxing.
 */
class ZXingView(context: Context, attrs: AttributeSet?) : QRCodeView(context, attrs) {
    /**
     * Hints are set once here so that decodeWithState can reuse them for every frame.
     */
    private val reader = MultiFormatReader().apply {
        setHints(mapOf(DecodeHintType.POSSIBLE_FORMATS to listOf(BarcodeFormat.QR_CODE)))
    }

    override fun processData(data: ByteArray, width: Int, height: Int): String? {
        // The whole frame is the crop area, unmirrored; this source reads only the luminance bytes
        // at the start of the NV21 buffer.
        val source = PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false)
        return try {
            reader.decodeWithState(BinaryBitmap(HybridBinarizer(source))).text
        } catch (e: ReaderException) {
            null
        } finally {
            // Runs after every attempt, whether it succeeded or failed, so each frame starts with
            // fresh reader state.
            reader.reset()
        }
    }
}
