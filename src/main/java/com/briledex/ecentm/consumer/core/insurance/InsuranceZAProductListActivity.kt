/*
 * Shows the insurance products for one category code that arrives in the launching intent, and
 * opens a product's web page when a row is tapped. onCreate reads the "code" and "name" extras,
 * builds the RecyclerView once and then loads the list. A tap asks the server for a detail URL,
 * posts it with the item name as a BannerBean through AppManager and starts InsuranceH5Activity.
 * Each request is tracked in its own Call field, and onEnd clears that field so a later request
 * can run.
 */
package com.briledex.ecentm.consumer.core.insurance

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.daotangbill.exlib.commons.toast.Terror
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.core.insurance.adapter.InsuZAProductAdapter
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.pojo.BannerBean
import com.briledex.ecentm.consumer.model.pojo.InsuZAListBean
import kotlinx.android.synthetic.main.act_insurance_za_product_list.*
import retrofit2.Call

class InsuranceZAProductListActivity : BaseActivity() {
    private var code = ""
    private var name = ""
    /**
     * The adapter is built over this same list instance, so the list is cleared and refilled in
     * place and never replaced.
     */
    private var mList: MutableList<InsuZAListBean.ItemData> = ArrayList()
    private var mAdapter: InsuZAProductAdapter? = null
    /**
     * Holds the count from the last successful list response, or 0 when the response has none.
     */
    private var count = 0

    override fun getLayoutResource(): Int {
        return R.layout.act_insurance_za_product_list
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tab_back.setOnClickListener {
            onBackPressed()
        }
        tab_tv.setText("保险服务")
        // The code is the product type sent to the list request, and an empty code makes that
        // request return without loading.
        code = intent.getStringExtra("code")
        name = intent.getStringExtra("name")
        // The title keeps the default text unless a non-empty name was passed.
        if (name.isNotEmpty()) tab_tv.setText(name)
        initList()
        getZAInsuranceProductList(null,code)
    }

    private var listCall: Call<BaseRsps<InsuZAListBean>>? = null
    private fun initList() {
        if (mAdapter == null) {
            mAdapter = InsuZAProductAdapter(mList)
            mAdapter?.setOnListener {
                getZAInsuranceProductDetail(it.itemZhonganPromId,it.itemName)
            }
            var recycledViewPool = RecyclerView.RecycledViewPool()
            // The pool keeps at most ten recycled views of view type 100.
            recycledViewPool.setMaxRecycledViews(100, 10)
            content_list.setRecycledViewPool(recycledViewPool)
            content_list.layoutManager = LinearLayoutManager(this)
            content_list.adapter = mAdapter
        }
    }

    //获取产品列表
    private fun getZAInsuranceProductList(recommend:Boolean?=null,type:String?) {
        // With a null or empty type no request is made and no dialog is shown.
        if (type.isNullOrEmpty()) return
        // If a list request is still tracked, this call only clears the reference and returns, so
        // the call after it starts a new request.
        if (listCall != null) {
            listCall = null
            return
        }
        // The dialog shown here is dismissed in onEnd.
        showProgressDialog()
        listCall = ApiService.instance.getZAInsuranceProductList(recommend, type)
        listCall?.enqueue(object : BaseCallBack<BaseRsps<InsuZAListBean>>() {
            override fun onError(code: Int?, s: ErrorRsps?) {
            }

            override fun onSuccess(baseRsps: BaseRsps<InsuZAListBean>?) {
                var data = baseRsps?.data
                count = data?.count ?: 0
                var list = data?.list
                // Old rows are removed before the new items are copied in.
                mList.clear()
                if (list != null && list.isNotEmpty()) {
                    mList.addAll(list)
                     mAdapter?.notifyDataSetChanged()
                }
            }


            // Dismisses the dialog and clears the reference so that later loads are allowed.
            override fun onEnd() {
                proDialogDismiss()
                listCall = null
                super.onEnd()
            }
        })
    }

    //获取产品详情
    private var detailCall: Call<BaseRsps<String>>? = null
    private fun getZAInsuranceProductDetail(id: String?,itemName:String?) {
        // A null or empty id does nothing.
        if (id.isNullOrEmpty()) return
        if (detailCall != null) {
            detailCall = null
            return
        }
        showProgressDialog()
        detailCall = ApiService.instance.getZAInsuranceProductDetail(id!!)
        detailCall?.enqueue(object : BaseCallBack<BaseRsps<String>>() {
            override fun onError(code: Int?, s: ErrorRsps?) {

            }

            override fun onSuccess(baseRsps: BaseRsps<String>?) {
                var data = baseRsps?.data
                // Only non-empty data that starts with "http" is accepted, so a value beginning
                // with "https" passes and any other text shows the invalid-URL message.
                if (data.isNullOrEmpty() || data?.startsWith("http") == false) {
                    Terror("详情链接URL无效")
                } else {
                    proDialogDismiss()
                    detailCall = null
                    // The Intent below carries no extras, so this posted BannerBean is the only
                    // place where the URL and name are handed on here.
                    AppManager.instance.post(BannerBean(itemName, data))
                    startActivity(Intent(this@InsuranceZAProductListActivity, InsuranceH5Activity::class.java))
                }
            }


            override fun onEnd() {
                proDialogDismiss()
                detailCall = null
                super.onEnd()
            }
        })
    }
}
