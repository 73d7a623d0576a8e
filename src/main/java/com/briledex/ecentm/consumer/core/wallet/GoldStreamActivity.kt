/*
 * Shows a paged list of stream records, filtered by a type and a date range, with a total amount
 * above the list. onCreate fills the shared request object postBean with the last three days and
 * any type passed in the intent. It then fetches the type categories and the first page. The type
 * popup, the calendar dialog and pull-to-refresh all change postBean and call getWeb, which resets
 * or advances postBean.page. Rows live in streamList, which the adapter is built on once and then
 * notified about. maxNum holds the server's record count and decides whether load-more may fetch
 * another page.
 */
package com.briledex.ecentm.consumer.core.wallet

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.widget.LinearLayout
import android.widget.PopupWindow
import com.daotangbill.exlib.commons.toast.Tnormal
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.core.wallet.adapter.StreamGoldAdapter
import com.briledex.ecentm.consumer.core.wallet.adapter.StreamPopTypeAdapter
import com.briledex.ecentm.consumer.dialog.CalenderDialog
import com.briledex.ecentm.consumer.dialog.PopWindowUtils
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.api.StreamPostBean
import com.briledex.ecentm.consumer.model.pojo.DrawGoldStreamBackBean
import com.briledex.ecentm.consumer.model.pojo.StreamGoldBean
import com.briledex.ecentm.consumer.model.pojo.StreamTypeBean
import com.briledex.ecentm.consumer.utils.StringUtils
import kotlinx.android.synthetic.main.act_gold_stream.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 **Description: 流水记录
 **/
@SuppressLint("MissingSuperCall")
class GoldStreamActivity : BaseActivity() {

    /**
     * 选择列表
     */
    private var typePop: PopupWindow? = null

    /**
     * 流水数据
     */
    private val streamList: ArrayList<StreamGoldBean> = arrayListOf()

    /**
     * 类型列表数据
     */
    private val typeList: MutableList<StreamTypeBean> = mutableListOf(
        StreamTypeBean("选择", null)
    )

    /**
     * Record count from the last successful response, across all pages. It starts at 0, so a
     * load-more before any response only shows the no-more toast.
     */
    private var maxNum = 0

