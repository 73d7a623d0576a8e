/*
 * Collects a name, ID card number and phone number for a credit card application and sends them
 * with the bank chosen earlier. When the user has a real-name record, the fields are prefilled
 * from it. The @Subscribe method eventCreditCardBean supplies the bank fields through
 * creditCardInfo. applyCreditCard validates the input, merges it with those bank fields into
 * applyData and enqueues the request held in mCall. A non-empty URL in the reply is posted as a
 * BannerBean before H5PayActivity opens.
 */
package com.briledex.ecentm.consumer.core.card

import android.content.Intent
import android.os.Bundle
import com.bumptech.glide.Glide
import com.daotangbill.exlib.commons.toast.Terror
import com.daotangbill.exlib.commons.utils.parity
import com.daotangbill.exlib.commons.utils.safe
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.UserRepertory
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.core.qrpay.H5PayActivity
import com.briledex.ecentm.consumer.dialog.showErrorTipDialog
import com.briledex.ecentm.consumer.dialog.showErrorTipDialogBySms
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.api.RealBean
import com.briledex.ecentm.consumer.model.pojo.BannerBean
import com.briledex.ecentm.consumer.model.pojo.CreditCardBean
import com.briledex.ecentm.consumer.utils.IdcardValidator
import com.briledex.ecentm.consumer.utils.loadImgUrlWithManager
import kotlinx.android.synthetic.main.act_apply_credit_card_fill_info.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call

class ApplyCreditCardFillInfoActivity : BaseActivity() {
    private var creditCardInfo: CreditCardBean.CardData? = null
    private var applyData: CreditCardBean.ApplyData? = null
    /**
     * Holds the pending apply request so a repeated tap or onDestroy can cancel it. It is null
     * when no request is pending.
     */
    private var mCall: Call<BaseRsps<String>>? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tab_tv.text="信息填写"
        tab_back.setOnClickListener { onBackPressed() }


        // Prefill runs only when userReal() is true. Errors are ignored, so the fields simply stay
        // empty for manual entry.
        if (UserRepertory.userReal()) {
            ApiService.getInstance().seeReal().enqueue(object : BaseCallBack<BaseRsps<RealBean>?>() {
                override fun onSuccess(realRsps: BaseRsps<RealBean>?) {
                    if (realRsps?.data != null) {
                        txt_Name?.setText(realRsps.data?.name ?: "")
                        txt_IDCard?.setText(realRsps.data?.idCardNo ?: "")
                        txt_Phone?.setText(realRsps.data?.mobile ?: "")
                    }
                }

                override fun onError(code: Int?, e: ErrorRsps?) {

                }
            })
        }

        btn_apply.setOnClickListener {
            applyCreditCard()
        }
        AppManager.getInstance().register(this)
    }


    override fun onDestroy() {
        // Stops any pending apply request before this activity unregisters and is destroyed.
        mCall?.cancel()
        mCall = null
        AppManager.getInstance().unregister(this)
        super.onDestroy()
    }

    /**
     * Because the subscription is sticky, a CardData posted before registration is still
     * delivered. If none ever arrives, creditCardInfo stays null and every bank field copied into
     * applyData is null.
     */
    @Subscribe(priority = 5, sticky = true, threadMode = ThreadMode.MAIN)
    fun eventCreditCardBean(bean: CreditCardBean.CardData) {
        creditCardInfo = bean
        tv_bankName.text = bean.bankName
        img_bankLogo?.loadImgUrlWithManager(Glide.with(this), creditCardInfo?.bankLogo)
    }

    private fun applyCreditCard() {
        val realName = txt_Name.text.toString().trim()
        val id = txt_IDCard.text.toString().trim()
        val phone = txt_Phone.text.toString().trim()
        if (realName.isEmpty()) {
            Terror(getString(R.string.error_real_name_empty))
            return
        }
        // The ID check runs before the phone checks, so an invalid ID is reported even when the
        // phone is also empty.
        if (!IdcardValidator.isValidatedAllIdcard(id)) {
            Terror(resources.getString(R.string.error_id_wrongful))
            return
        }
        if (phone.isEmpty()) {
            Terror(getString(R.string.error_phone_empty))
            return
        }
        // The pattern accepts an empty string or 11 digits that start with 1 and then 3 to 9. For
        // example, 13812345678 passes and 12812345678 fails. An empty phone is already rejected
        // above, so in practice only the digit branch applies here.
        if (!parity(phone, "^$|^1[3-9]\\d{9}$", {
                    Terror(getString(R.string.error_phone_input))
                })) {
            return
        }
        // applyData is created once and reused across taps. Each tap overwrites all eight fields,
        // so no values from an earlier attempt survive.
        if (applyData == null) {
            applyData = CreditCardBean.ApplyData()
        }
        applyData?.bankId = creditCardInfo?.bankId
        applyData?.bankName = creditCardInfo?.bankName
        applyData?.progressUrl = creditCardInfo?.progressUrl
        applyData?.bankLogo = creditCardInfo?.bankLogo
        applyData?.bankClass = creditCardInfo?.bankClass

        applyData?.realName = realName
        applyData?.idCardNo = id
        applyData?.phoneNo = phone
        // Cancelling the earlier request keeps at most one apply request in flight.
        if (mCall != null) {
            mCall?.cancel()
            mCall = null
        }
        showProgressDialog()
        mCall = ApiService.getInstance().applyCreditCard(applyData!!)
        mCall?.enqueue(object : BaseCallBack<BaseRsps<String>?>() {
            override fun onSuccess(rspData: BaseRsps<String>?) {
                val url = rspData?.data
                // If the URL is null or empty, the first server message is shown instead. If there
                // is no message either, the user sees nothing besides the progress dialog closing.
                if (url != null && url.isNotEmpty()) {
                    // The Intent carries no extras. The bank name and URL reach the next screen
                    // only through this BannerBean post.
                    AppManager.getInstance().post(BannerBean(applyData?.bankName,url))
                    startActivity(Intent(this@ApplyCreditCardFillInfoActivity, H5PayActivity::class.java))
                } else if (rspData?.msg?.isNotEmpty() == true) {
                    safe(this) {
                        showErrorTipDialog(this@ApplyCreditCardFillInfoActivity, rspData.msg[0])
                    }
                }
            }

            override fun onError(code: Int?, e: ErrorRsps?) {
                showErrorTipDialogBySms(this@ApplyCreditCardFillInfoActivity.supportFragmentManager, e)
            }

            // Dismisses the progress dialog opened before enqueue and clears mCall, so the next
            // tap starts without a request to cancel.
            override fun onEnd() {
                super.onEnd()
                proDialogDismiss()
                mCall = null
            }
        })
    }

    override fun getLayoutResource(): Int {
        return R.layout.act_apply_credit_card_fill_info
    }

}
