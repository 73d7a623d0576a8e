/*
 * Shows a three-column grid of share items fetched with getShareList("2") and opens a detail
 * screen for the tapped one. onCreate sets the header texts, builds the adapter over mDataList in
 * initList, then starts the request in getDataList. The callback refills that same list object and
 * notifies the adapter. listCall holds the pending request so that a repeat fetch or onDestroy can
 * cancel it, and onEnd clears it and closes the progress dialog. The tapped item reaches the
 * detail screen through AppManager.post; the intent carries only the type extra "2".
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

@SuppressLint("MissingSuperCall")
class ShareH5LinksActivity : BaseActivity() {

    /**
     * Set by getDataList and cleared in onEnd or onDestroy, so a non-null value means a list
     * request may still be pending.
     */
    private var listCall: Call<BaseRsps<ShareListBean>>? = null
    private var mAdapter: ShareType12ItemAdapter? = null

    /**
     * The adapter holds this same list, so it must be changed in place with clear and addAll;
     * assigning a new list would leave the adapter showing the old one.
     */
    private var mDataList = mutableListOf<ShareListBean.ItemData>()

    override fun getLayoutResource(): Int {
        return R.layout.act_share_self_qr
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tab_tv.text = "注册页推广"
        tv_tip.text = "提示：点击注册页样式，查看详情并分享。"
        tab_back.setOnClickListener { _ -> onBackPressed() }
        initList()
        getDataList()
    }

    override fun onDestroy() {
        // Cancels any pending list request when the screen goes away.
        listCall?.cancel()
        listCall = null
        super.onDestroy()
    }

    private fun initList() {
        val viewPool = RecyclerView.RecycledViewPool()
        // Keeps up to 20 recycled views of view type 100 in a pool owned by this list.
        viewPool.setMaxRecycledViews(100, 20)
        content_list.setRecycledViewPool(viewPool)
        val mHelper = GridLayoutHelper(3)
        mHelper.setAutoExpand(false)
        val mRequestManager = Glide.with(this)
        mAdapter = ShareType12ItemAdapter(mDataList, mRequestManager)
        // The tapped item is posted through AppManager first, then the detail activity is started.
        mAdapter?.setOnListener {
            AppManager.getInstance().post(it)
            startActivity(Intent(this@ShareH5LinksActivity, ShareH5LinkDetailActivity::class.java).putExtra("type", "2"))
        }
        content_list.layoutManager = GridLayoutManager(this, 3)
        content_list.adapter = mAdapter
    }

    private fun getDataList() {
        // Cancelling the earlier request means only one response at a time can rewrite mDataList.
        if (listCall != null) {
            listCall?.cancel()
            listCall = null
        }
        showProgressDialog()
        listCall = ApiService.getInstance().getShareList("2")
        listCall?.enqueue(object : BaseCallBack<BaseRsps<ShareListBean>>() {

            override fun onSuccess(baseRsps: BaseRsps<ShareListBean>?) {
                val list = baseRsps?.data?.list
                // The list is cleared before the null or empty check, so a missing or empty result
                // empties the grid and shows a toast instead of keeping stale items.
                mDataList.clear()
                if (list != null && list.isNotEmpty()) {
                    mDataList.addAll(list)
                } else {
                    Tinfo("没有数据")
                }
                mAdapter?.notifyDataSetChanged()
            }

            override fun onError(code: Int?, s: ErrorRsps?) {
                // Errors are only logged, and the grid keeps what it showed before. A null s logs
                // as "null".
                LoggerPrinter.log(Log.ERROR, null, s.toString())
            }

            override fun onEnd() {
                super.onEnd()
                // Marks that no list request is pending and closes the dialog opened in
                // getDataList.
                listCall = null
                proDialogDismiss()
            }
        })
    }

}