    /**
     * 请求数据
     */
    private val postBean: StreamPostBean = StreamPostBean()
    /**
     * 时间选择
     */
    private var calenderPop: CalenderDialog? = null


    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tab_tv.text = "流水记录"
        tab_back.setOnClickListener { onBackPressed() }
        refreshLayout.setOnRefreshListener {
            getWeb()
        }
        refreshLayout.setOnLoadmoreListener {
            getWeb(true)
        }
        type_box.setOnClickListener { showTypeList() }
        stream_time.setOnClickListener { showCalenderList() }
        all_total.text = "总计：" + StringUtils.formatPrice(0) + "元"
        // The default range runs from three days before today to today, both as yyyy-MM-dd strings
        // from getDate.
        postBean.lastDate = getDate(0)
        postBean.startDate = getDate(-3)
        setTime()
        type_box.text = typeList.first().name
        postBean.type = typeList.first().type
        val extra = intent.getStringExtra("type")
        // The categories are not loaded yet, so the type handed over (lkl, flm) is set here and its
        // name is shown once they arrive.
        postBean.type = extra
        // The extra != null check keeps a missing extra from matching the placeholder's null type.
        typeList.find { extra != null && it.type == extra }?.let {
            type_box.text = it.name
            postBean.type = it.type
        }
        // Builds the adapter on the empty streamList before any request, so the callbacks in
        // getWeb only have to fill the list and notify.
        initList(null)
        getBillStreamCategory()
        getWeb()
    }

    /**
     * 流水记录分类
     */
    private fun getBillStreamCategory() {
        ApiService.getInstance().getBillStreamCategory().enqueue(object : BaseCallBack<BaseRsps<List<StreamTypeBean>>>() {
            override fun onError(code: Int?, s: ErrorRsps?) {
            }

            override fun onEnd() {
                super.onEnd()
            }

            override fun onSuccess(baseRsps: BaseRsps<List<StreamTypeBean>>?) {
                typeList.clear()
                // The placeholder with a null type is always put back first, so choosing it sends
                // a null type. On error the list is left as it was.
                typeList.add(StreamTypeBean("选择", null))
                if (baseRsps?.data?.isNotEmpty()==true) typeList.addAll(baseRsps.data!!)
                // Runs after the type may already be set from the intent. A null postBean.type
                // matches the placeholder again, and if no category matches, the box text stays
                // unchanged.
                typeList.find { it.type == postBean.type }?.let { type_box.text = it.name }
            }
        })
    }

    /**
     * 初始列表
     */
    private fun initList(list: List<StreamGoldBean>?) {
        val linearLayoutManager = LinearLayoutManager(this)
        // streamList's contents are replaced rather than the list itself, because getWeb later
        // changes streamList in place and only calls notifyDataSetChanged on this adapter.
        streamList.clear()
        list?.let {
            streamList.addAll(it)
        }
        card_list.layoutManager = linearLayoutManager
        adapter = StreamGoldAdapter(streamList)
        adapter?.setOnListener {
            // The tapped record is handed over through AppManager.post before the detail screen
            // starts, not through the intent.
            AppManager.getInstance().post(it)
            startActivity(Intent(this@GoldStreamActivity, GoldStreamDetailActivity::class.java))
        }
        card_list.adapter = adapter
    }

    private var adapter: StreamGoldAdapter? = null

    /**
     * 请求数据
     */
    private fun getWeb(isAdd: Boolean = false) {
        // With maxNum 25 and 20 rows loaded, load-more steps page 1 to 2. With 25 of 25 it shows
        // the toast and stops the spinner without a request. A refresh always restarts at page 1.
        // page!! relies on a page having been set, which the first getWeb in onCreate does.
        if (maxNum <= streamList.size && isAdd) {
            Tnormal(this@GoldStreamActivity, "没有更多了")
            refreshLayout.finishLoadmore()
            return
        } else if (maxNum > streamList.size && isAdd) {
            postBean.page = postBean.page!! + 1
        } else if (!isAdd) {
            postBean.page = 1
        }
        ApiService.getInstance().getStreamList(postBean).enqueue(object : BaseCallBack<BaseRsps<DrawGoldStreamBackBean>>() {
            override fun onSuccess(baseRsps: BaseRsps<DrawGoldStreamBackBean>?) {
                val data = baseRsps?.data
                maxNum = data?.count ?: 0
                val total = data?.total ?: 0
                all_total.text = "总计：" + StringUtils.formatPrice(total) + "元"
                val list = data?.list
                // A refresh replaces the rows while a load-more appends them. An empty or missing
                // list leaves the rows unchanged on load-more and empty after a refresh.
                if (!isAdd) streamList.clear()
                if (list?.isNotEmpty() == true) streamList.addAll(list)
                adapter?.notifyDataSetChanged()
            }

            // A failed refresh empties the list; a failed load-more keeps the rows and steps the
            // page back so the same page is requested again.
            override fun onError(code: Int?, s: ErrorRsps?) {
                if (isAdd) {
                    postBean.page = postBean.page!! - 1
                } else {
                    streamList.clear()
                    adapter?.notifyDataSetChanged()
                }
            }

            // Both indicators are stopped whichever kind of request ran, on success or on error.
            override fun onEnd() {
                super.onEnd()
                refreshLayout.finishLoadmore()
                refreshLayout.finishRefresh()
            }
        })
    }

    /**
     * 类型选择
     */
    private fun showTypeList() {
        // The popup and its listeners are built only on the first open. Its adapter is given
        // typeList, which getBillStreamCategory refills in place instead of replacing.
        if (typePop == null) {
            val adapter = StreamPopTypeAdapter(typeList)
            typePop = PopWindowUtils.showPopListNarrower(this@GoldStreamActivity,adapter, R.color.transparent_f, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 10.0f)
            adapter.setOnItemClickListener {
                type_box.text = it?.name
                postBean.type = it?.type
                // A new type restarts the list at page 1.
                getWeb()
                typePop?.dismiss()
            }
            typePop?.setOnDismissListener {
                setViewAlpha(1.0f)
            }
        }
        // Dims the whole window while the popup is open; the dismiss listener sets it back to full
        // opacity.
        setViewAlpha(0.75f)
        typePop?.showAsDropDown(type_box)
    }

    /**
     * 选择时间
     */
    private fun showCalenderList() {
        // The dialog is created once and later only updated with the current range, so it opens on
        // the dates last applied. Its listeners are set again on every open.
        if (calenderPop == null) {
            calenderPop = CalenderDialog.newInstance(postBean.startDate, postBean.lastDate)
        } else {
            calenderPop?.setTime(postBean.startDate,postBean.lastDate)
        }
        calenderPop?.show(supportFragmentManager, "calender")
        calenderPop?.setDialogListener {
            calenderPop?.dismissAllowingStateLoss()
        }
        calenderPop?.setDialogListener2 {startD,lastD->
            postBean.startDate = startD
            postBean.lastDate = lastD
            setTime()
            getWeb()
            calenderPop?.dismissAllowingStateLoss()
        }
    }

    /**
     * 重新设置时间显示
     */
    private fun setTime() {
        // Dates are shown with dots instead of dashes, so yyyy-MM-dd reads yyyy.MM.dd, while
        // postBean keeps the dashed form for requests.
        stream_time.text = "${postBean.startDate.replace("-", ".")}\t至\t${postBean.lastDate.replace("-", ".")}"
    }


    override fun getLayoutResource(): Int = R.layout.act_gold_stream


    private fun setViewAlpha(value: Float) {
        // Assigning the attributes back is what makes the window apply the changed alpha.
        window.attributes = window.attributes.apply {
            alpha = value
        }
    }

    /**
     * Returns today's date shifted by time days, formatted yyyy-MM-dd in the default locale. For
     * example, -3 gives the date three days back.
     */
    private fun getDate(time: Int): String {
        val calendar = Calendar.getInstance()
        val df = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        calendar.add(Calendar.DATE, time)
        return df.format(calendar.time)
    }

}
