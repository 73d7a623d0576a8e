/*
 * Shows a paged list of members under a header card and a sticky title bar, all stacked in one
 * RecyclerView through a vlayout DelegateAdapter. getList fetches pages from ApiService using the
 * current level, crtTime and subNum fields. A fresh load replaces sonList and a load-more appends
 * to it, while sunSon keeps the server's total so paging knows when to stop. The title bar's
 * callbacks change those fields and reload from page 1. Tapping a member asks for confirmation and
 * dials; the number is kept so the permission result can dial again.
 */
package com.briledex.ecentm.consumer.core.circle

import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.alibaba.android.vlayout.layout.SingleLayoutHelper
import com.alibaba.android.vlayout.layout.StickyLayoutHelper
import com.bumptech.glide.Glide
import com.daotangbill.exlib.commons.toast.Tnormal
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.C
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.UserRepertory
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.core.circle.adapter.CircleDialogAdapter
import com.briledex.ecentm.consumer.core.circle.adapter.CircleSonListAdapter
import com.briledex.ecentm.consumer.core.circle.adapter.CircleSonListTitleAdapter
import com.briledex.ecentm.consumer.core.circle.adapter.MemberTitleAdapter
import com.briledex.ecentm.consumer.dialog.showErrorTipDialog
import com.briledex.ecentm.consumer.dialog.showListDialog
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.pojo.CircleBean
import com.briledex.ecentm.consumer.model.pojo.SonBean
import com.briledex.ecentm.consumer.model.pojo.SonSumBean
import com.briledex.ecentm.consumer.model.pojo.UpSellerTypeBean
import com.briledex.ecentm.consumer.utils.SystemUtil
import kotlinx.android.synthetic.main.act_member.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@SuppressLint("MissingSuperCall")
class MemberActivity : BaseActivity(), UserRepertory.CircleCallBack {
    /**
     * Marked as an EventBus subscriber delivered on the main thread, so the header adapter is
     * touched only from the UI thread.
     */
    @Subscribe(priority = 5, threadMode = ThreadMode.MAIN)
    override fun refreshCircle(circleBean: CircleBean) {
        titleAdapter?.refreshCircle(circleBean)
    }

    /**
     * Load-more advances the page only while fewer rows are held than the server total. For
     * example, with a total of 25 and 20 rows loaded, it requests page + 1; with 25 loaded, it
     * shows the no-more toast and stops the indicator without a request.
     */
    private fun getList(isAdd: Boolean = false) {
        if (sunSon <= sonList.size && isAdd) {
            Tnormal("没有更多了")
            refreshLayout.finishLoadmore()
            return
        } else if (sunSon > sonList.size && isAdd) {
            page++
        }
        // A fresh load always restarts at page 1, whatever paging happened before.
        if (!isAdd) page = 1
        ApiService.getInstance().getFamilyConsumers(page, level, crtTime, subNum).enqueue(object : BaseCallBack<BaseRsps<SonSumBean>>() {
            override fun onSuccess(baseRsps: BaseRsps<SonSumBean>?) {
                // A missing count becomes 0, so the next load-more ends at the no-more toast.
                sunSon = baseRsps?.data?.count ?: 0
                val mSonList = baseRsps?.data?.list
                if (!isAdd)
                    // The list is cleared only after a fresh load succeeds, so a failed refresh
                    // keeps the rows already shown.
                    sonList.clear()
                mSonList?.apply {
                    if (this.isNotEmpty())
                        sonList.addAll(this)
                }
                sonAdapter?.notifyDataSetChanged()
                sonTitleAdapter?.refreshSum(baseRsps?.data?.count)
            }

            override fun onEnd() {
                super.onEnd()
                // Only the load-more indicator is closed here; the pull-to-refresh indicator is
                // closed in bindListener.
                refreshLayout.finishLoadmore()
            }

            override fun onError(code: Int?, s: ErrorRsps?) {
                // A failed load-more reached this point only after page++, so stepping back makes
                // the next attempt ask for the same page.
                if (isAdd) page--
                Tnormal("加载失败")
            }

        })
    }

