/*
 * Lists promotional material items of type 4 in a vertical list and handles three row actions:
 * share, open the item's url, or copy its code to the clipboard. onCreate builds the adapter over
 * mDataList, and getShareListPic then fills that list in place and notifies the adapter. listCall
 * tracks the pending fetch so that it can be cancelled on a refetch or in onDestroy. Every row
 * action also sends a share-count update, whose latest pending call is kept in
 * updateShareCountCall. The same type value goes to the adapter, the list request and any bean
 * that is shared.
 */
package com.briledex.ecentm.consumer.core.share

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import com.bumptech.glide.Glide
import com.daotangbill.exlib.commons.logger.LoggerPrinter
import com.daotangbill.exlib.commons.toast.Tinfo
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.core.share.Adapter.ShareListPicItemAdapter
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.pojo.ShareListBean
import kotlinx.android.synthetic.main.act_share_self_material.*
import retrofit2.Call

class ShareMaterialListActivity : BaseActivity() {

    private var listCall: Call<BaseRsps<ShareListBean>>? = null
    private var mAdapter: ShareListPicItemAdapter? = null

    private var mDataList = mutableListOf<ShareListBean.ItemData>()
    /**
     * Sent as the string "4" to getShareListPic, given to the adapter, and written into a bean
     * before it is posted.
     */
    private val type = 4

    override fun getLayoutResource(): Int {
        return R.layout.act_share_self_material
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tab_tv.text = "宣传物料"
        tab_back.setOnClickListener { _ -> onBackPressed() }
        initList()
        getShareListPic()
    }

    override fun onDestroy() {
        listCall?.cancel()
        listCall = null
        super.onDestroy()
    }

    private fun initList() {
        val viewPool = RecyclerView.RecycledViewPool()
        viewPool.setMaxRecycledViews(100, 20)
        content_list.setRecycledViewPool(viewPool)
        val mRequestManager = Glide.with(this)
        mAdapter = ShareListPicItemAdapter(mDataList, mRequestManager, type)
        // Every tap, whatever pos is, first reports a share count for the item; each tap's count
        // request is sent, even while an earlier one is still pending.
        mAdapter?.setOnListener { bean, pos ->
            // The share count is not updated when shareId is null; the action still runs.
            val call = bean.shareId?.let { ApiService.getInstance().updateShareCount(it) }
            // Overwriting this field drops the reference to an earlier pending count call without
            // cancelling it.
            updateShareCountCall = call
            call?.enqueue(object : BaseCallBack<BaseRsps<String>>() {
                override fun onEnd() {
                    super.onEnd()
                    // The identity check keeps an older call from clearing the field that now
                    // holds a newer one. For example, tap A and then tap B: if A ends after B was
                    // sent, the field still points at B and stays set.
                    if (updateShareCountCall === call) {
                        updateShareCountCall = null
                    }
                }

                // Results and failures of the count update are ignored, and the row action below
                // runs right after the enqueue without waiting for them.
                override fun onError(code: Int?, s: ErrorRsps?) {
                }

                override fun onSuccess(baseRsps: BaseRsps<String>?) {
                }

            })

            // Any pos other than 0, 1 or 2 does nothing here, but the count update above has still
            // been sent.
            when (pos) {
                0 -> {
                    //分享
                    bean.type = type
                    // The bean now carries type 4 and is posted through AppManager; the detail
                    // activity is then started with no extras.
                    AppManager.getInstance().post(bean)
                    startActivity(Intent(this@ShareMaterialListActivity, SharePicAndArtcleDetailActivity::class.java))
                }
                1 -> {
                    //下载
                    val action = "android.intent.action.VIEW"
                    val intent = Intent(action)
                    // The url goes to the system as an ACTION_VIEW intent, so the download is
                    // handled by whichever app picks it up.
                    val uri = Uri.parse(bean.url)
                    intent.data = uri
                    startActivity(intent)
                }
                2 -> {
                    //复制提取码
                    val cm = this@ShareMaterialListActivity
                        .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    // "text" is only the clip label; the copied content is bean.code, which the
                    // toast also shows.
                    val mClipData = ClipData.newPlainText("text", bean.code)
                    // 将ClipData内容放到系统剪贴板里。
                    cm.primaryClip = mClipData
                    Tinfo("提取码 ${bean.code} 已经复制!")
                }
            }
        }
        content_list.layoutManager = LinearLayoutManager(this)
        content_list.adapter = mAdapter
    }

    /**
     * Holds the most recently sent share-count call until its onEnd clears it.
     */
    internal var updateShareCountCall: Call<BaseRsps<String>>? = null
    private fun getShareListPic() {
        if (listCall != null) {
            listCall?.cancel()
            listCall = null
        }
        showProgressDialog()
        listCall = ApiService.getInstance().getShareListPic("$type")
        listCall?.enqueue(object : BaseCallBack<BaseRsps<ShareListBean>>() {

            override fun onSuccess(baseRsps: BaseRsps<ShareListBean>?) {
                val list = baseRsps?.data?.list
                // Clearing first means an empty or null result leaves the list blank, with a
                // toast, rather than showing old items.
                mDataList.clear()
                if (list != null && list.isNotEmpty()) {
                    mDataList.addAll(list)
                } else {
                    Tinfo("没有数据")
                }
                mAdapter?.notifyDataSetChanged()
            }

            override fun onError(code: Int?, s: ErrorRsps?) {
                // Failures are only logged; the existing rows stay as they were.
                LoggerPrinter.log(Log.ERROR, null, s.toString())
            }

            override fun onEnd() {
                super.onEnd()
                // Marks the fetch as finished and closes the dialog shown at the start of
                // getShareListPic.
                listCall = null
                proDialogDismiss()
            }
        })
    }

}
