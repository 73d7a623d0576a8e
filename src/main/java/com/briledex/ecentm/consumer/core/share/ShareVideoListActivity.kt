/*
 * Screen that lists video share items in a three-column grid. onCreate sets the header, wires
 * ShareType12ItemAdapter to mDataList, and then requests share list type "7". A successful
 * response replaces the contents of mDataList in place and refreshes the adapter. Tapping an item
 * posts it through AppManager and opens ShareH5LinkDetailActivity with type "7". The pending
 * request is kept in listCall, so a new fetch or onDestroy can cancel it, and onEnd clears it.
 */
package com.briledex.ecentm.consumer.core.share

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log

import com.alibaba.android.vlayout.layout.GridLayoutHelper
import com.bumptech.glide.Glide
import com.daotangbill.exlib.commons.logger.LoggerPrinter
import com.daotangbill.exlib.commons.toast.Tinfo
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.core.share.Adapter.ShareType12ItemAdapter
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.pojo.ShareListBean
import kotlinx.android.synthetic.main.activity_share_video_list.*

import retrofit2.Call

class ShareVideoListActivity : BaseActivity() {
    /**
     * The adapter holds this same list instance, so updates must mutate it with clear and addAll
     * rather than assign a new list.
     */
    private var mDataList: MutableList<ShareListBean.ItemData> = ArrayList()
    private var mAdapter: ShareType12ItemAdapter? = null
    private var listCall: Call<BaseRsps<ShareListBean>>? = null
    override fun getLayoutResource(): Int  = R.layout.activity_share_video_list

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tab_tv.text = "视频推广"
        tab_back.setOnClickListener { onBackPressed() }
        initList()
        getDataList()
    }

    override fun onDestroy() {
        listCall?.cancel()
        listCall = null
        super.onDestroy()
    }

    private fun initList() {
        val recycledViewPool = RecyclerView.RecycledViewPool()
        // Keeps up to 20 recycled views of view type 100 in a pool set on content_list.
        recycledViewPool.setMaxRecycledViews(100, 20)
        content_list.setRecycledViewPool(recycledViewPool)
        val layoutHelper = GridLayoutHelper(3)
        layoutHelper.setAutoExpand(false)
        mAdapter = ShareType12ItemAdapter(mDataList, Glide.with(this))
        mAdapter?.setOnListener {
            AppManager.getInstance()
                    .post(it)
            startActivity(
                    Intent(
                            this,
                            ShareH5LinkDetailActivity::class.java
                    ).putExtra("type", "7")
            )
        }
        content_list.layoutManager = GridLayoutManager(this@ShareVideoListActivity, 3)
        content_list.adapter = mAdapter
    }

    private fun getDataList() {
        // Cancelling the earlier call stops two responses from both writing to mDataList.
        if (listCall != null){
            listCall?.cancel()
            listCall = null
        }
        // The progress dialog is dismissed in onEnd.
        showProgressDialog()
        listCall = ApiService.getInstance().getShareList("7")
        listCall?.enqueue(
                object : BaseCallBack<BaseRsps<ShareListBean>>() {
                    override fun onSuccess(t: BaseRsps<ShareListBean>?) {
                        val list = t?.data?.list
                        // The list is cleared before the check, so a null or empty response
                        // empties the grid and shows the "no data" toast.
                        mDataList.clear()
                        if (list != null && list.isNotEmpty()) {
                            mDataList.addAll(list)
                        } else {
                            Tinfo("没有数据")
                        }
                        mAdapter?.notifyDataSetChanged()
                    }

                    // On error the message is only logged, and the previously shown items stay in
                    // place.
                    override fun onError(code: Int?, err: ErrorRsps?) {
                        LoggerPrinter.log(Log.ERROR, null, err.toString())
                    }

                    override fun onEnd() {
                        super.onEnd()
                        // Once listCall is cleared, a later onDestroy or getDataList has no call
                        // left to cancel.
                        listCall = null
                        proDialogDismiss()
                    }
                })
    }
}