    private var mainAdapter: DelegateAdapter? = null
    private var sonAdapter: CircleSonListAdapter? = null
    private var sonTitleAdapter: CircleSonListTitleAdapter? = null
    private var titleAdapter: MemberTitleAdapter? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tab_tv.text = getString(R.string.title_member)
        tab_back.setOnClickListener { onBackPressed() }
        initView()
        getList()
        UserRepertory.refreshCircle()
        bindListener()
        AppManager.getInstance().register(this)
    }

    private fun initView() {
        val recycledViewPool = RecyclerView.RecycledViewPool()
        // These caps set how many recycled views each view type keeps: type 200 keeps up to 30 and
        // the other two keep one each.
        recycledViewPool.setMaxRecycledViews(1000, 1)
        recycledViewPool.setMaxRecycledViews(100, 1)
        recycledViewPool.setMaxRecycledViews(200, 30)
        content_list.setRecycledViewPool(recycledViewPool)

        val layoutManager = VirtualLayoutManager(this)
        content_list.layoutManager = layoutManager
        mainAdapter = DelegateAdapter(layoutManager, true)
        content_list.adapter = mainAdapter
        titleAdapter = MemberTitleAdapter(null, Glide.with(this), SingleLayoutHelper())
        // The order of addAdapter calls sets the vertical order: header, sticky title, then the
        // member rows.
        mainAdapter?.addAdapter(titleAdapter)
        // sunSon is still 0 here; the real total arrives later through refreshSum in getList.
        sonTitleAdapter = CircleSonListTitleAdapter(sunSon, StickyLayoutHelper())
        sonAdapter = CircleSonListAdapter(sonList, sunSon, Glide.with(this), LinearLayoutHelper())
        sonAdapter?.setOnListener {
            val dialog = showErrorTipDialog(this, "拨打电话", "你确定要拨打电话，联系该成员么？", "取消", "确认")
            dialog?.setDialogListener {
                dialog.dismissAllowingStateLoss()
            }
            dialog?.setDialogListener2 {
                dialog.dismissAllowingStateLoss()
                // The number is stored before dialing so onRequestPermissionsResult can dial it
                // again if permission has to be granted first.
                toCallPhoneNum = it.mobile
                SystemUtil.callPhone(this, toCallPhoneNum)
            }
        }
        sonTitleAdapter?.setOnTitleListener {
            // 0 opens the level filter. 1 and 2 toggle a sort key: null or "A" becomes "D", and
            // "D" becomes "A", so the first tap gives "D". Setting one key clears the other, so
            // only one sort is sent.
            when (it) {
                0 -> {
                    showDialog()
                }
                1 -> {
                    crtTime = if (crtTime == "D")
                        "A"
                    else
                        "D"
                    subNum = null
                    getList()
                }
                2 -> {
                    subNum = if (subNum == "D")
                        "A"
                    else
                        "D"
                    crtTime = null
                    getList()
                }
            }
        }
        mainAdapter?.addAdapter(sonTitleAdapter)
        mainAdapter?.addAdapter(sonAdapter)
    }

    private fun showDialog() {
        val dialog = showListDialog(supportFragmentManager, null, null)
        val adapter = CircleDialogAdapter(typeList, null)
        dialog.setAdapter(adapter)
        adapter.setOnListener {
            // Picking the level already in use only closes the dialog, with no reload. The "全部成员"
            // entry has a null code, which clears the level filter.
            if (it.code != level) {
                level = it.code
                sonTitleAdapter?.refreshTitle(it.name)
                getList()
            }
            dialog.dismiss()
        }
    }

    var toCallPhoneNum: String? = null
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The call is retried only when the call-phone request returns with its first permission granted.
        if (requestCode == C.permission.CALL_PHONE && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            SystemUtil.callPhone(this, toCallPhoneNum)
        }
    }

    private fun bindListener() {
        refreshLayout.setOnLoadmoreListener {
            getList(true)
        }
        // The refresh indicator closes at once, without waiting for either request to finish.
        refreshLayout.setOnRefreshListener {
            UserRepertory.refreshCircle()
            getList()
            refreshLayout.finishRefresh()
        }
        UserRepertory.bindCircle()
    }

    private val sonList = ArrayList<SonBean>()
    /**
     * Total member count reported by the server; compared against sonList.size to decide whether
     * load-more may fetch.
     */
    private var sunSon = 0
    private var page = 1
    private var level: String? = null
    private var crtTime: String? = null
    private var subNum: String? = null
    /**
     * The entry with a null code stands for no level filter; the other codes are sent to the API
     * as level.
     */
    private val typeList: List<UpSellerTypeBean> by lazy {
        mutableListOf(
                UpSellerTypeBean(null, "全部成员"),
                UpSellerTypeBean("A", "城市服务商"),
                UpSellerTypeBean("B", "运营商"),
                UpSellerTypeBean("C", "主管"),
                UpSellerTypeBean("D", "贵宾会员")
        )
    }

    override fun onDestroy() {
        // Unregisters from AppManager before the base class tears down, the reverse of onCreate.
        AppManager.getInstance().unregister(this)
        super.onDestroy()
    }

    override fun getLayoutResource(): Int {
        return R.layout.act_member
    }
}
