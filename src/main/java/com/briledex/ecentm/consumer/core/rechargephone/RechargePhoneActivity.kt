/*
 * Runs the phone top-up screen: the user types or picks a number, sees a hint from a number
 * lookup, then taps an amount in a grid to pay for it. A shared presenter does the lookups and
 * loading and reports back through the view methods here, such as checkPhoneSuccess,
 * checkPhoneError, showCostList, paySuccess and payFailure. Tapping an amount runs toPay,
 * toCheckPay, toCheckWallet and toPayment in turn. Each later step starts only from a network
 * callback, and one progress dialog stays up across them. A single PayMentEvent carries the price,
 * the title and the payment callbacks into PaymentManager.
 */
package com.briledex.ecentm.consumer.core.rechargephone

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.alibaba.android.vlayout.layout.GridLayoutHelper
import com.daotangbill.exlib.commons.permissions.PermissionCallbacks
import com.daotangbill.exlib.commons.permissions.PermissionsResult
import com.daotangbill.exlib.commons.toast.Terror
import com.daotangbill.exlib.commons.utils.parity
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.conmmon.contract.setOnTextChanged
import com.briledex.ecentm.consumer.core.pay.contract.PayManager
import com.briledex.ecentm.consumer.core.payment.PaymentManager
import com.briledex.ecentm.consumer.core.rechargephone.adapter.StoreListAdapter
import com.briledex.ecentm.consumer.core.rechargephone.contract.RechargePhoneContract
import com.briledex.ecentm.consumer.core.rechargephone.contract.RechargePresenterImp
import com.briledex.ecentm.consumer.dialog.showErrorTipDialog
import com.briledex.ecentm.consumer.dialog.showErrorTipDialogBySms
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.api.ToRecargePhoneBean
import com.briledex.ecentm.consumer.model.event.PayMentEvent
import com.briledex.ecentm.consumer.model.event.PayRespEvent
import com.briledex.ecentm.consumer.model.pojo.PhoneRecargeBean
import com.briledex.ecentm.consumer.model.pojo.WalletStateBean
import com.briledex.ecentm.consumer.utils.PreUtils
import com.briledex.ecentm.consumer.utils.StringUtils

import retrofit2.Call

@SuppressLint("MissingSuperCall")
class RechargePhoneActivity constructor() : BaseActivity(), RechargePhoneContract.AddressView, PermissionCallbacks, PayManager.PayCallBack {

    private var mainAdapter: DelegateAdapter? = null
    /**
     * The only delegate added to mainAdapter: a 3-column grid of amounts with a header in position
     * 0.
     */
    private var phoneAdapter1: StoreListAdapter? = null
    /**
     * Backs phoneAdapter1 and is refilled in place by showCostList. Index 0 is always the header
     * item that the span lookup widens.
     */
    private val list1 = ArrayList<PhoneRecargeBean>()
    /**
     * Reused for every payment attempt, so each toPayment call overwrites its callbacks, price and
     * name with the latest item and number.
     */
    private val paymentEvent = PayMentEvent()
    private var presenter: RechargePresenterImp? = RechargePresenterImp.getInstance()
    /**
     * The pending pre-payment check, kept so a new tap or onDestroy can cancel it.
     */
    private var checkCall:Call<BaseRsps<String>>? = null

    override fun backPhone(num: String?) {
    }

