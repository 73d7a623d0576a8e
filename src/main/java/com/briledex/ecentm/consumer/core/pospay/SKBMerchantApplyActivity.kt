/*
 * Lets a signed-in user apply to open a merchant account: it loads the user's cash-out role data
 * into a form, takes a branch bank choice, and posts the registration. When the server answers
 * with encrypted data, that data is handed to the FenvetixPayment SDK, which finishes the flow and
 * reports back through listener. Branch fields unionPay and bankBranchId are written both by the
 * role response and by the subscribed LklBranchBankBean event, so whichever arrives last is what
 * gets submitted. The camera and storage permissions must be granted before the SDK starts;
 * otherwise the data waits in pendingEncryptData until the permission result arrives.
 */
package com.briledex.ecentm.consumer.core.pospay

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.daotangbill.exlib.commons.logger.Lerror
import com.daotangbill.exlib.commons.permissions.hasPermissions
import com.daotangbill.exlib.commons.permissions.toRequestPermissions
import com.daotangbill.exlib.commons.statusbar.StatusBarHelper
import com.daotangbill.exlib.commons.toast.Terror
import com.daotangbill.exlib.commons.utils.parity
import com.daotangbill.exlib.commons.utils.parityEmpty
import com.daotangbill.exlib.ui.suppertext.SuperButton
import com.fenvetix.cashier.ui.core.BusinessCode
import com.fenvetix.cashier.ui.core.BusinessListener
import com.fenvetix.cashier.ui.core.FenvetixPayment
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.UserRepertory
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.dialog.showErrorTipDialog
import com.briledex.ecentm.consumer.dialog.showErrorTipDialogBySms
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.api.ToLklCashoutBean
import com.briledex.ecentm.consumer.model.pojo.LklBranchBankBean
import com.briledex.ecentm.consumer.model.pojo.LklOrderBean
import com.briledex.ecentm.consumer.model.pojo.RoleCashoutBean

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**商户开通页面
 * */
class SKBMerchantApplyActivity : BaseActivity() {

    /**
     * Null until getRoleInfo succeeds; lklMerchantRegister reads the ID card and debit number from
     * it, so both are sent as null if the role load failed.
     */
    var roleBean: RoleCashoutBean? = null

    val items = arrayOf(
        "P00001:收单",
        "P00002:充值（资金归集）",
        "P00003:撤销",
        "C00001:余额查询",
        "C00002:手机充值",
        "C00003:转账汇款",
        "C00004:信用卡还款",
        "M00001:菜单接入",
        "Q00001:交易查询",
        "M00002:业务集成",
        "B00004:设置保护密码",
        "P00006:商户充值",
        "P00004:子商户订单支付",
        "P00007:充值(收款方式)",
        "P00008:店铺收款",
        "P00009:扫码收款",
        "P00010:店铺扫码收款",
        "B00002:进件"
    )
    private var optCode: String? = "B00002"
    /**
     * These two must both be non-empty before registration is sent; the role response and initView
     * overwrite them.
     */
    var unionPay: String? = ""
    var bankBranchId: String? = ""
    /**
     * Every entry must be granted before the SDK starts; hasPermissions is checked against the
     * whole array.
     */
    private val perms = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    override fun getLayoutResource(): Int {
        return R.layout.act_skb_merchant_apply
    }

