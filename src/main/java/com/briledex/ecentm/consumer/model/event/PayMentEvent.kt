package com.briledex.ecentm.consumer.model.event

import android.support.v7.widget.RecyclerView

import com.daotangbill.exlib.commons.view.BaseRecyleHolder
import com.briledex.ecentm.consumer.model.pojo.ChannelBean
import com.briledex.ecentm.consumer.model.pojo.WalletStateBean

/**
 * Shared payment state plus callbacks for each step; every field starts null except funList.
 */
class PayMentEvent {
	var walletState : WalletStateBean?=null
	var listAdapter : RecyclerView.Adapter<BaseRecyleHolder>?=null
	/**
	 * Default channel order is wallet balance, WeChat, then Alipay.
	 */
	var funList : MutableList<ChannelBean>?= mutableListOf(ChannelBean.CreateCashPay(), ChannelBean.CreateWXPay(), ChannelBean.CreateAliPay())
	var selectBean : ChannelBean?=null
	var psw : String?= null
	var name : String?=null
	var price : Int?=null
	var toLoadingEnd:(()->Unit)?=null
	var toSelectBean:(()->Unit)?=null
	var toFunName:(()->Unit)?=null
	var toPswEnd : (()->Unit)?=null
	var toPay: ((ChannelBean?)->Unit)?=null
	var pay: ((ChannelBean?)->Unit)?
		get() = toPay
		set(toPay) { this.toPay = toPay }
	var toReturnBack : (()->Unit)?=null
}
