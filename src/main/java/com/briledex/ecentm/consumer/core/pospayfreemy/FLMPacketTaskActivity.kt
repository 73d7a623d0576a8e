/*
 * Screen that fetches the merchant's POS info for the "flm" key on every resume and branches on
 * its posOrderStatus. Status 0 loads gift tasks into a list whose items lead to BuyDeviceActivity;
 * any other value, including null, opens FLMMainActivity and finishes this screen. A
 * MultiStateView moves between loading, content and error, and the error view's retry button runs
 * the check again. A one-shot frame animation covers the screen at start and is hidden once its
 * frame durations have elapsed.
 */
package com.briledex.ecentm.consumer.core.pospayfreemy

import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.daotangbill.exlib.ui.MultiStateView
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.core.pospayfreemy.adapter.FlmRedPacketActiveTaskAdapter
import com.briledex.ecentm.consumer.core.pospayfreemy.model.ActiveTaskBean
import com.briledex.ecentm.consumer.dialog.showErrorTipDialog
import com.briledex.ecentm.consumer.dialog.showErrorTipDialogBySms
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.pojo.LklNewOrderBean

class FLMPacketTaskActivity : BaseActivity() {

    /**
     * The only posOrderStatus value that keeps the user on this screen; refreshView compares
     * against it.
     */
    private var posOrderStatus0 = 0
    private val posOrderStatus1 = 1
    private var taskBean: ActiveTaskBean? = null
    /**
     * The adapter is built over this same list instance, so refreshView clears and refills it
     * before initRedPacket builds a new adapter.
     */
    internal val list = mutableListOf<ActiveTaskBean.GiftData>()
    private var merchInfo : LklNewOrderBean? = null
    /**
     * Starts at 0 but is always overwritten from merchInfo in refreshView before it is compared.
     */
    private var flmOrderStatus: Int? = posOrderStatus0
    private var adapter: FlmRedPacketActiveTaskAdapter? = null
    override fun getLayoutResource(): Int = R.layout.act_flm_redpacket_active_task

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        //返回键
        findViewById<ImageView>(R.id.tab_back).setOnClickListener { onBackPressed() }
        //标题
        findViewById<TextView>(R.id.tab_tv).text = "e分钱-红运当头"
        findViewById<TextView>(R.id.tab_other).visibility = View.GONE

        //页面显示
        findViewById<MultiStateView>(R.id.status_view).viewState = MultiStateView.VIEW_STATE_LOADING
        // The error state is set by a failure of either request, so retry restarts from the
        // merchant check rather than only the gift request.
        val errorLayout = findViewById<MultiStateView>(R.id.status_view).getView(MultiStateView.VIEW_STATE_ERROR)
        errorLayout?.findViewById<View>(R.id.retry)?.setOnClickListener {
            findViewById<MultiStateView>(R.id.status_view).viewState = MultiStateView.VIEW_STATE_LOADING
            checkMerchantPosInfo()
        }

