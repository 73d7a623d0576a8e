/*
 * Shows the result screen after a quiz withdrawal: it reads the reward amount from the launching
 * intent, shows it, and offers to withdraw or share. The withdraw button opens DrawGoldActivity
 * and then closes this screen. The three share icons call toShare with a platform, which builds a
 * web link with text and image and hands it to the Umeng ShareAction, whose outcome arrives at
 * shareListener. The gift field is the state that onCreate fills and toShare reads.
 */
package com.briledex.ecentm.consumer.core.redpacket

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import com.daotangbill.exlib.commons.logger.LoggerPrinter
import com.daotangbill.exlib.commons.toast.Terror
import com.daotangbill.exlib.ui.suppertext.SuperButton
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.UserRepertory
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.core.wallet.DrawGoldActivity
import com.briledex.ecentm.consumer.utils.PropertyUtils
import com.briledex.ecentm.consumer.utils.StringUtils
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

class WithdrawQAResultActivity : BaseActivity() {
    /**
     * Stays 0 when the intent has no "gift" extra, so the screen and any share then show a
     * formatted zero.
     */
    private var gift = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<ImageView>(R.id.tab_back).setOnClickListener {
            onBackPressed()
        }
        findViewById<TextView>(R.id.tab_tv).text = "答题提现"
        gift = intent.getIntExtra("gift", 0)
        findViewById<TextView>(R.id.tv_tips_gift).text = "￥${StringUtils.formatPrice(gift)}元"
        findViewById<SuperButton>(R.id.btn_go_withdraw).setOnClickListener {
            startActivity(Intent(this, DrawGoldActivity::class.java).apply {
                putExtra("isAnswer", 1)
            })
            // Finishing half a second after startActivity takes this screen off the back stack, so
            // backing out of the withdraw screen does not return here; handler comes from
            // BaseActivity.
            handler.postDelayed({
                finish()
            }, 500)
        }
        findViewById<ImageView>(R.id.img_share_qq).setOnClickListener {
            toShare(SHARE_MEDIA.QQ)
        }
        findViewById<ImageView>(R.id.img_share_wechat).setOnClickListener {
            toShare(SHARE_MEDIA.WEIXIN)
        }
        findViewById<ImageView>(R.id.img_share_circle).setOnClickListener {
            toShare(SHARE_MEDIA.WEIXIN_CIRCLE)
        }
    }

    override fun getLayoutResource(): Int {
        return R.layout.act_withdraw_qa_result
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes every activity result on to the Umeng share API, so a share that leaves for
        // another app can report back to shareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The link is the configured share.url with the current user's id appended, so each user
     * shares a personal link. The thumbnail is the logo under the configured oss.url, and one
     * caption serves as both the share text and the web title.
     */
    private fun toShare(platform: SHARE_MEDIA) {
        val string = "惊呆又领了" + StringUtils.formatPrice(gift) + "元，不哄人，答题也分红"
        val web = UMWeb(PropertyUtils.getPropertiesByName("share.url") + UserRepertory.getUser().userId, string, "立即加入e分钱，分红返利拿不停。点击进入网页注册您的APP账号", UMImage(this, PropertyUtils.getPropertiesByName("oss.url") + "img/share/logo.jpg"))
        ShareAction(this).withText(string).withMedia(web).setPlatform(platform).setCallback(shareListener).share()
    }

    /**
     * All four callbacks log their stage at error level. Only onError also shows the user the
     * throwable's message, followed by whatever text PropertyUtils maps to that message.
     */
    private val shareListener = object : UMShareListener {

        override fun onStart(platform: SHARE_MEDIA) {
            LoggerPrinter.log(Log.ERROR, null, "start=分享开始==$platform")
        }


        override fun onResult(platform: SHARE_MEDIA) {
            LoggerPrinter.log(Log.ERROR, null, "onResult=分享结果=$platform")
        }

        override fun onError(platform: SHARE_MEDIA, t: Throwable) {
            LoggerPrinter.log(Log.ERROR, null, "onError=分享出错了=====$platform====$t")
            Terror("分享出错，原因" + t.message + PropertyUtils.getPropertiesMsgByName(t.message))
        }

        override fun onCancel(platform: SHARE_MEDIA) {
            LoggerPrinter.log(Log.ERROR, null, "onCancel=分享取消===$platform")
        }

    }

}
