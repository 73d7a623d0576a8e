/*
 * Lists the payment cards that the presenter holds, inside a MultiStateView with loading, content
 * and error states. The host injects the presenter through setPresenter, and each reload goes
 * through presenter.initCard(this). initBankCards, the BankCardsView callback, re-reads
 * presenter.bankCardList into the local list and refreshes the RecyclerView. Choosing a card
 * writes it back to presenter.bankCard. Going off to bind a new card sets a flag, so onStart
 * reloads once when the user comes back.
 */
package com.briledex.ecentm.consumer.core.pay

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.daotangbill.exlib.base.DtBaseFragment
import com.daotangbill.exlib.ui.MultiStateView
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.Router
import com.briledex.ecentm.consumer.core.pay.adapter.PayBankAdapter
import com.briledex.ecentm.consumer.core.pay.contract.PayContract
import com.briledex.ecentm.consumer.dialog.showErrorTipDialogBySms
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.pojo.BankBean

@SuppressLint("MissingSuperCall")
class PayCardFragmentV2 : DtBaseFragment(), PayContract.UnionpayView, PayContract.BankCardsView, MultiStateView.StateListener {
    private val bankList: MutableList<BankBean> = mutableListOf()
    private var adapter: PayBankAdapter? = null
    private var presenter: PayContract.Presenter? = null
    /**
     * Set only by toAddCard. onStart clears it after one reload, so later starts do not call
     * initCard again.
     */
    private var shouldRefresh = false

    override fun onStart() {
        super.onStart()
        if (shouldRefresh) {
            presenter?.initCard(this)
            shouldRefresh = false
        }
    }

    override fun setPresenter(bean: PayContract.Presenter?) {
        this.presenter = bean
    }

    /**
     * Shows the dialog through the activity's fragment manager, then leaves the screen. The `!!`
     * throws if the fragment is no longer attached to an activity.
     */
    override fun error(s: ErrorRsps?) {
        showErrorTipDialogBySms(this, activity?.supportFragmentManager!!, s)
        activity?.onBackPressed()
    }

    override fun netError() {
        val multiStateView = view!!.findViewById<MultiStateView>(R.id.multi_state_view)

        // The error state exposes the retry button that is wired up in onViewCreated.
        multiStateView?.viewState = MultiStateView.VIEW_STATE_ERROR
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_pay_channel, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val multiStateView = this.view!!.findViewById<MultiStateView>(R.id.multi_state_view)

        multiStateView.setStateListener(this)

        // Retry goes back to the loading state and asks the presenter to load the cards again.
        multiStateView.getView(MultiStateView.VIEW_STATE_ERROR)?.findViewById<View>(R.id.retry)?.setOnClickListener {
            multiStateView.viewState = MultiStateView.VIEW_STATE_LOADING
            presenter?.initCard(this)
        }

        multiStateView.viewState = MultiStateView.VIEW_STATE_LOADING

        initBank()
    }

    /**
     * Reloads the cards each time the fragment is shown again after being hidden, but not when it
     * is hidden.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            presenter?.initCard(this)
        }
    }

    override fun onStateChanged(viewState: Int) {
    }

    override fun initBankCards() {
        initBank()

    }

    /**
     * Always switches to the content state. If presenter.bankCardList is null, the list and
     * adapter are left unchanged.
     */
    private fun initBank() {
        val multiStateView = view!!.findViewById<MultiStateView>(R.id.multi_state_view)

        multiStateView.viewState = MultiStateView.VIEW_STATE_CONTENT

        presenter?.bankCardList?.run {
            // Clears and refills the same list instance the adapter was built with, so
            // notifyDataSetChanged sees the new contents without creating a new adapter.
            bankList.clear()
            bankList.addAll(this)

            // The adapter and layout manager are created only once, on the first non-null list;
            // later calls just notify.
            if (adapter == null) {
                // Glide.with(fragment) ties image loading to this fragment's lifecycle.
                adapter = PayBankAdapter(bankList, null, Glide.with(this@PayCardFragmentV2)).apply {
                    setOnListenner {
                        presenter?.bankCard = it
                    }
                    setOnAddListener {
                        toAddCard()
                    }
                }

                view!!.findViewById<RecyclerView>(R.id.card_list).apply {
                    layoutManager = LinearLayoutManager(activity)
                    // The qualified this is needed because inside apply a bare `adapter` means the
                    // RecyclerView's own property.
                    adapter = this@PayCardFragmentV2.adapter
                }
            }
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Raises the flag before navigating, so the list is reloaded when this fragment starts again.
     */
    private fun toAddCard() {
        shouldRefresh = true
        Router.skipToBindCard(activity!!)
    }
}
