/*
 * Runs the mobile data top-up screen: the user enters a phone number, picks a data package type,
 * picks a priced package and pays for it. Number edits are validated by regex and sent to the
 * presenter, which answers through the view callbacks checkPhoneSuccess, checkPhoneError,
 * backPhone, showFlowType, showCostList, paySuccess and payFailure. One RecyclerView,
 * content_list, is switched between a vertical type list and a two-column package grid. Paying a
 * package first checks the wallet, then hands a shared PayMentEvent to PaymentManager, whose
 * callbacks send the order through the presenter. The presenter is registered in both onCreate and
 * onStart, and the adapters must exist before their data arrives.
 */
package com.briledex.ecentm.consumer.core.rechargephone

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.daotangbill.exlib.commons.logger.Lerror
import com.daotangbill.exlib.commons.permissions.PermissionCallbacks
import com.daotangbill.exlib.commons.permissions.PermissionsResult
import com.daotangbill.exlib.commons.toast.Terror
import com.daotangbill.exlib.commons.utils.hideKeyboard
import com.daotangbill.exlib.commons.utils.parity
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.core.pay.contract.PayManager
import com.briledex.ecentm.consumer.core.payment.PaymentManager
import com.briledex.ecentm.consumer.core.rechargephone.adapter.FlowContentAdapter
import com.briledex.ecentm.consumer.core.rechargephone.adapter.FlowTitleAdapter
import com.briledex.ecentm.consumer.core.rechargephone.adapter.FlowTypeAdapter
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
import kotlinx.android.synthetic.main.act_recharge_flow.*

@SuppressLint("MissingSuperCall")
class RechargeFlowActivity : BaseActivity(), RechargePhoneContract.FlowView, PermissionCallbacks, PayManager.PayCallBack {

    // Header row of the main list; refreshSelect marks the chosen type, and refreshSelect(null)
    // clears it.
    private var flowAdapterTitle: FlowTitleAdapter? = null
    private var flowContentAdapter: FlowContentAdapter? = null
    private var flowTypeAdapter: FlowTypeAdapter? = null
    // Holds only the title adapter, laid out by the VirtualLayoutManager built in initList.
    private var mainAdapter: DelegateAdapter? = null
    // Set in toPay and read later in paySuccess to fill the result event, so it keeps the last
    // package that was tapped.
    private var storeName: String? = null

    // Both lists are passed by reference to the adapters in initFirst and are only changed in
    // place with clear and addAll, so the adapters keep seeing the current contents.
    private val typeList = mutableListOf<String>()
    private val contentList = mutableListOf<PhoneRecargeBean>()

