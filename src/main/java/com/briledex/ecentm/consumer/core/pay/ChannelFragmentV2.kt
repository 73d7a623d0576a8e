/*
 * Acts as the presenter's view for picking a payment channel, listing the presenter's channels in
 * a RecyclerView inside a MultiStateView. Every call to initChannel copies the presenter's list,
 * makes its first entry the presenter's channel, and builds a new adapter. Tapping a row writes
 * the chosen channel back to the presenter. Tapping a row's rule link posts a limits BannerBean
 * through AppManager and opens AdWebActivity. Network failures switch the state view to error, and
 * error responses show a dialog.
 */
package com.briledex.ecentm.consumer.core.pay

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.daotangbill.exlib.base.DtBaseFragment
import com.daotangbill.exlib.commons.logger.LoggerPrinter
import com.daotangbill.exlib.ui.MultiStateView
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.core.ad.AdWebActivity
import com.briledex.ecentm.consumer.core.pay.adapter.PayCardListAdapter
import com.briledex.ecentm.consumer.core.pay.contract.PayContract
import com.briledex.ecentm.consumer.dialog.showErrorTipDialogBySms
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.pojo.BannerBean
import com.briledex.ecentm.consumer.model.pojo.ChannelBean
import com.briledex.ecentm.consumer.utils.PropertyUtils

@SuppressLint("MissingSuperCall")
class ChannelFragmentV2 : DtBaseFragment(), PayContract.UnionpayView, MultiStateView.StateListener {
    /**
     * Set through setPresenter. While it is null, initChannel shows an empty list and row
     * selections are dropped.
     */
    private var presenter: PayContract.Presenter? = null
    /**
     * Backs every adapter built in initChannel, and is cleared and refilled in place rather than
     * replaced.
     */
    private val channelList = mutableListOf<ChannelBean>()
    private var adapter: PayCardListAdapter? = null

    override fun setPresenter(bean: PayContract.Presenter?) {
        presenter = bean
    }

    override fun onStateChanged(viewState: Int) {

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.frag_pay_channel, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This loading state lasts only until initChannel below sets the content state in the same
        // call.
        view.findViewById<MultiStateView>(R.id.multi_state_view)
            .setViewState(MultiStateView.VIEW_STATE_LOADING)

        val manager = LinearLayoutManager(activity)

        view.findViewById<RecyclerView>(R.id.card_list).apply {
            layoutManager = manager
        }

        initChannel()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Reloads each time the fragment is shown again, which also resets the presenter's channel
        // to the first entry and drops any earlier choice.
        if (!hidden) {
            initChannel()
        }
    }

    override fun netError() {
        view?.findViewById<MultiStateView>(R.id.multi_state_view)?.apply {
            viewState =
                MultiStateView.VIEW_STATE_ERROR
        }
    }

    private fun initChannel() {
        view?.findViewById<MultiStateView>(R.id.multi_state_view)?.apply {
            viewState =
                MultiStateView.VIEW_STATE_CONTENT
        }

        channelList.clear()

        // With an empty list, nothing is preselected and the presenter's channel keeps its old
        // value.
        presenter?.channelList?.also {
            channelList.addAll(it)

            if (it.isNotEmpty()) presenter?.channel = it[0]
        }

        LoggerPrinter.log(Log.ERROR, null, "==========初始化adapter...")
        // A new adapter is built and its listeners are attached again on every call.
        adapter = PayCardListAdapter(channelList, 0)
        adapter?.setOnListener {
            presenter?.channel = it
        }

        adapter?.setOnRuleListener {
            // The title is fixed, and the URL is the "bank.rule" property with the tapped
            // channel's code appended. It is posted before the activity is started.
            AppManager.getInstance().post(
                BannerBean(
                    "限额详情",
                    PropertyUtils.getPropertiesByName("bank.rule") + it.code
                )
            )

            // If the fragment is detached, activity is null and no page opens, but the banner has
            // already been posted.
            activity?.startActivity(
                Intent(
                    activity,
                    AdWebActivity::class.java
                )
            )
        }
        view?.findViewById<RecyclerView>(R.id.card_list)?.adapter = adapter
    }

    override fun error(errorRsps: ErrorRsps?) {
        // The state view is left as it is, and only the dialog reports the error.
        showErrorTipDialogBySms(this, childFragmentManager, errorRsps)
    }
}
