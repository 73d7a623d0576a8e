/*
 * Scans QR codes with a live camera view and can also decode a QR code from a picked photo. The
 * camera is started only after the CAMERA and READ_EXTERNAL_STORAGE permissions are granted. Two
 * flags then let onStop release the camera and onStart restart it. A live scan shows the text,
 * vibrates and re-arms scanning. A picked photo is decoded on a background thread, and the result
 * is shown on the UI thread.
 */
package com.briledex.ecentm.consumer.core.camera

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Vibrator
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import com.daotangbill.exlib.commons.logger.LoggerPrinter
import com.daotangbill.exlib.commons.permissions.PermissionCallbacks
import com.daotangbill.exlib.commons.permissions.PermissionsResult
import com.daotangbill.exlib.commons.permissions.toRequestPermissions
import com.daotangbill.exlib.commons.toast.Terror
import com.daotangbill.exlib.commons.toast.Tnormal
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.utils.TakePhotoUtils
import com.briledex.ecentm.consumer.utils.qrcore.QRCodeDecoder
import com.briledex.ecentm.consumer.utils.qrcore.ZXingView
import com.briledex.ecentm.consumer.utils.qrcore.core.QRCodeView
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

@SuppressLint("MissingSuperCall")
class QrScanActivity : BaseActivity(), QRCodeView.Delegate, PermissionCallbacks {

    /**
     * Request code passed with the permission request. The permission result is forwarded from
     * onRequestPermissionsResult.
     */
    private val REQUEST_CODE_QRCODE_PERMISSIONS = 1

    /**
     * Set only once permissions are granted. Until then the lifecycle methods leave the camera
     * alone.
     */
    private var scanStarted = false

    /**
     * Marks that onStop released the camera, so that onStart knows a restart is due.
     */
    private var scanStopped = false

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        Terror(getString(R.string.tip_permission_camera))
    }

    /**
     * This is the only path that first starts the camera. It sets the delegate before startSpot so
     * that scan callbacks reach this activity.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        LoggerPrinter.log(Log.DEBUG, null, " 获取了权限")
        findViewById<ZXingView>(R.id.zxingview).setDelegate(this)
        findViewById<ZXingView>(R.id.zxingview).startCamera()
        findViewById<ZXingView>(R.id.zxingview).showScanRect()
        findViewById<ZXingView>(R.id.zxingview).startSpot()
        scanStarted = true
    }

    override fun onStart() {
        super.onStart()
        // Both flags are needed. Otherwise the very first onStart, which runs before permission is
        // granted, would try to open the camera.
        if (scanStarted && scanStopped) {
            scanStopped = false
            findViewById<ZXingView>(R.id.zxingview).startCamera()
            findViewById<ZXingView>(R.id.zxingview).showScanRect()
            findViewById<ZXingView>(R.id.zxingview).startSpot()
        }
    }

    override fun onStop() {
        if (scanStarted) {
            findViewById<ZXingView>(R.id.zxingview).stopCamera()
            scanStopped = true
        }
        super.onStop()
    }

    /**
     * After reporting the result, startSpot is called again so scanning continues for the next
     * code.
     */
    override fun onScanQRCodeSuccess(result: String?) {
        Tnormal("result==${result}")
        vibrate()
        findViewById<ZXingView>(R.id.zxingview).startSpot()
    }

    private fun vibrate() {
        val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // Vibrates for 200 milliseconds to confirm a successful scan.
        vibrator.vibrate(200)
    }

    override fun onScanQRCodeOpenCameraError() {
        Terror(getString(R.string.error_open_camera))
    }

    override fun getLayoutResource() = R.layout.act_scan_qr

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<ImageView>(R.id.tab_back)
                .setOnClickListener {
                    onBackPressed()
                }
        findViewById<TextView>(R.id.tab_tv).apply {
            text = "扫一扫"
        }
        // Asks for both permissions under one request code. The camera starts only through
        // onPermissionsGranted.
        toRequestPermissions(this, arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE), REQUEST_CODE_QRCODE_PERMISSIONS)
        findViewById<TextView>(R.id.to_photo)
                .setOnClickListener {
                    // Opens the photo picker. Its result comes back through onActivityResult.
                    TakePhotoUtils.toPickPhoto(this, 1)
                }
    }

    override fun onDestroy() {
        findViewById<ZXingView>(R.id.zxingview).onDestroy() // 销毁二维码扫描控件
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionsResult(this, requestCode, permissions, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Runs for every activity result, whatever the request code or outcome.
        findViewById<ZXingView>(R.id.zxingview).showScanRect()
        // Only request code 159 with RESULT_OK is decoded. Any other result is ignored after the
        // scan rect is shown.
        if (requestCode == 159 && resultCode == Activity.RESULT_OK) {
            data ?: return
            val pics = data.getStringArrayListExtra("SELECTED_PHOTOS")
            if (pics.isNullOrEmpty()) return
            // Only the first selected photo is decoded.
            val picturePath = pics[0]

            // decode the picked image off the main thread, then report on the UI thread
            doAsync {
                // Decoding a file can be slow, so it runs inside doAsync. Only the uiThread block
                // touches the UI.
                val result = QRCodeDecoder.syncDecodeQRCode(picturePath)
                uiThread {
                    when {
                        // A null result means the decoder found no QR code in the picture.
                        result == null -> this@QrScanActivity.Terror("\"未发现二维码\"")
                        else -> this@QrScanActivity.Tnormal("result" + result)
                    }
                }
            }
        }
    }

}
