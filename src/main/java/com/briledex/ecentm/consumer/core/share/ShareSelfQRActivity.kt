/*
 * Shows a three-column grid of share-list items loaded from the server, and opens a detail screen
 * when one is tapped. onCreate builds the list before starting the request, so the adapter exists
 * when results arrive. The request is held in listCall, which is cancelled on destroy and cleared
 * when the call ends. mDataList is the same list the adapter reads, so it is changed in place and
 * the adapter is then notified.
 */
package com.briledex.ecentm.consumer.core.share

import android.annotation.SuppressLint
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
import kotlinx.android.synthetic.main.act_share_self_qr.*

import retrofit2.Call

/**
 * 二维码推广列表
 */
@SuppressLint("MissingSuperCall")
class ShareSelfQRActivity : BaseActivity() {

    /**
     * Non-null only while a request is pending; onEnd and onDestroy reset it to null.
     */
    private var listCall: Call<BaseRsps<ShareListBean>>? = null
    /**
     * Handed by reference to the adapter and never reassigned, so in-place changes here are what
     * the grid shows.
     */
    private var mDataList = mutableListOf<ShareListBean.ItemData>()
    private var mAdapter: ShareType12ItemAdapter? = null

    override fun getLayoutResource(): Int {
        return R.layout.act_share_self_qr
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        tab_tv.text = "二维码推广"

        tv_tip.text = "提示：点击二维码样式，查看详情并分享。"

        //标题返回
        tab_back.setOnClickListener {
            onBackPressed()
        }

        initList()
        getDataList()
    }

    override fun onDestroy() {
        listCall?.cancel()
        listCall = null
        super.onDestroy()
    }

    private fun initList() {
        //缓存池
        val recycledViewPool = RecyclerView.RecycledViewPool()
        // Keeps up to 20 recycled views of view type 100 in a pool attached to the list.
        recycledViewPool.setMaxRecycledViews(100, 20)
        content_list.setRecycledViewPool(recycledViewPool)

        val layoutHelper = GridLayoutHelper(3)
        layoutHelper.setAutoExpand(false)

        mAdapter = ShareType12ItemAdapter(mDataList, Glide.with(this))
        mAdapter?.setOnListener {
            // The tapped item is posted through AppManager before starting the detail activity,
            // whose Intent carries no extras.
            AppManager.getInstance().post(it)
            startActivity(Intent(this@ShareSelfQRActivity, ShareSelfQrDetailActivity::class.java))
        }
        content_list.layoutManager = GridLayoutManager(this, 3)
        content_list.adapter = mAdapter
    }

    private fun getDataList() {
        // Cancels any earlier request so a stale reply cannot overwrite the list.
        if (listCall != null) {
            listCall?.cancel()
            listCall = null
        }
        showProgressDialog()
        listCall = ApiService.getInstance().getShareList("1")
        listCall?.enqueue(object : BaseCallBack<BaseRsps<ShareListBean>>() {

            override fun onSuccess(response: BaseRsps<ShareListBean>?) {
                val data = response?.data?.list
                // Cleared before the null/empty check, so an empty reply also empties the grid and
                // shows a toast.
                mDataList.clear()
                if (data == null || data.isEmpty()) {
                    Tinfo("没有数据")
                } else {
                    mDataList.addAll(data)
                }
                mAdapter?.notifyDataSetChanged()
            }

            override fun onError(code: Int?, error: ErrorRsps?) {
                // Errors are only logged; the list keeps its previous contents.
                LoggerPrinter.log(Log.ERROR, null, error.toString())
            }

            override fun onEnd() {
                super.onEnd()
                // Clearing here means the next getDataList finds no call to cancel; the progress
                // dialog opened in getDataList is closed next.
                listCall = null
                proDialogDismiss()
            }
        })
    }

}
