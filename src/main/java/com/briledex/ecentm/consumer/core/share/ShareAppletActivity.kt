/*
 * Fetches a list of share items from ApiService and shows them in a three-column grid, opening
 * ShareAppletDetailActivity when an item is tapped. onCreate builds the RecyclerView and adapter
 * before initData starts the request, so the adapter already wraps mDataList when results arrive.
 * The callback refills mDataList in place and notifies the adapter. listCall holds the request in
 * flight so initData and onDestroy can cancel it, and onEnd clears it and hides the progress
 * dialog.
 */
package com.briledex.ecentm.consumer.core.share

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.vlayout.layout.GridLayoutHelper
import com.bumptech.glide.Glide
import com.daotangbill.exlib.commons.logger.LoggerPrinter
import com.daotangbill.exlib.commons.toast.Tinfo
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.core.share.Adapter.ShareAppletAdapter
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.pojo.ShareListBean
import retrofit2.Call

class ShareAppletActivity : BaseActivity() {
    /**
     * Shared by reference with ShareAppletAdapter, so it is cleared and refilled in place rather
     * than replaced; a new list would not reach the adapter.
     */
    private var mDataList: MutableList<ShareListBean.ItemData> = ArrayList()
    private var mAdapter: ShareAppletAdapter? = null
    /**
     * Holds the request while it runs; onEnd sets it back to null, so later cancel calls find
     * nothing to cancel.
     */
    private var listCall: Call<BaseRsps<ShareListBean>>? = null

    override fun getLayoutResource(): Int = R.layout.activity_share_applet

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.tab_tv).text = "小程序列表"

        findViewById<ImageView>(R.id.tab_back).setOnClickListener {
            onBackPressed()
        }
        initList()
        initData()
    }

    override fun onDestroy() {
        // Cancels a pending list request when the screen is torn down.
        listCall?.cancel()
        listCall = null
        super.onDestroy()
    }

    private fun initList() {
        val recycledViewPool = RecyclerView.RecycledViewPool()
        recycledViewPool.setMaxRecycledViews(100, 20) // recycle重用
        findViewById<RecyclerView>(R.id.content_list).setRecycledViewPool(recycledViewPool)// 重用容器
        val gridLayoutHelper = GridLayoutHelper(3)
        gridLayoutHelper.setAutoExpand(false)
        mAdapter = ShareAppletAdapter(mDataList, Glide.with(this))
        // Hands the tapped item to AppManager before starting the detail screen, which receives an
        // ItemData through its @Subscribe method initView.
        mAdapter?.setOnListener { data ->
            AppManager.getInstance().post(data)
            startActivity(Intent(this@ShareAppletActivity, ShareAppletDetailActivity::class.java))
        }
        findViewById<RecyclerView>(R.id.content_list).layoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.content_list).adapter = mAdapter
    }

    private fun initData() {
        // Drops any earlier request so that only one list call is in flight at a time.
        if (listCall != null) {
            listCall?.cancel()
            listCall = null
        }
        showProgressDialog()
        listCall = ApiService.getInstance().getShareListPic("6")
        listCall?.enqueue(object : BaseCallBack<BaseRsps<ShareListBean>>() {
            override fun onSuccess(rsp: BaseRsps<ShareListBean>?) {
                val data = rsp?.data?.list
                // Clears the list first, so an empty or missing result empties the grid instead of
                // leaving old items on screen.
                mDataList.clear()
                if (data == null || data.isEmpty()) {
                    Tinfo("没有数据")
                } else {
                    mDataList.addAll(data)
                }
                mAdapter?.notifyDataSetChanged()
            }

            override fun onError(code: Int?, error: ErrorRsps?) {
                LoggerPrinter.log(Log.ERROR, null, error.toString())
            }

            // Sets listCall back to null and closes the progress dialog that initData opened
            // before enqueueing.
            override fun onEnd() {
                super.onEnd()
                listCall = null
                proDialogDismiss()
            }
        })
    }

}
