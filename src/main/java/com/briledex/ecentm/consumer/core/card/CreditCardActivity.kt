/*
 * Shows the user's credit cards in one RecyclerView built from a vlayout DelegateAdapter that
 * stacks a card list adapter above a single "add card" button adapter. getList_2 fetches cards and
 * refills the shared `list` that adapter1 renders. Unbinding a card or making it the default first
 * asks for confirmation in a dialog, then sends a request; when that request succeeds, getList_2
 * runs again. Each request is kept in a nullable Call field that blocks a second request of the
 * same kind until onEnd clears it. A MSG_SUCCESS event on the bus also triggers a reload.
 */
package com.briledex.ecentm.consumer.core.card

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.bumptech.glide.Glide
import com.daotangbill.exlib.commons.logger.Lerror
import com.daotangbill.exlib.commons.toast.Terror
import com.daotangbill.exlib.commons.toast.Tsuccess
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.C
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.core.card.adapter.CardListAdapter
import com.briledex.ecentm.consumer.core.card.adapter.CardListBtnAdapter
import com.briledex.ecentm.consumer.dialog.showErrorTipDialog
import com.briledex.ecentm.consumer.dialog.showErrorTipDialogBySms
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.pojo.BankBean
import com.briledex.ecentm.consumer.model.pojo.CashoutIndexBean

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call

/**
 * 信用卡列表
 */
class CreditCardActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.tab_tv).text = "信用卡"
        findViewById<ImageView>(R.id.tab_back).setOnClickListener {
            onBackPressed()
        }

        // initList must run before getList_2, because onSuccess only notifies adapters that
        // already exist through adapter1?.
        initList()
        getList_2()
        initEvent()
        // Paired with the unregister call in onDestroy.
        AppManager.getInstance().register(this)
    }

    override fun getLayoutResource(): Int {
        return R.layout.act_credit_card
    }

    /**
     * Request code passed to startActivityForResult when AddCardActivity is opened from the button
     * row.
     */
    val ADD_XY_CAR_REQUEST = 777


    fun initEvent() {
    }

    private var getCall: Call<BaseRsps<List<BankBean>>>? = null

    var adapter1: CardListAdapter? = null
    var adapter2: CardListBtnAdapter? = null

    var mAdapter: DelegateAdapter? = null

    /**
     * The same list instance is handed to adapter1, and getList_2 clears and refills it in place,
     * so the adapter sees new data without being rebuilt.
     */
    var list = mutableListOf<BankBean>()
    /**
     * Holds the button labels for adapter2. initList adds one entry, so the button section shows a
     * single row.
     */
    var btnList = mutableListOf<String>()


    /**
     * The null checks stop listeners and the button label from being added twice. The layout
     * manager and DelegateAdapter are still rebuilt on every call.
     */
    fun initList() {
        //绑定银行卡
        if (adapter1 == null) {
            adapter1 = CardListAdapter(list, LinearLayoutHelper(), Glide.with(this))
            adapter1?.setOnUnBindListener {
                // The !! throws if the adapter reports a null card.
                unBind(it!!)
            }
            adapter1?.setOnDefListener {
                // A null card or a null bankCardId is passed on as an empty id.
                setDefaultCard(it?.bankCardId ?: "")
            }
        }

        if (adapter2 == null) {
            btnList.add(0, "新增信用卡")
            adapter2 = CardListBtnAdapter(btnList, LinearLayoutHelper())
            adapter2?.setOnListener {
                startActivityForResult(Intent(this, AddCardActivity::class.java), ADD_XY_CAR_REQUEST)
            }
        }


        val viewPool = RecyclerView.RecycledViewPool()
        // Keeps up to 10 recycled views of view type 100 in the shared pool.
        viewPool.setMaxRecycledViews(100, 10)
        findViewById<RecyclerView>(R.id.rv).setRecycledViewPool(viewPool)
        val virtualLayoutManager = VirtualLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv).layoutManager = virtualLayoutManager
        mAdapter = DelegateAdapter(virtualLayoutManager, false)

        // The order of addAdapter sets the order on screen: cards first, then the add button.
        mAdapter?.addAdapter(adapter1)
        mAdapter?.addAdapter(adapter2)

        findViewById<RecyclerView>(R.id.rv).adapter = mAdapter


    }

    /**
     * MAIN delivery means the reload and the adapter notifications happen on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(msg: Int?) {
        // Only MSG_SUCCESS triggers a reload; any other Int posted on the bus is ignored.
        if (msg == C.EventMsg.MSG_SUCCESS) {
            Lerror("TAG--->刷新数据")
            getList_2()
        }
    }


    private var getUserCardsCall: Call<BaseRsps<CashoutIndexBean>>? = null


    fun getList_2() {
        // A reload requested while a fetch is in flight is dropped, not queued.
        if (getUserCardsCall != null) {
            return
        }
        getUserCardsCall = ApiService.getInstance().getCashoutBankcards()

        getUserCardsCall?.enqueue(object : BaseCallBack<BaseRsps<CashoutIndexBean>>() {
            override fun onError(code: Int?, s: ErrorRsps?) {
                showErrorTipDialogBySms(supportFragmentManager, s)
            }

            override fun onEnd() {
                super.onEnd()
                getUserCardsCall?.cancel()
                // Clearing the field reopens the guard so the next getList_2 can send a new
                // request.
                getUserCardsCall = null
            }

            override fun onSuccess(baseRsps: BaseRsps<CashoutIndexBean>?) {
                val d = baseRsps?.data?.credit_card
                // A null credit_card leaves the current list unchanged. An empty list clears the
                // display.
                if (d != null) {
                    list.clear()
                    list.addAll(d)

                    adapter1?.notifyDataSetChanged()
                    adapter2?.notifyDataSetChanged()
                    // The sub-adapters and the DelegateAdapter are all notified so the combined
                    // layout refreshes.
                    mAdapter?.notifyDataSetChanged()
                }
            }

        })
    }

    var delCardCall: Call<BaseRsps<String>>? = null

    private fun unBind(bankBean: BankBean) {
        // Only one unbind request can be in flight at a time.
        if (delCardCall != null) {
            return
        }
        // If the dialog helper returns null, nothing happens and no request is sent.
        showErrorTipDialog(
                this,
                "解除卡绑定",
                "你要解除绑定该银行卡吗?",
                "取消",
                "确认"
        )?.apply {
            // The first listener only closes the dialog. The second performs the action.
            setDialogListener {
                dismissAllowingStateLoss()
            }

            setDialogListener2 {
                dismissAllowingStateLoss()
                showProgressDialog()

                // No request is sent when bankCardId is null.
                bankBean.bankCardId?.let {
                    delCardCall = ApiService.getInstance().delCard(it)
                    delCardCall?.enqueue(object : BaseCallBack<BaseRsps<String>>() {
                        override fun onSuccess(baseRsps: BaseRsps<String>?) {
                            Tsuccess("解除绑定卡成功")
                            getList_2()
                        }

                        // Unbind failures show the server's error through the error dialog.
                        // setDefaultCard shows only a generic toast.
                        override fun onError(code: Int?, s: ErrorRsps?) {
                            showErrorTipDialogBySms(supportFragmentManager, s)
                        }

                        override fun onEnd() {
                            super.onEnd()
                            delCardCall?.cancel()
                            delCardCall = null
                            // The progress dialog is closed in onEnd, so it also closes after a
                            // failed request.
                            proDialogDismiss()
                        }

                    })
                }
            }
        }
    }

    var defaultCall: Call<BaseRsps<String>>? = null

    /**
     * id may be empty when the list listener had no card or no id.
     */
    fun setDefaultCard(id: String) {
        if (defaultCall != null) {
            return
        }
        showErrorTipDialog(
                this,
                "设为默认卡",
                "你要将该信用卡设置成默认卡吗?",
                "取消",
                "确认"
        )?.apply {
            setDialogListener {
                dismissAllowingStateLoss()
            }

            setDialogListener2 {
                dismissAllowingStateLoss()
                showProgressDialog()

                defaultCall = ApiService.getInstance().setDefaultCaed(id)
                defaultCall?.enqueue(object : BaseCallBack<BaseRsps<String>>() {
                    override fun onSuccess(baseRsps: BaseRsps<String>?) {
                        Tsuccess("设置成功")
                        getList_2()
                    }

                    // The failure code and body are ignored here; only a fixed toast is shown.
                    override fun onError(code: Int?, s: ErrorRsps?) {
                        Terror("设置失败")
                    }

                    override fun onEnd() {
                        super.onEnd()
                        defaultCall?.cancel()
                        defaultCall = null
                        proDialogDismiss()
                    }

                })
            }
        }
    }

    override fun onDestroy() {
        AppManager.getInstance().unregister(this)
        // Cancels any unbind or set-default request still running and clears the fields before the
        // activity is destroyed.
        defaultCall?.cancel()
        delCardCall?.cancel()
        delCardCall = null
        defaultCall = null
        super.onDestroy()
    }

}