    /**
     * 沉浸
     */
    override fun onTintStatusBar() {
        // Created once and reused on later calls.
        if (mStatusBarHelper == null) {
            mStatusBarHelper = StatusBarHelper(this, 1, 3)
        }
        mStatusBarHelper?.setColor(ContextCompat.getColor(AppManager.instance, R.color.fenvetix_main_color))
        mStatusBarHelper?.transparencyBar(this@SKBMerchantApplyActivity)
        mStatusBarHelper?.StatusBarLightMode(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<RelativeLayout>(R.id.layout_global_bar).setBackgroundColor(ContextCompat.getColor(AppManager.instance, R.color.fenvetix_main_color))
        findViewById<ImageView>(R.id.tab_back).setImageResource(R.drawable.a_ic_back_light)
        findViewById<TextView>(R.id.tab_tv).setTextColor(ContextCompat.getColor(AppManager.instance, R.color.all_white))
        findViewById<TextView>(R.id.tab_other).setTextColor(ContextCompat.getColor(AppManager.instance, R.color.all_white))
        findViewById<ImageView>(R.id.tab_back).setOnClickListener {
            this@SKBMerchantApplyActivity.onBackPressed()
        }
        findViewById<TextView>(R.id.tab_tv).text = "商户开通"
        // The role request starts before the click listeners below exist, so the branch picker is
        // wired only once it succeeds.
        getRoleInfo()
        findViewById<SuperButton>(R.id.btn_apply).setOnClickListener {
            lklMerchantRegister()
        }

        // Registration lets initView receive events; because the subscription is sticky, a branch
        // posted earlier can arrive right away.
        AppManager.instance.register(this)

    }

    override fun onDestroy() {
        super.onDestroy()
        // Paired with the register call in onCreate.
        AppManager.instance.unregister(this)
    }

    /**
     * Runs on the main thread, so it may touch views directly.
     */
    @Subscribe(priority = 5, sticky = true, threadMode = ThreadMode.MAIN)
    fun initView(bean: LklBranchBankBean) {
        findViewById<TextView>(R.id.btn_branchBank).text = bean.bankBranchName
        unionPay = bean.unionPay
        bankBranchId = bean.bankBranchId

    }

    /**加载提现角色信息并填充表单
     * */
    private fun getRoleInfo() {
        showProgressDialog()
        ApiService.instance.getCashoutRoleInfo().enqueue(object : BaseCallBack<BaseRsps<RoleCashoutBean>>() {
            override fun onSuccess(baseRsps: BaseRsps<RoleCashoutBean>?) {
                roleBean = baseRsps?.data
                // The phone number comes from the stored user, not from the response, and stays
                // editable.
                findViewById<EditText>(R.id.txt_phoneNumber).setText(UserRepertory.userPhone)
                findViewById<TextView>(R.id.txt_bankNo).text = roleBean?.debit?.debitNo
                findViewById<TextView>(R.id.txt_realName).text = roleBean?.real?.name
                findViewById<TextView>(R.id.txt_bankName).text = roleBean?.debit?.debitBank
                // The server's bankBranchNo fills unionPay, the same field a branch event sets
                // from its unionPay.
                unionPay = roleBean?.bankBranchNo
                bankBranchId = roleBean?.bankBranchId
                findViewById<TextView>(R.id.btn_branchBank).text = roleBean?.bankBranchName
                // The chosen bank name goes along as the "bankName" extra; the picked branch
                // returns through initView.
                findViewById<TextView>(R.id.btn_branchBank).setOnClickListener {
                    this@SKBMerchantApplyActivity.startActivity(
                        Intent(
                            this@SKBMerchantApplyActivity, SelectBranchBankActivity::class.java
                        ).putExtra("bankName", roleBean?.debit?.debitBank)
                    )
                }
            }

            // Failure shows the error and the form stays unfilled. onEnd still dismisses the
            // progress dialog.
            override fun onError(code: Int?, s: ErrorRsps?) {
                showErrorTipDialogBySms(this, this@SKBMerchantApplyActivity.supportFragmentManager, s)
            }

            override fun onEnd() {
                super.onEnd()
                this@SKBMerchantApplyActivity.proDialogDismiss()
            }

        })
    }


    /**
     * Reads the form, checks the phone and branch, then posts the registration; no progress dialog
     * is shown for this request.
     */
    private fun lklMerchantRegister() {
        val shopName = findViewById<EditText>(R.id.txt_shopName).text.toString()
        val phoneNumber = findViewById<EditText>(R.id.txt_phoneNumber).text.toString()
        val realName = findViewById<TextView>(R.id.txt_realName).text.toString()
        val userCard = roleBean?.real?.identity
        val debit = roleBean?.debit?.debitNo
        // Because of the short-circuit, the format check runs only when the empty check passes.
        // The pattern accepts an empty string or 11 digits starting with 1 and then 3 to 9:
        // "13812345678" passes, "12812345678" fails on its second digit.
        if (!phoneNumber.parityEmpty(this, "请填写商户手机号码") || !phoneNumber.parity("^$|^1[3-9]\\d{9}$") {
                showErrorTipDialog(
                    this, this@SKBMerchantApplyActivity, getString(R.string.error_phone_input)
                )
            }) {
            return
        }
        // A role response without branch data leaves these empty, so the user must pick a branch
        // first.
        if (unionPay.isNullOrEmpty() || bankBranchId.isNullOrEmpty()) {
            showErrorTipDialog(this, this@SKBMerchantApplyActivity, "请选择支行信息")
            return
        }
        // The constructor argument order here must match ToLklCashoutBean's fields.
        ApiService.instance.lklMerchantRegister(
            ToLklCashoutBean(
                shopName, phoneNumber, realName, userCard, debit, unionPay, bankBranchId
            )
        ).enqueue(object : BaseCallBack<BaseRsps<LklOrderBean>>() {
            override fun onSuccess(baseRsps: BaseRsps<LklOrderBean>?) {
                val orderBean: LklOrderBean? = baseRsps?.data
                // A null data object or null encryptData both give null here and take the error
                // branch.
                if (!(orderBean?.encryptData).isNullOrEmpty()) {
                    startSdk(orderBean?.encryptData)
                } else {
                    showErrorTipDialog(
                        this, this@SKBMerchantApplyActivity, "C001进件 获取数据错误"
                    )
                }
            }

            override fun onError(code: Int?, s: ErrorRsps?) {
                showErrorTipDialogBySms(this, this@SKBMerchantApplyActivity.supportFragmentManager, s)
            }
        })

    }

    /**拉卡啦 回调
     * */
    internal var listener: BusinessListener = object : BusinessListener {
        // Success is only logged; the page stays open.
        override fun onBusinessSucceed(business: BusinessCode?, param: String?) {
            Lerror(this, "onBusiness: BusinessCode=" + business?.toString() + ", param=" + param)

        }


        override fun onBusinessFailed(
            businessCode: BusinessCode?,
            param: String?,
            errMsg: String?
        ) {
            // Failure is also shown to the user as a toast with the SDK's message.
            Lerror(this, "on Failed:$param\n$errMsg")
            this@SKBMerchantApplyActivity.Terror("$errMsg")
        }

        // Timeouts and interruptions are only logged, with nothing shown on screen.
        override fun onBusinessTimeout(businessCode: BusinessCode?) {
            Lerror(this, "Timeout:$businessCode")
        }

        override fun onInterrupted(businessCode: BusinessCode?, code: Int, error: String?) {
            Lerror(this, "onInterrupted:$error")
        }
    }

    /**
     * Holds the server payload across a permission request; null means no payment is waiting.
     */
    private var pendingEncryptData: String? = null

    private fun startSdk(encryptData: String?) {

        // When any permission is missing, this call requests the permissions and keeps
        // encryptData, so the payment starts once they are granted.
        if (this.hasPermissions(perms)) {
            // encryptData is passed to the SDK as the server returned it.
            FenvetixPayment.instance.startPayment(this, listener, encryptData)
        } else {
            pendingEncryptData = encryptData
            this.toRequestPermissions(perms, 0)
        }
    }

    /**
     * Request code 0 matches the one used in startSdk.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val data = pendingEncryptData
        // All permissions are rechecked rather than reading grantResults; if any is denied the
        // data stays pending, and the next tap on apply requests a new payload that replaces it.
        if (requestCode == 0 && data != null && this.hasPermissions(perms)) {
            // Cleared before starting so a repeated result cannot launch the payment twice.
            pendingEncryptData = null
            FenvetixPayment.instance.startPayment(this, listener, data)
        }
    }


}
