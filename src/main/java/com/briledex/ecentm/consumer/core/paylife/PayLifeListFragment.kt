/*
 * Runs a bill top-up screen for the item returned by presenter.info(). When the view is created,
 * and again each time the fragment is unhidden, it clears the amount field, picks the icon and
 * title from projectId, and fetches the product record that fills a six-row detail list. A tap
 * converts the typed amount to cents, checks the wallet state, and opens the PaymentManager flow,
 * whose callbacks pass the chosen channel (plus a password for the wallet) to the presenter's
 * toPay. The canPay flag links getList and toPay, so payment stays blocked until a record has
 * arrived. paySuccess posts a result event and opens the result screen; payFailure shows the
 * error.
 */
package com.briledex.ecentm.consumer.core.paylife

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.daotangbill.exlib.base.DtBaseFragment
import com.daotangbill.exlib.commons.toast.Terror
import com.daotangbill.exlib.commons.utils.judgeNumber
import com.daotangbill.exlib.commons.utils.parityEmpty
import com.daotangbill.exlib.commons.view.BaseRecyleHolder
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.UserRepertory
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.core.pay.contract.PayManager
import com.briledex.ecentm.consumer.core.paylife.contract.PayLifeContract
import com.briledex.ecentm.consumer.core.payment.PaymentManager
import com.briledex.ecentm.consumer.core.rechargephone.RechargePhoneResultActivity
import com.briledex.ecentm.consumer.dialog.showErrorTipDialog
import com.briledex.ecentm.consumer.dialog.showErrorTipDialogBySms
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.api.LifePayBean
import com.briledex.ecentm.consumer.model.event.PayMentEvent
import com.briledex.ecentm.consumer.model.event.PayRespEvent
import com.briledex.ecentm.consumer.model.pojo.LifePayCardInfo
import com.briledex.ecentm.consumer.model.pojo.WalletStateBean
import com.briledex.ecentm.consumer.utils.StringUtils
import com.briledex.ecentm.consumer.utils.loadImgUrlWithManager

