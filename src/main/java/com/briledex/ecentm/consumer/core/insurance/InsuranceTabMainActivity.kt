/*
 * Shows the insurance service screen: a title bar with a back button and a link to the policy
 * list, above a tab strip bound to a ViewPager. onCreate sets up the bar, binds the pager, then
 * requests the insurance type list. Each returned type becomes one tab and one list fragment, and
 * an extra web page tab is appended last. The pending request is kept in zaTypeCall so onDestroy
 * can cancel it.
 */
package com.briledex.ecentm.consumer.core.insurance

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import android.widget.Toast
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.core.insurance.adapter.FragmentAdapter
import com.briledex.ecentm.consumer.core.insurance.adapter.InsuZAProductPagerAdapter
import com.briledex.ecentm.consumer.core.insurance.adapter.InsuZATypeAdapter
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.pojo.InsuZAListBean
import com.briledex.ecentm.consumer.model.pojo.InsuZATypeBean
import kotlinx.android.synthetic.main.act_insurance_tab_main.*
import retrofit2.Call

class InsuranceTabMainActivity : BaseActivity() {

    private var mZATypeAdapter: InsuZATypeAdapter? = null     //保险类型adapter
    /**
     * Holds the server types plus the appended tag_yongjin entry; each entry yields one fragment
     * and one title at the same index in fragments and titles.
     */
    private var mZATypeList: MutableList<InsuZATypeBean> = mutableListOf()       //保险类型数据
    private var mZAProductList: InsuZAListBean? = null       //保险类型详情

    /**
     * Non-null only while the type request is pending; onEnd clears it, and onDestroy cancels
     * whatever is still set.
     */
    private var zaTypeCall: Call<BaseRsps<List<InsuZATypeBean>>>? = null

    private var fragments: MutableList<Fragment> = mutableListOf()
    private var titles: MutableList<String> = mutableListOf()
    private var mInsuZAProductPagerAdapter: InsuZAProductPagerAdapter? = null  //保险类型详情 pagerAdapter



    override fun getLayoutResource() = R.layout.act_insurance_tab_main

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tab_tv.text = "保险服务"
        tab_back.setOnClickListener {
            onBackPressed()
        }
        tab_other.visibility = View.VISIBLE
        tab_other.text = "我的保单"
        tab_other.setOnClickListener {
            startActivity(Intent(this, InsuranceOrderListActivity::class.java))
        }

        initTab()
        getZAInsuranceType()
    }

    /**
     * 初始化Tab
     */
    private fun initTab() {
        vp_content.adapter = mInsuZAProductPagerAdapter
        tabs.setupWithViewPager(vp_content)
    }


    /**
     * 分类集锦
     */
    private fun getZAInsuranceType() {
        showProgressDialog()
        zaTypeCall = ApiService.getInstance().getZAInsuranceType()
        zaTypeCall?.enqueue(object : BaseCallBack<BaseRsps<List<InsuZATypeBean>>>() {
            override fun onEnd() {
                proDialogDismiss()
                zaTypeCall = null
                super.onEnd()
            }

            override fun onSuccess(baseRsps: BaseRsps<List<InsuZATypeBean>>?) {
                // A null body, null data or an empty list adds nothing, so the screen is left with
                // no content tabs and shows no error.
                baseRsps?.data?.apply {
                    if (isNotEmpty()) {
                        mZATypeList.addAll(this)
                        // Added after the server entries, so this web page tab is always the last
                        // one; its code selects the WebViewFragment branch below.
                        mZATypeList.add(InsuZATypeBean("tag_yongjin", "佣金"))
                        mZATypeList.forEach {
                            tabs.addTab(tabs.newTab().setText(it.name))

                            if (it.code == "tag_yongjin") {
                                val homeFragment = WebViewFragment.newInstance(it.name!!, "http://wap.insurance.example:8500/code/zhonganintro")

                                fragments.add(homeFragment)
                                titles.add("${it.name}")
                            } else {
                                // code and name are forced non-null here, so a server entry
                                // missing either one throws instead of being skipped.
                                val homeFragment = ListFragment.newInstance(it.code!!, it.name!!)         //加载普通列表
                                fragments.add(homeFragment)
                                titles.add("${it.name}")
                            }

                        }
                        val pagerAdapter = FragmentAdapter(supportFragmentManager, fragments, titles)
                        vp_content.adapter = pagerAdapter
                        // TabLayout's setupWithViewPager rebuilds the tab strip from the pager
                        // adapter, so the tabs added one by one above are replaced by tabs built
                        // from the adapter's pages.
                        tabs.setupWithViewPager(vp_content)
                        tabs.setTabsFromPagerAdapter(pagerAdapter)
                    }
                }
            }

            override fun onError(code: Int?, s: ErrorRsps?) {
                // The toast is skipped once the activity is finishing, since the reply can arrive
                // after the user has left.
                if (!isFinishing) {
                    Toast.makeText(this@InsuranceTabMainActivity, "保险类型加载失败", Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    override fun onDestroy() {
        zaTypeCall?.cancel()
        zaTypeCall = null
        super.onDestroy()
    }

}
