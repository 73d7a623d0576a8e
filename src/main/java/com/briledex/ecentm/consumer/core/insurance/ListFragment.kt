/*
 * Lists the insurance products for one category inside a fragment, loading them when the fragment
 * is marked visible and again on pull-to-refresh. newInstance stores the code and title in the
 * arguments, and onCreateView reads them back. Loading starts from onCreateView or from
 * setUserVisibleHint once the visible flag is set and the view exists. A code of "0" requests the
 * recommended list, and any other code requests that type. Tapping a row fetches a detail URL,
 * posts it with the item name as a BannerBean through AppManager, and opens InsuranceH5Activity
 * from the host activity.
 */
package com.briledex.ecentm.consumer.core.insurance

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.daotangbill.exlib.commons.toast.Terror
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.core.insurance.adapter.InsuZAProductAdapter
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.pojo.BannerBean
import com.briledex.ecentm.consumer.model.pojo.InsuZAListBean
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import retrofit2.Call

class ListFragment : Fragment() {
    /**
     * The inflated view is kept across onCreateView calls, so the same list view is reused, while
     * the lookups and the refresh listener below run again each time.
     */
    private var rootView: View? = null
    private var code = ""
    private var name = ""
    private var refreshLayout: SmartRefreshLayout? = null
    private var isFragmentVisible: Boolean = false
    private var isFirst: Boolean = false
    private var content_list: RecyclerView? = null
    /**
     * The adapter wraps this same list, so responses clear and refill it in place.
     */
    private var mList: ArrayList<InsuZAListBean.ItemData> = ArrayList()
    private var mAdapter: InsuZAProductAdapter? = null
    private var count = 0
    companion object {
        private const val KEY_CODE = "code"
        private const val KEY_NAME = "name"

        /**
         * The type becomes the code argument, where "0" selects the recommended list, and the
         * title is stored under "name".
         */
        fun newInstance(type: String, title: String): ListFragment {
            val fragment = ListFragment()
            val bundle = Bundle()
            // These literal keys match KEY_CODE and KEY_NAME, which onCreateView reads.
            bundle.putString("code", type)
            bundle.putString("name", title)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.act_insurance_product_fragment, container, false)
        }
        // Both views are looked up again from the kept root on every onCreateView call.
        content_list = rootView!!.findViewById(R.id.content_list)
        refreshLayout = rootView!!.findViewById(R.id.refreshLayout)
        // A pull-to-refresh reloads with the same code rule, and onEnd calls finishRefresh to stop
        // the indicator.
        refreshLayout?.setOnRefreshListener {
            loadData()
        }
        // The !! throws if the fragment has no arguments, so it must be created through
        // newInstance or be given a bundle with these keys.
        code = arguments!!.getString(KEY_CODE)
        name = arguments!!.getString(KEY_NAME)


        // This handles a visible hint that arrived before the view existed: the flag was set but
        // setUserVisibleHint returned early, so loading starts here.
        if (isFragmentVisible && !isFirst) {
            onFragmentVisibleChange(true)

        }
        return rootView
    }

    //setUserVisibleHint（）该方法是判断当前Frament是否显示还是隐藏可见
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Only a true hint sets the flag here.
        if (isVisibleToUser) {
            isFragmentVisible = true
        }
        // Before onCreateView there is no list to fill, so only the flag is recorded.
        if (rootView == null) {
            return
        }
        if (isFragmentVisible && !isFirst) {
            onFragmentVisibleChange(true)
            return
        }
        if (isFragmentVisible) {
            onFragmentVisibleChange(false)
            isFragmentVisible = false
        }
    }

    /**
     * fragment隐藏或者显示时会调用这个函数
     */
    private fun onFragmentVisibleChange(isVisible: Boolean) {
        // A false value does nothing.
        if (isVisible) {
            initList()
            loadData()
        }
    }

    private var listCall: Call<BaseRsps<InsuZAListBean>>? = null
    private fun initList() {
        if (mAdapter == null) {
            mAdapter = InsuZAProductAdapter(mList)
            mAdapter?.setOnListener {
                getZAInsuranceProductDetail(it.itemZhonganPromId, it.itemName)
            }
            var recycledViewPool = RecyclerView.RecycledViewPool()
            // The pool keeps at most ten recycled views of view type 100.
            recycledViewPool.setMaxRecycledViews(100, 10)
            content_list?.setRecycledViewPool(recycledViewPool)
            content_list?.layoutManager = LinearLayoutManager(activity)
            content_list?.adapter = mAdapter
        }
    }

    private fun loadData() {
        // For example, code "0" calls with recommend=true and type=null, and code "12" calls with
        // recommend=null and type="12".
        if (code == "0") {
            getZAInsuranceProductList(true, null)
        } else {
            getZAInsuranceProductList(null, code)
        }
    }

    //获取产品列表
    private fun getZAInsuranceProductList(recommend: Boolean? = null, type: String?) {
        // The request is skipped only when neither value is given, because the recommended call
        // passes a null type.
        if (recommend == null && type.isNullOrEmpty()) return
        // If a list request is still tracked, this call only clears the reference and returns, so
        // the call after it starts a new request.
        if (listCall != null) {
            listCall = null
            return
        }
        listCall = ApiService.instance.getZAInsuranceProductList(recommend, type)
        listCall?.enqueue(object : BaseCallBack<BaseRsps<InsuZAListBean>>() {
            override fun onError(code: Int?, s: ErrorRsps?) {
            }

            override fun onSuccess(baseRsps: BaseRsps<InsuZAListBean>?) {
                var data = baseRsps?.data
                count = data?.count ?: 0
                var list = data?.list
                mList.clear()
                if (list != null && list.isNotEmpty()) {
                    mList.addAll(list)
                }
                // The adapter is notified even when no items arrived, so an empty response clears
                // the rows on screen.
                mAdapter?.notifyDataSetChanged()
            }


            // No progress dialog is used here; ending the request stops the refresh indicator
            // instead.
            override fun onEnd() {
                listCall = null
                refreshLayout?.finishRefresh()
                super.onEnd()
            }
        })
    }

    //获取产品详情
    private var detailCall: Call<BaseRsps<String>>? = null
    private fun getZAInsuranceProductDetail(id: String?, itemName: String?) {
        if (id.isNullOrEmpty()) return
        if (detailCall != null) {
            detailCall = null
            return
        }
        detailCall = ApiService.instance.getZAInsuranceProductDetail(id!!)
        detailCall?.enqueue(object : BaseCallBack<BaseRsps<String>>() {
            override fun onError(code: Int?, s: ErrorRsps?) {

            }

            override fun onSuccess(baseRsps: BaseRsps<String>?) {
                var data = baseRsps?.data
                if (data.isNullOrEmpty() || data?.startsWith("http") == false) {
                    // The message is shown through the host activity and is skipped when the
                    // fragment is detached.
                    activity?.Terror("详情链接URL无效")
                } else {
                    detailCall = null
                    // If the fragment is detached when the response arrives, nothing is posted and
                    // no screen opens.
                    val act = activity ?: return
                    AppManager.instance.post(BannerBean(itemName, data))
                    act.startActivity(Intent(act, InsuranceH5Activity::class.java))
                }
            }


            // Clears the reference so that a later tap can fetch details again.
            override fun onEnd() {
                detailCall = null
                super.onEnd()
            }
        })
    }
}