@SuppressLint("MissingSuperCall")
class PayLifeListFragment : DtBaseFragment(), PayLifeContract.PayLifeSetView, PayManager.PayCallBack {
    /**
     * Every use goes through a safe call, so with no presenter set, init only dismisses its
     * progress dialog and the pay button does nothing.
     */
    private var presenter: PayLifeContract.PayLifePresenter? = null
    override fun setPresenter(bean: PayLifeContract.PayLifePresenter?) {
        presenter = bean
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_pay_life_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getView()!!.findViewById<RecyclerView>(R.id.content_list)!!.run {
            layoutManager = LinearLayoutManager(this@PayLifeListFragment.context)
            // The first adapter gets null card info, so the customer rows show "-" until getList
            // replaces it.
            adapter = LifeListAdapter(null, presenter?.info())
        }
        getView()!!.findViewById<EditText>(R.id.set_num).run {
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {}
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // When judgeNumber returns text that differs from the input, the field is
                    // rewritten, which fires this watcher again. When the two match, the cursor is
                    // moved to the end.
                    judgeNumber(s, 5, 2).run {
                        if (this != s.toString()) getView()!!.findViewById<EditText>(R.id.set_num).setText(this)
                        else getView()!!.findViewById<EditText>(R.id.set_num).setSelection(length)
                    }
                }
            })
        }
        getView()!!.findViewById<TextView>(R.id.btn).run {
            setOnClickListener {
                // A tap is ignored when there is no presenter or it returns no info.
                presenter?.info()?.run { toPay(this) }
            }
        }
        init()
    }

    /**
     * Reset to false at the start of every getList and set true only after a successful fetch
     * returns a record, so a stale record cannot authorise a payment while a reload is running or
     * after it fails.
     */
    private var canPay = false
    private fun toPay(bean: LifePayBean) {
        if (!canPay) {
            showErrorTipDialog(this, this, "不能获取到商户信息，请检查填入的信息是否错误！")
            return
        }
        val s = getView()!!.findViewById<EditText>(R.id.set_num)!!.text.toString()
        // Payment continues only when the check returns true; every other path shows the
        // empty-amount tip.
        parityEmpty(s, { showErrorTipDialog(this, this, getString(R.string.error_recharge_price_empty)) }).let {
            if (it) try {
                bean.price = null
                // The amount is converted from yuan to cents, for example "12.34" gives about
                // 1233.9999, which rounds to 1234. Text that is not a number throws
                // NumberFormatException, which the catch below handles.
                bean.price = Math.round(s.toFloat() * 100).toInt()
                showProgressDialog()
                // The outcome is stored on the shared paymentEvent so the payment flow can read
                // it.
                ApiService.getInstance().checkWallet().enqueue(object : BaseCallBack<BaseRsps<WalletStateBean>>() {
                    override fun onSuccess(baseRsps: BaseRsps<WalletStateBean>?) {
                        paymentEvent.walletState = baseRsps?.data
                    }

                    override fun onError(code: Int?, error: ErrorRsps?) {
                        paymentEvent.walletState = null
                    }

                    // onEnd runs after success and after error alike, so the payment flow always
                    // opens; after an error walletState is cleared rather than left from the
                    // previous check.
                    override fun onEnd() {
                        super.onEnd()
                        proDialogDismiss()
                        toPayment(bean)
                    }

                })
            } catch (n: NumberFormatException) {
                showErrorTipDialog(this, this, getString(R.string.error_recharge_price_empty))
            }
            else  showErrorTipDialog(this, this, getString(R.string.error_recharge_price_empty))

        }

    }

    /**
     * A single event is reused for every payment. toPayment reassigns its callbacks each time, so
     * they capture the current bean.
     */
    private val paymentEvent = PayMentEvent()
    private fun toPayment(info: LifePayBean) {
        // The "wallet" channel moves to the password page first. Any other non-null channel closes
        // the flow and pays at once using selectBean's channelId. A null channel shows a toast and
        // leaves the flow open.
        paymentEvent.pay = {
            if (it?.channelId == "wallet") PaymentManager.toPswPager()
            else if (it?.channelId != null) {
                PaymentManager.finish()
                presenter?.toPay(this@PayLifeListFragment, info, paymentEvent.selectBean?.channelId)
            } else activity?.run { Terror(this, "当前支付通道无效") }
        }
        // Runs after the password page: the entered password is copied onto the request, then the
        // same presenter call is made.
        paymentEvent.toPswEnd = {
            PaymentManager.finish()
            info.payPwd = paymentEvent.psw
            presenter?.toPay(this@PayLifeListFragment, info, paymentEvent.selectBean?.channelId)
        }
        paymentEvent.toReturnBack = { PaymentManager.toInfoListPager() }
        // The price is in cents, as set in toPay.
        paymentEvent.price = info.price
        PaymentManager.startPayment(activity!!, paymentEvent)
    }


    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) init()
    }

    private fun init() {
        // Clears the amount each time the screen is shown, so a previous entry is never reused.
        getView()!!.findViewById<EditText>(R.id.set_num).run { setText(null) }
        showProgressDialog()
        presenter?.info().run {
            // Only these three ids change the icon and title; any other id leaves them as they
            // were.
            when (this?.projectId) {
                "c2680" -> {
                    getView()!!.findViewById<ImageView>(R.id.img).run { loadImgUrlWithManager(this, Glide.with(this@PayLifeListFragment), R.drawable.b_ic_pay_life_electric_t) }
                    getView()!!.findViewById<TextView>(R.id.tv_name).run { text = "电费充值" }
                }
                "c2681" -> {
                    getView()!!.findViewById<ImageView>(R.id.img).run { loadImgUrlWithManager(this, Glide.with(this@PayLifeListFragment), R.drawable.b_ic_pay_life_gas_t) }
                    getView()!!.findViewById<TextView>(R.id.tv_name).run { text = "气费充值" }
                }
                "c2670" -> {
                    getView()!!.findViewById<ImageView>(R.id.img).run { loadImgUrlWithManager(this, Glide.with(this@PayLifeListFragment), R.drawable.b_ic_pay_life_water_t) }
                    getView()!!.findViewById<TextView>(R.id.tv_name).run { text = "水费充值" }
                }
            }
            // Called even when the info is null; getList then just dismisses the progress dialog.
            getList(this)
        }
    }

    /**
     * 获取列表
     */
    private fun getList(bean: LifePayBean?) {
        canPay=false
        bean ?: run {
            proDialogDismiss()
            return
        }
        ApiService.getInstance().getLifePayProduct(bean).enqueue(object : BaseCallBack<BaseRsps<List<LifePayCardInfo>>>() {
            override fun onSuccess(baseRsps: BaseRsps<List<LifePayCardInfo>>?) {
                // Only the first record is used. A missing or empty list shows a tip and leaves b
                // null.
                val b = baseRsps?.data?.getOrNull(0) ?: run {
                    showErrorTipDialog(this, this@PayLifeListFragment, "没有获取到充值信息")
                    null
                }
                // Copies the record's contract number and bill cycle onto the request bean so they
                // reach presenter.toPay. When there is no record, both are set to null.
                bean.apply {
                    contractNo = b?.contractNo
                    billCycle = b?.billCycle
                }
                // Set only when a record came back.
                canPay = b != null

                // Replaces the adapter so the rows show the new record.
                getView()!!.findViewById<RecyclerView>(R.id.content_list)!!.run { this.adapter = LifeListAdapter(b, bean) }
            }

            override fun onError(code: Int?, error: ErrorRsps?) {
                // canPay stays false after an error, so the pay button only shows the
                // merchant-info tip.
                showErrorTipDialogBySms(this, childFragmentManager, error)
            }

            override fun onEnd() {
                super.onEnd()
                proDialogDismiss()
            }
        })
    }

    /**
     * Shows six fixed rows. Each label string also serves as the key that chooses the row's value.
     */
    class LifeListAdapter(private var bean: LifePayCardInfo?, private var info: LifePayBean?) : RecyclerView.Adapter<BaseRecyleHolder>() {
        private val FIRM = "缴费单位："
        private val NO = "缴费户号："
        private val NO_NAME = "户名："
        private val ADDRESS = "住址信息："
        private val BALANCE = "当前余额："
        private val PAYAMOUNT = "应缴金额"

        val list = listOf(
                FIRM,
                NO,
                NO_NAME,
                ADDRESS,
                BALANCE,
                PAYAMOUNT
        )

        override fun getItemCount(): Int = list.size
        override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
            holder.setText(R.id.title, list[position])
            // The unit and account number come from the request bean; the other rows come from the
            // fetched record. Any null value is shown as "-".
            holder.setText(cn.com.selledex.sdk_libray.R.id.content, when (list[position]) {
                FIRM -> info?.firmName
                NO -> info?.account
                NO_NAME -> bean?.customerName
                ADDRESS -> bean?.customerAddress
                BALANCE -> bean?.balance
                PAYAMOUNT -> try {
                    val fl = bean?.payAmount?.toFloat() ?: 0f
                    // Converts payAmount to the integer passed to formatPrice. For example "12.5"
                    // becomes 12.5 × 1000 / 10 = 1250. A null amount shows 0, and text that cannot
                    // be parsed shows "-".
                    fl.times(1000).div(10).toInt().run {
                        StringUtils.formatPrice(this) + "元"
                    }
                } catch (n: NumberFormatException) {
                    null
                }
                else -> null
            } ?: "-")
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
            val itView = LayoutInflater.from(parent.context).inflate(R.layout.layout_item_phone_detail, parent, false)
            return BaseRecyleHolder(itView)
        }

    }

    /**
     * Builds the result event from the presenter's current info. The price is the cent value
     * stored during toPay, and the mobile field comes from the user's userName.
     */
    override fun paySuccess() {

        val bean = presenter?.info()
        val info = PayRespEvent()
        info.recharegeName = when (bean?.projectId) {
            "c2680" -> "电费充值"
            "c2681" -> "气费充值"
            "c2670" -> "水费充值"
            else -> ""
        }

        info.StoreName = bean?.firmName

        info.price = bean?.price
        info.mobile = UserRepertory.getUser().userName
        info.payCode = bean?.projectId
        // The event is posted before the result activity is started.
        AppManager.getInstance().post(info)
        startActivity(Intent(activity, RechargePhoneResultActivity::class.java))
    }

    /**
     * Dismisses the progress dialog, then shows the error through the SMS-aware tip dialog.
     */
    override fun payFailure(error: ErrorRsps?) {
        proDialogDismiss()
        showErrorTipDialogBySms(this, childFragmentManager, error)
    }
}
