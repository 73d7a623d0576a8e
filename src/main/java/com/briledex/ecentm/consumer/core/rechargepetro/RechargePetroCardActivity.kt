/*
 * Lets the user pick a recharge item for a petrol card and pay for it. The card arrives as a
 * sticky PetroCardRechargeBean event in initView, which shows the operator branding and a masked
 * card, builds a two-column grid and loads the items for that operator. The recharge button needs
 * a selected item and the agreement box ticked, then runs toPay, toCheckPay (server check of the
 * item), toCheckWallet (records wallet state) and toPayment, which fills the shared paymentEvent
 * callbacks and opens the payment flow. The presenter reports the outcome back through paySuccess
 * or payFailure.
 */
package com.briledex.ecentm.consumer.core.rechargepetro

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.alibaba.android.vlayout.layout.GridLayoutHelper
import com.daotangbill.exlib.commons.toast.Terror
import com.daotangbill.exlib.commons.toast.Tinfo
import com.daotangbill.exlib.commons.utils.safe
import com.daotangbill.exlib.ui.suppertext.SuperButton
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.core.pay.contract.PayManager
import com.briledex.ecentm.consumer.core.payment.PaymentManager
import com.briledex.ecentm.consumer.core.rechargepetro.adatper.ItemPetroCardAdapter
import com.briledex.ecentm.consumer.core.rechargepetro.contract.RechargePresenterImpl
import com.briledex.ecentm.consumer.dialog.showErrorTipDialogBySms
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.api.PetroCardRechargeBean
import com.briledex.ecentm.consumer.model.api.ToPetroCardBean
import com.briledex.ecentm.consumer.model.event.PayMentEvent
import com.briledex.ecentm.consumer.model.event.PayRespEvent
import com.briledex.ecentm.consumer.model.pojo.ChannelBean
import com.briledex.ecentm.consumer.model.pojo.WalletStateBean
import com.briledex.ecentm.consumer.utils.StringUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call

