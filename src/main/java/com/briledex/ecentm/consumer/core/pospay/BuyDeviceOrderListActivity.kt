/*
 * Shows a paged list of device orders loaded from the API, with pull-to-refresh and load-more.
 * onCreate styles the title bar, builds the adapter over mDataList and asks for page 1; the
 * refresh layout's listeners call getLklDeviceOrderList again, with load-more passing true. That
 * method moves page against the server's total count and keeps one request in listCall, cancelling
 * any earlier one. Its callback either replaces or appends to mDataList and then notifies the
 * adapter.
 */
package com.briledex.ecentm.consumer.core.pospay

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.daotangbill.exlib.commons.statusbar.StatusBarHelper
import com.daotangbill.exlib.commons.toast.Tinfo
import com.daotangbill.exlib.commons.toast.Tnormal
import com.briledex.ecentm.consumer.AppManager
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

    override fun getLayoutResource(): Int {
        return R.layout.act_skb_buy_device_orderlist
    }

    override fun onTintStatusBar() {

        if (mStatusBarHelper == null) {
            mStatusBarHelper = StatusBarHelper(this, 1, 3)
        }
        mStatusBarHelper?.color = ContextCompat.getColor(AppManager.getInstance(), R.color.fenvetix_main_color)
        mStatusBarHelper?.transparencyBar(this)
        mStatusBarHelper?.StatusBarLightMode(this)
    }

    /**
     * The adapter is wired to mDataList before the first request, so the callback's
     * notifyDataSetChanged has a list to refresh.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        layout_global_bar.setBackgroundColor(ContextCompat.getColor(AppManager.getInstance(), R.color.fenvetix_main_color))
        tab_back.setImageResource(R.drawable.a_ic_back_light)
        tab_tv.setTextColor(ContextCompat.getColor(AppManager.getInstance(), R.color.all_white))
        tab_other.setTextColor(ContextCompat.getColor(AppManager.getInstance(), R.color.all_white))

        tab_back.setOnClickListener { onBackPressed() }
        tab_tv.text = "订单详情"

        initListView()

        getLklDeviceOrderList()

        refreshLayout.setOnRefreshListener { getLklDeviceOrderList() }
        refreshLayout.setOnLoadmoreListener { getLklDeviceOrderList(true) }

    }

    private var orderAdapter: LklDeviceOrderAdapter? = null
    private fun initListView() {
        val viewPool = RecyclerView.RecycledViewPool()
        viewPool.setMaxRecycledViews(100, 10)
        content_list.setRecycledViewPool(viewPool)
        if (orderAdapter == null) {
            orderAdapter = LklDeviceOrderAdapter(mDataList)
            // A null or empty expressNo only shows a toast; otherwise the number goes to the
            // clipboard as plain text.
            orderAdapter?.setOnListenerCopy {
                val orderNumber = it.expressNo
                if (orderNumber == null || orderNumber.isEmpty()) {
                    Tinfo("还没有快递单号 ")
                } else {
                    val cm = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                    val mClipData = ClipData.newPlainText("text", it.expressNo)
                    cm?.primaryClip = mClipData
                    Tinfo("已复制 ${it.expressNo}")
                }
            }
            // The row's data is not used here: every row opens the same fixed address through an
            // ACTION_VIEW intent.
            orderAdapter?.setOnListenerSearch {
                val intent = Intent()
                intent.action = "android.intent.action.VIEW"
                val contentUrl = Uri.parse("https://m.kuaidi100.com/")
                intent.data = contentUrl
                startActivity(intent)

            }
        }
        content_list.layoutManager = LinearLayoutManager(this)
        content_list.adapter = orderAdapter
    }

    /**
     * isAdd true means load-more (append the next page); false means refresh (reload from page 1).
     */
    private fun getLklDeviceOrderList(isAdd: Boolean = false) {
        // count is the server's total, so once the loaded rows reach it nothing is requested. For
        // example, with count 45 and size 20, loads stop after 45 rows: 20, then 40, then 45.
        if (count <= mDataList.size && isAdd) {
            Tnormal("没有更多了")
            refreshLayout.finishLoadmore()
            return
        }
        if (count > mDataList.size && isAdd) {
            page++
        }
        // A refresh always restarts at page 1, whatever page load-more had reached.
        if (!isAdd) page = 1

        // Cancelling the pending call stops an older response from being merged into the list
        // along with the new one.
        if (listCall != null) {
            listCall?.cancel()
            listCall = null
        }
        showProgressDialog()
        // The page is captured here so the error path steps back only if page has not changed
        // since, for example by a refresh resetting it to 1.
        val requestedPage = page
        listCall = ApiService.getInstance().getLklDeviceOrderList(page, size)
        listCall?.enqueue(object : BaseCallBack<BaseRsps<LklDeviceOrderListBean>>() {
            override fun onError(code: Int?, s: ErrorRsps?) {
                // A failed load-more returns to the last loaded page so the next pull asks for it again.
                if (isAdd && page == requestedPage) page--
            }

            override fun onSuccess(baseRsps: BaseRsps<LklDeviceOrderListBean>?) {
                // A missing body or count is treated as 0, which makes the next load-more stop at
                // once.
                count = baseRsps?.data?.count ?: 0
                val list = baseRsps?.data?.list

                // a fresh load replaces the previous pages
                if (!isAdd) {
                    mDataList.clear()
                }
                if (!list.isNullOrEmpty()) {
                    mDataList.addAll(list!!)
                }
                orderAdapter?.notifyDataSetChanged()
            }

            // This runs after success or error, so the progress dialog and both refresh animations
            // always end.
            override fun onEnd() {
                super.onEnd()
                proDialogDismiss()
                listCall = null
                refreshLayout.finishRefresh()
                refreshLayout.finishLoadmore()
            }
        })
    }

    /**
     * The pending list request, or null when none is running.
     */
    private var listCall: Call<BaseRsps<LklDeviceOrderListBean>>? = null
    private var size = 20
    private var page = 1
    /**
     * Total number of orders reported by the last successful response.
     */
    private var count = 0
    private var mDataList = mutableListOf<LklDeviceOrderListBean.OrderBean>()
}
