/*
 * Lets the user enter an amount, pick a payment channel and start a QR payment through the
 * presenter. setPresenter also registers this fragment as the presenter's view, and must run
 * before onViewCreated, because initList asks that presenter for channels. The channels come back
 * through setChannelList into channelList, the list the adapter reads; tapping one stores it in
 * selectBean. toPay needs both an amount and a channel before it calls presenter.toPay with this
 * fragment as callback. The callback then asks a BPayActivityV2 host to switch to its success or
 * failure fragment.
 */
package com.briledex.ecentm.consumer.core.pay

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.daotangbill.exlib.base.DtBaseFragment
import com.daotangbill.exlib.commons.logger.LoggerPrinter
import com.daotangbill.exlib.commons.toast.Terror
import com.daotangbill.exlib.commons.utils.judgeNumber
import com.daotangbill.exlib.commons.utils.parityEmpty
import com.daotangbill.exlib.rx.bindview.bindClick
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.conmmon.contract.setOnTextChanged
import com.briledex.ecentm.consumer.core.pay.adapter.PayCardListAdapter
import com.briledex.ecentm.consumer.core.pay.contract.PayContract
import com.briledex.ecentm.consumer.core.pay.contract.PayManager
import com.briledex.ecentm.consumer.dialog.showErrorTipDialogBySms
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.pojo.ChannelBean

@SuppressLint("MissingSuperCall")
class ToScanQrFragment:DtBaseFragment(), PayContract.QrPayView,PayManager.PayCallBack{
    /**
     * setPresenter also calls setView(this) on it, so channel lists and errors come back to this
     * fragment.
     */
    private var presenter:PayContract.QrPayPresenter?=null
    override fun setPresenter(presenter: PayContract.QrPayPresenter?) {
        this.presenter=presenter
        this.presenter?.setView(this)
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_quick_pay,container,false)
    }

    /**
     * Left empty; the result path used here is the String overloads paySuccess and payError
     * further down.
     */
    override fun paySuccess() {

    }

    override fun payFailure(s: ErrorRsps?) {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Passing 0 for all four resource ids removes every compound drawable from the card label.
        this.view!!.findViewById<TextView>(R.id.card_name).setCompoundDrawablesWithIntrinsicBounds(
                0,0,0,0)
        this.view!!.findViewById<TextView>(R.id.card_canal_name).text="选择支付接口"
        initList()
        this.view!!.findViewById<TextView>(R.id.to_pay).bindClick({toPay()},2,this)
        this.view!!.findViewById<TextView>(R.id.back_main).bindClick({
            // Only a BPayActivityV2 host reacts; in any other activity this click does nothing.
            if (activity is BPayActivityV2){
                (activity as BPayActivityV2).cancelPay()
            }
        },2,this)
        this.view!!.findViewById<EditText>(R.id.to_edit_gold).setOnTextChanged{
            it,_,_,_->
            val s= it?.judgeNumber(9,0)
            // setText fires this listener again, so the text is written only when judgeNumber
            // changed it; the second pass finds them equal and stops the loop.
            if (s!=it.toString()){
                this.view!!.findViewById<EditText>(R.id.to_edit_gold).setText(s)
            }
        }
    }
    /**前去*/
    private fun toPay(){
        val money=this.view!!.findViewById<EditText>(R.id.to_edit_gold).text.toString()
        // Goes on only when parityEmpty returns true for the entered amount; a channel must also
        // be chosen before the presenter is called.
        if (money.parityEmpty(activity,"请输入支付金额")){
            if (selectBean==null){
                activity?.Terror("请选择支付渠道")
            }else{
                // selectBean is a mutable property, so the null check above gives no smart cast
                // and !! is needed.
                presenter?.toPay(this@ToScanQrFragment,money,selectBean!!)
            }
        }
    }

    /**
     * The payResult text is not read; only a BPayActivityV2 host switches screens.
     */
    override fun paySuccess(payResult: String) {
        if (activity is BPayActivityV2){
            (activity as BPayActivityV2).addFragments(BPayActivityV2.PAY_SUCCESS)
        }
    }
    override fun payError(payResult: String) {
        if (activity is BPayActivityV2){
            (activity as BPayActivityV2).addFragments(BPayActivityV2.PAY_FAILURE)
        }
    }
    /**
     * Null until the user taps a channel; written only by the adapter listener set in initList.
     */
    private var selectBean:ChannelBean?=null
    override fun showError(s: ErrorRsps?) {
        showErrorTipDialogBySms(this,childFragmentManager,s)
    }
    /**
     * This same list object is given to PayCardListAdapter, so it is refilled in place rather than
     * reassigned.
     */
    private var channelList= mutableListOf<ChannelBean>()
    override fun setChannelList(list: List<ChannelBean>?) {
        LoggerPrinter.log(Log.INFO,null,list.toString())
        // A null or empty reply leaves the previous channels on screen.
        if (list!=null&&list.isNotEmpty()){
            channelList.clear()
            channelList.addAll(list)
            // If channels arrive before initList creates the adapter, they still land in
            // channelList and show once the adapter is built on it.
            adapter?.notifyDataSetChanged()
        }
    }
    private var adapter:PayCardListAdapter ?=null
    private fun initList(){
        val mLayoutManager= LinearLayoutManager(activity)
        this.view!!.findViewById<RecyclerView>(R.id.card_list).let {
            it.layoutManager=mLayoutManager
            adapter= PayCardListAdapter(channelList).also {samEntmPayCardListAdapter ->
                samEntmPayCardListAdapter.setOnListener {
                    bean->
                    selectBean=bean
                    null
                }
            }
            it.adapter=adapter
        }
        // The request goes out only after the adapter exists, so the reply can refresh the list at
        // once.
        presenter?.getChannel()
    }

}
