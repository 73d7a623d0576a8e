/*
 * Shows the wallet screen as one RecyclerView built from three stacked sub-adapters: a title
 * header, a two-entry earnings card and a list of setting rows. On each start, the cached wallet
 * from the local database is drawn first. Then it is fetched from the server, saved back to the
 * database and redrawn. The fragment field walletBean and the list goldList hold the current data,
 * and the title and card adapters read from them. A pending e-bean message is fetched at start and
 * shown in a dialog that cannot be cancelled, and confirming it reports the message as read.
 */
package com.briledex.ecentm.consumer.core.wallet

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.alibaba.android.vlayout.layout.SingleLayoutHelper
import com.daotangbill.exlib.base.DtBaseFragment
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.UserRepertory
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.core.card.CardMangerActivity
import com.briledex.ecentm.consumer.core.main.MainActivity
import com.briledex.ecentm.consumer.core.message.view.MsgBean
import com.briledex.ecentm.consumer.core.my.adapter.MySettingAdapter
import com.briledex.ecentm.consumer.core.redpacket.RedpacketQADialogFrag
import com.briledex.ecentm.consumer.core.wallet.adapter.WalletCardAdapter
import com.briledex.ecentm.consumer.core.wallet.adapter.WalletTitleAdapter
import com.briledex.ecentm.consumer.db.DBManager
import com.briledex.ecentm.consumer.dialog.showErrorTipDialog
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.pojo.GoldBean
import com.briledex.ecentm.consumer.model.pojo.SettingBean
import com.briledex.ecentm.consumer.model.pojo.WalletBean
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

@SuppressLint("MissingSuperCall")
class WalletFrag : DtBaseFragment() {
    /**
     * Holds the sub-adapters in the order they are added in initView, which is the order they
     * appear on screen.
     */
    private var mainAdapter: DelegateAdapter? = null
    private var walletSettingAdapter: MySettingAdapter? = null
    private var walletCard: WalletCardAdapter? = null
    private var walletTitleAdapter: WalletTitleAdapter? = null
    /**
     * Replaced in onStart by the database copy and in initTitle by the server response, so it can
     * become null; readers fall back to an empty WalletBean or to 0.
     */
    private var walletBean: WalletBean? = WalletBean()

    /**
     * Created on first use, so every click on the title reuses one dialog instance.
     */
    private val mRedpacketQADialogFrag: RedpacketQADialogFrag by lazy {
        RedpacketQADialogFrag()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.wallet_frag_lay, container, false)

    /**
     * initView must run before onStart fills data, because showCard only updates adapters that
     * already exist.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tab_tv).let { tabTv ->
            tabTv.text = "钱包"
        }

        initView()

        view.findViewById<SmartRefreshLayout>(R.id.refreshLayout).apply {
            setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    // The refresh indicator is closed right after the requests are queued, without
                    // waiting for the wallet response; the list updates later in initTitle's
                    // callback.
                    UserRepertory.refreshUser()
                    initTitle()
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                }

            })
        }

        view.findViewById<TextView>(R.id.tv_service).setOnClickListener {
            (activity as? MainActivity)?.toCheckPermission()
        }
    }

    /**
     * The same list instance is handed to WalletCardAdapter, so showCard changes its contents in
     * place and only notifies the adapter.
     */
    private val goldList: MutableList<GoldBean> = mutableListOf()
    /**
     * Runs on every return to the screen: cached data is shown at once, then the network copy
     * replaces it if the request succeeds.
     */
    override fun onStart() {
        super.onStart()

        walletBean = DBManager.getInstance(activity).loadWallet()

        showCard(walletBean)

        initTitle()

        UserRepertory.bindUser()

        getEBeanMessage()
    }

