/*
 * Shows the gift packets of a FlmCheckGiftBean one at a time in a dialog and claims each one
 * through the obtainProfit API. setGiftBeanList must run before the dialog is created, because
 * onCreateDialog reads bean only once to draw the first packet. Tapping the packet frame sends a
 * claim request for the packet at currentIndex. On success the frame shows the opened artwork and
 * the next button appears. The next button moves currentIndex on and sends a WeChat mini program
 * share, and once the index passes the end of the list the dialog dismisses itself.
 */
package com.briledex.ecentm.consumer.core.pospayfreemy

import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton

import com.daotangbill.exlib.commons.logger.LoggerPrinter
import com.daotangbill.exlib.commons.toast.Tinfo
import com.daotangbill.exlib.commons.toast.Terror
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.UserRepertory
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.api.ToGetProfitTipsBean
import com.briledex.ecentm.consumer.model.pojo.FlmCheckGiftBean
import com.briledex.ecentm.consumer.utils.SoundUtil
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.mm.sdk.platformtools.Util

/**
 * The packet view is built by hand into a plain Dialog with the dialog style, so the fragment
 * keeps rootView and looks up children on each use.
 */
class FLMSubPacketDialogFrag : DialogFragment() {

    private var rootView: View? = null
    /**
     * Index into bean.list of the packet being shown or claimed; setGiftBeanList resets it to 0
     * and the next button increments it.
     */
    private var currentIndex = 0 //当前第几个对象
    private var bean: FlmCheckGiftBean? = null

    /**
     * Holds the claim request while it runs; onEnd sets it back to null.
     */
    private var obtainProfitCall: retrofit2.Call<BaseRsps<String>>? = null
    private var obtainProfitBean: ToGetProfitTipsBean? = null
    /**
     * Created lazily on the first next-button tap and registered with the app id, then reused for
     * later shares.
     */
    private var wecahtApi: IWXAPI? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = activity?.layoutInflater
        rootView = inflater?.inflate(R.layout.frag_flm_bonus_sub, null)
        LoggerPrinter.log("FLMSubPacketDialogFrag----onCreateDialog")
        rootView?.let {
            val layout = it.findViewById<FrameLayout>(R.id.flayout)
            layout?.let {
                it.setOnClickListener {
                    takeGift(rootView)
                }
            }
        }

        rootView?.findViewById<View>(R.id.cancel_btn)?.setOnClickListener {
            dismiss()
        }
        // Only a non-empty list draws the first packet here, so an empty list leaves the frame on
        // its layout background.
        if (bean != null) {
            bean?.list?.let {
                if (it.isNotEmpty())
                    showNextPacket()
            }
        }

        rootView?.findViewById<View>(R.id.nextbtn)?.setOnClickListener {
            // The index advances before the share, so with a two-item list the second tap moves to
            // index 2 and the dialog dismisses, but the share request is still sent after that.
            currentIndex++
            showNextPacket()

            if (wecahtApi == null) {
                wecahtApi = WXAPIFactory.createWXAPI(AppManager.instance, AppManager.WX_AppID)
                wecahtApi?.registerApp(AppManager.WX_AppID)
            }
            if (wecahtApi?.isWXAppInstalled == true) {
                val miniProgram = WXMiniProgramObject()

                miniProgram.webpageUrl = bean?.wxData?.url
                miniProgram.userName = bean?.wxData?.appId    //小程序的原始id
                // The user's phone number is appended to the mini program path.
                miniProgram.path = bean?.wxData?.path + UserRepertory.userPhone   //小程序的路径

                val msg = WXMediaMessage(miniProgram)
                msg.title = bean?.wxData?.title              //小程序名字
                msg.description = bean?.wxData?.descri        //小程序描述

                val thumb = BitmapFactory.decodeResource(AppManager.instance.getResources(),
                        R.drawable.weixin_mini_program_share) //小程序的缩略图
                // The thumbnail is scaled to 400 by 360 pixels, and the full-size decoded bitmap
                // is recycled once the scaled copy exists.
                val thumbBmp = Bitmap.createScaledBitmap(thumb, 400, 360, true)
                thumb.recycle()
                msg.thumbData = Util.bmpToByteArray(thumbBmp, true)

                //调用微信接口，分享到小程序
                val req = SendMessageToWX.Req()
                req.transaction = ""
                // Shares into a chat session rather than to the timeline.
                req.scene = SendMessageToWX.Req.WXSceneSession
                req.message = msg
                wecahtApi?.sendReq(req)

            } else {
                activity?.Tinfo("您未安装微信或者当前环境不支持微信支付")
            }
        }

