/*
 * Shows one bound bank card and lets the user remove it. The card arrives as a BankBean through
 * the sticky subscriber toGet, which stores it in bankBean and builds the card_list adapter on the
 * first event. Pressing unbind opens a confirm dialog, and confirming sends delCard with the
 * card's bankCardId. delCardCall holds that request until onEnd clears it. On success a toast
 * shows and the screen closes, while on error a tip dialog shows. The AppManager registration made
 * in onCreate is undone in onDestroy, which also cancels any pending request.
 */
package com.briledex.ecentm.consumer.core.wallet

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.daotangbill.exlib.commons.toast.Tsuccess
import com.daotangbill.exlib.rx.bindview.bindClick
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.core.wallet.adapter.BindCardDetailAdapter
import com.briledex.ecentm.consumer.dialog.showErrorTipDialog
import com.briledex.ecentm.consumer.dialog.showErrorTipDialogBySms
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.pojo.BankBean

import kotlinx.android.synthetic.main.act_unbind_card.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call

@SuppressLint("MissingSuperCall")
class BindCardDetailActivity : BaseActivity() {
    /**
     * Set by toGet, and unBind reads its bankCardId when building the delete request.
     */
    var bankBean: BankBean? = null
    private var debitCard: BankBean? = null
    private val channelList = mutableListOf<BankBean>()
    private var adapter: BindCardDetailAdapter? = null
    /**
     * Non-null only while a delete request is in flight, so unBind can refuse a second one; onEnd
     * and onDestroy reset it to null.
     */
    var delCardCall: Call<BaseRsps<String>>? = null
    override fun getLayoutResource(): Int {
        return R.layout.act_unbind_card
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tab_tv.text = "银行卡"
        tab_back.setOnClickListener {
            onBackPressed()
        }
        // Paired with the unregister call in onDestroy.
        AppManager.getInstance().register(this)
        bindClick(unbind,{
            unBind()
        },2,this)

    }

    /**
     * Sticky, so a BankBean posted before this screen subscribes is still delivered; it runs on
     * the main thread because it touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 5, sticky = true)
    fun toGet(bankBean: BankBean) {
        this.bankBean = bankBean
        // The first event creates the adapter and attaches it to card_list, and later events only
        // refresh and redraw the existing adapter.
        if (adapter == null) {
            val manager = LinearLayoutManager(this)
            channelList.clear()
            adapter = BindCardDetailAdapter(bankBean, Glide.with(this))
            adapter?.setOnListenner {

            }
            card_list.layoutManager = manager
            card_list.adapter = adapter
        } else {
            adapter?.refresh(debitCard)
            adapter?.notifyDataSetChanged()
        }
        // Once the bean has been handled, it is handed to AppManager.removeEven.
        AppManager.getInstance().removeEven(bankBean)
    }


    private fun unBind() {
        // Returning early stops a repeated tap from opening the dialog and starting a second
        // delete while one is pending.
        if (delCardCall != null) {
            return
        }
        val dl = showErrorTipDialog(this, this, "解除卡绑定", "你要解除绑定该银行卡吗?", "取消", "确认")
        // The first listener only closes the dialog, and the second one below performs the delete.
        dl?.setDialogListener {
            dl.dismissAllowingStateLoss()
        }
        dl?.setDialogListener2 {
            dl.dismissAllowingStateLoss()
            showProgressDialog()
            // When bankBean or its bankCardId is null, no request is sent.
            bankBean?.bankCardId?.let {
                delCardCall = ApiService.getInstance().delCard(it)?.apply {
                    enqueue(object : BaseCallBack<BaseRsps<String>>() {
                        override fun onSuccess(t: BaseRsps<String>?) {
                            Tsuccess(this@BindCardDetailActivity, "解除绑定卡成功")
                            finish()
                        }

                        override fun onError(type: Int?, error: ErrorRsps?) {
                            showErrorTipDialogBySms(this,supportFragmentManager,error)
                        }
                        // Runs after both success and error, so the in-flight guard and the
                        // progress dialog are cleared either way.
                        override fun onEnd() {
                            super.onEnd()
                            delCardCall = null
                            proDialogDismiss()

                        }

                    })
                }
            }
        }
    }

    override fun onDestroy() {
        AppManager.getInstance().unregister(this)
        // Cancels a pending delete so that it does not outlive the screen.
        delCardCall?.cancel()
        delCardCall = null
        super.onDestroy()
    }

}
