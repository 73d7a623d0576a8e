/*
 * Shows a promotional share screen for one item and sends a web link for it to a social platform
 * the user picks. onCreate sets the title and share text from the "type" extra, while the item
 * itself arrives as a sticky EventBus event in initView, which stores it and loads its image. The
 * share button opens a bottom sheet, and each platform entry calls shareFirst, which fetches a
 * share id from the server and only then builds the link in toShare and passes it to the share
 * SDK. The id and item fields are the state these steps share.
 */
package com.briledex.ecentm.consumer.core.share

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.daotangbill.exlib.commons.logger.LoggerPrinter
import com.daotangbill.exlib.commons.toast.Terror
import com.daotangbill.exlib.ui.suppertext.SuperButton
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.dialog.showErrorTipDialog
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.pojo.ShareListBean
import com.briledex.ecentm.consumer.utils.loadImgUrlWithManager
import com.briledex.ecentm.consumer.utils.PropertyUtils
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

import me.shaohui.bottomdialog.BottomDialog

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@SuppressLint("MissingSuperCall")
class ShareH5LinkDetailActivity : BaseActivity() {

    private var mBottomDialog: BottomDialog? = null
    /**
     * Share token put into the link; empty until shareFirst succeeds, and reset to empty if the
     * response carries no data.
     */
    private var id: String = ""
    /**
     * Item delivered by initView; toShare reads its imgs and videoUrl, and stays null until the
     * event arrives.
     */
    private var mItemData: ShareListBean.ItemData? = null
    var type: String = ""
    /**
     * Used as the web title, the description and the share text alike.
     */
    var contentInfo: String = ""

    override fun getLayoutResource(): Int {
        return R.layout.act_share_h5link_detail
    }

