/*
 * Shows a paged list of e-bean records for a chosen date range, with pull-to-refresh, load-more
 * and a calendar dialog for picking the range. onCreate reads the bean count from the intent and
 * fills the title bar. initView then sets the default range and the adapter before the first
 * fetch. getEBeanList keeps page, beanList and the adapter in step: a refresh resets page to 1 and
 * replaces the rows, while a load-more appends rows and moves page forward. The calendar dialog
 * writes new dates into startDate and lastDate and then starts a fresh refresh.
 */
package com.briledex.ecentm.consumer.core.wallet

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.TextView
import com.daotangbill.exlib.commons.toast.Tnormal
import com.daotangbill.exlib.rx.bindview.bindClick
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.Router
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.core.wallet.adapter.EBeanListAdapter
import com.briledex.ecentm.consumer.dialog.CalenderDialog
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.pojo.BannerBean
import com.briledex.ecentm.consumer.model.pojo.EBeanBean
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class EBeanListActivity : BaseActivity() {

    /**
     * Next page to request; it only advances after a non-empty response, so an empty page is asked
     * for again on the next load-more.
     */
    private var page = 1
    /**
     * The adapter holds this same list, so it is cleared and filled in place and never reassigned.
     */
    private val beanList: MutableList<EBeanBean> = mutableListOf()
    private var adapter: EBeanListAdapter? = null
    /**
     * Count passed in under "eBean_num"; it becomes 0 when the extra is absent.
     */
    private var eBeanNum: Int? = null
    /**
     * Created on the first open and reused after that.
     */
    private var calenderPop: CalenderDialog? = null
    /**
     * Both range bounds are "yyyy-MM-dd" strings. initView sets them before any fetch, and the
     * non-null assertions in getEBeanList and showCalenderList depend on that.
     */
    private var startDate: String? = null
    private var lastDate: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        eBeanNum = intent.getIntExtra("eBean_num", 0)
        initTitle()
        initView()
    }

    private fun initTitle() {
        val titleTv: TextView = findViewById(R.id.tab_tv)
        titleTv.text = "我的e豆"
        findViewById<ImageView>(R.id.tab_back).setOnClickListener { finish() }

        val beanNumTv: TextView = findViewById(R.id.tv_bean_num)
        beanNumTv.text = "当前${eBeanNum}个"

        val help: TextView = findViewById(R.id.tv_help_info)
        help.bindClick({
            Router.skipBanner(this, BannerBean("e豆规则说明", "http://wap.shop.example/app/bean/"))
        }, 2, this)
    }

    private fun initView() {

        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(object :
            OnRefreshListener {
            override fun onRefresh(refreshlayout: RefreshLayout) {
                getEBeanList()
            }
        })

        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadmoreListener(object :
            OnLoadmoreListener {
            override fun onLoadmore(refreshlayout: RefreshLayout) {
                getEBeanList(true)
            }
        })

        findViewById<TextView>(R.id.stream_time).setOnClickListener { showCalenderList() }

        // The range covers four calendar days including today; if today is day N, it runs from N-3
        // to N.
        lastDate = getDate(0)
        startDate = getDate(-3) //默认是最近三天的记录
        setTime()

        val mLayoutManager = LinearLayoutManager(this)
        beanList.clear()
        findViewById<RecyclerView>(R.id.card_list).layoutManager = mLayoutManager
        adapter = EBeanListAdapter(beanList)
        findViewById<RecyclerView>(R.id.card_list).adapter = adapter

        getEBeanList()
    }

    /**
     * With isAdd false this is a refresh from page 1; with isAdd true it loads the next page.
     */
    fun getEBeanList(isAdd: Boolean = false) {

        if (!isAdd) {
            page = 1
        }

        // The end date gets " 23:59:59" appended so the records from the whole last day are
        // included.
        ApiService.getInstance().getEBeanList(page, startDate!!, "${lastDate!!} 23:59:59")
            .enqueue(object :
                BaseCallBack<BaseRsps<List<EBeanBean>>>() {
                override fun onSuccess(baseRsps: BaseRsps<List<EBeanBean>>?) {
                    val list = baseRsps?.data
                    // The list is cleared only once the response arrives, so the old rows stay
                    // visible while loading.
                    if (!isAdd) {
                        beanList.clear()
                    }
                    if (list != null && list.isNotEmpty()) {
                        beanList.addAll(list)
                        page++
                    } else {
                        // An empty first page just leaves the list empty; an empty later page
                        // tells the user there is nothing more.
                        if (page != 1) {
                            Tnormal(this@EBeanListActivity, "没有更多了")
                            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadmore()
                        }
                    }
                    adapter?.notifyDataSetChanged()
                }

                override fun onError(code: Int?, s: ErrorRsps?) {

                }

                override fun onEnd() {
                    super.onEnd()
                    // Both indicators are stopped because this callback cannot tell whether a
                    // refresh or a load-more started it.
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadmore()
                }
            })
    }

    private fun showCalenderList() {
        // The first open builds the dialog from the current range; later opens push the current
        // range into the existing instance.
        if (calenderPop == null) {
            calenderPop = CalenderDialog.newInstance(startDate!!, lastDate!!)
        } else {
            calenderPop?.setTime(startDate, lastDate)
        }
        calenderPop?.show(supportFragmentManager, "calender")

        // This is the plain close listener; it leaves the range unchanged.
        calenderPop?.setDialogListener {
            calenderPop?.dismissAllowingStateLoss()
        }

        // The chosen range becomes the new filter, the label is updated and the list reloads from
        // page 1.
        calenderPop?.setDialogListener2 { startDate, endDate ->
            this.startDate = startDate
            this.lastDate = endDate
            setTime()
            getEBeanList()
            calenderPop?.dismissAllowingStateLoss()
        }
    }

    private fun setTime() {
        // Hyphens become dots, so each bound shows as "yyyy.MM.dd", with a tab on each side of 至.
        findViewById<TextView>(R.id.stream_time).text =
            startDate?.replace("-", ".") + "\t" + "至" + "\t" + lastDate?.replace("-", ".")
    }

    // n为推迟的天数，0今天
    private fun getDate(n: Int): String {
        // The current day is shifted by n days, and Calendar rolls the month and year over as
        // needed.
        val dd = Calendar.getInstance()
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        dd.add(Calendar.DAY_OF_MONTH, n)
        return sdf.format(dd.getTime())
    }

    override fun getLayoutResource(): Int = R.layout.activity_ebean_list
}
