/*
 * Drives a multi-step card payment screen by swapping fragments inside one container as the user
 * moves from card selection to channel selection and then to a channel-specific payment page. A
 * sticky event supplies the user and the title, and the receiving-card status then decides whether
 * the screen opens, redirects or closes. One lazily built presenter is shared by every fragment;
 * it holds the chosen card, the channel and the cashout request, and reports back through
 * callbacks here such as showChannel, channelAvailable, paramsSuccess and paramsError. The typed
 * amount is converted to hundredths and checked against the channel limits before startPay asks
 * the presenter for payment parameters. The field lastNum records which page is showing and steers
 * both fragment switching and back navigation.
 */
package com.briledex.ecentm.consumer.core.pay

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.CardView
import android.util.Log
import android.util.SparseArray
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.daotangbill.exlib.base.DtBaseFragment
import com.daotangbill.exlib.commons.logger.Lerror
import com.daotangbill.exlib.commons.logger.LoggerPrinter
import com.daotangbill.exlib.commons.toast.Terror
import com.daotangbill.exlib.commons.toast.Tnormal
import com.daotangbill.exlib.commons.utils.judgeNumber
import com.daotangbill.exlib.rx.bindview.bindClick
import com.daotangbill.exlib.ui.suppertext.SuperButton
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.Router
import com.briledex.ecentm.consumer.UserRepertory
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.conmmon.contract.setOnTextChanged
import com.briledex.ecentm.consumer.core.card.ReceivablesCardActivity
import com.briledex.ecentm.consumer.core.my.ModifyPayPswActivity
import com.briledex.ecentm.consumer.core.pay.contract.PayContract
import com.briledex.ecentm.consumer.core.pay.contract.QuickPayPresenter
import com.briledex.ecentm.consumer.dialog.LoadingFragmentDialog
import com.briledex.ecentm.consumer.dialog.showErrorTipDialog
import com.briledex.ecentm.consumer.dialog.showErrorTipDialogBySms
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.event.PayActEvent
import com.briledex.ecentm.consumer.model.pojo.BankBean
import com.briledex.ecentm.consumer.model.pojo.BannerBean
import com.briledex.ecentm.consumer.model.pojo.CashoutIndexBean
import com.briledex.ecentm.consumer.model.pojo.ChannelBean
import com.briledex.ecentm.consumer.model.pojo.CashoutStartBean
import com.briledex.ecentm.consumer.utils.ClassUtils
import com.briledex.ecentm.consumer.utils.StringUtils
import java.math.BigDecimal
import java.text.DecimalFormat
import java.util.ConcurrentModificationException
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as both the payment container and the channel view, so the presenter can call back into it
 * with card, channel and parameter results.
 */
class BPayActivityV2 : BaseActivity(), PayContract.PayContainer,PayContract.ChannelView {

    /**
     * Page keys serve both as SparseArray keys for cached fragments and as the values lastNum
     * takes; 210, 220 and 290 pick which class-name suffix addFragments(position, code) builds.
     */
    companion object {
        const val PAY_SELECT_CARD = 0
        const val PAY_SELECT_CHANNEL = 10
        const val PAY_FIRST = 210
        const val PAY_AGAIN = 220
        const val PAY_NO_CAHANEL = 230
        const val PAY_END = 290
        const val PAY_HANDLE = 400
        const val PAY_SUCCESS = 401
        const val PAY_FAILURE = 402
    }

    /**
     * The contract method is left empty; page setup runs from the event-driven
     * initView(PayActEvent) and the private initView() instead.
     */
    override fun initView(bean: CashoutIndexBean?) {
    }

    /**
     * Cache of created fragments keyed by page constant, so each fixed page is built and added to
     * the container once and later only hidden or shown; cancelPay empties it.
     */
    private val fragments = SparseArray<Fragment>()

    override fun getLayoutResource(): Int {
        return R.layout.act_b_pay_v2
    }

    /**
     * Built on first access and bound to this activity; every fragment receives this same instance
     * through setPresenter, so the card, channel and cashout state chosen on one page is visible
     * to the next.
     */
    private val payPresenter: PayContract.Presenter by lazy { QuickPayPresenter().apply { setAct(this@BPayActivityV2) } }

