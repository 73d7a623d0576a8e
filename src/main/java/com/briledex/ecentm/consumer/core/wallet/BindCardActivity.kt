/*
 * Shows the user's bound bank cards in one RecyclerView split into two sections, and reloads them
 * from the server on every onStart. onCreate wires the header buttons and calls initList while
 * channelList is still empty, which builds a vlayout DelegateAdapter holding two BindCardAdapter
 * sections backed by list2 and list3. toGet's success callback fills channelList and calls
 * initList again, which re-partitions into the same list objects and only notifies the adapters.
 * Tapping a card posts it to AppManager and opens BindCardDetailActivity, and the add actions go
 * through Router.
 */
package com.briledex.ecentm.consumer.core.wallet

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.bumptech.glide.Glide
import com.daotangbill.exlib.commons.logger.LoggerPrinter
import com.daotangbill.exlib.rx.bindview.bindClick
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.Router
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.core.wallet.adapter.BindCardAdapter
import com.briledex.ecentm.consumer.dialog.showErrorTipDialog
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.pojo.BankBean
import retrofit2.Call

@SuppressLint("MissingSuperCall")
class BindCardActivity : BaseActivity() {

    override fun getLayoutResource(): Int {
        return R.layout.act_bind_card
    }

    private val channelList: MutableList<BankBean> = arrayListOf()

    private val list2: MutableList<BankBean> = arrayListOf()
    private val list3: MutableList<BankBean> = arrayListOf()

    private var debitCard:BankBean?=null

    /**
     * Holds the running card request. A non-null value means a fetch is in progress.
     */
    private var getCall: Call<BaseRsps<List<BankBean>>>? = null

    private var mainAdapter: DelegateAdapter? = null

    private var adapter2: BindCardAdapter? = null
    private var adapter3: BindCardAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        findViewById<TextView>(R.id.tab_tv).text = "银行卡"


        findViewById<ImageView>(R.id.tab_back).setOnClickListener {
            onBackPressed()
        }

        findViewById<ImageView>(R.id.to_add).bindClick({
            addCard()
        }, 3, this)

        initList()
    }

    override fun onStart() {
        super.onStart()
        toGet()
    }

    private fun toGet() {

        // Only one request runs at a time. An onStart during loading returns here and relies on
        // the pending response.
        if (getCall != null) {
            return
        }

        getCall = ApiService.getInstance().getMyCard()
        getCall?.enqueue(object : BaseCallBack<BaseRsps<List<BankBean>>>() {
            override fun onSuccess(t: BaseRsps<List<BankBean>>?) {
                // Clearing first means a null or empty data field leaves no cards, so initList
                // then empties both sections.
                channelList.clear()
                if (t?.data != null && t.data.isNotEmpty()) {
                    channelList.addAll(t.data)
                }
                initList()
            }

            override fun onError(code: Int?, s: ErrorRsps?) {
                // Every error code shows the same dialog. The first button only dismisses it, and
                // the second dismisses it before calling AppManager.toReal.
                showErrorTipDialog(this@BindCardActivity, getString(R.string.tip_title)
                        , getString(R.string.tip_no_real_user), getString(R.string.tip_cannot_real_name)
                        , getString(R.string.tip_go_to_real_name))
                        ?.apply {
                            setDialogListener {
                                dismissAllowingStateLoss()
                            }
                            setDialogListener2 {
                                dismissAllowingStateLoss()
                                AppManager.getInstance().toReal()
                            }
                        }

            }

            override fun onEnd() {
                super.onEnd()
                // Resetting getCall here is what lets the next onStart fetch again.
                getCall?.cancel()
                getCall = null
            }
        })
    }

    private fun initList() {
        // A debit card is also kept apart (the last one wins if several); cardType "C" goes to
        // list2 and all other types go to list3.
        debitCard=null
        // The lists are cleared and refilled in place, never replaced, because the adapters hold
        // these same list objects. For example, a response with two "C" cards and one "D" card
        // gives list2 two items and list3 one.
        list2.clear()
        list3.clear()
        channelList.forEach { bankBean ->
            if (bankBean.debit){
                debitCard=bankBean
            }
            when (bankBean.cardType) {
                "C" -> {
                    list2.add(bankBean)
                }
                else -> {
                    list3.add(bankBean)
                }
            }
        }
        // channelList only carries the response into this method. Emptying it means a later
        // initList starts from nothing unless toGet has refilled it.
        channelList.clear()

        // The first call, from onCreate, builds the layout manager and both sections with empty
        // lists. Every later call takes the else branch.
        if (mainAdapter == null) {

            val vlayoutManager = VirtualLayoutManager(this)

            findViewById<RecyclerView>(R.id.card_list).layoutManager = vlayoutManager

            mainAdapter = DelegateAdapter(vlayoutManager, true)


            adapter2 = BindCardAdapter(list2, null, Glide.with(this), "储蓄卡", LinearLayoutHelper())
            // Sections show in the order they are added, so list2 cards appear above list3 cards.
            mainAdapter?.addAdapter(adapter2)

            adapter3 = BindCardAdapter(list3, null, Glide.with(this), "信用卡", LinearLayoutHelper())
            mainAdapter?.addAdapter(adapter3)

            findViewById<RecyclerView>(R.id.card_list).adapter = mainAdapter

            // The tapped card is posted to AppManager before the detail screen is started.
            adapter2?.setOnListenner {
                AppManager.getInstance().post(it)
                startActivity(Intent(this, BindCardDetailActivity::class.java))
            }

            adapter2?.setOnAddListener {
                LoggerPrinter.log(Log.INFO, null, "去添加结算卡")
                // Both sections' add actions pass true to Router. The header add button goes
                // through addCard, which omits that argument.
                Router.skipToBindCard(this, true)
            }

            adapter3?.setOnListenner {
                AppManager.getInstance().post(it)
                startActivity(Intent(this, BindCardDetailActivity::class.java))
            }

            adapter3?.setOnAddListener {
                LoggerPrinter.log(Log.INFO, null, "去添加结算卡")
                Router.skipToBindCard(this, true)
            }

        } else {
            // Notifying is enough here because list2 and list3 were refilled in place above.
            adapter2?.notifyDataSetChanged()
            adapter3?.notifyDataSetChanged()
        }


    }

    private fun addCard() {
        Router.skipToBindCard(this)
    }

    override fun onDestroy() {
        // Cancels a request that is still running when the screen is destroyed.
        getCall?.cancel()
        super.onDestroy()
    }
}
