/*
 * Shows the member-level screen, where four radio buttons for tiers D, C, B and A (indexes 0 to 3)
 * show a banner image, a remark and status text for the chosen tier, measured against the user's
 * own tier. The user's tier arrives through sticky EventBus events. These set lv and check the
 * matching button, and the check listener then renders that tier through setContentString,
 * fetching the banners first when none are cached. The upgrade path fetches a price, opens the
 * payment screen, creates a trade for the chosen channel and passes it to PayManager with this
 * activity as its PayCallBack.
 */
package com.briledex.ecentm.consumer.core.circle

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import com.bumptech.glide.Glide
import com.daotangbill.exlib.commons.logger.LoggerPrinter
import com.daotangbill.exlib.commons.toast.Terror
import com.daotangbill.exlib.commons.utils.dip2px
import com.daotangbill.exlib.commons.utils.safe
import com.daotangbill.exlib.ui.circleimageview.CircleImageView
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.C
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.UserRepertory
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.api.BaseNoErrorCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.core.pay.contract.PayManager
import com.briledex.ecentm.consumer.core.payment.PaymentManager
import com.briledex.ecentm.consumer.dialog.showErrorTipDialog
import com.briledex.ecentm.consumer.dialog.showErrorTipDialogBySms
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.event.LvUpEvent
import com.briledex.ecentm.consumer.model.event.PayMentEvent
import com.briledex.ecentm.consumer.model.pay.PayTradeBean
import com.briledex.ecentm.consumer.model.pojo.BannerBean
import com.briledex.ecentm.consumer.model.pojo.ChannelBean
import com.briledex.ecentm.consumer.model.pojo.UserBean
import com.briledex.ecentm.consumer.utils.ImgOption
import com.briledex.ecentm.consumer.utils.MyAnimationDrawable
import com.briledex.ecentm.consumer.utils.PropertyUtils
import com.briledex.ecentm.consumer.utils.StringUtils
import com.briledex.ecentm.consumer.utils.getSplanString
import com.briledex.ecentm.consumer.utils.loadImgUrlWithManager
import com.tencent.smtt.sdk.WebView

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call

@SuppressLint("MissingSuperCall")
class LevelUpActivity : BaseActivity(), PayManager.PayCallBack, UserRepertory.UserCallBack {
    /**
     * Tier letter. initView takes it from the stored user and initData takes it from the received
     * UserBean.
     */
    private var userLv: String? = null
    /**
     * Non-null only while the banner request is pending; initLevelImages checks it so that a
     * second request is not started.
     */
    private var bannerCall: Call<BaseRsps<List<BannerBean>>>? = null
    private val bannerList = ArrayList<BannerBean>()
    /**
     * One instance is reused for every payment; toPayment overwrites each field it uses before
     * opening the payment screen.
     */
    private val paymentEvent = PayMentEvent()
    /**
     * The user's tier as an index, where D = 0, C = 1, B = 2 and A = 3. It stays 0 until a
     * LvUpEvent or UserBean with a known letter arrives.
     */
    private var lv = 0

    override fun getLayoutResource(): Int = R.layout.act_circle_lvup

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val tvTab = findViewById<TextView>(R.id.tab_tv)
        tvTab.text = getString(R.string.title_member_info)

        findViewById<ImageView>(R.id.tab_back).setOnClickListener({ onBackPressed() })

        // Button ids map to the same tier index as lv. Checking a button from initView or initData
        // also fires this listener.
        findViewById<RadioGroup>(R.id.level_group).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.up_a -> {
                    setContentString(3)
                }