    /*记录上一个位置*/
    private var backNum = 0
    /**
     * Key of the page currently shown, starting at PAY_SELECT_CARD; addFragments hides the
     * fragment stored under it before showing the new one, and backNum keeps the key that was
     * shown before that.
     */
    private var lastNum = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<ImageView>(R.id.tab_back).setOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.tab_tv).text = "银联快捷"
        // Registration with AppManager here is paired with the unregister in onDestroy.
        AppManager.getInstance().register(this)
    }


    /**
     * Because the subscription is sticky, an event posted before this subscriber registers is
     * still delivered on the main thread once it registers; page setup only starts when that event
     * arrives.
     */
    @Subscribe(priority = 5, sticky = true, threadMode = ThreadMode.MAIN)
    fun initView(bean: PayActEvent) {
        findViewById<TextView>(R.id.tab_tv).text = bean.titleName
        payPresenter.setUser(bean.userBean)
        payPresenter.setAct(this)
        initListAndView()
    }

    private fun initListAndView() {
        // Branches on the stored user's receiving-card status: "O" or "P" show a dialog that
        // cannot be cancelled and closes the screen on confirm, "S" builds the first page and
        // shows card selection, and any other value, null included, opens ReceivablesCardActivity
        // and finishes.
        when (UserRepertory.getUser().debitCardStatus) {
            "O", "P" -> {
                showErrorTipDialog(this, "收款权限",
                        "您提交的收款权限目前正在审核中，请稍后再试", "确认")?.also {
                    it.setDialogListener {
                        it.dismissAllowingStateLoss()
                        finish()
                    }
                }?.setCancelable(false)
            }
            "S" -> {
                initView()
                addFragments(PAY_SELECT_CARD)
            }
            else -> {
                startActivity(Intent(this@BPayActivityV2, ReceivablesCardActivity::class.java));
                Terror("您还没有绑定收款卡！");
                finish()
            }
        }
    }


    /**
     * Re-entry guard shared by both addFragments overloads; it is cleared when a switch starts and
     * set again when it ends, so a switch requested in the meantime is dropped.
     */
    private var canChange = true
    /* page 1*/
    private fun initView() {
        findViewById<TextView>(R.id.tv_levelUp).setOnClickListener {
            Router.skipBanner(this, BannerBean(R.drawable.a_bg_home_ad,"","APP://circle-promote"));
        }
        // The upper-level fee label depends on the user level: "A" hides both the label and its
        // value, "B", "C" and "D" each set their own label text, and any other level keeps the
        // text from the layout.
        when (UserRepertory.getUser().userLv) {
            "A" -> {
                findViewById<TextView>(R.id.tv_up).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.tv_up_fee).visibility = View.INVISIBLE
            }
            "B" -> {
                findViewById<TextView>(R.id.tv_up).text = "城市服务商手续费:"
            }
            "C" -> {
                findViewById<TextView>(R.id.tv_up).text = "运营商手续费:"
            }
            "D" -> {
                findViewById<TextView>(R.id.tv_up).text = "主管手续费:"
            }
        }
        // The output of judgeNumber is compared with what was typed; when they differ the field is
        // rewritten, which fires this listener again with the adjusted text, so only a stable
        // value moves the cursor to the end and recomputes the estimate.
        findViewById<EditText>(R.id.to_edit_gold).setOnTextChanged({ text, _, _, _ ->
            val tempAmount = judgeNumber(text, 5, 2)
            if (tempAmount != "$text") {
                findViewById<EditText>(R.id.to_edit_gold).setText(tempAmount)
            } else {
                findViewById<EditText>(R.id.to_edit_gold).setSelection(tempAmount.length)
                expectGold()
            }
        })
        // Returning true consumes the touch, so the amount field only reacts to touches while the
        // card-selection page is showing.
        findViewById<EditText>(R.id.to_edit_gold).setOnTouchListener { _, _ ->
            lastNum != PAY_SELECT_CARD
        }
        /*click lisener*/
        findViewById<SuperButton>(R.id.btn_pay).bindClick({
            toPay()
        }, 2, this)
    }

    /**
     * Recomputes the amount received and both fees from the typed amount and the presenter's
     * channel; with no channel or a blank amount, every output shows a dash.
     */
    private fun expectGold() {
        val goldText = findViewById<EditText>(R.id.to_edit_gold)
        val gold = goldText.text.toString()
        val expectText: String = resources.getString(R.string.tip_expect_gold)
        if (payPresenter.channel == null || gold.isBlank()) {
            val tip = String.format(expectText, "-")
            findViewById<TextView>(R.id.gold_can_get).text = tip
            findViewById<TextView>(R.id.gold_can_get_tip).visibility = View.GONE
            findViewById<TextView>(R.id.tv_my_fee).text = "-"
            findViewById<TextView>(R.id.tv_up_fee).text = "-"
        } else {
            try {
                // The amount is converted to hundredths, so "100.00" becomes 10000.
                val price = Math.round(gold.toDouble() * 100).toInt()
                val rateBean = payPresenter.channel?.rateBean
                val pRateBean = payPresenter.channel?.pRateBean
                // Own fee is rate times amount, rounded half-up to a whole hundredth, plus the
                // fixed fee; for example, rate 0.006 and fee 200 on 10000 give 60 + 200 = 260,
                // which leaves 9740 as finallyPrice.
                val ten = BigDecimal.valueOf(rateBean?.rate ?: 0.0).multiply(BigDecimal(price)).setScale(0, BigDecimal.ROUND_HALF_UP).add(BigDecimal(rateBean?.fee ?: 0))//me
                // The upper-level fee uses the same formula with pRateBean; it is only displayed
                // and is not subtracted from the amount received.
                val ztten = BigDecimal.valueOf(pRateBean?.rate ?: 0.0).multiply(BigDecimal(price)).setScale(0, BigDecimal.ROUND_HALF_UP).add(BigDecimal(pRateBean?.fee ?: 0))//topUps
                val finallyPrice = (price - ten.toInt())
                val format2Price = StringUtils.formatPrice(finallyPrice)
                val tip = String.format(expectText, format2Price)
                findViewById<TextView>(R.id.gold_can_get).text = tip
                findViewById<TextView>(R.id.gold_can_get_tip).visibility = View.VISIBLE
                // Fee figures are shown only while the channel page is current; on any other page
                // the estimate is computed and then blanked.
                if (lastNum != PAY_SELECT_CHANNEL) {
                    findViewById<TextView>(R.id.gold_can_get).text = ""
                    findViewById<TextView>(R.id.gold_can_get_tip).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_my_fee).text = "-"
                    findViewById<TextView>(R.id.tv_up_fee).text = "-"
                } else {
                    val feeMe = StringUtils.formatPrice(ten.toInt())
                    findViewById<TextView>(R.id.tv_my_fee).text = "${feeMe}元"
                    val feeUp = StringUtils.formatPrice(ztten.toInt())
                    findViewById<TextView>(R.id.tv_up_fee).text = "${feeUp}元"
                }
            } catch (e: NumberFormatException) {
            }
        }
    }


    /**
     * Checks the typed amount against the chosen channel before starting payment; text that cannot
     * be parsed produces a toast instead.
     */
    private fun toPay() {
        val goldText = findViewById<EditText>(R.id.to_edit_gold)
        val gold = goldText.text.toString()
        try {
            val price = Math.round(gold.toDouble() * 100).toInt()
            val channel = payPresenter.channel
            if (channel == null || channel.channelId.isNullOrBlank()) {
                showErrorTipDialog(this, "需要选择有效的渠道")
                return
            } else {
                Lerror("==========选择Channel：" + channel.channelName)
                // A missing limit counts as no upper bound and a missing minimum counts as 0, so
                // only the bounds the channel actually sends are enforced.
                val largePrice = channel.limitOnce ?: Int.MAX_VALUE
                val leastPrice = channel.leastOnce ?: 0
                if (price > largePrice) {
                    // For the tip, the upper limit is divided by 100 with integer division and
                    // passed to formatPrice2, while the lower limit below is passed to formatPrice
                    // unchanged.
                    val separatePrice = StringUtils.formatPrice2(largePrice / 100)
                    val tip = String.format(resources.getString(R.string.tip_cashout_gold_large), separatePrice)
                    showErrorTipDialog(this, tip)
                    return
                } else if (price < leastPrice) {
                    val separatePrice = StringUtils.formatPrice(leastPrice)
                    val tip = String.format(resources.getString(R.string.tip_cashout_gold_least), separatePrice)
                    showErrorTipDialog(this, tip)
                    return
                } else {
                    // The checked amount in hundredths is stored as a string on the presenter's
                    // cashout request; startPay then adds the card and channel ids.
                    payPresenter.cashoutBean.price = price.toString()
                    startPay()
                }
            }
        } catch (e: NumberFormatException) {
            Tnormal("请输入金额")
            e.printStackTrace()
        }
    }

    @SuppressLint("SetTextI18n")
    override fun setChannel(channelBean: ChannelBean?) {
        // With no channel, the pay button is hidden and the rate is cleared; otherwise the rate
        // line is built and the estimate refreshed.
        if (channelBean == null) {
            findViewById<TextView>(R.id.channel_name).text = "当前没有选择支付渠道"
            findViewById<TextView>(R.id.channel_rate).text = null
            findViewById<SuperButton>(R.id.btn_pay).visibility = View.GONE
        } else {
            findViewById<SuperButton>(R.id.btn_pay).visibility = View.VISIBLE
            val rateBean = channelBean.rateBean
            var rate: Double? = null
            try {
                rate = (rateBean?.rate ?: 0.0) * 100
            } catch (e: NumberFormatException) {
                e.printStackTrace()
            }
            // The rate is shown as a percentage with two decimals, so 0.0055 becomes "0.55%",
            // followed by the fixed fee when the channel has one.
            val rate1 = if (rate != null) DecimalFormat("0.00").format(rate) + "%" else ""
            val rate2 = rateBean?.fee?.let { "+ ${StringUtils.formatPrice3(it)}元手续费" } ?: ""
            findViewById<TextView>(R.id.channel_name).text = channelBean.channelName
            findViewById<TextView>(R.id.channel_rate).text = "费率:" + rate1 + rate2
            expectGold()
        }
    }

    /**
     * A single loading dialog is reused: toChannel shows it, and noChannel, showChannel and
     * channelAvailable dismiss it.
     */
    private val loadingDialog: LoadingFragmentDialog by lazy { LoadingFragmentDialog() }
    private fun toChannel(bankCardId: String, price: Int) {
        // The result of the channel request arrives later through noChannel, showChannel or
        // channelAvailable, and the dialog cannot be cancelled while the user waits.
        payPresenter.getUserChannels(bankCardId, price)
        loadingDialog.isCancelable = false
        loadingDialog.show(supportFragmentManager, "loading")
    }


    /**
     * Dismisses the loading dialog and shows a tip while staying on the current page.
     */
    override fun noChannel() {
        loadingDialog.dismiss()
        showErrorTipDialog(this, "暂无通道支持 ，您可以将金额范围设定在一万以内或使用拉卡拉收款")
    }

    @SuppressLint("SetTextI18n")
    override fun setCard(bankBean: BankBean?) {
        // Called when a card is picked; it requires a non-empty, non-zero amount before looking up
        // channels, and a null card or card id throws NullPointerException.
        val goldText = findViewById<EditText>(R.id.to_edit_gold)
        val gold = goldText.text.toString()
        if (gold.isEmpty()) {
            Tnormal("请输入刷卡金额")
            return
        }
        val price = Math.round(gold.toDouble() * 100).toInt()
        if (price == 0) {
            Tnormal("请输入刷卡金额")
            return
        }
        val bankCardId = bankBean?.bankCardId ?: throw NullPointerException()
        toChannel(bankCardId, price)
    }

    override fun showChannel(b: Boolean, s: ErrorRsps?) {
        // The work runs 200 ms later on the activity's handler. On success the card area is hidden
        // and the channel page is shown. On failure, rc "18" closes the screen after confirm, "19"
        // opens ReceivablesCardActivity after confirm, and any other code only shows the error.
        handler.postDelayed({
            LoggerPrinter.log(Log.ERROR, null, "==========showChannel")
            loadingDialog.dismiss()
            if (b) {
                findViewById<SuperButton>(R.id.btn_pay).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.card_layout).visibility = View.GONE
                findViewById<TextView>(R.id.card_down).visibility = View.GONE
                addFragments(PAY_SELECT_CHANNEL)
            } else {
                if ("18" == s?.rc) {
                    showErrorTipDialog(this, s)?.let {
                        it.setDialogListener {
                            it.dismissAllowingStateLoss()
                            finish()
                        }
                    }
                } else if ("19" == s?.rc) {
                    showErrorTipDialog(this, s)?.let {
                        it.setDialogListener {
                            it.dismissAllowingStateLoss()
                            startActivity(Intent(this@BPayActivityV2, ReceivablesCardActivity::class.java));
                        }
                    }
                } else {
                    showErrorTipDialog(this, s)
                }
            }
        }, 200)
    }


    override fun channelAvailable(b: Boolean, s: ErrorRsps?) {
        // Works like showChannel with the pages swapped: success returns to the card page with
        // card_down visible, while failure first switches to the channel page and then handles the
        // error codes the same way.
        handler.postDelayed({
            loadingDialog.dismiss()
            if (b) {
                findViewById<SuperButton>(R.id.btn_pay).visibility = View.GONE
                /*defaultCard*/
                findViewById<RelativeLayout>(R.id.card_layout).visibility = View.GONE
                findViewById<TextView>(R.id.card_down).visibility = View.VISIBLE
                addFragments(PAY_SELECT_CARD)
            } else {
                addFragments(PAY_SELECT_CHANNEL)
                if ("18" == s?.rc) {
                    showErrorTipDialog(this, s)?.let {
                        it.setDialogListener {
                            it.dismissAllowingStateLoss()
                            finish()
                        }
                    }
                } else if ("19" == s?.rc) {
                    showErrorTipDialog(this, s)?.let {
                        it.setDialogListener {
                            it.dismissAllowingStateLoss()
                            startActivity(Intent(this@BPayActivityV2, ReceivablesCardActivity::class.java));
                        }
                    }
                } else {
                    showErrorTipDialog(this, s)
                }
            }
        }, 200)
    }

    /**
     * Shows one of the fixed pages, creating its fragment and adding it to the card_view container
     * only the first time; later calls reuse the cached instance.
     */
    fun addFragments(position: Int) {
        if (!canChange) {
            return
        }
        canChange = false
        LoggerPrinter.log(Log.ERROR, null, "==========addFragments: position=" + position)
        val transaction = supportFragmentManager.beginTransaction()
        if (fragments.get(position) == null) {
            when (position) {
                PAY_SELECT_CARD -> {
                    val payCardFragment = PayCardFragmentV2()
                    payCardFragment.setPresenter(payPresenter)
                    fragments.put(position, payCardFragment)
                }
                PAY_SELECT_CHANNEL -> {
                    val channelFragment = ChannelFragmentV2()
                    channelFragment.setPresenter(payPresenter)
                    fragments.put(position, channelFragment)
                }
                PAY_HANDLE -> {
                    val payHandleFragment = PayHandleFragment()
                    payHandleFragment.setPresenter(payPresenter)
                    fragments.put(position, payHandleFragment)
                }
                PAY_SUCCESS -> {
                    val paySuccessFragment = PaySuccessFragment()
                    paySuccessFragment.setPresenter(payPresenter)
                    fragments.put(position, paySuccessFragment)
                }
                //payfail
                PAY_FAILURE -> {
                    val payFailureFragment = PayFailureFragment()
                    payFailureFragment.setPresenter(payPresenter)
                    fragments.put(position, payFailureFragment)
                }
                else -> {
                    return
                }
            }
            transaction.add(R.id.card_view, fragments.get(position))
        }
        showOrHideTitle(null, position)
        /*每一次都要重新注册*/
        payPresenter.register(fragments.get(position))
        // When lastNum equals position, as on the first card-page call, hide and show act on the
        // same fragment and it ends up shown.
        transaction.hide(fragments.get(lastNum)).show(fragments.get(position)).commitAllowingStateLoss()
        // backNum and lastNum are updated only after the transaction is queued, so the next switch
        // hides the page shown now.
        backNum = lastNum
        lastNum = position
        canChange = true
    }

    /**
     * 按位置加载对应渠道的支付页面（通过类名反射创建）
     * position==210/第一次支付
     * position==220/再次支付
     * position==290/单独支付页面
     *
     * @param position
     * @param code
     */
    fun addFragments(position: Int, code: String?) {
        /*fast click*/
        if (!canChange) {
            return
        }
        canChange = false

        // Any fragment already stored under this key is removed and rebuilt on every call, so a
        // different code for the same position gets a new instance of its own class.
        val transaction = supportFragmentManager.beginTransaction()

        /*remove to add*/
        if (fragments.get(position) != null) {
            transaction.remove(fragments.get(position))
            fragments.remove(position)
        }
        // Every return inside this try still runs the finally block, so the removal is committed
        // and canChange is restored even when no fragment is added.
        try {
            if (code.isNullOrBlank()) {
                // The prefixes "001" to "005" on the same tip show which step failed: blank code,
                // unknown position, wrong type, exception, or Error.
                showErrorTipDialog(this, "001" + resources.getString(R.string.tip_no_such_channel))
                return
            }
            // The class is found by name, so the channel code must match the class name exactly,
            // e.g. code "hsb2" at 290 gives
            // "com.briledex.ecentm.consumer.core.pay.Tohsb2PayFragment".
            var className =
                    when (position) {
                        PAY_FIRST -> "com.briledex.ecentm.consumer.core.pay.To" + code + "FirstFragment"
                        PAY_AGAIN -> "com.briledex.ecentm.consumer.core.pay.To" + code + "AgainFragment"
                        PAY_END -> "com.briledex.ecentm.consumer.core.pay.To" + code + "PayFragment"
                        else -> {
                            showErrorTipDialog(this, "002" + resources.getString(R.string.tip_no_such_channel))
                            return
                        }
                    }
            Lerror("==========className=$className, position=$position")
            val fragment = ClassUtils.getClassByName(className)
            // The reflected object is used only if it is both a DtBaseFragment and a
            // PayContract.UnionpayView, because it needs the presenter and has to sit in the
            // container.
            if (fragment is DtBaseFragment && fragment is PayContract.UnionpayView) {
                fragment.setPresenter(payPresenter)
                fragments.put(position, fragment)
                transaction.add(R.id.card_view, fragments.get(position))
                /*每一次都要重新注册*/
                payPresenter.register(fragments.get(position))
                transaction.hide(fragments.get(lastNum)).show(fragments.get(position))
                backNum = lastNum
                lastNum = position
            } else {
                showErrorTipDialog(this, "003" + resources.getString(R.string.tip_no_such_channel))
            }
            // The header is updated even when no fragment was added.
            showOrHideTitle(code, position)
        } catch (e: Exception) {
            showErrorTipDialog(this, "004" + resources.getString(R.string.tip_no_such_channel))
        } catch (e: Error) {
            e.printStackTrace()
            showErrorTipDialog(this, "005" + resources.getString(R.string.tip_no_such_channel))
        } finally {
            transaction.commitAllowingStateLoss()
            canChange = true
        }
    }

    /*switch list hide*/
    private fun showOrHideTitle(code: String?, position: Int) {
        // Sets header visibility per page: the card page shows the middle block and card_down, the
        // channel page shows the top, middle, channel row, estimate and pay button, and all other
        // pages hide the top, card row and button.
        when (position) {
            PAY_SELECT_CARD -> {//card选择列表
                findViewById<CardView>(R.id.layout_top).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layout_middle).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.channel_layout).visibility = View.GONE
                findViewById<TextView>(R.id.gold_can_get).visibility = View.GONE
                findViewById<TextView>(R.id.gold_can_get_tip).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.card_layout).visibility = View.GONE
                findViewById<SuperButton>(R.id.btn_pay).visibility = View.GONE
                findViewById<TextView>(R.id.card_down).visibility = View.VISIBLE

            }
            PAY_SELECT_CHANNEL -> {//通道列表
                findViewById<CardView>(R.id.layout_top).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.layout_middle).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.channel_layout).visibility = View.VISIBLE
                findViewById<TextView>(R.id.gold_can_get).visibility = View.VISIBLE
                findViewById<TextView>(R.id.gold_can_get_tip).visibility = View.VISIBLE


                findViewById<RelativeLayout>(R.id.card_layout).visibility = View.GONE
                findViewById<SuperButton>(R.id.btn_pay).visibility = View.VISIBLE
                findViewById<TextView>(R.id.card_down).visibility = View.GONE
            }
            else -> {
                findViewById<CardView>(R.id.layout_top).visibility = View.GONE
                // On reflected pages, the middle block is hidden for codes that pass this
                // substring check against the listed string, or for "wc1"; otherwise the middle
                // block is shown with the channel row and the estimate.
                if ("hk1,hk2,hk3,hk4,hk5,hk6,hk7,hk8,hk9".contains(""+code) || code == "wc1"){
                    findViewById<LinearLayout>(R.id.layout_middle).visibility = View.GONE
                }else{
                    findViewById<LinearLayout>(R.id.layout_middle).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.channel_layout).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.gold_can_get).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.gold_can_get_tip).visibility = View.VISIBLE
                }

                findViewById<RelativeLayout>(R.id.card_layout).visibility = View.GONE
                findViewById<SuperButton>(R.id.btn_pay).visibility = View.GONE
                findViewById<TextView>(R.id.card_down).visibility = View.GONE
            }
        }
    }


    /**
     * Resets the whole flow: every cached fragment is removed in one transaction, the amount and
     * channel are cleared, the presenter's onDestroy is called, and a fresh card page is opened.
     */
    fun cancelPay() {
        Lerror("===============取消支付cancelPay=============")
        val transaction = supportFragmentManager.beginTransaction()
        val size = fragments.size()
        for (index in 0 until size) {
            // The size check throws ConcurrentModificationException if the cache changes while it
            // is being walked.
            if (size != fragments.size()) {
                throw ConcurrentModificationException()
            }
            transaction.remove(fragments.valueAt(index))
        }

        fragments.clear()
        /*清除输入的金额*/
        findViewById<EditText>(R.id.to_edit_gold).text = null
        expectGold()
        payPresenter.channel = null
        payPresenter.onDestroy()

        // lastNum is reset first so that the hide step in addFragments targets the newly created
        // card fragment rather than one that was removed.
        lastNum = PAY_SELECT_CARD
        // The removal is committed before addFragments starts its own transaction.
        transaction.commitAllowingStateLoss()
        addFragments(PAY_SELECT_CARD)
    }

    /**
     * Detaches this screen from the presenter by registering null and calls the presenter's
     * onDestroy before closing.
     */
    override fun finish() {
        payPresenter.register(null)
        payPresenter.onDestroy()
        super.finish()
    }

    @SuppressLint("MissingSuperCall")
    override fun onDestroy() {
        AppManager.getInstance().unregister(this)
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Back on the channel page drops the chosen channel and returns to the card page; the
        // card, handling, success and failure pages close the screen, and the reflected pages
        // (210, 220, 290) go back to the card page.
        when (lastNum) {
            PAY_SELECT_CARD -> {
                finish()
            }
            PAY_SELECT_CHANNEL -> {
                payPresenter.channel = null
                expectGold()
                addFragments(PAY_SELECT_CARD)//返回第一个
            }
            PAY_HANDLE -> {
                finish()
            }
            PAY_SUCCESS -> {
                finish()
            }
            PAY_FAILURE -> {
                finish()
            }
            else -> {
                addFragments(PAY_SELECT_CARD)
            }
        }
    }

    /**
     * Fills the presenter's cashout request with the selected card and channel ids; the presenter
     * then answers through paramsSuccess or paramsError.
     */
    override fun startPay() {
        LoggerPrinter.log(Log.ERROR, null, "==========startPay:")
        val cashoutBean = payPresenter.cashoutBean
        cashoutBean?.bankCardId = payPresenter.bankCard?.bankCardId
        cashoutBean?.channelId = payPresenter.channel?.channelId

        payPresenter.addParams(this)
    }

    override fun noPayPsw() {
    }

    override fun paramsSuccess(back: CashoutStartBean?) {
        Lerror("paramsSuccess CashoutStartBean=" + back?.ToString())
        // "hsb2" opens PAY_END with its own code. Codes that pass the list check, "wc1" and "wc13"
        // open PAY_END under "hk1" and so share one class. All other codes choose the first or
        // again page by isFirst, and a null result reaches PAY_AGAIN with a null code, which ends
        // at the "001" tip.
        if ("hsb2" == back?.code) {
            addFragments(PAY_END, back?.code)
        } else if ("hk1,hk2,hk3,hk4,hk5,hk6,hk7,hk8,hk9".contains("${back?.code}") || back?.code == "wc1" || back?.code == "wc13"){
            addFragments(PAY_END, "hk1")
        }  else {
            if (back?.isFirst == true) {
                /*第一次支付*/
                addFragments(PAY_FIRST, back.code)
            } else {
                addFragments(PAY_AGAIN, back?.code)
            }
        }
    }

    override fun paramsError(s: ErrorRsps?) {
        // rc "20" opens a two-button dialog whose first button only dismisses it and whose second
        // also opens ModifyPayPswActivity; any other error goes to showErrorTipDialogBySms.
        if ("20" == s?.rc) {
            /*disappear and setpayPsw*/
            val dialog = showErrorTipDialog(this, "提示", resources.getString(R.string.error_psw_pay_empty_to_pay), "暂不设置", "前往设置")
            dialog?.setDialogListener { dialog.dismissAllowingStateLoss() }
            dialog?.setDialogListener2 {
                dialog.dismissAllowingStateLoss()
                startActivity(Intent(this@BPayActivityV2, ModifyPayPswActivity::class.java));
            }
        } else {
            showErrorTipDialogBySms(supportFragmentManager, s)
        }
    }


}
