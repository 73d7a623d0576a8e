/*
 * Shows a paged list of device orders from ApiService.getFlmDeviceOrderList. Pull-to-refresh
 * reloads page 1 and load-more asks for the next page. LklDeviceOrderAdapter draws its rows
 * straight from mDataList. page and count hold the last page received and the server's reported
 * total, and getFlmDeviceOrderList compares count with the list size to decide whether more pages
 * remain. Each new request cancels the one in listCall first, and onEnd and onDestroy clear
 * listCall.
 */
package com.briledex.ecentm.consumer.core.pospayfreemy

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import com.daotangbill.exlib.commons.toast.Tinfo
import com.daotangbill.exlib.commons.toast.Tnormal
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.core.pospay.adapter.LklDeviceOrderAdapter
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.pojo.LklDeviceOrderListBean

import kotlinx.android.synthetic.main.act_skb_buy_device_orderlist.*

import retrofit2.Call

class BuyDeviceOrderListActivity : BaseActivity() {
    private var orderAdapter: LklDeviceOrderAdapter? = null
    private var mDataList: MutableList<LklDeviceOrderListBean.OrderBean> = ArrayList()
    private var page = 1
    private var size = 20
    /**
     * Total order count from the last successful reply; it is 0 before any reply arrives and when
     * the reply carries no count.
     */
    private var count = 0
    private var listCall: Call<BaseRsps<LklDeviceOrderListBean>>? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tab_back.setOnClickListener {
            onBackPressed()
        }
        tab_tv.text = "订单详情"
        initListView()
        getFlmDeviceOrderList(false)
        refreshLayout.setOnRefreshListener {
            getFlmDeviceOrderList(false)
        }
        refreshLayout.setOnLoadmoreListener {
            getFlmDeviceOrderList(true)
        }
    }

    private fun initListView() {
        val recycledViewPool = RecyclerView.RecycledViewPool()
        recycledViewPool.setMaxRecycledViews(100, 10)
        content_list.setRecycledViewPool(recycledViewPool)

        // The guard stops a second adapter, with its own listeners, from being created if
        // initListView runs again.
        if (orderAdapter == null) {
            orderAdapter = LklDeviceOrderAdapter(mDataList)
            orderAdapter?.setOnListenerCopy {
                if (it.expressNo.isNullOrEmpty()) {
                    Tinfo("还没有快递单号 ")
                } else {
                    val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    // 创建普通字符型ClipData
                    val data = ClipData.newPlainText("text", it.expressNo)
                    // 将ClipData内容放到系统剪贴板里。
                    cm.primaryClip = data
                    Tinfo("已复制 ${it.expressNo}")
                }
            }
            // Opens the same fixed tracking page in an external viewer for every order; the tapped
            // order is not passed along.
            orderAdapter?.setOnListenerSearch {
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                val content: Uri = Uri
                        .parse("https://m.kuaidi100.com/")
                intent.data = content
                startActivity(intent)
            }
        }
        content_list.layoutManager = LinearLayoutManager(this)
        content_list.adapter = orderAdapter
    }

    private fun getFlmDeviceOrderList(isAdd: Boolean = false) {
        // Example with size 20: count 45 and 40 rows loaded on page 2 asks for page 3, while count
        // 45 and 45 rows loaded stops here with the no-more toast and closes the load-more
        // spinner.
        if (count <= mDataList.size && isAdd) {
            Tnormal("没有更多了")
            refreshLayout.finishLoadmore()
            return
        }
        var requestPage = page
        if (count > mDataList.size && isAdd) {
            requestPage = page + 1
        }
        // A refresh always restarts at page 1, whatever page was last loaded.
        if (!isAdd) {
            requestPage = 1
        }
        // Cancelling first keeps a stale reply from a refresh or load-more from landing after the
        // newer one.
        listCall?.cancel()
        listCall = null
        showProgressDialog()
        listCall = ApiService.getInstance().getFlmDeviceOrderList(requestPage, size)

        listCall?.enqueue(object : BaseCallBack<BaseRsps<LklDeviceOrderListBean>>() {
            override fun onSuccess(logsMDRsps: BaseRsps<LklDeviceOrderListBean>?) {
                count = logsMDRsps?.data?.count ?: 0
                // page advances only when a reply succeeds, so a failed load-more asks for the
                // same page number again next time.
                page = requestPage

                logsMDRsps?.data?.list?.let {
                    // A refresh reply drops the old rows, even when the new page is empty.
                    if (!isAdd) {
                        mDataList.clear()
                    }
                    if (it.isNotEmpty()) {
                        mDataList.addAll(it)
                    }
                }
                orderAdapter?.notifyDataSetChanged()
            }

            // Closes the progress dialog and both refresh spinners, because the caller cannot tell
            // which of them was started.
            override fun onEnd() {
                super.onEnd()
                proDialogDismiss()
                listCall = null
                refreshLayout.finishRefresh()
                refreshLayout.finishLoadmore()
            }

            override fun onError(code: Int?, s: ErrorRsps?) {

            }

        })

    }

    override fun getLayoutResource(): Int = R.layout.act_skb_buy_device_orderlist

    /**
     * Cancels any pending request so that it is not left running after the screen closes.
     */
    override fun onDestroy() {
        listCall?.cancel()
        listCall = null
        super.onDestroy()
    }


}
