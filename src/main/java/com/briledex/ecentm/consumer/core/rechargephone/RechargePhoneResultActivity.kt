/*
 * Shows the outcome of a recharge payment once a sticky PayRespEvent arrives. onCreate sets up the
 * title bar and registers the activity with AppManager, and onDestroy unregisters it. The
 * subscriber initView fills the title, name and price from the event and swaps in a
 * PaySuccessFragment built from the mobile number and store name. The event's payCode is forwarded
 * to RechargeStreamActivity, which reads it back as its "type" extra to pick which history to
 * load.
 */
package com.briledex.ecentm.consumer.core.rechargephone

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.model.event.PayRespEvent
import com.briledex.ecentm.consumer.utils.StringUtils
import com.briledex.ecentm.consumer.utils.getSplanString
import kotlinx.android.synthetic.main.act_pay_pager.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@SuppressLint("MissingSuperCall")
class RechargePhoneResultActivity : BaseActivity() {
    override fun getLayoutResource(): Int = R.layout.act_pay_pager
    private var userName: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tab_back.setOnClickListener { onBackPressed() }
        indicator.visibility = View.GONE
        AppManager.getInstance().register(this)
    }

    /**
     * Because the subscription is sticky, an event posted as sticky before this screen registers
     * is still delivered once it does, on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true, priority = 5)
    fun initView(t:PayRespEvent){
        tab_tv.text = t.recharegeName

        tab_other.visibility = View.VISIBLE
        tab_other.setOnClickListener {
            // RechargeStreamActivity only loads history for the labels it maps (流量, 话费, 水电气), so
            // payCode must be one of them.
            startActivity(Intent(this@RechargePhoneResultActivity,RechargeStreamActivity::class.java)
                    .putExtra("type",t.payCode))
        }

        pay_name.text = t.recharegeName
        // The price goes through StringUtils.formatPrice and gets a ￥ prefix.
        pay_num.text = "￥${StringUtils.formatPrice(t.price)}"

        // Every delivered event replaces the PaySuccessFragment in card_view.
        addFragments(t)
    }

    /**
     * A non-null name is stored in userName, so a later call with a null name still shows the last
     * one given.
     */
    private fun setPayName(name: String? ,type:String?) {
        name?.let {
            userName = name
        }
        val showName = userName ?: name

        pay_name.text = setName(showName,type)
    }

    private fun setName(name: String?,type: String?) : SpannableStringBuilder {
        val builder = SpannableStringBuilder("$name")
        val foregroundColorSpan = ForegroundColorSpan(Color.parseColor("#CFAF78"))
        // Only the name's characters get the #CFAF78 colour. The type text is appended after it
        // with its own styling from getSplanString.
        builder.setSpan(foregroundColorSpan, 0, name?.length ?: 0, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        builder.append(getSplanString( "$type",1f,"#21242B"))
        return builder
    }

    fun addFragments(t:PayRespEvent){
        val fragment = PaySuccessFragment.newInstance(t.mobile,t.StoreName)
        supportFragmentManager
                .beginTransaction()
                .replace(R.id.card_view,fragment)
                .commitAllowingStateLoss()
    }

    override fun onDestroy() {
        AppManager.getInstance().unregister(this)
        super.onDestroy()
    }
}
