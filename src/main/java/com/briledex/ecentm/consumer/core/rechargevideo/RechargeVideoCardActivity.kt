/*
 * Builds the video-card recharge screen as one RecyclerView whose content comes from a vlayout
 * DelegateAdapter holding section sub-adapters at fixed indices. onCreate sets up the toolbar and
 * then calls initData, which fills the video brand list and attaches a title adapter at index 0
 * and the video card adapter at index 1. Tapping the video title calls changeH, which flips the
 * horizontal flag and has initVideoCard swap the adapter at index 1 between a horizontal list and
 * a four-column grid. Tapping any card hands its bean to AppManager and opens
 * RechargeVideoCard2Activity.
 */
package com.briledex.ecentm.consumer.core.rechargevideo

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.alibaba.android.vlayout.layout.GridLayoutHelper
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.alibaba.android.vlayout.layout.SingleLayoutHelper
import com.bumptech.glide.Glide
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.core.rechargevideo.adapter.HorizontalVideoCardAdapter
import com.briledex.ecentm.consumer.core.rechargevideo.adapter.VideoCardAdapter
import com.briledex.ecentm.consumer.core.rechargevideo.adapter.VideoCardTitleAdapter
import com.briledex.ecentm.consumer.model.api.VideoCardBandListBean
import com.briledex.ecentm.consumer.model.pojo.HomeLifeBean

class RechargeVideoCardActivity : BaseActivity() {
    override fun getLayoutResource(): Int {
        return R.layout.act_recharge_video
    }

    private var titleVideoAdapter: VideoCardTitleAdapter? = null
    private var titleMusicAdapter: VideoCardTitleAdapter? = null
    private var titleLifeAdapter: VideoCardTitleAdapter? = null
    private var titleSnsAdapter: VideoCardTitleAdapter? = null
    /**
     * The horizontal adapters are rebuilt by initVideoCard, so listeners must be set again on each
     * new instance, as that method does.
     */
    private var hVideoCardAdapter: HorizontalVideoCardAdapter? = null
    private var hLifeCardAdapter: HorizontalVideoCardAdapter? = null
    private var hSnsCardAdapter: HorizontalVideoCardAdapter? = null
    private var hMusicCardAdapter: HorizontalVideoCardAdapter? = null
    private var vVideoCardAdapter: VideoCardAdapter? = null

    private var mainAdapter: DelegateAdapter? = null
    /**
     * The horizontal and grid video adapters are both built on this one list, so either layout
     * shows the same entries.
     */
    private val videoList: MutableList<VideoCardBandListBean> = ArrayList()
    private val musicList: MutableList<VideoCardBandListBean> = ArrayList()
    private val snsList: MutableList<VideoCardBandListBean> = ArrayList()
    private val lifeList: MutableList<VideoCardBandListBean> = ArrayList()

    private val viewPool = RecyclerView.RecycledViewPool()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<ImageView>(R.id.tab_back).setOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.tab_tv).text = "视频卡充值"
        findViewById<TextView>(R.id.tab_other).text = "充值记录"
        findViewById<TextView>(R.id.tab_other).visibility = View.VISIBLE
        // The toolbar's right-hand action opens the recharge record screen,
        // RechargeVideoCardStreamActivity.
        findViewById<TextView>(R.id.tab_other).setOnClickListener {
            startActivity(Intent(this, RechargeVideoCardStreamActivity::class.java))
        }
        initData()
    }

    private fun initData() {
        videoList.add(VideoCardBandListBean("爱奇艺","vediocard_aiqiyi",R.drawable.a_ic_recharge_iqiyi))
        videoList.add(VideoCardBandListBean("芒果","vediocard_mangguo",R.drawable.a_ic_recharge_mgtv))

        // View types 100, 500 and 900 may each keep up to 20 recycled views in the shared pool,
        // which is attached before the layout manager and adapter.
        viewPool.setMaxRecycledViews(100, 20)
        viewPool.setMaxRecycledViews(500, 20)
        viewPool.setMaxRecycledViews(900, 20)
        findViewById<RecyclerView>(R.id.video_list).setRecycledViewPool(viewPool)
        val layoutManager = VirtualLayoutManager(this)
        findViewById<RecyclerView>(R.id.video_list).layoutManager = layoutManager
        // Sub-adapter positions in mainAdapter matter, because initVideoCard removes and re-adds
        // whatever sits at index 1.
        mainAdapter = DelegateAdapter(layoutManager, false)

        findViewById<RecyclerView>(R.id.video_list).adapter = mainAdapter
        //视频
        titleVideoAdapter =
            VideoCardTitleAdapter(HomeLifeBean("视频", R.drawable.a_ic_recharge_video), Glide.with(this), SingleLayoutHelper())
        titleVideoAdapter?.setOnListenner {
            changeH()
        }
        mainAdapter?.addAdapter(0, titleVideoAdapter)
        //加载所有视频
        hVideoCardAdapter = HorizontalVideoCardAdapter(videoList,Glide.with(this), LinearLayoutHelper(),horizontal)
        hVideoCardAdapter?.setOnListener { _, data -> toVideocard2Activity(data) }
        // Index 1 is the slot initVideoCard later removes and refills, so the video card adapter
        // must stay at this position.
        mainAdapter?.addAdapter(1, hVideoCardAdapter)
        //生活缴费
        hLifeCardAdapter=HorizontalVideoCardAdapter(lifeList, Glide.with(this), LinearLayoutHelper(),horizontal)
        hLifeCardAdapter?.setOnListener{ _, data -> toVideocard2Activity(data)}
        mainAdapter?.addAdapter(7, hLifeCardAdapter)

    }
    /**
     * Although declared after initData, this field is set during construction, so it is already
     * true when onCreate reaches initData.
     */
    private var horizontal = true
    /**
     * The title gets the old flag value before the flip. From the starting true, the first tap
     * calls setShowMore(true), sets horizontal to false and builds the grid. The next tap calls
     * setShowMore(false), sets it back to true and restores the horizontal list.
     */
    fun changeH() {
        titleVideoAdapter?.setShowMore(horizontal)
        horizontal = !horizontal
        titleVideoAdapter?.notifyDataSetChanged()
        initVideoCard(horizontal)
    }
    private fun toVideocard2Activity(bean: VideoCardBandListBean) {
        // The bean is posted through AppManager before the next screen is started, so the post
        // happens before RechargeVideoCard2Activity is created.
        AppManager.getInstance().post(bean)
        startActivity(Intent(this, RechargeVideoCard2Activity::class.java))
    }
    private fun initVideoCard(h: Boolean = true) {
        // Removing index 1 first keeps only one video adapter in that slot when the new one is
        // added.
        mainAdapter?.removeAdapter(1)
        //加载所有视频
        if (h) {
            hVideoCardAdapter =
                HorizontalVideoCardAdapter(videoList,Glide.with(this), LinearLayoutHelper())
            hVideoCardAdapter?.setOnListener { _, data -> toVideocard2Activity(data) }
            mainAdapter?.addAdapter(1, hVideoCardAdapter)
        } else {
            val gridLayoutHelper = GridLayoutHelper(4)
            // With auto-expand off, items in a partly filled last row keep one column's width
            // instead of stretching across the row.
            gridLayoutHelper.setAutoExpand(false)
            vVideoCardAdapter = VideoCardAdapter(videoList, Glide.with(this), gridLayoutHelper)
            vVideoCardAdapter?.setOnListenner {  toVideocard2Activity(it)}
            mainAdapter?.addAdapter(1, vVideoCardAdapter)
        }
    }

}
