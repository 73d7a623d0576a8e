/*
 * Lets the user pick a video card item from a two-column grid, enter a recharge account and pay
 * for it. The card to show arrives as a sticky VideoCardBandListBean event, which sets the header
 * and asks the shared presenter for items. Those items land in cardList, which the adapter reads
 * directly. Tapping an item validates the account, checks the item with the server, fetches the
 * wallet state and then opens PaymentManager with paymentEvent, whose callbacks submit through the
 * presenter. The presenter answers through paySuccess or payFailure.
 */
package com.briledex.ecentm.consumer.core.rechargevideo

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.alibaba.android.vlayout.layout.GridLayoutHelper
import com.daotangbill.exlib.commons.toast.Terror
import com.daotangbill.exlib.commons.utils.parityEmpty
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.core.pay.contract.PayManager
import com.briledex.ecentm.consumer.core.payment.PaymentManager
import com.briledex.ecentm.consumer.core.rechargephone.contract.RechargePhoneContract
import com.briledex.ecentm.consumer.core.rechargephone.contract.RechargePresenterImp
import com.briledex.ecentm.consumer.core.rechargevideo.adapter.ItemVedioCardDoAdapter
import com.briledex.ecentm.consumer.dialog.showErrorTipDialog
import com.briledex.ecentm.consumer.dialog.showErrorTipDialogBySms
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.api.ItemVedioCardDoBean
import com.briledex.ecentm.consumer.model.api.ToPayVideoCardBean
import com.briledex.ecentm.consumer.model.api.VedioCardVoBean
import com.briledex.ecentm.consumer.model.api.VideoCardBandListBean
import com.briledex.ecentm.consumer.model.event.PayMentEvent
import com.briledex.ecentm.consumer.model.event.PayRespEvent
import com.briledex.ecentm.consumer.model.pojo.WalletStateBean
import com.briledex.ecentm.consumer.utils.StringUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RechargeVideoCard2Activity : BaseActivity(), PayManager.PayCallBack,RechargePhoneContract.VideoCardView {
    private var mainAdapter: DelegateAdapter? = null
    private var cardAdapter: ItemVedioCardDoAdapter? = null
    /**
     * Passed by reference to ItemVedioCardDoAdapter in init1, so showVideoCardItemList changes
     * this list in place and the adapter sees the change after notifyDataSetChanged.
     */
    private val cardList = ArrayList<ItemVedioCardDoBean>()
    /**
     * One instance is reused for every payment attempt. toPayment overwrites its callbacks, price
     * and name each time, and toCheckWallet sets its walletState.
     */
    private val paymentEvent: PayMentEvent = PayMentEvent()


    /**
     * Obtained from getInstance, so the instance is shared. onDestroy nulls this reference, after
     * which every presenter?. call in this class does nothing.
     */
    private var presenter: RechargePresenterImp? = RechargePresenterImp.getInstance()


    override fun getLayoutResource(): Int = R.layout.act_recharge_video_2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<ImageView>(R.id.tab_back).setOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.tab_tv).text = "视频卡充值"
        findViewById<TextView>(R.id.tab_other).text = "充值记录"
        findViewById<TextView>(R.id.tab_other).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tab_other).setOnClickListener { startActivity(Intent(this, RechargeVideoCardStreamActivity::class.java)) }
        presenter?.register(this)
        AppManager.getInstance().register(this)


    }








    @SuppressLint("MissingSuperCall")
    override fun onDestroy() {
        super.onDestroy()
        presenter?.onDestroy()
        presenter = null
        AppManager.getInstance().unregister(this)

    }

    /**
     * Delivered on the main thread. Because sticky is true, a bean posted before this subscriber
     * was registered is still handed over. Each delivery rebuilds the list and reloads items for
     * bean.cardName.
     */
    @Subscribe(priority = 5,sticky = true,threadMode = ThreadMode.MAIN)
    fun initView(bean:VideoCardBandListBean){

        findViewById<ImageView>(R.id.img_card).setImageResource(bean.imgLocal)
        findViewById<TextView>(R.id.tv_card).text = bean.cardName
        val positive = bean.cardName

        initList(positive)

    }


    /**
     * Builds a fresh VirtualLayoutManager and DelegateAdapter on each call and attaches them to
     * content_list. It then creates the card grid and requests items using the card name as the
     * code.
     */
    private fun initList(positive:String) {


        val viewPool = RecyclerView.RecycledViewPool()
        viewPool.setMaxRecycledViews(100, 20) // 设置类型code=100的缓存个数为20
        findViewById<RecyclerView>(R.id.content_list).setRecycledViewPool(viewPool)
        val virtualLayoutManager = VirtualLayoutManager(this)
        mainAdapter = DelegateAdapter(virtualLayoutManager, true)

        findViewById<RecyclerView>(R.id.content_list).layoutManager = virtualLayoutManager
        findViewById<RecyclerView>(R.id.content_list).adapter = mainAdapter
        findViewById<RecyclerView>(R.id.content_list).isNestedScrollingEnabled = false




        // On the first call cardAdapter is still null, so this does nothing; init1 below creates
        // the adapter.
        cardAdapter?.refreshColor(true)

        init1()
        presenter?.getVideoCardItemList(this,positive)

    }

    private fun init1() {

        // Two columns per row. With auto-expand off, items in a partly filled last row keep their
        // normal width instead of stretching.
        val helper = GridLayoutHelper(2)
        helper.setAutoExpand(false)
        cardAdapter = ItemVedioCardDoAdapter(cardList, 0, false, helper)
        cardAdapter?.setOnListener {

            toPay(it)
        }


        // This needs mainAdapter, which initList creates before calling init1.
        mainAdapter?.addAdapter(cardAdapter)


    }




    /**
     * Runs when a grid item is tapped. It starts the chain checkVideoItem, then toCheckWallet,
     * then toPayment, and each step begins only from the previous request's callback.
     */
    private fun toPay(item: ItemVedioCardDoBean) {
        val charge = item.videoCardPrice
        val account = findViewById<EditText>(R.id.edt_number).text.toString()
        // The lambda shows the prompt dialog. When the check returns false, no request is made.
        val checkCardNum = account.parityEmpty { showErrorTipDialog(this, this, "请输入充值账号") }
        if (!checkCardNum) return

        val vedioCard = VedioCardVoBean(item.bmopItemId,account,item.bmopItemId,item.itemVediocardBand)


        showProgressDialog()
        checkVideoItem(vedioCard, account, item)


    }



    /**
     * Checks the chosen item and account on the server. Only a successful response moves on to the
     * wallet check. An error passes the first entry of s.msg to Terror.
     */
    private fun checkVideoItem(vedioCard: VedioCardVoBean, mobile: String, item: ItemVedioCardDoBean) {
        ApiService.getInstance().checkVideoCardItem(vedioCard).enqueue(object : BaseCallBack<BaseRsps<String>>() {
            override fun onSuccess(baseRsps: BaseRsps<String>?) {
                toCheckWallet(vedioCard, mobile, item)
            }

            override fun onError(code: Int?, s: ErrorRsps?) {
                this@RechargeVideoCard2Activity.Terror("".plus(s?.msg?.get(0)))
            }

            override fun onEnd() {
                super.onEnd()
                proDialogDismiss()
            }

        })
    }


    /**
     * Stores the wallet state from the response in paymentEvent.walletState, and
     * PaymentManager.startPayment later receives that same event.
     */
    private fun toCheckWallet(vedioCard: VedioCardVoBean, mobile: String, item: ItemVedioCardDoBean) {
        ApiService.getInstance().checkWallet().enqueue(object : BaseCallBack<BaseRsps<WalletStateBean>>() {
            override fun onSuccess(baseRsps: BaseRsps<WalletStateBean>?) {
                paymentEvent.walletState = baseRsps?.data

            }

            // Payment opens from onEnd, so it starts whether the wallet call succeeds or fails. On
            // failure, walletState is cleared rather than left from an earlier attempt.
            override fun onEnd() {
                super.onEnd()
                proDialogDismiss()

                // The account input fills both mobileEmail and account, and purchaseNumber is 1.
                // The first field starts empty, and toPswEnd rebuilds this bean with
                // paymentEvent.psw in that position.
                val bean2 = ToPayVideoCardBean("", item.security, item.bmopItemId, 1,  mobile, mobile, item.videoCardName, item.itemVideoCardFlow, item.itemVediocardValue, item.videoCardPrice)
                toPayment(bean2, item)
            }

            override fun onError(code: Int?, s: ErrorRsps?) {
                paymentEvent.walletState = null
            }
        })
    }


    private fun toPayment(payBean: ToPayVideoCardBean, item: ItemVedioCardDoBean) {
        // Invoked with the selected channel. A "wallet" channel goes to the password page, and
        // toPswEnd does the submit. Any other non-null channel closes the payment UI and submits
        // at once. A null channel leaves the UI open and asks for a channel. The channel id sent
        // is read from paymentEvent.selectBean, not from the argument.
        paymentEvent.pay = {

            if (it?.channelId == "wallet") {
                PaymentManager.toPswPager()

            } else if (it?.channelId != null) {
                PaymentManager.finish()
                presenter?.toPayVideoCard(this,payBean, paymentEvent.selectBean?.channelId)

            } else {
                Terror("请选择支付渠道")
            }

        }

        // Copies every field of payBean except the first, which is replaced with paymentEvent.psw
        // before submitting.
        paymentEvent.toPswEnd = {
            PaymentManager.finish()
            val b = ToPayVideoCardBean(paymentEvent.psw, payBean.security, payBean.bmopItemId, payBean.purchaseNumber, payBean.mobileEmail, payBean.account, payBean.itemVediocardName, payBean.itemVediocardFlow, payBean.itemVediocardValue, payBean.itemVediocardPrice)
            presenter?.toPayVideoCard(this,b, paymentEvent.selectBean?.channelId)

        }

        paymentEvent.toReturnBack = {
            PaymentManager.toInfoListPager()
        }
        // Both values come from the tapped item: the price is videoCardPrice, while the title
        // shows the formatted itemVideoCardFlow followed by 元.
        paymentEvent.price = item.videoCardPrice
        paymentEvent.name = "视频卡会员充值" + StringUtils.formatPrice(item.itemVideoCardFlow) + "元"

        PaymentManager.startPayment(this, paymentEvent)
    }

    /**
     * Called after the presenter's video-card payment succeeds. It reads back the bean held by the
     * presenter and posts a PayRespEvent built from it before starting the result screen.
     */
    override fun paySuccess() {
        proDialogDismiss()
        var b : ToPayVideoCardBean? = presenter?.getPostVideoCard()

        var event = PayRespEvent()
        event.recharegeName = "视频卡充值"
        event?.StoreName = "￥ ".plus(StringUtils.formatPrice( b?.itemVediocardFlow))
        event.price = b?.itemVediocardPrice
        event.mobile = b?.account
        event.payCode = "视频卡"
        AppManager.getInstance().post(event)
        startActivity(Intent(this, RechargeVideoCardResultActivity::class.java))
    }

    override fun payFailure(s: ErrorRsps?) {
        proDialogDismiss()
        showErrorTipDialogBySms(this,supportFragmentManager,s)
    }

    override fun checkPhoneSuccess(name: String) {
        TODO("not implemented")
    }

    override fun checkPhoneError(name: String) {
        TODO("not implemented")
    }

    /**
     * Clears the list before adding, so a repeated request for the same card does not duplicate
     * items.
     */
    override fun showVideoCardItemList(list: List<ItemVedioCardDoBean>) {
        cardList.clear()
        cardList.addAll(list)
        cardAdapter?.refreshColor(true)
        cardAdapter?.notifyDataSetChanged()
    }


    override fun backPhone(phone:String?) {
        TODO("not implemented")
    }

}