class RechargePetroCardActivity : BaseActivity(), PayManager.PayCallBack {
    /**
     * Set to null in onDestroy, so any later presenter?.toPay call from a payment callback does
     * nothing.
     */
    private var presenter: RechargePresenterImpl? = RechargePresenterImpl.getInstance()
    private var cardAdapter: ItemPetroCardAdapter? = null
    private var mainAdapter: DelegateAdapter? = null
    private val cardList = mutableListOf<PetroCardRechargeBean>()
    /**
     * Kept so a second recharge tap cancels the item check still in flight before starting a new
     * one.
     */
    private var checkCall: Call<BaseRsps<String>>? = null
    /**
     * One instance reused for every tap; toPayment overwrites its callbacks, price and name each
     * time, and toCheckWallet sets walletState before that.
     */
    private val paymentEvent = PayMentEvent()
    override fun getLayoutResource(): Int {
        return R.layout.act_recharge_petrocard
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<ImageView>(R.id.tab_back)
                .setOnClickListener { super@RechargePetroCardActivity.onBackPressed() }
        findViewById<TextView>(R.id.tab_tv).text = "油卡充值"
        findViewById<TextView>(R.id.tab_other).text = "充值记录"
        findViewById<TextView>(R.id.tab_other).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tab_other).setOnClickListener {
            startActivity(Intent(this,RechargePetroCardStreamActivity::class.java))
        }
        // Checks run in order: first a selected item, then agreement; each failure shows a hint
        // and stops.
        findViewById<SuperButton>(R.id.btn_recharge).setOnClickListener {
            if (cardAdapter?.checkedBean == null) {
                Tinfo("请选择充值项目")
                return@setOnClickListener
            }
            val checkBox = findViewById<CheckBox>(R.id.cb_agree)
            if (!checkBox.isChecked) {
                Tinfo("你没有同意服务协议")
                return@setOnClickListener
            }
            // checkedBean was checked for null a few lines above.
            toPay(cardAdapter?.checkedBean!!)
        }
        // Both registrations are undone in onDestroy.
        presenter?.register(this)
        AppManager.getInstance().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.onDestroy()
        presenter = null
        AppManager.getInstance().unregister(this)
    }

    /**
     * Card from the event; toPay later copies the chosen item's name and price onto it so
     * paySuccess can report them.
     */
    private var mPetroCard: PetroCardRechargeBean? = null
    /**
     * Sticky, so a bean posted before this screen registered is still delivered, on the main
     * thread.
     */
    @Subscribe(sticky = true, priority = 5, threadMode = ThreadMode.MAIN)
    fun initView(bean: PetroCardRechargeBean) {
        mPetroCard = bean
        // Any operator other than these two keeps the layout's default image, background and text.
        when (bean.operator) {
            "cnpc" -> {
                findViewById<ImageView>(R.id.img_operator).setImageResource(R.drawable.ic_cnpc)
                findViewById<RelativeLayout>(R.id.layout_operator).setBackgroundResource(R.drawable.petro_card_bg_cnpc)
                findViewById<TextView>(R.id.tv_operator).text = "中国石油"
            }
            "sinopec" -> {
                findViewById<ImageView>(R.id.img_operator).setImageResource(R.drawable.ic_sinopec)
                findViewById<RelativeLayout>(R.id.layout_operator).setBackgroundResource(R.drawable.petro_card_bg_sinopec)
                findViewById<TextView>(R.id.tv_operator).text = "中国石化"
            }
        }
        safe {
            // Masks the name to its last character and the number to its first and last four, e.g.
            // name "ab" with number "1234567890123456" shows "**b | 1234****3456"; substring
            // throws on an empty name or a number shorter than four characters.
            findViewById<TextView>(R.id.tv_card_info).text = "**" + bean.gasCardName.substring(bean.gasCardName.length - 1) +
                    " | " + bean.gasCardNo.substring(0, 4) + "****" + bean.gasCardNo.substring(bean.gasCardNo.length - 4)
        }
        // Runs on each delivery, so every event rebuilds the list adapters and refetches the
        // items.
        initListView()
    }

    private fun initListView() {
        val pool = RecyclerView.RecycledViewPool()
        pool.setMaxRecycledViews(100, 20)
        val recyclerView = findViewById<RecyclerView>(R.id.content_list)
        recyclerView.setRecycledViewPool(pool)
        val virtualLayoutManager = VirtualLayoutManager(this)
        mainAdapter = DelegateAdapter(virtualLayoutManager, true)
        recyclerView.layoutManager = virtualLayoutManager
        recyclerView.adapter = mainAdapter
        recyclerView.isNestedScrollingEnabled = false
        initAdapter()
        getPetroCardItemList(mPetroCard?.operator)
    }

    private fun initAdapter() {
        // autoExpand off keeps a lone last item at one column's width instead of filling the row.
        val helper = GridLayoutHelper(2)
        helper.setAutoExpand(false)
        // The adapter is given cardList itself, which is why showPetroCardItemList only changes
        // that list and calls notify.
        cardAdapter = ItemPetroCardAdapter(this.cardList, 0, helper)
        cardAdapter?.setOnListener {

        }
        mainAdapter?.addAdapter(cardAdapter)
    }

    private fun getPetroCardItemList(operator: String?) {
        val body = ToPetroCardBean()
        body.operator = operator
        // A response with null data is ignored and leaves the current list as it is.
        ApiService.getInstance()
                .getPetroCardList(body)
                .enqueue(object : BaseCallBack<BaseRsps<List<PetroCardRechargeBean>>>() {
                    override fun onSuccess(rsps: BaseRsps<List<PetroCardRechargeBean>>?) {
                        val data = rsps?.data
                        if (data != null) {
                            // Moves the list update onto the handler before touching the adapter.
                            handler.post {
                                showPetroCardItemList(data)
                            }
                        }
                    }

                    override fun onError(code: Int?, s: ErrorRsps?) {
                        showErrorTipDialogBySms(this, supportFragmentManager, s)
                    }
                    override fun onEnd() {
                    }
                })
    }

    fun showPetroCardItemList(list: List<PetroCardRechargeBean>) {
        // Replaces the whole list rather than appending, so a refetch never shows duplicates.
        cardList.clear()
        cardList.addAll(list)
        cardAdapter?.notifyDataSetChanged()
    }

    private fun toPay(bean: PetroCardRechargeBean) {
        mPetroCard?.itemName = bean.itemName
        mPetroCard?.gasCardPrice = bean.gasCardPrice
        // The progress dialog stays up through the item check and the wallet check, and is closed
        // on the item-check error or in the wallet check's onEnd.
        showProgressDialog()
        toCheckPay(bean)
    }

    private fun toCheckPay(bean: PetroCardRechargeBean) {
        checkCall?.cancel()
        checkCall = null
        val body = ToPetroCardBean()
        body.itemId = bean.itemId
        checkCall = ApiService.getInstance().checkPetroCardItem(body)
        checkCall
                ?.enqueue(object : BaseCallBack<BaseRsps<String>>() {
                    // The response body is not read; any success moves on to the wallet check.
                    override fun onSuccess(rsps: BaseRsps<String>?) {
                        toCheckWallet(bean)
                    }

                    override fun onError(code: Int?, s: ErrorRsps?) {
                        proDialogDismiss()
                        showErrorTipDialogBySms(this, supportFragmentManager, s)
                    }
                })
    }

    private fun toCheckWallet(bean: PetroCardRechargeBean) {
        val checkWallet = ApiService.getInstance().checkWallet()
        // Both outcomes only set walletState; the dialog is closed and payment is started in
        // onEnd, so a failed wallet check leaves walletState null instead of stopping the flow.
        checkWallet.enqueue(object : BaseCallBack<BaseRsps<WalletStateBean>>() {
            override fun onSuccess(rsps: BaseRsps<WalletStateBean>?) {
                paymentEvent.walletState = rsps?.data
            }

            override fun onError(code: Int?, s: ErrorRsps?) {
                paymentEvent.walletState = null
            }

            override fun onEnd() {
                super.onEnd()
                proDialogDismiss()
                toPayment(bean)
            }
        })
    }

    private fun toPayment(bean: PetroCardRechargeBean) {
        // For the wallet channel the password page opens and payment waits for toPswEnd; no
        // channel shows an error; any other channel closes the payment UI and pays at once with an
        // empty password.
        paymentEvent.pay = { channelBean: ChannelBean?  ->
            when (channelBean?.channelId) {
                "wallet" -> {
                    PaymentManager.toPswPager()
                }
                null -> {
                    Terror("请选择支付渠道")
                }
                else -> {
                    PaymentManager.finish()
                    val petroCard = mPetroCard
                    val body = ToPetroCardBean(
                            bean.itemId,
                            "",
                            bean.province,
                            bean.operator,
                            petroCard?.gasCardNo,
                            petroCard?.gasCardName,
                            petroCard?.gasCardTel)
                    // The channel id is read from paymentEvent.selectBean, not from the
                    // channelBean passed to this lambda.
                    presenter?.toPay(this, body, paymentEvent.selectBean?.channelId)
                }
            }

        }
        // Called after the password page; it builds the same request as the non-wallet branch but
        // with paymentEvent.psw.
        paymentEvent.toPswEnd = {
            PaymentManager.finish()
            val petroCard = mPetroCard
            val body = ToPetroCardBean(
                    bean.itemId,
                    paymentEvent.psw,
                    bean.province,
                    bean.operator,
                    petroCard?.gasCardNo,
                    petroCard?.gasCardName,
                    petroCard?.gasCardTel)
            presenter?.toPay(this, body, paymentEvent.selectBean?.channelId)
        }
        paymentEvent.toReturnBack = {
            PaymentManager.toInfoListPager()
        }
        paymentEvent.price = bean.gasCardPrice
        // Title shown in the payment flow: the fixed label, then the formatted price, then the
        // currency word.
        paymentEvent.name = "加油卡充值" + StringUtils.formatPrice(bean.gasCardPrice) + "元"
        PaymentManager.startPayment(this@RechargePetroCardActivity, paymentEvent)
    }

    /**
     * Builds the result from mPetroCard, whose itemName and price were set in toPay; the card
     * number goes into the mobile field. The event is posted through AppManager before the result
     * screen starts.
     */
    override fun paySuccess() {
        proDialogDismiss()
        val payRespEvent = PayRespEvent()
        payRespEvent.recharegeName = mPetroCard?.itemName
        payRespEvent.StoreName = mPetroCard?.itemName
        payRespEvent.price = mPetroCard?.gasCardPrice
        payRespEvent.mobile = mPetroCard?.gasCardNo
        payRespEvent.payCode = "加油服务"
        AppManager.getInstance().post(payRespEvent)
        startActivity(Intent(this,RechargePetroCardResultActivity::class.java))
    }

    override fun payFailure(s: ErrorRsps?) {
        // Closes any progress dialog and shows the server error in the same dialog used for the
        // other request failures.
        proDialogDismiss()
        showErrorTipDialogBySms(this, supportFragmentManager, s)
    }
}
