/*
 * Lists the user's delivery orders with a four-way status filter. initData fetches the full list
 * into webData. refreshData then copies the matching subset into mListData, which is the same list
 * object the adapter was built with, and notifies the adapter. Because of this, switching radio
 * buttons filters the cached data without a new request. Tapping or checking an item opens
 * DeliverOrderInfoActivity, and cancelling goes through a confirm dialog, then a delete request,
 * then a reload.
 */
package com.briledex.ecentm.consumer.core.deliver

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.RadioGroup
import android.widget.Toast

import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.core.deliver.adapter.DeliverOrderAdapter
import com.briledex.ecentm.consumer.core.deliver.view.ItemListener
import com.briledex.ecentm.consumer.dialog.showErrorTipDialog
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.DelateOrderInfo
import com.briledex.ecentm.consumer.model.api.DeliverOrderBean
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import kotlinx.android.synthetic.main.activity_deliver_order_list.*

class DeliverOrderListActivity : BaseActivity() {

    // Holds the unfiltered orders from the last successful fetch. Only initData replaces its
    // contents.
    private var webData = mutableListOf<DeliverOrderBean>()
    // Holds the filtered subset the adapter shows. It must be cleared and refilled in place, never
    // reassigned, because the adapter keeps this exact instance.
    private var mListData = mutableListOf<DeliverOrderBean>()
    private var mAdapter: DeliverOrderAdapter? = null
    // The current filter index, 0 to 3, set by the radio group and read by refreshData.
    private var postion: Int = 0
    override fun getLayoutResource(): Int {

        return R.layout.activity_deliver_order_list
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initTitle()
        initView()
        initData()
    }


    private fun initTitle() {
        tab_tv.text = "我的订单"
    }

    private fun initView() {
        tab_back.setOnClickListener { finish() }
        // Each radio button sets a filter index, then refreshData re-filters the orders already
        // fetched.
        deliver_group.setOnCheckedChangeListener { r_group: RadioGroup?, checkedId: Int ->
            when (checkedId) {
                R.id.radio1 -> {
                    postion = 0

                }
                R.id.radio2 -> {
                    postion = 1

                }
                R.id.radio3 -> {
                    postion = 2

                }
                R.id.radio4 -> {
                    postion = 3

                }
            }
            refreshData()
        }

        if (mAdapter == null) {
            mAdapter = DeliverOrderAdapter(mListData)
        }
        mAdapter?.setItemListener(object : ItemListener {
            override fun onItem(bean: DeliverOrderBean?) {
                val intent = Intent(this@DeliverOrderListActivity, DeliverOrderInfoActivity::class.java)
                // The "person_data" key must match the one DeliverOrderInfoActivity reads.
                intent.putExtra("person_data", bean)
                startActivity(intent)
            }

            override fun onCancel(bean: DeliverOrderBean?) {
                delateData(bean?.orderShansongId!!)
            }

            override fun onCheck(bean: DeliverOrderBean?) {
                val intent = Intent(this@DeliverOrderListActivity, DeliverOrderInfoActivity::class.java)
                intent.putExtra("person_data", bean)
                startActivity(intent)
            }

        })
        val viewPool = RecyclerView.RecycledViewPool()
        // Lets the shared pool keep up to 10 recycled views of view type 100.
        viewPool.setMaxRecycledViews(100, 10)
        content_list?.setRecycledViewPool(viewPool)
        content_list?.layoutManager = LinearLayoutManager(this)
        content_list?.adapter = mAdapter
        refreshLayout?.setOnRefreshListener {
            // Pull-to-refresh reloads from the server. finishRefresh runs right after initData
            // returns, not from the request's callbacks.
            initData()
            refreshLayout.finishRefresh()
        }
    }

    fun initData() {
        ApiService.getInstance().getDeliverOrderList()
                .enqueue(object : BaseCallBack<BaseRsps<List<DeliverOrderBean>>>() {
                    override fun onSuccess(baseRsps: BaseRsps<List<DeliverOrderBean>>?) {
                        // A null response or null data leaves both lists and the screen unchanged.
                        // The same happens in onError, which does nothing.
                        val data = baseRsps?.data
                        if (data != null) {
                            webData.clear()
                            webData.addAll(data)
                            refreshData()
                        }
                    }

                    override fun onError(code: Int?, s: ErrorRsps?) {
                    }

                })


    }

    private fun refreshData() {
        mListData.clear()
        for (bean in webData) {
            // Filter by index: 0 keeps everything, 1 drops statuses "60" and "64", 2 keeps only
            // "60", and 3 keeps only "64". For example, with fetched statuses ["20", "60", "64"],
            // index 1 gives ["20"] and index 3 gives ["64"].
            when (postion) {
                0 -> {
                    mListData.add(bean)
                }
                1 -> {
                    if (bean.status=="60"||bean.status=="64"){

                    }else{
                        mListData.add(bean)
                    }
                }
                2 -> {
                    if (bean.status=="60"){
                        mListData.add(bean)
                    }
                }
                3 -> {
                    if (bean.status=="64"){
                        mListData.add(bean)
                    }
                }
            }
        }
        mAdapter?.notifyDataSetChanged()
    }


    private fun delateData(id: String) {

       // Asks for confirmation first. The first button only closes the dialog, and the second
       // dismisses it and sends the cancel request.
       val dialog = showErrorTipDialog(this, "取消订单", "你确定要取消订单吗", "取消", "确认")
        dialog?.setDialogListener {
            dialog.dismissAllowingStateLoss()
        }

        dialog?.setDialogListener2 {
            // The progress dialog shown here is hidden in onEnd.
            showProgressDialog()
            dialog.dismissAllowingStateLoss()
            ApiService.getInstance().delateDeliverOrder(id)
                    .enqueue(object : BaseCallBack<BaseRsps<DelateOrderInfo>>() {
                        override fun onSuccess(baseRsps: BaseRsps<DelateOrderInfo>?) {
                            // After a successful cancel, the whole list is fetched again so the
                            // order is re-filtered under its new status with the current filter.
                            initData()
                        }

                        override fun onEnd() {
                            super.onEnd()


                            proDialogDismiss()
                        }

                        override fun onError(code: Int?, s: ErrorRsps?) {
                            // A failed cancel only shows a toast and leaves the list as it was.
                            Toast.makeText(this@DeliverOrderListActivity, "取消订单失败", Toast.LENGTH_SHORT).show()
                        }

                    })
        }


    }

}
