/*
 * Drives a camera preview through three flags. startCamera opens the camera, and either it or
 * surfaceCreated starts the preview, whichever finds a valid surface. startSpot then asks for a
 * single frame. onPreviewFrame decodes that frame on a new thread and posts the outcome back to
 * the UI thread, which either reports a result or asks for the next frame. stopCamera or onDestroy
 * must be called to release the camera.
 */
package com.briledex.ecentm.consumer.utils.qrcore.core

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.hardware.Camera
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.widget.FrameLayout

/**
 * Camera preview that hands preview frames to [processData] while spotting, one at a time, until
 * a frame yields a result for the [Delegate]. The scan frame is drawn over the preview.
 */
abstract class QRCodeView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs),
        SurfaceHolder.Callback, Camera.PreviewCallback {

    interface Delegate {
        fun onScanQRCodeSuccess(result: String?)

        fun onScanQRCodeOpenCameraError()
    }

    private val surfaceView = SurfaceView(context)
    private var camera: Camera? = null
    private var delegate: Delegate? = null
    private var previewing = false
    private var spotting = false
    /**
     * Stays true from the moment a frame is taken until its result has been posted back, so at
     * most one decode runs at a time.
     */
    private var decoding = false
    private var showRect = false
    private val rectPaint = Paint().apply {
        style = Paint.Style.STROKE
        color = Color.GREEN
        strokeWidth = 3 * resources.displayMetrics.density
    }

    init {
        addView(surfaceView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        surfaceView.holder.addCallback(this)
        setWillNotDraw(false)
    }

    /**
     * Decodes one preview frame (NV21, [width] × [height]); null when it holds no code.
     */
    protected abstract fun processData(data: ByteArray, width: Int, height: Int): String?

    fun setDelegate(delegate: Delegate?) {
        this.delegate = delegate
    }

    /**
     * Opens the back camera; the preview starts once the surface exists.
     */
    fun startCamera() {
        // A call while the camera is already open does nothing.
        if (camera != null) return
        camera = try {
            Camera.open()
        } catch (e: RuntimeException) {
            null
        }
        if (camera == null) {
            delegate?.onScanQRCodeOpenCameraError()
            return
        }
        startPreview()
    }

    private fun startPreview() {
        val camera = camera ?: return
        // Until the surface is valid this returns quietly; surfaceCreated calls it again once the
        // surface exists.
        if (previewing || surfaceView.holder.surface?.isValid != true) return
        try {
            camera.setPreviewDisplay(surfaceView.holder)
            // Turns only the shown preview; the bytes handed to processData keep the sensor's
            // orientation.
            camera.setDisplayOrientation(90)
            camera.startPreview()
            previewing = true
            requestFrame()
        } catch (e: Exception) {
            delegate?.onScanQRCodeOpenCameraError()
        }
    }

    fun stopCamera() {
        spotting = false
        camera?.apply {
            // Drops any pending one-shot request before release, so no frame arrives for a camera
            // that has been released.
            setOneShotPreviewCallback(null)
            stopPreview()
            release()
        }
        camera = null
        previewing = false
    }

    /**
     * Starts looking for a code; it stops again after each result.
     */
    fun startSpot() {
        spotting = true
        requestFrame()
    }

    fun showScanRect() {
        showRect = true
        invalidate()
    }

    fun onDestroy() {
        stopCamera()
        delegate = null
    }

    private fun requestFrame() {
        // A one-shot callback delivers one frame, and a new request is made only while scanning,
        // previewing and idle all hold.
        if (spotting && previewing && !decoding) camera?.setOneShotPreviewCallback(this)
    }

    override fun onPreviewFrame(data: ByteArray?, camera: Camera?) {
        val size = camera?.parameters?.previewSize
        if (data == null || size == null || !spotting) return
        // Set before the thread starts, so a requestFrame call in the meantime registers nothing.
        decoding = true
        Thread {
            val result = processData(data, size.width, size.height)
            post {
                decoding = false
                // spotting is checked again because stopCamera may have run during the decode; in
                // that case the result is dropped.
                if (result != null && spotting) {
                    spotting = false
                    delegate?.onScanQRCodeSuccess(result)
                } else {
                    requestFrame()
                }
            }
        }.start()
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        startPreview()
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        // Only the preview stops and the camera stays open; a new surface restarts the preview,
        // and requestFrame resumes scanning.
        if (previewing) camera?.stopPreview()
        previewing = false
    }

    /**
     * The scan frame: a centred square two thirds of the shorter side.
     */
    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        if (!showRect) return
        // For a 1080 × 1920 view, half is 360, so the square spans x 180–900 and y 600–1320.
        val half = minOf(width, height) / 3f
        canvas.drawRect(width / 2f - half, height / 2f - half, width / 2f + half, height / 2f + half, rectPaint)
    }
}
