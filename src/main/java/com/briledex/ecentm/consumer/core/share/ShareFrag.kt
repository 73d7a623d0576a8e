/*
 * Shows the user's share QR code and shares a registration web link to a chosen social platform.
 * When the view is created, it loads the id cached for this phone, then asks the server for the
 * current share id. On success it caches that id and draws a QR code of the share URL plus the id.
 * Each share button fetches the id again before building the share, so the link uses the server's
 * latest value. Share outcomes go to shareListener, and the share API is released when the view is
 * destroyed.
 */
package com.briledex.ecentm.consumer.core.share

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.daotangbill.exlib.base.DtBaseFragment
import com.daotangbill.exlib.commons.logger.LoggerPrinter
import com.daotangbill.exlib.commons.toast.Terror
import com.daotangbill.exlib.rx.bindview.bindClick
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.dialog.showErrorTipDialog
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.utils.PreUtils
import com.briledex.ecentm.consumer.utils.PropertyUtils
import com.briledex.ecentm.consumer.utils.QRCodeUtils
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import kotlinx.android.synthetic.main.frag_share.*

class ShareFrag : DtBaseFragment() {


    // Read once when the fragment is constructed; it keys the cached id so that each phone number
    // gets its own entry.
    val phone: String = PreUtils.getString("phone")
    // Empty until the cache or a server response fills it; both requests overwrite it, and show
    // and toShare append it to share.url.
    private var id = ""
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.frag_share, container, false)
        return view
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cached value is only stored in id here; the QR code is drawn only after the request
        // below succeeds.
        id = PreUtils.getString("Id$phone" )
        ApiService.getInstance().myShareId().enqueue(object : BaseCallBack<BaseRsps<String>>() {
            override fun onSuccess(t: BaseRsps<String>?) {
                // A null response or null data becomes an empty string, and that empty value is
                // still cached, replacing any earlier id.
                id = t?.data ?: ""
                PreUtils.putString("Id$phone" ,id)
                show()
            }

            override fun onError(code: Int?, s: ErrorRsps?) {
                this.showErrorTipDialog(activity, "获取分享二维码错误")
            }
        })

        // All three buttons go through shareFirst, differing only in the target platform.
        wechat.bindClick({
            shareFirst(SHARE_MEDIA.WEIXIN)
        }, 2L, this)
        qq.bindClick({
            shareFirst(SHARE_MEDIA.QQ)
        }, 2L, this)
        pyq.bindClick({
            shareFirst(SHARE_MEDIA.WEIXIN_CIRCLE)
        }, 2L, this)
    }

    private fun show() {
        // If share.url is P and id is "42", the URL is P42; with an empty id, it is just P.
        val url = PropertyUtils.getPropertiesByName("share.url")  + id
        // Does nothing if the fragment is detached or its view is gone by the time the request returns.
        val act = activity ?: return
        if (view == null) return
        // qr_img is looked up through the fragment's view, which is why the null check above must
        // come first.
        QRCodeUtils.showThreadImage(act, url, qr_img, R.mipmap.logo_test)

    }

    private fun shareFirst(share: SHARE_MEDIA) {
        // A share starts only after this request succeeds; on error a dialog is shown and nothing
        // is shared.
        ApiService.getInstance().myShareId().enqueue(object : BaseCallBack<BaseRsps<String>>() {
            override fun onSuccess(t: BaseRsps<String>?) {
                id = t?.data ?: ""
                toShare(share)
            }

            override fun onError(code: Int?, s: ErrorRsps?) {
                this.showErrorTipDialog(activity, "获取推荐信息错误")
            }
        })

    }


    private fun toShare(sharemenu: SHARE_MEDIA) {
        // The web link matches the QR code URL; the thumbnail is a fixed path under oss.url.
        val umWeb = UMWeb(PropertyUtils.getPropertiesByName("share.url")  + id, "欢迎使用e分钱，进入网页注册您的APP账号",
                "欢迎使用e分钱，进入网页注册您的APP账号",
                UMImage(activity, PropertyUtils.getPropertiesByName("oss.url")  + "img/share/logo.jpg"))

        ShareAction(activity)
                .withText("欢迎使用e分钱，进入网页注册您的APP账号")
                .withMedia(umWeb)
                .setPlatform(sharemenu)
                .setCallback(shareListener)
                .share()
    }

    override fun onDestroyView() {
        // Releases the share API before the base class tears down the view.
        UMShareAPI.get(activity).release()
        super.onDestroyView()
    }

    // Every callback logs the platform; only onError also shows a message, and only if the
    // fragment is still attached.
    private val shareListener: UMShareListener = object : UMShareListener {
        override fun onStart(share_media: SHARE_MEDIA) { LoggerPrinter.log(Log.ERROR, null, "start=分享开始==$share_media")
        }

        override fun onResult(share_media: SHARE_MEDIA) {
            LoggerPrinter.log(Log.ERROR, null, "onResult=分享结果=$share_media")
        }

        override fun onError(share_media: SHARE_MEDIA, throwable: Throwable) {
            LoggerPrinter.log(Log.ERROR, null, "onError=分享粗错了=====$share_media====$throwable")
            activity?.let {
                // The message combines the throwable's text with the property message looked up by
                // that same text.
                Terror(it, "分享出错，原因${throwable.message}${PropertyUtils.getPropertiesMsgByName(throwable.message)}")
            }

        }

        override fun onCancel(share_media: SHARE_MEDIA) {
            LoggerPrinter.log(Log.ERROR, null, "onCancel=分享取消===$share_media")
        }
    }
}