                R.id.up_b -> {
                    setContentString(2)
                }
                R.id.up_c -> {
                    setContentString(1)
                }
                R.id.up_d -> {
                    setContentString(0)
                }
            }
        }

        findViewById<TextView>(R.id.tv_my_family).setOnClickListener { toFamily() }
        findViewById<CircleImageView>(R.id.my_img).setOnClickListener { toFamily() }
        initLevelImages()
        // Registered here and unregistered in onDestroy, so the two calls stay paired.
        AppManager.getInstance().register(this)
    }

    private fun toFamily() {
        startActivity(Intent(this@LevelUpActivity, CircleActivity::class.java))
    }

    private fun initLevelImages() {
        val bannerCall = this.bannerCall
        // If a request is already pending, the field is cleared and the method returns without
        // starting another.
        if (bannerCall != null) {
            this.bannerCall = null
            return
        }
        showProgressDialog()
        Log.e("swd22222第一次", lv.toString() + "")
        this.bannerCall = ApiService.getInstance().getBanner("levelup")
        this.bannerCall?.enqueue(object : BaseNoErrorCallBack<BaseRsps<List<BannerBean>>>() {
            override fun onSuccess(baseRsps: BaseRsps<List<BannerBean>>?) {
                val data = baseRsps?.data
                if (data != null) {
                    this@LevelUpActivity.bannerList.clear()
                    this@LevelUpActivity.bannerList.addAll(data)
                }
                // Renders the user's own tier, not the checked button. If data is null or empty,
                // setContentString finds bannerList empty and calls back into this method.
                this@LevelUpActivity.setContentString(this@LevelUpActivity.lv)
            }

            override fun onEnd() {
                super.onEnd()
                this@LevelUpActivity.proDialogDismiss()
                // Clearing the field in onEnd lets a later call start a fresh request.
                this@LevelUpActivity.bannerCall?.cancel()
                this@LevelUpActivity.bannerCall = null
            }
        })
    }

    /**
     * Renders tier pos against lv. Example: with lv = 1 (C) and pos = 3 (A), it shows the upgrade
     * prompt with A's name and the contact text. With pos 2 or 1 above lv, all four texts are
     * blanked. With pos at or below lv, it shows the user's own tier name rather than the name for
     * pos.
     */
    private fun setContentString(pos: Int) {
        Log.e("swd22222setContString", lv.toString() + "")
        changeBtnBackGround()
        if (pos > lv) {
            if (pos == 1 || pos == 2) {
                findViewById<TextView>(R.id.tv_num).text = ""
                findViewById<TextView>(R.id.tv_a).text = ""
                findViewById<TextView>(R.id.tv_num2).text = ""
                findViewById<TextView>(R.id.tv_num3).text = ""
            } else {
                findViewById<TextView>(R.id.tv_num).text = setText("欲升级", pos)
                findViewById<TextView>(R.id.tv_a).text = "请联系客服"
                findViewById<TextView>(R.id.tv_num2).text = ""
                findViewById<TextView>(R.id.tv_num3).text = ""
            }
        } else {
            findViewById<TextView>(R.id.tv_num).text = setText("你已成为", lv)
            findViewById<TextView>(R.id.tv_a).text = ""
            findViewById<TextView>(R.id.tv_num2).text = ""
            findViewById<TextView>(R.id.tv_num3).text = ""
        }

        val upD = findViewById<RadioButton>(R.id.up_d)
        val upC = findViewById<RadioButton>(R.id.up_c)
        val upB = findViewById<RadioButton>(R.id.up_b)
        val upA = findViewById<RadioButton>(R.id.up_a)
        // The order D, C, B, A puts each button at its tier index, so the button whose index
        // equals pos grows to 60dp and the others are set to 50dp.
        val btnArray = arrayOf(upD, upC, upB, upA)

        btnArray.forEachIndexed { index, radioButton ->
            val radioButtonLayoutParams = radioButton.layoutParams
            if (pos == index) {
                radioButtonLayoutParams.width = dip2px(60f)
                radioButtonLayoutParams.height = dip2px(60f)
            } else {
                radioButtonLayoutParams.width = dip2px(50f)
                radioButtonLayoutParams.height = dip2px(50f)
            }
            radioButton.layoutParams = radioButtonLayoutParams
        }
        if (bannerList.isNotEmpty()) {
            safe {
                // bannerList is read by tier index, so entry pos has to belong to that tier in
                // D-to-A order.
                val kBannerBean = bannerList[pos]
                findViewById<ImageView>(R.id.img_level_detail).loadImgUrlWithManager(Glide.with(this@LevelUpActivity), kBannerBean?.img)
                findViewById<TextView>(R.id.tv_remark).text = kBannerBean?.remark ?: ""
            }
            return
        } else {
            Log.e("swd22222第二次", lv.toString() + "")
            // With no banners cached, this starts the fetch, and its success handler re-renders
            // tier lv.
            this.initLevelImages()
            return
        }
    }

    /**
     * Sticky, so a LvUpEvent posted before subscription is still delivered. lv is set before the
     * button is checked, so the listener compares against the new tier. A null or unknown letter
     * leaves lv and the selection unchanged.
     */
    @Subscribe(priority = 5, sticky = true, threadMode = ThreadMode.MAIN)
    fun initView(bean: LvUpEvent) {


        // userLv comes from the stored user, while lv and the label follow the event's letter, so
        // the two can differ.
        this.userLv = UserRepertory.getUser().userLv;
        Log.e("swd22222LvUpEvent", "" + this.userLv)
        bean.userLv?.let {
            when (it) {
                "A" -> {
                    lv = 3
                    findViewById<RadioGroup>(R.id.level_group).check(R.id.up_a)
                }
                "B" -> {
                    lv = 2
                    findViewById<RadioGroup>(R.id.level_group).check(R.id.up_b)
                }

                "C" -> {
                    lv = 1
                    findViewById<RadioGroup>(R.id.level_group).check(R.id.up_c)
                }
                "D" -> {
                    lv = 0
                    findViewById<RadioGroup>(R.id.level_group).check(R.id.up_d)
                }
            }
        }

        Log.e("swd22222LvUpEvent", lv.toString())
        refresh(bean.userLv)
    }


    /**
     * Uses the same letter-to-tier mapping as initView, driven by a sticky UserBean, and also
     * fills in the avatar, activity badge and points.
     */
    @Subscribe(priority = 5, sticky = true, threadMode = ThreadMode.MAIN)
    fun initData(bean: UserBean) {

        this.userLv = bean.userLv
        Log.e("swd22222UserBean", "" + this.userLv)
        bean.userLv?.let {
            when (it) {
                "A" -> {
                    lv = 3
                    findViewById<RadioGroup>(R.id.level_group).check(R.id.up_a)
                }
                "B" -> {
                    lv = 2
                    findViewById<RadioGroup>(R.id.level_group).check(R.id.up_b)
                }

                "C" -> {
                    lv = 1
                    findViewById<RadioGroup>(R.id.level_group).check(R.id.up_c)
                }
                "D" -> {
                    lv = 0
                    findViewById<RadioGroup>(R.id.level_group).check(R.id.up_d)
                }
            }
        }

        Log.e("swd22222UserBean", lv.toString())

        refresh(bean.userLv)

        val baseUrl = bean.userImg
        // The avatar URL is the oss.url property with the user's image path appended.
        val imgUrl = PropertyUtils.getPropertiesByName("oss.url") + baseUrl
        findViewById<CircleImageView>(R.id.my_img).loadImgUrlWithManager(Glide.with(applicationContext), imgUrl, option = ImgOption.userOption)

        // The badge shows the active or inactive icon depending on UserRepertory.userActivity().
        val resId = if (UserRepertory.userActivity()) R.drawable.a_ic_my_activity_t else R.drawable.a_ic_my_activity_f
        findViewById<ImageView>(R.id.img_active).setImageResource(resId)
        findViewById<TextView>(R.id.tv_point).text = "" + bean.point
    }

    /**
     * Writes the tier label as "我的等级" on one line and the LV_MAP name on the next, drawn 1.5 times
     * larger. A letter missing from LV_MAP gives an empty name. A letter missing from LV_LARGE_MAP
     * gives resource 0, which leaves no top drawable.
     */
    private fun refresh(lv: String?) {
        findViewById<TextView>(R.id.user_lv)?.let {
            it.text = getSplan("我的等级", C.User.LV_MAP[lv] ?: "", 1.5F)
        }
        findViewById<TextView>(R.id.user_lv)?.let {
            it.setCompoundDrawablesWithIntrinsicBounds(0, C.User.LV_LARGE_MAP[lv] ?: 0, 0, 0)
        }
    }

    /**
     * Not sticky, unlike initView and initData, so only updates posted while subscribed reach it.
     * It updates the label only, not lv or the selection.
     */
    @Subscribe(priority = 5, threadMode = ThreadMode.MAIN)
    override fun refreshUser(userBean: UserBean) {
        refresh(userBean.userLv)
    }

    /**
     * Returns s1, a line break, and then string styled by getSplanString with the given proportion
     * and color.
     */
    private fun getSplan(s1: String, string: String, proportion: Float, color: String = "#CFAF78"): SpannableStringBuilder {
        return SpannableStringBuilder("$s1\n").append(getSplanString(string, proportion, color))
    }

    /**
     * Decides whether the checked tier is an allowed upgrade: D may go to C or B, and C may go to
     * B. B, A and any other letter may not. When the upgrade is not allowed, it logs the letter
     * and returns.
     */
    private fun toLvUPPay() {
        val user = UserRepertory.getUser()
        var canUp = false
        when (user.userLv) {
            "D" -> {
                canUp = findViewById<RadioButton>(R.id.up_b).isChecked || findViewById<RadioButton>(R.id.up_c).isChecked
            }
            "C" -> {
                canUp = findViewById<RadioButton>(R.id.up_b).isChecked
            }
            "B", "A" -> {
                canUp = false
            }
        }
        if (!canUp) {
            LoggerPrinter.log(Log.INFO, null, "userLV===" + user.userLv + "====")
            return
        }
    }

    /**
     * Maps the checked tier to "b" or "c" and fetches its price, which goes to toPayment. The
     * progress dialog is dismissed in onEnd. A null data field shows a failure tip instead.
     */
    private fun toGetLevelUpInfo() {
        showProgressDialog("正在创建订单")
        val lv = if (findViewById<RadioButton>(R.id.up_b).isChecked) "b" else if (findViewById<RadioButton>(R.id.up_c).isChecked) "c" else return
        ApiService.getInstance().getCircleInfo(lv).enqueue(object : BaseCallBack<BaseRsps<Int>>() {
            override fun onSuccess(baseRsps: BaseRsps<Int>?) {
                baseRsps?.data?.let {
                    this@LevelUpActivity.toPayment(lv, it)
                } ?: showErrorTipDialog(this@LevelUpActivity, "操作失败，请联系管理员")
            }

            override fun onError(code: Int?, s: ErrorRsps?) {
                showErrorTipDialog(this@LevelUpActivity, s)
            }

            override fun onEnd() {
                super.onEnd()
                this@LevelUpActivity.proDialogDismiss()
            }
        })
    }

    /**
     * Offers WeChat and Alipay, sets the price and builds a name from the formatted price. The pay
     * callback closes the payment screen and creates a trade for the chosen channel id. Without a
     * channel id, it shows the Terror message asking the user to pick one.
     */
    private fun toPayment(lv: String, price: Int) {
        this.paymentEvent.funList = mutableListOf(ChannelBean.CreateWXPay(), ChannelBean.CreateAliPay())
        this.paymentEvent.price = price
        this.paymentEvent.name = "用户升级${StringUtils.formatPrice(price)}元"
        this.paymentEvent.pay = {
            it?.channelId?.let {
                PaymentManager.finish()
                this@LevelUpActivity.toCreatePayTrade(lv, it)
            } ?: Terror("请选择支付渠道")
        }
        this.paymentEvent.toReturnBack = {
            PaymentManager.toInfoListPager()
        }
        PaymentManager.startPayment(this, paymentEvent)
    }

    /**
     * Requests a trade for tier lv paid through payBy and hands it to PayManager.createTrade along
     * with this activity. Errors whose rc is "R" show nothing, and every other error shows a tip
     * dialog.
     */
    private fun toCreatePayTrade(lv: String, payBy: String = "ali") {
        ApiService.getInstance().levelUpAlipay(payBy, lv).enqueue(object : BaseCallBack<BaseRsps<PayTradeBean>>() {
            override fun onSuccess(baseRsps: BaseRsps<PayTradeBean>?) {
                baseRsps?.data?.let {
                    PayManager.createTrade(this@LevelUpActivity, it, payBy)
                } ?: showErrorTipDialog(this@LevelUpActivity, "订单创建失败")
            }

            override fun onError(code: Int?, s: ErrorRsps?) {
                if (s?.rc != "R") {
                    showErrorTipDialog(this@LevelUpActivity, s)
                }
            }
        })
    }

    private var webView: WebView? = null

    /**
     * Unregisters from AppManager. If a WebView is held, it detaches it from its parent before
     * stopping, clearing and destroying it, then drops the reference.
     */
    override fun onDestroy() {
        AppManager.getInstance().unregister(this)
        webView?.let {
            val parent = it.parent
            parent?.let {
                (parent as ViewGroup).removeView(webView)
            }
            it.stopLoading()
            it.settings?.javaScriptEnabled = false
            it.clearHistory();
            it.clearView();
            it.removeAllViews();
            it.destroy();
            webView = null
        }
        super.onDestroy()
    }

    /**
     * After a one-second delay on the activity's handler, asks UserRepertory to refresh the user
     * and plays the success animation.
     */
    override fun paySuccess() {
        this.handler.postDelayed({
            UserRepertory.refreshUser()
            UserRepertory.refreshUser()
            showSuccessAnim()
        }, 1000)
    }


    /**
     * Shows the error dialog one second after a failed payment.
     */
    override fun payFailure(s: ErrorRsps?) {
        this.handler.postDelayed({
            showErrorTipDialogBySms(supportFragmentManager, s)
        }, 1000)
    }

    /**
     * Shows the gif view, plays the level_up frames on it, and hides it again after 3600 ms.
     */
    private fun showSuccessAnim() {

        findViewById<ImageView>(R.id.gif).visibility = View.VISIBLE

        MyAnimationDrawable.animateRawManuallyFromXML(R.drawable.level_up, findViewById<ImageView>(R.id.gif), null, null)

        this.handler.postDelayed({
            findViewById<ImageView>(R.id.gif).visibility = View.GONE
        }, 3600)
    }

    private fun changeBtnBackGround() {
    }

    /**
     * Appends to string the name at C.User.LV_NAME[pos + 1], styled at 1.25 size in #CFAF78 and
     * bold over its full length. Example: pos 0 (D) reads LV_NAME[1] and pos 3 (A) reads
     * LV_NAME[4], so the array needs at least five entries.
     */
    private fun setText(string: String = "到达", pos: Int): SpannableStringBuilder {
        val lvNames = C.User.LV_NAME
        val stringBuilder = SpannableStringBuilder(string);
        val builder = StyleSpan(android.graphics.Typeface.BOLD); //BOLD加粗
        val splanString = getSplanString(lvNames[pos + 1], 1.25F, "#CFAF78")
        splanString?.setSpan(builder, 0, splanString.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        stringBuilder.append(splanString);
        return stringBuilder
    }
}