    // Registered with this view in onCreate and again in onStart, and released in onDestroy.
    private var presenter: RechargePresenterImp = RechargePresenterImp.getInstance()
    // One event is reused for every payment attempt; toPayment overwrites its callbacks, price and
    // name, and toCheckWallet overwrites walletState.
    private val paymentEvent = PayMentEvent()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tab_tv.text = "流量充值"
        tab_other.visibility = View.VISIBLE
        tab_other.text = "充值记录"
        tab_other.setOnClickListener {
            startActivity(Intent(this, RechargeStreamActivity::class.java).putExtra("type", "流量"))
        }
        tab_back.setOnClickListener {
            onBackPressed()
        }
        // Must come before initList, which asks the presenter for the contact list and the type
        // list.
        presenter.register(this)
        initList()
    }

    override fun onStart() {
        super.onStart()
        // Registering again re-attaches the view when the screen returns, for example from
        // AddressListActivity.
        presenter.register(this)
        val phoneNum = presenter.getNum()
        if (phoneNum != null) {
            // setText also fires the TextWatcher from initList, so the number is validated there
            // too.
            phone_num.setText(phoneNum)
            // Only an empty string, or 11 digits starting with 1 such as 13800138000, matches. The
            // block given to parity sets the red error hint.
            val check = parity(phoneNum, "^$|^1\\d{10}$") {
                tv_hint.setTextColor(ContextCompat.getColor(AppManager.getInstance(), R.color.red))
                tv_hint.text = getString(R.string.error_phone_input)
            }
            Lerror(this, "判断号码：$phoneNum, REGEX_MOBILE= $check")
            if (check && presenter != null) presenter.checkPhone(this, phoneNum)
            // All three adapters recolour together from the same validity flag.
            flowAdapterTitle?.refreshColor(check)
            flowContentAdapter?.refreshColor(check)
            flowTypeAdapter?.refreshColor(check)
        }

    }

    private fun initList() {
        val viewPool = RecyclerView.RecycledViewPool()
        // Caches up to 20 recycled views of view type 200 for phone_list.
        viewPool.setMaxRecycledViews(200, 20)
        phone_list.setRecycledViewPool(viewPool)

        val layoutManager = VirtualLayoutManager(this)
        mainAdapter = DelegateAdapter(layoutManager, true)

        phone_list.layoutManager = layoutManager
        phone_list.adapter = mainAdapter

        phone_num.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Empty text passes the regex, but the blank check makes the flag false. So clearing
            // the field, or typing a partial number like 138, calls backPhone(null), which resets
            // the name and the type selection.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val text = s?.toString()
                val check = parity(text, "^$|^1\\d{10}$") {
                    tv_hint.setTextColor(ContextCompat.getColor(AppManager.getInstance(), R.color.red))
                    tv_hint.text = getString(R.string.error_phone_input)
                } && !text.isNullOrBlank()
                if (check) {
                    presenter.checkPhone(this@RechargeFlowActivity, s.toString())
                } else backPhone(null)
                flowAdapterTitle?.refreshColor(check)
                flowContentAdapter?.refreshColor(check)
                flowTypeAdapter?.refreshColor(check)
            }
        })
        to_phone_list.setOnClickListener {
            startActivity(Intent(this, AddressListActivity::class.java))
        }
        // initFirst creates the adapters and requests the type list. The contact list is requested
        // after that, and then a stored phone is filled in only if it passes the regex.
        initFirst()
        presenter.getList(this)
        val phone = PreUtils.getString("phone")
        if (parity(phone, "^$|^1\\d{10}$") { }) {
            phone_num.setText(phone)
        }
    }

    private fun showType() {
        // content_list is shared, so every switch sets both its layout manager and its adapter.
        content_list.layoutManager = LinearLayoutManager(this)
        content_list.adapter = flowTypeAdapter
    }


    private fun showContent() {
        val gridLayoutManager = GridLayoutManager(this, 2)
        // While contentList is empty, each row takes both columns. Otherwise each cell takes one
        // column, giving two packages per row.
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (contentList.isEmpty()) 2
                else 1
            }
        }
        content_list.layoutManager = gridLayoutManager
        content_list.adapter = flowContentAdapter
    }

    // A neutral hint colour marks the number as found, and the returned name is shown.
    override fun checkPhoneSuccess(name: String) {
        tv_hint.setTextColor(ContextCompat.getColor(AppManager.getInstance(), R.color.txt_tip))
        tv_hint.text = name
    }

    override fun backPhone(s: String?) {
        // Removes parentheses before passing the text to the type adapter, so "(abc)" becomes
        // "abc". A null argument also clears the selection through changeTitle.
        var phone = s?.replace("(", "")?.replace(")", "")
        flowTypeAdapter?.refreshName(phone)
        if (s == null) changeTitle()
    }

    override fun checkPhoneError(name: String) {
        tv_hint.setTextColor(ContextCompat.getColor(AppManager.getInstance(), R.color.red))
        tv_hint.text = "号码不在通讯录$name"
    }

    // Clears the selected type and detaches the content list, so no packages stay visible for an
    // invalid number.
    private fun changeTitle() {
        flowAdapterTitle?.refreshSelect(null)
        content_list.adapter = null
    }

    private fun initFirst() {
        // Tapping the header hides the keyboard and shows the type list again.
        flowAdapterTitle = FlowTitleAdapter(PhoneRecargeBean("充流量"), null, false, LinearLayoutHelper())
        flowAdapterTitle?.setOnListenner {
            hideKeyboard(this)
            showType()
        }
        mainAdapter?.addAdapter(flowAdapterTitle)

        flowTypeAdapter = FlowTypeAdapter(typeList, 0, false)
        // Requests packages for the current number and the tapped type, marks that type in the
        // header, and shows the grid right away with an empty list until showCostList fills it.
        flowTypeAdapter?.setOnListener {
            val num = phone_num.text.toString()
            presenter.getCostList(this, num, it)
            flowAdapterTitle?.refreshSelect(it)
            contentList.clear()
            showContent()
        }

        flowContentAdapter = FlowContentAdapter(contentList, 0, false)
        flowContentAdapter?.setOnListener {
            toPay(it)
        }
        // The answer arrives in showFlowType, which needs the adapters created above.
        presenter.getTypeList(this)
    }

    // A package without a price stops here with a dialog. Unlike the field check, this regex
    // rejects empty text, so only a full 11-digit number goes on. The progress dialog stays open
    // on success until the wallet check ends.
    private fun toPay(AddressBean: PhoneRecargeBean) {
        storeName = AddressBean.storeName
        val phone = phone_num.text.toString()

        if (AddressBean.price == null) {
            showErrorTipDialog(this, this, "没有获取当前充值金额")
            return
        }
        showProgressDialog()
        if (parity(phone, "^1\\d{10}$") {
                    showErrorTipDialog(this, this, getString(R.string.error_phone_input))
                }) {
            showProgressDialog()
            toCheckPay(AddressBean, phone)
        } else {
            proDialogDismiss()
        }
    }

    private fun toCheckPay(AddressBean: PhoneRecargeBean, n: String) {
        toCheckWallet(AddressBean, n)
    }

    private fun toCheckWallet(AddressBean: PhoneRecargeBean, n: String) {
        // The wallet state is only stored here; the payment screen opened in onEnd reads it from
        // paymentEvent.
        ApiService.getInstance().checkWallet().enqueue(object : BaseCallBack<BaseRsps<WalletStateBean>>() {
            override fun onSuccess(baseRsps: BaseRsps<WalletStateBean>?) {
                paymentEvent.walletState = baseRsps?.data
            }

            override fun onError(code: Int?, error: ErrorRsps?) {
                paymentEvent.walletState = null
            }

            // Runs whether the wallet check succeeded or failed, so payment always opens. After an
            // error, walletState is cleared rather than left from an earlier attempt.
            override fun onEnd() {
                super.onEnd()
                proDialogDismiss()
                toPayment(AddressBean, n)
            }
        })
    }

    private fun toPayment(AddressBean: PhoneRecargeBean, n: String) {
        // The wallet channel opens the password page first, and its order is sent from toPswEnd
        // with the password. Any other non-null channel sends the order at once without one, and
        // no channel shows a toast.
        paymentEvent.pay = { it ->
            if (it?.channelId == "wallet") PaymentManager.toPswPager()
            else if (it?.channelId != null) {
                PaymentManager.finish()
                // The order body carries price, storeValue, number and storeId, with no password.
                presenter.toPayFlow(this, ToRecargePhoneBean(AddressBean.price, AddressBean.storeValue, n, AddressBean.storeId), paymentEvent.selectBean?.channelId
                        ?: null)
            } else Terror(this, "请选择支付渠道")

        }
        // Reads paymentEvent.psw when the callback runs, so the password must be set on the event
        // before then.
        paymentEvent.toPswEnd = {
            PaymentManager.finish()
            presenter.toPayFlow(this, ToRecargePhoneBean(AddressBean.price, AddressBean.storeValue, n, AddressBean.storeId, paymentEvent.psw), paymentEvent.selectBean?.channelId)
        }
        // Going back from the payment flow returns to PaymentManager's info list page.
        paymentEvent.toReturnBack = {
            PaymentManager.toInfoListPager()
        }
        paymentEvent.price = AddressBean.price
        // The display name is built from storeValue through StringUtils.formatPrice, while the
        // amount charged is price.
        paymentEvent.name = "手机流量充值${StringUtils.formatPrice(AddressBean.storeValue)}元"
        PaymentManager.startPayment(this, paymentEvent)
    }

    // Replaces the packages in place, notifies the adapter, and makes sure the grid is the layout
    // in use.
    override fun showCostList(list: List<PhoneRecargeBean>) {
        contentList.clear()
        contentList.addAll(list)
        flowContentAdapter?.notifyDataSetChanged()
        showContent()
    }

    override fun showFlowType(list: List<String>) {
        typeList.clear()
        typeList.addAll(list)
        // Preselects the first type, or clears the selection when the list is empty. Setting the
        // adapter again in showType makes the type list rebind.
        flowAdapterTitle?.refreshSelect(list.firstOrNull())
        showType()
    }

    // Builds the result event from the presenter's last posted order plus storeName, posts it
    // through AppManager, and opens the result screen.
    override fun paySuccess() {
        proDialogDismiss()
        val phoneRecargeBean = presenter.getPost()
        val payRespEvent = PayRespEvent()
        payRespEvent.apply {
            recharegeName = "手机流量充值"
            StoreName = storeName
            price = phoneRecargeBean.price
            mobile = phoneRecargeBean.num
            payCode = "流量"
        }
        AppManager.getInstance().post(payRespEvent)
        startActivity(Intent(this, RechargePhoneResultActivity::class.java))
    }

    override fun payFailure(err: ErrorRsps?) {
        proDialogDismiss()
        // Error details go to a dialog shown through the fragment manager.
        showErrorTipDialogBySms(this, supportFragmentManager, err)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the results to PermissionsResult, with this activity as the PermissionCallbacks
        // receiver.
        PermissionsResult(this, requestCode, permissions, grantResults)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        showErrorTipDialog(this, this, "没有获取手机通讯录权限，请到设置中开放权限再试")
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        // Repeats the contact list request made in initList once permission is granted.
        presenter.getList(this)
    }

    override fun getLayoutResource(): Int = R.layout.act_recharge_flow

    override fun onDestroy() {
        // The presenter is released before the activity finishes its own teardown.
        presenter.onDestroy()
        super.onDestroy()
    }
}
