/*
 * Shows the detail of one recharge record. The screen opens in the loading state and switches to
 * content when toShowType receives a RechargeSteamData, as a sticky subscriber handled on the main
 * thread. Registration and unregistration go through AppManager in onCreate and onDestroy.
 * toShowType keeps the bean so the retry button can redraw from it, fills the list adapter, price
 * and status, and then passes the bean to AppManager.removeEven.
 */
package com.briledex.ecentm.consumer.core.rechargephone

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.daotangbill.exlib.ui.MultiStateView
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.core.rechargephone.adapter.PhoneDetailAdapter
import com.briledex.ecentm.consumer.model.pojo.RechargeSteamBean
import com.briledex.ecentm.consumer.utils.StringUtils
import kotlinx.android.synthetic.main.act_phone_recharge_detail.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@SuppressLint("MissingSuperCall")
class RechargePhoneDetailActivity : BaseActivity() {
	private var bean: RechargeSteamBean.RechargeSteamData? = null
	private var adapter: PhoneDetailAdapter? = null
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		tab_tv.text = "账单详情"
		tab_back.setOnClickListener {
			onBackPressed()
		}
		multi_state_view.viewState = MultiStateView.VIEW_STATE_LOADING
		val get = multi_state_view.getView(MultiStateView.VIEW_STATE_ERROR)
		// Retry redraws from the stored bean; if none has arrived yet, the view just stays in the
		// loading state.
		get?.findViewById<View>(R.id.retry)?.setOnClickListener {
			multi_state_view.viewState = MultiStateView.VIEW_STATE_LOADING
			bean?.let { it1 ->
				toShowType(it1)
			}
		}
		// Registered only after the views and retry handler are set up, because toShowType writes
		// to them.
		AppManager.getInstance().register(this)
	}
	@Subscribe(priority = 5, sticky = true, threadMode = ThreadMode.MAIN)
	@SuppressLint("SetTextI18n")
	fun toShowType(bean: RechargeSteamBean.RechargeSteamData) {
		this.bean = bean
		multi_state_view.viewState = MultiStateView.VIEW_STATE_CONTENT
		adapter = PhoneDetailAdapter(bean)
		content_list.adapter = adapter
		content_list.layoutManager = LinearLayoutManager(this)
		draw_gold.text = StringUtils.formatPrice(bean.price)
		// Status "S", "P" and "F" map to success, processing and failure. Null means unpaid, and
		// any other value shows unknown.
		draw_type.text = when (bean.status) {
			"S" -> "交易成功"
			"P" -> "交易处理中"
			"F" -> "交易失败"
			null -> "未支付"
			else -> "未知"
		}
		// The desc text is shown only for failed records and hidden for every other status.
		if (bean.status == "F") {
			error_msg.visibility = View.VISIBLE
			error_msg.text = bean.desc
		} else {
			error_msg.visibility = View.GONE
		}
		AppManager.getInstance().removeEven(bean)
	}

	override fun getLayoutResource(): Int = R.layout.act_phone_recharge_detail

	override fun onDestroy() {
		super.onDestroy()
		AppManager.getInstance().unregister(this)
	}
}