    @SuppressLint("MissingSuperCall")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.tab_tv).text = "手机充值"
        findViewById<TextView>(R.id.tab_other).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tab_other).text = "充值记录"
        findViewById<TextView>(R.id.tab_other).setOnClickListener {
            startActivity(Intent(this@RechargePhoneActivity, RechargeStreamActivity::class.java))
        }
        findViewById<ImageView>(R.id.tab_back).setOnClickListener {
            onBackPressed()
        }
        // Registering before initList means the cost and contact requests it starts already have
        // this screen as their view.
        presenter?.register(this)
        initList()
    }

    override fun getLayoutResource(): Int = R.layout.act_recharge_phone

    override fun onResume() {
        super.onResume()
        // The contact list registers itself with the shared presenter; this screen takes it back.
        presenter?.register(this)
        // When the presenter holds a number, it replaces the field text and is validated as typed
        // input is. This path has no blank guard, so the pattern's empty alternative counts as a
        // pass here.
        presenter?.getNum()?.let {
            findViewById<EditText>(R.id.phone_num).setText(it)
            // The pattern accepts an empty string or 1 followed by ten digits, e.g. "13800001111"
            // (11 digits). "2380000111" fails. The block paints the hint red with the input-error
            // text.
            val check = it.parity("^$|^1\\d{10}$") {
                findViewById<TextView>(R.id.tv_hint).setTextColor(ContextCompat.getColor(AppManager.instance, R.color.red))
                findViewById<TextView>(R.id.tv_hint).text = getString(R.string.error_phone_input)
            }
            if (check) {
                presenter?.checkPhone(this@RechargePhoneActivity, it)
            }
            // Tells the grid whether the number is usable so it can recolour the amount items.
            phoneAdapter1?.refreshColor(check)
        }
    }


    private fun initList() {
        val viewPool = RecyclerView.RecycledViewPool()
        // Keeps up to 20 recycled views of view type 200 in the pool shared with this
        // RecyclerView.
        viewPool.setMaxRecycledViews(200, 20)
        findViewById<RecyclerView>(R.id.phone_list).setRecycledViewPool(viewPool)
        val virtualLayoutManager = VirtualLayoutManager(this)
        mainAdapter = DelegateAdapter(virtualLayoutManager,true)
        findViewById<RecyclerView>(R.id.phone_list).layoutManager = virtualLayoutManager
        findViewById<RecyclerView>(R.id.phone_list).adapter = mainAdapter
        findViewById<EditText>(R.id.phone_num).setOnTextChanged { charSequence: CharSequence?, i: Int, i1: Int, i2: Int ->
            val s = charSequence?.toString()
            // Same pattern as onResume. The added non-blank test turns an empty field into check
            // == false, so no lookup is sent and the grid is recoloured as unusable.
            val check = s.parity("^$|^1\\d{10}$") {
                findViewById<TextView>(R.id.tv_hint).setTextColor(ContextCompat.getColor(AppManager.instance, R.color.red))
                findViewById<TextView>(R.id.tv_hint).text = getString(R.string.error_phone_input)
            } && !s.isNullOrBlank()
            if (check) {
                // Each valid edit starts a lookup, which answers through checkPhoneSuccess or
                // checkPhoneError.
                presenter?.checkPhone(this@RechargePhoneActivity, charSequence.toString())
            }
            phoneAdapter1?.refreshColor(check)
        }
        findViewById<ImageView>(R.id.to_phone_list).setOnClickListener {
            startActivity(Intent(this@RechargePhoneActivity, AddressListActivity::class.java))
        }
        // The grid adapter must exist before the cost list is requested, since showCostList
        // notifies it.
        init1()
        presenter?.getCostList(this@RechargePhoneActivity)
        presenter?.getList(this@RechargePhoneActivity)
        // Prefill the last saved number when it is valid
        val savedPhone = PreUtils.getString("phone")
        // An empty block is passed so a bad saved value is silently skipped instead of showing the
        // red hint. An empty saved string also matches the pattern.
        if (savedPhone.parity("^$|^1\\d{10}$") {

                }) {
            findViewById<EditText>(R.id.phone_num).setText(savedPhone)
        }
    }

    override fun checkPhoneSuccess(name: String) {
        findViewById<TextView>(R.id.tv_hint).setTextColor(ContextCompat.getColor(AppManager.instance, R.color.txt_tip))
        findViewById<TextView>(R.id.tv_hint).text = name
    }

    override fun checkPhoneError(name: String) {
        findViewById<TextView>(R.id.tv_hint).setTextColor(ContextCompat.getColor(AppManager.instance, R.color.red))
        // The looked-up name is appended to a fixed prefix and shown in red.
        findViewById<TextView>(R.id.tv_hint).text = "号码不在通讯录$name"
    }

    private fun init1() {
        val layoutHelper = GridLayoutHelper(3)
        layoutHelper.setAutoExpand(false)
        // The first item is a header spanning the full row
        layoutHelper.setSpanSizeLookup(object : GridLayoutHelper.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // The header at position 0 takes all 3 spans and each amount takes 1. With six
                // amounts that gives one header row and two rows of three.
                return if (position == 0) {
                    3
                } else {
                    1
                }
            }
        })
        phoneAdapter1 = StoreListAdapter(list1, 0, false, layoutHelper)
        // A tap on an amount item starts the payment chain for that item.
        phoneAdapter1?.setOnListenner {
            toPay(it)
        }
        mainAdapter?.addAdapter(phoneAdapter1)
    }


    override fun showCostList(list: List<PhoneRecargeBean>) {
        list1.clear()
        // The header bean goes in first so it lands at position 0, where the span lookup widens
        // it.
        list1.add(PhoneRecargeBean("充话费"))
        list1.addAll(list)
        phoneAdapter1?.notifyDataSetChanged()
    }

    private fun toPay(item: PhoneRecargeBean) {
        val phone = findViewById<EditText>(R.id.phone_num).text.toString()
        // Without a price, no request can be built, so the chain stops before any dialog or call.
        if (item.price == null) {
            showErrorTipDialog(this@RechargePhoneActivity,"没有获取当前充值金额")
            return
        }
        // Stricter than the input pattern: no empty alternative, so an empty field is rejected
        // here with an error dialog.
        val check = phone.parity("^1\\d{10}$") {
            showErrorTipDialog(this@RechargePhoneActivity,getString(R.string.error_phone_input))
        }
        if (check) {
            // This dialog is dismissed in toCheckPay's onError or in toCheckWallet's onEnd,
            // whichever step ends the chain.
            showProgressDialog()
            toCheckPay(item,phone)
        }
    }


    private fun toCheckPay(item: PhoneRecargeBean, num:String) {
        // Only one check may be pending: a second tap cancels the earlier call before starting its
        // own.
        if (checkCall != null) {
            checkCall?.cancel()
            checkCall = null
        }
        // Field order is price, face value, number, store id. toPayment builds the same bean for
        // the final request.
        val bean = ToRecargePhoneBean(item.price, item.storeValue, num, item.storeId)
        checkCall = ApiService.getInstance().checkPayMobile(bean)
        checkCall?.enqueue(object : BaseCallBack<BaseRsps<String>>() {
            override fun onSuccess(bean: BaseRsps<String>?) {
                toCheckWallet(item,num)
            }

            override fun onError(code: Int?, bean: ErrorRsps?) {
                payFailure(bean)
                proDialogDismiss()
            }
        })
    }


    private fun toCheckWallet(item: PhoneRecargeBean, num:String) {
        ApiService.getInstance().checkWallet()
                .enqueue(object : BaseCallBack<BaseRsps<WalletStateBean>>() {
                    override fun onSuccess(bean: BaseRsps<WalletStateBean>?) {
                        // Stored on the shared event so the payment screen can show the wallet
                        // state.
                        paymentEvent.walletState = bean?.data
                    }

                    override fun onError(code: Int?, bean: ErrorRsps?) {
                        paymentEvent.walletState = null
                    }

                    // Payment opens from onEnd rather than onSuccess, so a failed wallet check
                    // still reaches toPayment. onError clears walletState, so the payment screen
                    // shows no wallet info rather than the state from an earlier attempt.
                    override fun onEnd() {
                        super.onEnd()
                        proDialogDismiss()
                        toPayment(item,num)
                    }
                })
    }


    private fun toPayment(item: PhoneRecargeBean, num:String) {
        // Called when a channel is confirmed. The wallet channel first goes to the password page.
        // Any other non-null channel closes the payment UI and submits at once with
        // paymentEvent.selectBean's channel.
        paymentEvent.pay = pay@{
            val channelId = it?.channelId
            if (channelId == "wallet") {
                //钱包支付
                PaymentManager.toPswPager()
            } else if (channelId != null) {
                PaymentManager.finish()
                presenter?.toPay(this@RechargePhoneActivity,
                        ToRecargePhoneBean(item.price, item.storeValue, num, item.storeId),
                        paymentEvent.selectBean?.channelId)
            } else {
                Terror("请选择支付渠道")
            }
        }
        // Runs after the password page and submits the same order with paymentEvent.psw added as
        // the fifth field.
        paymentEvent.toPswEnd = pay@{
            PaymentManager.finish()
            presenter?.toPay(this@RechargePhoneActivity,
                    ToRecargePhoneBean(item.price, item.storeValue, num, item.storeId, paymentEvent.psw),
                    paymentEvent.selectBean?.channelId)
        }
        // Sends the payment flow back to its info list page.
        paymentEvent.toReturnBack = r@{
            PaymentManager.toInfoListPager()
        }
        paymentEvent.price = item.price
        // The title uses the face value, while the charged amount above is item.price.
        paymentEvent.name = "手机话费充值${StringUtils.formatPrice(item.storeValue)}元"
        PaymentManager.startPayment(this@RechargePhoneActivity, paymentEvent)
    }

    override fun paySuccess() {
        proDialogDismiss()
        // The receipt data comes from the presenter's stored order, not from the tapped item. If
        // the presenter is null, price and mobile stay null.
        val recorgeBean = presenter?.getPost()
        // Posted before the result screen opens, so that screen can pick up the event.
        AppManager.instance.post(PayRespEvent().apply {
            recharegeName = "手机话费充值"
            StoreName = "￥ ${StringUtils.formatPrice(recorgeBean?.price)}"
            price = recorgeBean?.price
            mobile = recorgeBean?.num
            payCode = "话费"
        })
        startActivity(Intent(this@RechargePhoneActivity,RechargePhoneResultActivity::class.java))
    }

    override fun payFailure(bean: ErrorRsps?) {
        proDialogDismiss()
        // Used both for a failed pre-payment check and for a failed final payment reported by the
        // presenter.
        showErrorTipDialogBySms(this@RechargePhoneActivity, supportFragmentManager, bean)

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result to the permissions helper, which reports back through
        // onPermissionsGranted or onPermissionsDenied.
        PermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        showErrorTipDialog(this,"没有获取手机通讯录权限，请到设置中开放权限再试")
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        // Once contacts access is granted, the contact list is loaded again.
        presenter?.getList(this@RechargePhoneActivity)
    }

    override fun onDestroy() {
        // A check still in flight is cancelled so its callbacks cannot start the wallet check or a
        // payment after the screen is gone.
        checkCall?.cancel()
        checkCall = null
        // The presenter is torn down and released before super.onDestroy.
        presenter?.onDestroy()
        presenter = null
        super.onDestroy()
    }
}
