/*
 * Shows a promotion image and a QR code built from the user's share id, renders that view to a
 * JPEG on external storage, and passes the file to social share platforms. A sticky subscriber
 * event delivers the item to initView. initView loads the image, restores the cached id and asks
 * ApiService for the current id; on success it caches the id by phone and draws the QR code. The
 * share button opens a bottom dialog whose platform buttons call saveToLocal when fileName is null
 * and then toShare. fileName is the shared state linking these: it is set on a successful save and
 * cleared when writing throws, so toShare shares only an existing saved file.
 */
package com.briledex.ecentm.consumer.core.share

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.View
import android.widget.FrameLayout

import com.bumptech.glide.Glide
import com.daotangbill.exlib.commons.logger.Lerror
import com.daotangbill.exlib.commons.logger.LoggerPrinter
import com.daotangbill.exlib.commons.toast.Terror
import com.daotangbill.exlib.commons.toast.Tinfo
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.core.share.View.BitmapHelper
import com.briledex.ecentm.consumer.dialog.showErrorTipDialog
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.pojo.ShareListBean
import com.briledex.ecentm.consumer.utils.PreUtils
import com.briledex.ecentm.consumer.utils.PropertyUtils
import com.briledex.ecentm.consumer.utils.QRCodeUtils
import com.briledex.ecentm.consumer.utils.loadImgUrlWithManager
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

import kotlinx.android.synthetic.main.act_share_self_qr_detail.*

import me.shaohui.bottomdialog.BottomDialog

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@SuppressLint("MissingSuperCall")
class ShareSelfQrDetailActivity : BaseActivity() {
    override fun getLayoutResource() = R.layout.act_share_self_qr_detail
    /**
     * Set by initView. Its imgs completes the image URL, and its shareId names the saved file.
     */
    private var mItemData: ShareListBean.ItemData? = null
    private var mBottomDialog: BottomDialog? = null
    /**
     * Share id appended to the share.url property to form the QR content. It is restored from the
     * cache in initView and then replaced by the server value.
     */
    private var id = ""
    /**
     * Name of the last saved image. Null means nothing was saved yet or the last write threw, and
     * the share buttons then save first.
     */
    var fileName: String? = null
    /**
     * Read once when the activity is constructed. It suffixes the cache key "Id$phone", so each
     * phone number keeps its own cached id.
     */
    val phone = PreUtils.getString("phone")

