package com.briledex.ecentm.consumer.core.qrpay

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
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
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.core.ad.AdWebActivity
import com.briledex.ecentm.consumer.model.pojo.BannerBean
import com.briledex.ecentm.consumer.utils.TakePhotoUtils
import com.briledex.ecentm.consumer.utils.qrcore.QRCodeDecoder
import com.briledex.ecentm.consumer.utils.qrcore.ZXingView
import com.briledex.ecentm.consumer.utils.qrcore.core.QRCodeView
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

@SuppressLint("MissingSuperCall")
class QrScanActivity : BaseActivity(), QRCodeView.Delegate, PermissionCallbacks {
    /**
     * Request code sent with the camera and storage permission request.
     */
    private val REQUEST_CODE_QRCODE_PERMISSIONS = 0x01

    /**
     * Set only in onPermissionsGranted; onStop and onStart act on the camera only once this is
     * true.
     */
    private var scanStarted = false

    /**
     * Set when onStop stops a running camera; onStart restarts the camera only when this and
     * scanStarted are both true, then clears it.
     */
    private var scanStopped = false

    override fun onScanQRCodeSuccess(result: String?) {
        Tnormal("" + result)
        vibrate()
        // Starts spotting again, so a result that is not a URL leaves the scanner running for the
        // next code.
        findViewById<ZXingView>(R.id.zxingview).startSpot()
        //跳转
        if (result != null && (result.startsWith("http://") || result.startsWith("https://"))) {
            // The URL is passed in a BannerBean posted through AppManager, not in the Intent.
            AppManager.getInstance().post(BannerBean("扫描结果", result))
            startActivity(Intent(this, AdWebActivity::class.java))
            // Closing the scanner means pressing back from the web screen does not return here.
            finish()
        }
    }

    override fun onScanQRCodeOpenCameraError() {
        val getstring = getString(R.string.error_open_camera)
        Terror(getstring)
    }

    /**
     * vibrate
     * 实现扫描自动的震动
     */
    private fun vibrate() {
        val vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
        // Vibrates for 200 milliseconds.
        vibrator.vibrate(200)
    }

    override fun getLayoutResource(): Int = R.layout.act_scan_qr

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<ImageView>(R.id.tab_back).setOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.tab_tv).text = "扫一扫"
        //扫一扫时没权限
        toRequestPermissions(this, arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE), REQUEST_CODE_QRCODE_PERMISSIONS)
        findViewById<TextView>(R.id.to_photo).setOnClickListener {
            // Opens a photo picker through TakePhotoUtils with request code 0x01.
            TakePhotoUtils.toPickPhoto(this, 0x01)
        }
    }

    override fun onDestroy() {
        // Releases the scanner view's resources before the activity is torn down.
        findViewById<ZXingView>(R.id.zxingview).onDestroy()
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result to the library's PermissionsResult, with this activity as the
        // PermissionCallbacks.
        PermissionsResult(this, requestCode, permissions, grantResults)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        LoggerPrinter.log(Log.DEBUG, null, " 获取了权限")
        // Sets the delegate before the camera starts, so results reach onScanQRCodeSuccess.
        findViewById<ZXingView>(R.id.zxingview).setDelegate(this)
        findViewById<ZXingView>(R.id.zxingview).startCamera()
        findViewById<ZXingView>(R.id.zxingview).showScanRect()
        findViewById<ZXingView>(R.id.zxingview).startSpot()
        scanStarted = true
    }

    override fun onStart() {
        super.onStart()
        // The first onStart, before permission is granted, does nothing, because scanStarted is
        // still false.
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
     * On denial only an error toast is shown; scanStarted stays false, so the camera never runs.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        val getstring = getString(R.string.tip_permission_camera)
        Terror(getstring)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Shows the scan rectangle again for every result, including a cancelled pick.
        findViewById<ZXingView>(R.id.zxingview).showScanRect()
        // Only an OK result with request code 0x9f is decoded.
        if (resultCode == Activity.RESULT_OK && requestCode == 0x9f) {
            if (data == null) return
            val selectPhotos = data.getStringArrayListExtra("SELECTED_PHOTOS")
            if (null == selectPhotos || selectPhotos.isEmpty()) return
            // Only the first selected photo is decoded.
            val path = selectPhotos[0]
            // Decoding from a file runs off the main thread; uiThread returns to it for the toast
            // and navigation.
            doAsync {
                val result = QRCodeDecoder.syncDecodeQRCode(path)
                uiThread {
                    if (result == null) {
                        Terror("\"未发现二维码\"")
                    } else {
                        //跳转
                        if (result.startsWith("http://") || result.startsWith("https://")) {
                            AppManager.getInstance().post(BannerBean("扫描结果", result))
                            startActivity(Intent(this@QrScanActivity, AdWebActivity::class.java))
                        }
                    }
                }
            }
        }
    }
}