        //播放升级动画
        startAnim()
    }

    /**
     * Hides the animation overlay after the sum of all frame durations, e.g. 12 frames of 80 ms
     * hide it after 960 ms.
     */
    private fun startAnim(){
        findViewById<ImageView>(R.id.iv_anim).setImageResource(R.drawable.level_up_animotion)

        // The cast assumes the level_up_animotion drawable is an AnimationDrawable.
        val animationDrawable = findViewById<ImageView>(R.id.iv_anim).drawable as AnimationDrawable
        animationDrawable.start()
        var totalDuration = 0
        for (i in 0 until animationDrawable.numberOfFrames){
            totalDuration += animationDrawable.getDuration(i)
        }
        // The no-argument Handler posts to the looper of the thread running onCreate, which is the
        // main thread here, so the view update runs on the UI thread.
        Handler().postDelayed({
            findViewById<FrameLayout>(R.id.fl_anim).visibility = View.GONE
        },totalDuration.toLong())
    }

    override fun onResume() {
        super.onResume()
        // onResume also follows onCreate, so this is the first load; returning from
        // BuyDeviceActivity re-fetches, and a non-zero status then redirects.
        checkMerchantPosInfo()
    }

    /**
     * Called after each successful gift load, so every call replaces the pool, the layout manager
     * and the adapter.
     */
    internal fun initRedPacket() {
        val recycledViewPool = RecyclerView.RecycledViewPool()
        // Allows up to 10 recycled holders of view type 100 in the pool.
        recycledViewPool.setMaxRecycledViews(100, 10)
        findViewById<RecyclerView>(R.id.content_list).setRecycledViewPool(recycledViewPool)
        //初始化适配器
        adapter = FlmRedPacketActiveTaskAdapter(list).apply {
            //item 点击事件
            setOnClickListner {
            // Type 0 opens the purchase screen directly; any other type first shows a tip with the
            // item's clickTips and the confirm button opens the same screen. If showErrorTipDialog
            // returns null, nothing happens.
            when (it.getType){
                0 -> startActivity(Intent(this@FLMPacketTaskActivity, BuyDeviceActivity::class.java))
                else -> showErrorTipDialog(this@FLMPacketTaskActivity,this@FLMPacketTaskActivity,"提示",it.clickTips!!,"立即购买")?.apply {
                    setDialogListener {
                        dismissAllowingStateLoss()
                        this@FLMPacketTaskActivity.startActivity(Intent(this@FLMPacketTaskActivity, BuyDeviceActivity::class.java))
                    }
                }
            }
            }
        }

        findViewById<RecyclerView>(R.id.content_list).layoutManager = LinearLayoutManager(this@FLMPacketTaskActivity)
        findViewById<RecyclerView>(R.id.content_list).adapter = adapter


    }

    /**
     * 检查商户POS信息
     */
    private fun checkMerchantPosInfo() {
        // The onEnd override below dismisses this progress dialog on both the success and the
        // error path.
        showProgressDialog("正在加载信息，请稍后")
        ApiService.instance.lklCheckMerchantPosInfo("flm").enqueue(object : BaseCallBack<BaseRsps<LklNewOrderBean>>() {
            override fun onSuccess(baseRsps: BaseRsps<LklNewOrderBean>?) {
                merchInfo = baseRsps?.data
                // The content state is set before refreshView, so it is already set even when
                // refreshView then redirects away.
                findViewById<MultiStateView>(R.id.status_view).viewState = MultiStateView.VIEW_STATE_CONTENT
                refreshView()
            }

            override fun onError(code: Int?, s: ErrorRsps?) {
                showErrorTipDialogBySms(this,supportFragmentManager, s)
                findViewById<MultiStateView>(R.id.status_view).viewState = MultiStateView.VIEW_STATE_ERROR
            }

            override fun onEnd() {
                super.onEnd()
                proDialogDismiss()
            }
        })
    }

    /**
     * 刷新界面
     */
    private fun refreshView() {
        // A null merchInfo or a null status matches no branch but else, so it redirects as well.
        flmOrderStatus = merchInfo?.posOrderStatus
        when (flmOrderStatus) {
            posOrderStatus0 -> {
                /*调接口展示*/
                showProgressDialog("正在加载信息，请稍后")
                ApiService.instance
                        .flmGiftNotes()
                        .enqueue(object : BaseCallBack<BaseRsps<ActiveTaskBean>>(){
                            override fun onSuccess(response: BaseRsps<ActiveTaskBean>?) {
                                // A null or empty giftData leaves the list, the adapter and the
                                // rules link as they were.
                                if(response?.data?.giftData.isNullOrEmpty()){
                                    return
                                }else{
                                    taskBean=response!!.data!!
                                    list.clear()
                                    list.addAll(response.data?.giftData!!)
                                    initRedPacket()
                                    // The rules link is bound only when imgUrl is non-empty;
                                    // otherwise tv_rules keeps any earlier listener or none.
                                    if(!response.data?.imgUrl.isNullOrEmpty()){
                                        //点击查看详情
                                        findViewById<TextView>(R.id.tv_rules).setOnClickListener {
                                            startActivity(Intent(this@FLMPacketTaskActivity,FLMPosRulesDetailActivity::class.java).putExtra("imgUrl",response.data?.imgUrl))
                                        }
                                    }

                                }

                            }

                            // Errors from the gift request show the error state with retry.
                            override fun onError(code: Int?, s: ErrorRsps?) {
                                showErrorTipDialogBySms(this,supportFragmentManager, s)
                                findViewById<MultiStateView>(R.id.status_view).viewState = MultiStateView.VIEW_STATE_ERROR
                            }

                            override fun onEnd() {
                                super.onEnd()
                                proDialogDismiss()
                            }
                        })
            }

            else -> {
                // finish() removes this screen, so back from FLMMainActivity does not return here.
                startActivity(Intent(this,FLMMainActivity::class.java))
                finish()
            }
        }
    }
}