    /**
     * Each callback only logs; errors are also shown to the user as a toast.
     */
    private val shareListener: UMShareListener = object : UMShareListener {
        override fun onStart(share_media: SHARE_MEDIA) {
            LoggerPrinter.log(Log.ERROR, null, "start=分享开始==" + "$share_media")
        }

        override fun onResult(share_media: SHARE_MEDIA) {
            LoggerPrinter.log(Log.ERROR, null, "onResult=分享结果=" + "$share_media")
        }

        override fun onError(share_media: SHARE_MEDIA, throwable: Throwable) {
            LoggerPrinter.log(
                Log.ERROR, null, "onError=分享出错了=====" + "$share_media" + "====" + throwable
            )
            // Joins the raw error message with whatever PropertyUtils maps that same message to.
            Terror(
                "分享出错，原因" + "${throwable.message}" + PropertyUtils.getPropertiesMsgByName(
                    throwable.message
                )
            )
        }

        override fun onCancel(share_media: SHARE_MEDIA) {
            LoggerPrinter.log(Log.ERROR, null, "onCancel=分享取消===" + "$share_media")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra falls back to "2", the registration-page case; any other value takes the
        // video branch.
        type = intent.getStringExtra("type") ?: "2"

        if (type == "2"){
            findViewById<TextView>(R.id.tab_tv).text = "注册页推广"
            contentInfo = "欢迎使用e分钱，进入网页注册您的APP账号"
        }else{
            findViewById<TextView>(R.id.tab_tv).text = "视频推广"
            contentInfo = "e分钱视频"
        }

        findViewById<ImageView>(R.id.tab_back).setOnClickListener {
            onBackPressed()
        }

        findViewById<SuperButton>(R.id.btn_share).setOnClickListener {
            showBottomDialog()
        }
        AppManager.getInstance().register(this)
    }

    /**
     * Sticky, so an item posted before this screen subscribes can still be delivered; it runs on
     * the main thread because it touches views.
     */
    @Subscribe(priority = 5, threadMode = ThreadMode.MAIN, sticky = true)
    fun initView(bean: ShareListBean.ItemData) {
        this.mItemData = bean

        var prefix = "";
        // Only "stable" uses oss.shareurl as the image prefix; any other value uses oss.url. For
        // example, prefix "P/" and imgs "a.jpg" give "P/a.jpg".
        if (PropertyUtils.getPropertiesByName("share.version") == "stable") {
            prefix = PropertyUtils.getPropertiesByName("oss.shareurl")
        } else {
            prefix = PropertyUtils.getPropertiesByName("oss.url")
        }

        findViewById<ImageView>(R.id.img_share_content).loadImgUrlWithManager(
            Glide.with(this), prefix + bean.imgs
        )
    }

    override fun onDestroy() {
        AppManager.getInstance().unregister(this)
        // Releases the share SDK's hold on this activity before the base teardown.
        UMShareAPI.get(this).release()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards the result so the share SDK can finish and call shareListener after the
        // platform app returns.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    private fun toShare(share_media: SHARE_MEDIA) {
        var strPara = "";
        // Example: stable, id "T", imgs "a.jpg", videoUrl "v.mp4" give
        // "?token=T&imgurl=res/a.jpg&videourl=res/v.mp4"; the other branch drops both "res/"
        // parts.
        if (PropertyUtils.getPropertiesByName("share.version") == "stable") {
            strPara= "?token=$id&imgurl=res/" + (mItemData?.imgs) + "&videourl=res/" + (mItemData?.videoUrl)
        } else {
            strPara= "?token=$id&imgurl=" + (mItemData?.imgs) + "&videourl=" + (mItemData?.videoUrl)
        }
        val url = PropertyUtils.getPropertiesByName("share.url2") + strPara;

        // The thumbnail always comes from oss.url plus a fixed logo path, whatever share.version
        // is.
        val web = UMWeb(url, contentInfo, contentInfo, UMImage(this, PropertyUtils.getPropertiesByName("oss.url")+ "img/share/logo.jpg"))
        ShareAction(this)
            .withText(contentInfo)
            .withMedia(web)
            .setPlatform(share_media)
            .setCallback(shareListener)
            .share()
    }

    /**
     * Every platform tap fetches the id again, and toShare runs only from onSuccess, so the link
     * always carries the id from that call.
     */
    internal fun shareFirst(share_media: SHARE_MEDIA) {
        ApiService.getInstance().myShareId()
            .enqueue(object : BaseCallBack<BaseRsps<String>>() {
                override fun onSuccess(response: BaseRsps<String>?) {
                    id = response?.data ?: ""
                    toShare(share_media)
                }

                override fun onError(errorCode: Int?, error: ErrorRsps?) {
                    // On failure nothing is shared, and the user only gets a retry prompt.
                    showErrorTipDialog(this, this@ShareH5LinkDetailActivity, "获取推荐信息错误，请重试")
                }
            })
    }

    private fun showBottomDialog() {
        // The sheet is built once and reused, and its click handlers are attached in bindView each
        // time its view is created.
        if (mBottomDialog == null) {
            mBottomDialog = BottomDialog.create(supportFragmentManager)
                .setLayoutRes(R.layout.frag_share_to_sns_2)
            mBottomDialog?.setViewListener(object : BottomDialog.ViewListener {
                override fun bindView(v: View) {
                    v.findViewById<View>(R.id.tv_wechat_cicle)?.setOnClickListener {
                        shareFirst(SHARE_MEDIA.WEIXIN_CIRCLE)
                    }
                    v.findViewById<View>(R.id.tv_wechat_friend)?.setOnClickListener {
                        shareFirst(SHARE_MEDIA.WEIXIN)
                    }
                    v.findViewById<View>(R.id.tv_qq_zone)?.setOnClickListener {
                        shareFirst(SHARE_MEDIA.QZONE)
                    }
                    v.findViewById<View>(R.id.tv_qq_friend)?.setOnClickListener {
                        shareFirst(SHARE_MEDIA.QQ)
                    }

                }
            })
        }
        mBottomDialog?.let {
            // The isAdded check keeps repeated taps from showing the same dialog fragment twice.
            if (!it.isAdded) {
                it.show()
            }
        }
    }
}