    /**
     * Only onError reaches the user: it shows a toast with the throwable's message followed by a
     * property looked up by that same message. The other callbacks only log.
     */
    private val shareListener = object : UMShareListener {
        override fun onStart(platform: SHARE_MEDIA) {
            LoggerPrinter.log(Log.ERROR, null, "start=分享开始==" + platform)
        }

        override fun onResult(platform: SHARE_MEDIA) {
            LoggerPrinter.log(Log.ERROR, null, "onResult=分享结果=" + platform)
        }

        override fun onCancel(platform: SHARE_MEDIA) {
            LoggerPrinter.log(Log.ERROR, null, "onCancel=分享取消===" + platform)
        }

        override fun onError(platform: SHARE_MEDIA, t: Throwable) {
            LoggerPrinter.log(Log.ERROR, null, "onError=分享出错了=====" + platform + "====" + t)
            Terror("分享出错，原因" + t.message + PropertyUtils.getPropertiesMsgByName(t.message))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Lerror("----------------onCreate")
        tab_tv.text = "二维码推广"
        tab_back.setOnClickListener { onBackPressed() }

        btn_share.setOnClickListener {
            showBottomDialog()
        }

        // Undone in onDestroy before super.onDestroy().
        AppManager.getInstance().register(this)
    }

    /**
     * sticky = true delivers an event posted before this activity registered, on the main thread
     * with priority 5.
     */
    @Subscribe(priority = 5, threadMode = ThreadMode.MAIN, sticky = true)
    fun initView(bean: ShareListBean.ItemData) {
        mItemData = bean
        // An empty title keeps the default text set in onCreate.
        if(bean.title != ""){
            tab_tv.text = bean.title
        }
            // The cached id is restored, but show() runs only in onSuccess, so the QR code appears
            // only after the server answers.
            id = PreUtils.getString("Id$phone")
            // The share.version property chooses the image host: "stable" uses oss.shareurl, and
            // any other value uses oss.url.
            val oss = if (PropertyUtils.getPropertiesByName("share.version") == "stable")
                PropertyUtils.getPropertiesByName("oss.shareurl")
            else
                PropertyUtils.getPropertiesByName("oss.url")
            img_share_content.loadImgUrlWithManager(Glide.with(this), "$oss${mItemData?.imgs}")
            ApiService.getInstance().myShareId().enqueue(object : BaseCallBack<BaseRsps<String>>() {
                override fun onSuccess(res: BaseRsps<String>?) {
                    // A null response or null data stores an empty id. That empty id is cached and
                    // drawn, so the QR content is then share.url alone.
                    id = res?.data ?: ""
                    PreUtils.putString("Id$phone", id)
                    show()
                }

                // On failure only a dialog is shown. The id keeps its cached value and no QR code
                // is drawn.
                override fun onError(errorCode: Int?, res: ErrorRsps?) {
                    showErrorTipDialog(this@ShareSelfQrDetailActivity,"获取分享二维码错误")
                }
            })


    }

    override fun onDestroy() {
        Lerror("----------------onDestroy")
        AppManager.getInstance().unregister(this)
        super.onDestroy()
    }

    override fun onResume() {
        Lerror("----------------onResume")
        Lerror("----------------mItemData=${mItemData?.imgs}")
        super.onResume()
    }

    private fun show() {
        // Property and id are joined with no separator. For example, an id of 42 is appended
        // directly after the URL text.
        QRCodeUtils.showThreadImage(this, "${PropertyUtils.getPropertiesByName("share.url")}$id", qr_img, R.mipmap.logo)
    }

    internal fun saveToLocal(ifTip: Boolean = true) {
        val share_view = findViewById<FrameLayout>(R.id.share_view)
        // Uses the view's measured size, so the view must already be laid out. A null bitmap
        // returns early without touching fileName.
        val bitmap = BitmapHelper.getViewBitmap(share_view, share_view.measuredWidth, share_view.measuredHeight)
        if (bitmap == null) {
            showErrorTipDialog(this,"保存图片失败，请重试")
            return
        }
        val absPath = Environment.getExternalStorageDirectory().absolutePath + "/ecentm/share/pic/"
        if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
            Terror("暂时无法保存图片,请检查SD卡是否可用!")
        } else {
            showProgressDialog("正在保存图片...")
            val file = File(absPath)
            if (!file.exists()) {
                file.mkdirs()
            }
            // Named by shareId, so a shareId of 7 gives qr7.jpg. Saving again for the same item
            // overwrites that file.
            fileName = "qr${mItemData?.shareId}.jpg"
            val f = File(absPath, fileName!!)

            try {
                Lerror("picture absolutePath= ${f.absolutePath}")
                val fileOutputStream = FileOutputStream(f)
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)
                // Broadcasts the file URI so the media scanner indexes the new picture.
                val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                val uri = Uri.fromFile(f)
                intent.data = uri
                sendBroadcast(intent)
                fileOutputStream.flush()
                fileOutputStream.close()
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
                fileName = null
            } catch (e: IOException) {
                e.printStackTrace()
                fileName = null
            }
            proDialogDismiss()
            // The success tip needs both the flag and a successful write. The share buttons pass
            // false so sharing stays silent.
            if (ifTip && fileName != null) {
                Tinfo("图片已经保存到手机中!")
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards activity results to the share SDK so that shares started here can report back
        // to shareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    internal fun toShare(shareMedia: SHARE_MEDIA) {
        // Must match the directory used by saveToLocal, or the shared file will not be the one
        // just written.
        val absPath = Environment.getExternalStorageDirectory().absolutePath + "/ecentm/share/pic/"
        // Without a saved file, the method returns and no share is attempted.
        val name = fileName ?: return
        val image = UMImage(this, File(absPath, name))
        ShareAction(this)
                .withMedia(image)
                .setPlatform(shareMedia)
                .setCallback(shareListener)
                .share()
    }

    private fun showBottomDialog() {
        if (mBottomDialog == null) {
            // The dialog and its listeners are built once and reused on later presses.
            mBottomDialog = BottomDialog.create(supportFragmentManager)
                    .setLayoutRes(R.layout.frag_share_to_sns)
            mBottomDialog?.setViewListener {
                val wxCircle = it.findViewById<View>(R.id.tv_wechat_cicle)
                wxCircle?.setOnClickListener {
                    // After a first successful save, later shares reuse that file and do not
                    // render the view again.
                    if (fileName == null) {
                        saveToLocal(ifTip = false)
                    }
                    toShare(SHARE_MEDIA.WEIXIN_CIRCLE)
                }

                val wxFriend = it.findViewById<View>(R.id.tv_wechat_friend)
                wxFriend?.setOnClickListener {
                    if (fileName == null) {
                        saveToLocal(ifTip = false)
                    }
                    toShare(SHARE_MEDIA.WEIXIN)
                }

                val zone = it.findViewById<View>(R.id.tv_local_phone)
                zone?.setOnClickListener {
                    // Always writes again and shows the tip, overwriting any earlier file with the
                    // current view.
                    saveToLocal()
                }

                val qzone = it.findViewById<View>(R.id.tv_qq_zone)
                qzone?.setOnClickListener {
                    if (fileName == null) {
                        saveToLocal(ifTip = false)
                    }
                    toShare(SHARE_MEDIA.QZONE)
                }

                val qqFriend = it.findViewById<View>(R.id.tv_qq_friend)
                qqFriend?.setOnClickListener {
                    if (fileName == null) {
                        saveToLocal(ifTip = false)
                    }
                    toShare(SHARE_MEDIA.QQ)
                }

                val weibo = it.findViewById<View>(R.id.tv_weibo)
                weibo?.setOnClickListener {
                    if (fileName == null) {
                        saveToLocal(ifTip = false)
                    }
                    toShare(SHARE_MEDIA.SINA)
                }
            }
        }

        // Showing only when the dialog fragment is not already added prevents adding it twice on
        // repeated taps.
        if (mBottomDialog?.isAdded == false) {
            mBottomDialog?.show()
        }
    }
}
