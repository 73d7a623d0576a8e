/*
 * Hosts a full-screen QR scanner and starts the camera only once the permissions are held.
 * MyViewFinder draws a hint under the framing square and, after its first draw, posts one delayed
 * message to the activity's handler, which reveals the action layout. A decoded result is accepted
 * only when its URI scheme is http or https. An accepted result opens in a web page screen and the
 * activity closes; any other result resumes the preview for another scan.
 */
package com.briledex.ecentm.consumer.core.qrpay

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.daotangbill.exlib.commons.logger.LoggerPrinter
import com.daotangbill.exlib.commons.permissions.PermissionCallbacks
import com.daotangbill.exlib.commons.permissions.PermissionsResult
import com.daotangbill.exlib.commons.permissions.hasPermissions
import com.daotangbill.exlib.commons.permissions.toRequestPermissions
import com.google.zxing.Result
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.Router
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.model.pojo.BannerBean

import me.dm7.barcodescanner.core.IViewFinder
import me.dm7.barcodescanner.core.ViewFinderView
import me.dm7.barcodescanner.zxing.ZXingScannerView

class ScanActivity : BaseActivity(), ZXingScannerView.ResultHandler, PermissionCallbacks {

    override fun getLayoutResource(): Int {
        return R.layout.activity_scan
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initTitle()
        initView()
    }

    private fun initTitle() {
        findViewById<TextView>(R.id.tab_tv).text = "二维码扫描"
        findViewById<ImageView>(R.id.tab_back).setOnClickListener {
            finish()
        }
    }

    private fun initView() {
        // The scanner is built in code as an anonymous subclass so its viewfinder is MyViewFinder
        // wired to mHandler. mHandler is a property initializer, so it already exists when
        // onCreate runs.
        scanView = object : ZXingScannerView(this) {
            override fun createViewFinderView(context: Context): IViewFinder {
                val f = MyViewFinder(context)
                f.setHandler(mHandler)
                return f
            }
        }
        findViewById<FrameLayout>(R.id.scanLayout).addView(scanView)
    }

    override fun onStart() {
        super.onStart()

        // Checking in onStart pairs with stopCamera in onStop, so the camera restarts each time
        // the activity becomes visible again; request code 0 must match the branch in
        // onPermissionsGranted.
        if (hasPermissions(this, perms)) {
            startScanCamera()
        } else {
            toRequestPermissions(this, perms, 0)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionsResult(this, requestCode, permissions, grantResults)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        when (requestCode) {
            0 -> {
                startScanCamera()
            }
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {

    }

    private fun startScanCamera() {
        // The result handler is set before startCamera so decoded codes reach handleResult.
        scanView?.setResultHandler(this)
        scanView?.startCamera()
    }

    override fun onStop() {
        super.onStop()
        scanView?.stopCamera()
    }

    override fun handleResult(result: Result?) {
        LoggerPrinter.log(Log.ERROR, null, "${result?.text ?: "null"}")
        val scheme = result?.text?.let { Uri.parse(it).scheme?.toLowerCase() }
        if (scheme != "http" && scheme != "https") {
            // Resumes the preview with this handler so the next code can be decoded.
            scanView?.resumeCameraPreview(this)
            return
        }
        Router.skipToH5(this, BannerBean("e分钱用户协议", result?.text))
        finish()
    }

    override fun finish() {
        super.finish()
        // Zero animation resources make every close instant, both from the back icon and after a
        // successful scan.
        overridePendingTransition(0, 0)
    }

    class MyViewFinder : ViewFinderView {
        val MSG = "将二维码放入框内，即可自动扫描"

        var mPaint: TextPaint = TextPaint(TextPaint.ANTI_ALIAS_FLAG)
        private var mPadding: Int = 0

        fun setHandler(mHandler: Handler) {
            this.mHandler = mHandler
        }

        constructor(context: Context) : super(context) {
            init()
        }

        constructor(context: Context, attr: AttributeSet) : super(context, attr) {
            init()
        }

        private var mHandler: Handler? = null

        private fun init() {
            val res = this.resources
            mPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, res.displayMetrics).toInt()
            val fontSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13f, res.displayMetrics)
            mPaint.color = Color.WHITE
            mPaint.color = Color.parseColor("#98ffffff")
            mPaint.textSize = fontSize
            setLaserEnabled(true)
            setLaserColor(resources.getColor(R.color.wc_colorAccent))
            setSquareViewFinder(true)
        }

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)

            drawText(canvas)

            // 首次绘制后通知界面显示操作栏，只发送一次
            if (mHandler != null) {
                // Clearing mHandler after sending makes this one-shot across redraws; the
                // receiving handler ignores the message code.
                mHandler!!.sendEmptyMessageDelayed(110, 50)
                mHandler = null
            }
        }

        private fun drawText(canvas: Canvas) {
            val rect = getFramingRect()
            // Text top sits one text size below the frame, e.g. frame bottom 800 px and text size
            // 39 px give 839; without a frame it falls back to padding plus text size.
            val y = (if (rect != null) rect.bottom + mPaint.textSize else mPadding + mPaint.textSize)
                .toFloat()
            // Usable width excludes padding on both sides, e.g. 1080 px wide with 48 px padding
            // gives 984.
            val w = this.width - mPadding * 2
            val layout = StaticLayout(MSG, mPaint, w, Layout.Alignment.ALIGN_NORMAL, 1.5f, 0.0f, true)
            val mw = mPaint.measureText(MSG)
            // A message that fits is centered on one line; a longer one starts at the left padding
            // and StaticLayout wraps it within w.
            val x = if (mw > w) mPadding.toFloat() else (this.width - mw) / 2
            // save and restore keep the translation from shifting anything drawn later on this
            // canvas.
            canvas.save()
            canvas.translate(x, y)
            layout.draw(canvas)
            canvas.restore()
        }
    }

    private var scanView: ZXingScannerView? = null

    @SuppressLint("HandlerLeak")
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Every message, whatever its code, just shows the action layout.
            findViewById<View>(R.id.actionLayout).visibility = View.VISIBLE
        }
    }
    /**
     * The camera starts only when every permission in this array is granted.
     */
    private val perms = arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)

}