    /**
     * Builds the adapters once for this view; the title, card and settings adapters are added to
     * mainAdapter in that order.
     */
    private fun initView() {
        // Allows up to ten recycled views for each of view types 0, 10 and 100.
        val viewPool = RecyclerView.RecycledViewPool().apply {
            setMaxRecycledViews(0, 10)
            setMaxRecycledViews(10, 10)
            setMaxRecycledViews(100, 10)
        }

        view!!.findViewById<RecyclerView>(R.id.frag_list).apply {
            setRecycledViewPool(viewPool)
        }

        val layoutManager = VirtualLayoutManager(activity!!)
        view!!.findViewById<RecyclerView>(R.id.frag_list).apply {
            this.layoutManager = layoutManager
        }

        mainAdapter = DelegateAdapter(layoutManager, true)

        view!!.findViewById<RecyclerView>(R.id.frag_list).apply {
            adapter = mainAdapter
        }

        // walletBean can be null when the view is recreated after onStart or a response set it
        // to null, so an empty WalletBean stands in for it then.
        walletTitleAdapter = WalletTitleAdapter(0, walletBean ?: WalletBean(), SingleLayoutHelper()).apply {
            // Reads the fragment field when clicked, not when the adapter is created. A wallet
            // with iscash true opens the dialog; false or a null wallet shows the error tip
            // instead.
            setOnClick {
                if (this@WalletFrag.walletBean?.iscash == true) {
                    mRedpacketQADialogFrag.show(activity!!.supportFragmentManager, "")
                } else {
                    this@WalletFrag.showErrorTipDialog(this@WalletFrag, getString(R.string.error_role_draw_gold))
                    // Gives this branch an explicit result value for the lambda.
                    null
                }
            }

            setOnServiceClick {
                (activity as? MainActivity)?.toCheckPermission()
            }

            // Passes the current goldBeans count to the list screen, or 0 when the wallet is null.
            setOnEBeanClick {
                startActivity(Intent(activity, EBeanListActivity::class.java)
                        .putExtra("eBean_num", this@WalletFrag.walletBean?.goldBeans ?: 0))
            }
        }

        mainAdapter?.addAdapter(walletTitleAdapter)

        walletCard =
                WalletCardAdapter(goldList, SingleLayoutHelper())

                mainAdapter?.addAdapter(walletCard)


        // Each of the four rows opens its own activity when clicked; the user object is read once,
        // when the view is built.
        walletSettingAdapter =
                MySettingAdapter(UserRepertory.getUser(), mutableListOf<SettingBean>().apply {
                    add(SettingBean("银行卡管理", R.drawable.a_ic_bind_card,
                        {
                            startActivity(
                                Intent(
                                    activity,
                                    CardMangerActivity::class.java
                                )
                            )
                        })
                    )
                    add(SettingBean("流水记录", R.drawable.a_ic_gold_stream,
                        {
                            startActivity(
                                Intent(
                                    activity,
                                    GoldStreamActivity::class.java
                                )
                            )
                        })
                    )
                    add(SettingBean("提现记录", R.drawable.a_ic_setting_stream,
                        {
                            startActivity(
                                Intent(
                                    activity,
                                    DrawGoldListActivity::class.java
                                )
                            )
                        })
                    )
                    add(SettingBean("退款记录", R.drawable.a_ic_setting_stream,
                        {
                            startActivity(
                                Intent(
                                    activity,
                                    RefundGoldActivity::class.java
                                )
                            )
                        })
                    )
                }, LinearLayoutHelper())

                mainAdapter?.addAdapter(walletSettingAdapter)
    }


    /**
     * On success, the response data replaces the field even when it is null, is saved to the
     * database and is redrawn. On error nothing changes, so the cached values stay on screen.
     */
    private fun initTitle() {
        ApiService.getInstance().getWallet().enqueue(object :
            BaseCallBack<BaseRsps<WalletBean>>() {
            override fun onSuccess(rsps: BaseRsps<WalletBean>?) {
                goldList.clear()
                val walletBean = rsps?.data
                this@WalletFrag.walletBean = walletBean
                DBManager.getInstance(activity).saveWallet(walletBean)
                showCard(walletBean)
            }

            override fun onError(code: Int?, s: ErrorRsps?) {

            }

        })
    }

    /**
     * Rebuilds the card's two entries; missing values become 0. For example, a null wallet gives
     * "昨日收益" 0 and "总收益" 0. The title adapter reads the fragment field, which onStart and
     * initTitle set before calling this.
     */
    private fun showCard(b: WalletBean?) {
        goldList.clear()
        goldList.add(GoldBean("昨日收益\nEarnings", b?.yesterdayEarnings ?: 0))
        goldList.add(GoldBean("总收益\nEarnings", b?.totalEarnings ?: 0))
        walletCard?.notifyDataSetChanged()

        walletTitleAdapter?.refreshData(walletBean ?: WalletBean())
    }


    /**
     * Shows a dialog only when the message content is non-empty; a null response, null data or
     * empty content returns with no dialog.
     */
    private fun getEBeanMessage() {
        ApiService.getInstance().getEBeanMessage().enqueue(object :
            BaseCallBack<BaseRsps<MsgBean>>() {
            override fun onSuccess(rsps: BaseRsps<MsgBean>?) {
                val item = rsps?.data
                if (item?.content.isNullOrEmpty()) {
                    return
                }
                val d = activity?.showErrorTipDialog(this@WalletFrag, rsps?.data?.content!!)
                // Confirming the dialog reports the message as read and then dismisses it.
                // Dismissing with state loss allowed means it can close even after the state has
                // been saved.
                d?.setDialogListener {
                    readMessageInfo(item!!)
                    d.dismissAllowingStateLoss()
                }
                // Setting this to false means the user must confirm; back press or an outside tap
                // does not close the dialog.
                d?.isCancelable = false
            }

            override fun onError(code: Int?, s: ErrorRsps?) {
            }
        })
    }

    //消除消息提醒
    fun readMessageInfo(bean: MsgBean) {
        // Sends the message id and type so the server can clear the reminder; both callbacks
        // ignore the result, so the screen does not change either way.
        ApiService.getInstance().getMessageInfo(bean.messageId, bean.messageType)
            .enqueue(object : BaseCallBack<BaseRsps<MsgBean>>() {
                override fun onSuccess(rsps: BaseRsps<MsgBean>?) {

                }

                override fun onError(code: Int?, s: ErrorRsps?) {

                }
            })
    }
}
