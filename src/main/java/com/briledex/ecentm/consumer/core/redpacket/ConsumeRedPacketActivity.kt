/*
 * Shows the opened red-packet screen. initView sets the layout straight to its opened state with
 * the gift amount and plays an animation that is hidden after 1500 ms. The amount comes from a
 * ToGetProfitTipsBean that the sticky subscriber stores once the activity registers with
 * AppManager, and the activity stays registered until onDestroy. The open button is hidden by
 * initView but is wired to obtainProfit, which repeats the opened-state updates, sends the bean to
 * ApiService.obtainProfit and shows errors in a toast.
 */
package com.briledex.ecentm.consumer.core.redpacket

import android.os.Bundle
import android.os.Handler
import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.daotangbill.exlib.commons.toast.Terror
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.api.ToGetProfitTipsBean
import com.briledex.ecentm.consumer.utils.MyAnimationDrawable
import com.briledex.ecentm.consumer.utils.StringUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call

class ConsumeRedPacketActivity : FragmentActivity() {
    /**
     * Posts the delayed task that hides the animation view after 1500 ms.
     */
    private var handler: Handler? = Handler()
    /**
     * Set only by the sticky subscriber. If it stays null, the amount is formatted from null and
     * obtainProfit sends no request.
     */
    private var obtainProfitBean: ToGetProfitTipsBean? = null
    private var obtainProfitCall: Call<BaseRsps<String>>? = null
    override fun onCreate(saveInstanceState: Bundle?) {
        super.onCreate(saveInstanceState)
        setContentView(R.layout.act_consume_red_packet)
        initView()
    }

    private fun initView() {
        findViewById<ImageButton>(R.id.btn_close).setOnClickListener({
            finish()
        })
        findViewById<ImageButton>(R.id.btn_open).setOnClickListener({
            obtainProfit()
        })
        // Registration comes before the amount is written below, so a sticky bean delivered during
        // registration is already stored when the amount text is set.
        AppManager.getInstance().register(this)
        findViewById<FrameLayout>(R.id.layout_content).setBackgroundResource(R.drawable.red_packet_bg2)
        findViewById<TextView>(R.id.tv_tips).setText("红包会在1个工作日内到达可用余额")
        findViewById<ImageButton>(R.id.btn_open).visibility = View.GONE
        findViewById<TextView>(R.id.tv_got_success).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_giftMoney).setText("￥${StringUtils.formatPrice(obtainProfitBean?.giftMoney)}")
        findViewById<ImageView>(R.id.gif).visibility = View.VISIBLE
        MyAnimationDrawable.animateRawManuallyFromXML(
                R.drawable.got_red_packet,
                findViewById<ImageView>(R.id.gif), null, null)
        handler?.postDelayed({
            findViewById<ImageView>(R.id.gif).visibility = View.GONE
        }, 1500)
    }

    /**
     * As a sticky subscriber on the main thread, it also receives a ToGetProfitTipsBean that was
     * posted before this activity existed, and it only stores the bean.
     */
    @Subscribe(priority = 5, sticky = true, threadMode = ThreadMode.MAIN)
    fun initView(bean: ToGetProfitTipsBean) {
        this.obtainProfitBean = bean
    }

    override fun onDestroy() {
        AppManager.getInstance().unregister(this)
        super.onDestroy()
    }

    private fun obtainProfit() {
        findViewById<FrameLayout>(R.id.layout_content).setBackgroundResource(R.drawable.red_packet_bg2)
        findViewById<TextView>(R.id.tv_tips).setText("红包会在1个工作日内到达可用余额")
        findViewById<ImageButton>(R.id.btn_open).visibility = View.GONE
        findViewById<TextView>(R.id.tv_got_success).visibility = View.VISIBLE
        // Unlike in initView, the amount is written here without the currency sign.
        findViewById<TextView>(R.id.tv_giftMoney).setText(StringUtils.formatPrice(obtainProfitBean?.giftMoney))
        // With no bean, the screen still switches to its opened state, but no request is sent.
        if (obtainProfitBean == null) return
        obtainProfitCall = ApiService.getInstance().obtainProfit(obtainProfitBean!!)
        obtainProfitCall?.enqueue(object : BaseCallBack<BaseRsps<String>>() {
            override fun onSuccess(baseRsps: BaseRsps<String>?) {
            }

            override fun onError(code: Int?, s: ErrorRsps?) {
                this@ConsumeRedPacketActivity.Terror("$s")
            }

            // Called by BaseCallBack when the request finishes; clearing the field drops the
            // finished call.
            override fun onEnd() {
                super.onEnd()
                obtainProfitCall?.cancel()
                obtainProfitCall = null
            }
        })
    }
}
