/*
 * Shows the image of one share item and shares that item to WeChat as a mini program card.
 * onCreate registers with AppManager, and the item arrives through the sticky subscriber initView,
 * which stores it and builds the display and share image URLs. The toolbar share icon and the
 * tv_share text both call shareFirst, which requests an id from ApiService and calls toShare only
 * on success. toShare sends the card through the UMeng share SDK; onActivityResult forwards
 * results to UMShareAPI, and onDestroy unregisters and releases it.
 */
package com.briledex.ecentm.consumer.core.share

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.daotangbill.exlib.commons.logger.LoggerPrinter
import com.daotangbill.exlib.commons.toast.Tinfo
import com.daotangbill.exlib.commons.toast.Terror
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.UserRepertory
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.dialog.showErrorTipDialog
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.pojo.ShareListBean
import com.briledex.ecentm.consumer.utils.PropertyUtils
import com.briledex.ecentm.consumer.utils.loadImgUrlWithManager
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.mm.sdk.platformtools.Util
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMMin
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ShareAppletDetailActivity : BaseActivity() {
    /**
     * Set only by initView; until then it is null and toShare sends null fields.
     */
    private var mItemData: ShareListBean.ItemData? = null
    private var wecahtApi: IWXAPI? = null
    /**
     * Written by shareFirst's callback with the returned id, or with an empty string when the
     * response carries no data.
     */
    private var id: String = ""
    /**
     * Filled by toBitMap's Glide target and read by wechatShare, which scales it and then recycles
     * it.
     */
    private var bitmap: Bitmap? = null
    /**
     * Full share image URL, built in initView from the base URL plus the second comma-separated
     * entry of imgs; toShare and toBitMap load it.
     */
    private var imgUrl:String = ""

    override fun getLayoutResource(): Int {
        return R.layout.activity_share_applet_detail
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.tab_tv).text = "小程序分享"
        findViewById<ImageView>(R.id.tab_add).setImageResource(R.drawable.btn_share)
        findViewById<ImageView>(R.id.tab_add).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.tab_add).setOnClickListener {
            shareFirst()
        }
        findViewById<ImageView>(R.id.tab_back).setOnClickListener {
            onBackPressed()
        }
        // Registers with AppManager so initView can receive the ItemData; onDestroy unregisters
        // it.
        AppManager.getInstance().register(this)
        findViewById<TextView>(R.id.tv_share).setOnClickListener {
            shareFirst()
        }
    }

    /**
     * 初始化组件
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 5, sticky = true)
    fun initView(bean: ShareListBean.ItemData) {
        mItemData = bean
        // The base URL depends on the share.version property: oss.shareurl when it equals
        // "stable", otherwise oss.url.
        val picUrl = if (PropertyUtils.getPropertiesByName("share.version").equals("stable")) {
            PropertyUtils.getPropertiesByName("oss.shareurl")
        }else{
            PropertyUtils.getPropertiesByName("oss.url")
        }
        // imgs must hold at least three comma-separated paths. Index 2 is the thumbnail shown here
        // and index 1 is the shared image. For example, imgs "a,b,c" shows picUrl+"c" and sets
        // imgUrl to picUrl+"b".
        val shareImgThubm = mItemData?.imgs?.split(",")?.get(2)
        imgUrl = picUrl+mItemData?.imgs?.split(",")?.get(1)
        findViewById<ImageView>(R.id.iv_applet).loadImgUrlWithManager(Glide.with(this), picUrl+shareImgThubm)
    }

    override fun onDestroy() {
        AppManager.getInstance().unregister(this)
        UMShareAPI.get(this).release()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards the result to UMShareAPI so the share flow can report back through
        // shareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    //微信回调，检测微信是否成功拉去小程序
    private val shareListener = object : UMShareListener {
        override fun onStart(platform: SHARE_MEDIA) {
            LoggerPrinter.log(Log.ERROR, null, "start=分享开始==$platform")
        }

        override fun onResult(platform: SHARE_MEDIA) {
            LoggerPrinter.log(Log.ERROR, null, "onResult=分享结果=$platform")
        }

        override fun onError(platform: SHARE_MEDIA, t: Throwable) {
            LoggerPrinter.log(Log.ERROR, null, "onError=分享出错了=====$platform====$t")
            // Shows the error message followed by a text looked up from properties with that same
            // message as the key.
            Terror("分享出错，原因${t.message}${PropertyUtils.getPropertiesMsgByName(t.message)}")
        }

        override fun onCancel(platform: SHARE_MEDIA) {
            LoggerPrinter.log(Log.ERROR, null, "onCancel=分享取消===$platform")
        }
    }

    private fun toShare() {
        // The card thumbnail uses the full imgUrl, not the grid thumbnail shown on this screen.
        val image = UMImage(this, imgUrl)
        val min = UMMin(mItemData?.url)
        min.title = mItemData?.title //小程序标题
        min.description = mItemData?.content // 小程序描述
        min.userName = mItemData?.author // 小程序原始id
        // The page path is videoUrl with the user's phone appended. For example, "pages/a?p=" and
        // "123" give "pages/a?p=123".
        min.path = mItemData?.videoUrl + UserRepertory.userPhone // 小程序页面路径
        min.setThumb(image)
        // Targets only the WeChat platform; shareListener receives the start, result, error and
        // cancel callbacks.
        ShareAction(this).withText("欢迎使用示例钱包，进入网页注册您的APP账号")
                .withMedia(min)
                .setPlatform(SHARE_MEDIA.WEIXIN)
                .setCallback(shareListener)
                .share()
    }

    /**
     * 微信分享
     */
    private fun wechatShare() {
        // Creates and registers the WeChat API once and reuses it on later calls.
        if (wecahtApi == null) {
            wecahtApi = WXAPIFactory.createWXAPI(AppManager.getInstance(), AppManager.WX_AppID)
            wecahtApi?.registerApp(AppManager.WX_AppID)
        }
        // Builds the request only when WeChat is installed; otherwise it shows a toast and sends
        // nothing.
        if (wecahtApi != null && wecahtApi!!.isWXAppInstalled) {

            val miniProgramObject = WXMiniProgramObject()
            miniProgramObject.webpageUrl = mItemData?.url
            miniProgramObject.userName = mItemData?.author
            miniProgramObject.path = mItemData?.videoUrl + UserRepertory.userPhone
            val msg = WXMediaMessage(miniProgramObject)
            msg.title = mItemData?.title
            msg.description = mItemData?.content
            // Scales to 400x360 for the thumbnail and then recycles the source, so a later call
            // needs toBitMap to load a fresh bitmap.
            val decodeFile = Bitmap.createScaledBitmap(bitmap, 400, 360, true)
            bitmap?.recycle()
            msg.thumbData = Util.bmpToByteArray(decodeFile, true)
            val req = SendMessageToWX.Req()
            req.transaction = ""
            // WXSceneSession sends the card to a WeChat chat.
            req.scene = SendMessageToWX.Req.WXSceneSession
            req.message = msg
            wecahtApi?.sendReq(req)
        } else {
            Tinfo("您未安装微信或者当前环境不支持微信支付")
        }
    }

    /**
     * 先获取邀请码，再分享
     */
    private fun shareFirst() {
        // Sharing waits for this id request. On error a tip dialog asks the user to retry, and
        // nothing is shared.
        ApiService.getInstance().myShareId().enqueue(object : BaseCallBack<BaseRsps<String>>() {
            override fun onSuccess(rsp: BaseRsps<String>?) {
                // A missing id falls back to an empty string, and toShare runs in either case.
                val phoneNum = rsp?.data ?: ""
                id = phoneNum
                toShare()
            }

            override fun onError(code: Int?, error: ErrorRsps?) {
                showErrorTipDialog(this, this@ShareAppletDetailActivity, "获取推荐信息错误，请重试")
            }
        })
    }
    //占时不用
    private fun toBitMap(){
        // Clears Glide's memory cache, then loads imgUrl as a bitmap into the bitmap field that
        // wechatShare reads.
        Glide.get(this).clearMemory()
        Glide.with(this).asBitmap().load(imgUrl).into<SimpleTarget<Bitmap>>(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                bitmap = resource
            }
        })
    }

}