        // activity must be attached here, because the non-null assertion throws otherwise.
        val dialog = Dialog(activity!!, R.style.dialog)
        dialog.setContentView(rootView)
        return dialog
    }

    private fun showNextPacket() {

        LoggerPrinter.log("showNextPacket")
        // The next button stays hidden until the shown packet has been claimed, and the claim
        // success callback makes it visible again.
        rootView?.findViewById<View>(R.id.nextbtn)?.visibility = View.GONE
        if (currentIndex < bean?.list?.size!!) {
            val giftSort = bean?.list?.get(currentIndex)?.giftSort
            // The codes "1" to "4" each pick closed-packet artwork. Any other code, such as "5",
            // shows an error toast and leaves the previous background in place.
            when (giftSort) {
                "1" -> rootView?.findViewById<FrameLayout>(R.id.flayout)?.setBackgroundResource(R.drawable.flm_bonus_ruyi)
                "2" -> rootView?.findViewById<FrameLayout>(R.id.flayout)?.setBackgroundResource(R.drawable.flm_bonus_fugui)
                "3" -> rootView?.findViewById<FrameLayout>(R.id.flayout)?.setBackgroundResource(R.drawable.flm_bonus_haoyun)
                "4" -> rootView?.findViewById<FrameLayout>(R.id.flayout)?.setBackgroundResource(R.drawable.flm_bonus_jixiang)
                else -> {
                    activity?.let {
                        it.Terror("无法获取红包类型${bean?.list?.get(currentIndex)?.giftSort}，请重试")
                    }
                }
            }
        } else {
            LoggerPrinter.log("showNextPacket dismiss")
            dismiss()
        }
    }

    /**
     * Call this before showing the dialog. Replacing the bean also restarts at the first packet.
     */
    public fun setGiftBeanList(bean: FlmCheckGiftBean?) {
        this.bean = bean
        currentIndex = 0
    }

    private fun takeGift(view: View?) {
        // A missing bean or list is treated as an empty list.
        if (currentIndex < (bean?.list?.size ?: 0)) {
            val id = bean?.list?.get(currentIndex)?.profitTipsId
            val tip = "准备领取profitTipsId=$id"
            LoggerPrinter.log(tip)
            obtainProfit(view, id)
        } else activity?.Tinfo("红包已经领完")
    }

    private fun obtainProfit(view: View?, id: String?) {
        if (id == null || id.isEmpty()) {
            activity?.Terror("红包id为空，请重试")
            return
        }
        // A tap while a claim is in flight cancels that request and returns without starting a new
        // one.
        if (obtainProfitCall != null) {
            obtainProfitCall?.cancel()
            obtainProfitCall = null
            return
        }
        val act = activity
        (act as? BaseActivity)?.showProgressDialog()
        // The profit tip id is the only value taken from the packet; the other arguments are
        // fixed.
        obtainProfitBean = ToGetProfitTipsBean(id, "", "", "", "",
                10, 1, 0)

        obtainProfitCall = ApiService.instance.obtainProfit(obtainProfitBean!!)
        obtainProfitCall?.enqueue(object : BaseCallBack<BaseRsps<String>>() {
            override fun onSuccess(t: BaseRsps<String>?) {
                // currentIndex is read when the response arrives, and each code is paired with the
                // opened version of the artwork that showNextPacket used.
                when (bean?.list?.get(currentIndex)?.giftSort) {
                    "1" -> view?.findViewById<FrameLayout>(R.id.flayout)?.setBackgroundResource(R.drawable.flm_bonus_ruyi_15)
                    "2" -> view?.findViewById<FrameLayout>(R.id.flayout)?.setBackgroundResource(R.drawable.flm_bonus_fugui_110)
                    "3" -> view?.findViewById<FrameLayout>(R.id.flayout)?.setBackgroundResource(R.drawable.flm_bonus_haoyun_2)
                    "4" -> view?.findViewById<FrameLayout>(R.id.flayout)?.setBackgroundResource(R.drawable.flm_bonus_jixiang_10)
                }

                view?.findViewById<ImageButton>(R.id.nextbtn)?.visibility = View.VISIBLE
            }

            override fun onError(code: Int?, s: ErrorRsps?) {
                // Appending an empty string turns the nullable text into a String, so a null error
                // body shows as "null".
                activity?.Terror(s?.toString() + "")
            }

            // Clears obtainProfitCall, so the next tap starts a new request instead of taking the
            // cancel branch in obtainProfit.
            override fun onEnd() {
                super.onEnd()
                (act as? BaseActivity)?.proDialogDismiss()
                obtainProfitCall?.cancel()
                obtainProfitCall = null
            }
        })
    }

    override fun show(manager: FragmentManager, tag: String) {
        // The sound plays on every call, even when the show itself fails.
        SoundUtil.playSound(R.raw.red_sound)
        if (isAdded) {
            super.show(manager, tag)
        } else {
            // Only a fragment that is not yet added has exceptions from super.show caught and
            // logged.
            try {
                super.show(manager, tag)
            } catch (e: Exception) {
                LoggerPrinter.log("FLMSubPacketDialogFrag show ${e.toString()}")
            }
        }
    }

    override fun dismiss() {
        // Any exception from super.dismiss is logged and dropped, so callers such as
        // showNextPacket never see it.
        try {
            super.dismiss()
        } catch (e: Exception) {
            LoggerPrinter.log("FLMSubPacketDialogFrag dismiss ${e.toString()}")
        }
    }
}
