/*
 * Shows a paged, filterable list of subordinate people for one level, read from the "name" extra.
 * The search box, the filter panel and the refresh and load-more gestures all go through getList.
 * getList keeps a single in-flight Call in call and drops callbacks from any call that has been
 * replaced, so only the newest request updates page, subordinateCount and list. The filter panel
 * opens and closes from tab_add; its confirm button copies the chosen options into real, active
 * and cash before reloading. Phone taps from the list dial through SystemUtil, and a later
 * permission grant dials the remembered number.
 */
package com.briledex.ecentm.consumer.core.circle

import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.daotangbill.exlib.commons.toast.Tnormal
import com.briledex.ecentm.consumer.C
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.core.circle.adapter.ChooseListAdapter
import com.briledex.ecentm.consumer.core.circle.adapter.CirclePersonListAdapter
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.pojo.ChooseTypeBean
import com.briledex.ecentm.consumer.model.pojo.Person
import com.briledex.ecentm.consumer.model.pojo.PersonSumBean
import com.briledex.ecentm.consumer.utils.SystemUtil
import com.briledex.ecentm.consumer.utils.loadImgUrlWithManager
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import retrofit2.Call

@SuppressLint("MissingSuperCall")
class CircleSubordinateListActivity : BaseActivity() {

    override fun getLayoutResource(): Int {
        return R.layout.act_circle_subordinate
    }

    private var adapter: CirclePersonListAdapter? = null
    private val list: MutableList<Person> = mutableListOf()
    /**
     * Comes from the "name" extra and falls back to "d"; it is upper-cased to look up the title in
     * C.User.LV_MAP and is also sent as the level query.
     */
    private lateinit var level: String
    /**
     * real, active, cash and mobile are the optional query filters passed to
     * getSubConsumersByType; null means the filter is not applied.
     */
    private var real: String? = null
    private var active: String? = null
    private var cash: String? = null
    private var mobile: String? = null
    /**
     * Page numbers start at 1; a refresh resets to 1, a load-more increments, and a failed
     * load-more steps back.
     */
    private var page = 1
    /**
     * The total reported by the server, compared with list.size to decide whether another page
     * exists.
     */
    private var subordinateCount = 0
    private var chooseAdapter: ChooseListAdapter? = null
    private val chooseList: MutableList<ChooseTypeBean> = mutableListOf()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<ImageView>(R.id.tab_back).setOnClickListener {
            onBackPressed()
        }
        level = intent.getStringExtra("name") ?: "d"
        findViewById<TextView>(R.id.tab_tv).text =
            C.User.LV_MAP[level.toUpperCase()]
        findViewById<ImageView>(R.id.tab_add).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.tab_add).loadImgUrlWithManager(Glide.with(this), R.drawable.b_ic_to_choose)
        findViewById<ImageView>(R.id.tab_add).setOnClickListener {
            // The visibility of model_layout is the panel's open state; the icon shows cancel
            // while open and choose while closed.
            if (findViewById<FrameLayout>(R.id.model_layout).visibility == View.GONE) {
                findViewById<ImageView>(R.id.tab_add).loadImgUrlWithManager(Glide.with(this), R.drawable.b_ic_cancel)
                showPop()
            } else {
                findViewById<ImageView>(R.id.tab_add).loadImgUrlWithManager(Glide.with(this), R.drawable.b_ic_to_choose)
                dismissPop()
            }
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadmoreListener {
            getList(true)
        }
        // The refresh spinner stops at once rather than waiting for the response; the load-more
        // spinner is stopped in onEnd or in the no-more branch of getList.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            getList()
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        }

        initList()
        initSearch()
        getList()
    }

    private fun initList() {
        adapter = CirclePersonListAdapter(list, Glide.with(this))
        findViewById<RecyclerView>(R.id.content_list).layoutManager =
            LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.content_list).adapter = adapter
        // The number is kept in toCallPhoneNum so that it can still be dialed if the call
        // permission is granted later.
        adapter?.setOnPhoneListener { phone ->
            toCallPhoneNum = phone
            SystemUtil.callPhone(this, phone)
        }
        // Chat taps have no effect here.
        adapter?.setOnChatListener { null }
    }

    private var toCallPhoneNum: String? = null
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only a grant for request code C.permission.CALL_PHONE dials, and it dials the number held in toCallPhoneNum.
        if (requestCode == C.permission.CALL_PHONE) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                SystemUtil.callPhone(this, toCallPhoneNum)
            }
        }
    }

    private fun initSearch() {
        findViewById<EditText>(R.id.search_edit).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // Each text change starts a page-1 request; the request still running is cancelled
            // inside getList.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                mobile = s.toString()
                // Blank input becomes null so the mobile filter is dropped instead of sent empty.
                if (mobile.isNullOrBlank()) {
                    mobile = null
                }
                getList()
            }

        })
    }

    private var call: Call<BaseRsps<PersonSumBean>>? = null
    private fun getList(isAdd: Boolean = false) {

        // For example, with subordinateCount 25 and 25 rows loaded, load-more only shows a toast.
        // Before the first response, the count is 0, so any load-more also stops here.
        if (subordinateCount <= list.size && isAdd) {
            Tnormal(this, "没有更多了")
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadmore()
            return
        }
        // a load-more waits while a request is still running
        if (isAdd && call != null) return
        // This is reached with isAdd only when more rows exist, e.g. count 25 and 20 rows loaded
        // moves page from 1 to 2.
        if (subordinateCount > list.size && isAdd) {
            page++
        }
        if (!isAdd) {
            page = 1
        }
        // a page-1 request replaces the one still running
        call?.cancel()
        val thisCall = ApiService.getInstance()
            .getSubConsumersByType(level, real, active, cash, mobile, page)
        call = thisCall
        thisCall.enqueue(object : BaseCallBack<BaseRsps<PersonSumBean>>() {
            @SuppressLint("SetTextI18n")
            override fun onSuccess(rsps: BaseRsps<PersonSumBean>?) {
                // Callbacks from a call that was cancelled or replaced by a newer one are ignored.
                if (call !== thisCall) return
                subordinateCount = rsps?.data?.count ?: 0
                level = intent.getStringExtra("name") ?: "d"
                findViewById<TextView>(R.id.tab_tv).text =
                    "" + C.User.LV_MAP[level.toUpperCase()] + "(" + subordinateCount + ")"
                val r = rsps?.data?.list
                // A page-1 result replaces the rows; a load-more result is appended.
                if (!isAdd) list.clear()
                if (r != null && r.isNotEmpty()) {
                    list.addAll(r)
                }
                adapter?.notifyDiff()
            }

            override fun onError(code: Int?, msg: ErrorRsps?) {
                if (call !== thisCall) return
                // Undoes the increment made before the request, so the next load-more asks for the
                // same page again.
                if (isAdd) page--
                Tnormal(this@CircleSubordinateListActivity, "加载失败")

            }

            // Clearing call lets the next load-more start. This runs on both success and error of
            // the current request, and it also stops the load-more spinner.
            override fun onEnd() {
                super.onEnd()
                if (call !== thisCall) return
                call?.cancel()
                call = null
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadmore()
            }
        })
    }

    private fun showPop() {
        findViewById<FrameLayout>(R.id.model_layout).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.sliding)
            ?.setAnimation(AnimationUtils.loadAnimation(this, R.anim.list_in))
        showPopList()
    }

    private fun showPopList() {
        // The three filter groups and the button listeners are set up once, on the first opening;
        // later openings reuse the same chooseList and its selections.
        if (chooseAdapter == null) {
            chooseList.add(ChooseTypeBean("实名", "全部", "已实名", "未实名"))
            chooseList.add(ChooseTypeBean("激活", "全部", "已激活", "未激活"))
            chooseList.add(ChooseTypeBean("达标", "全部", "已达标", "未达标"))
            chooseAdapter = ChooseListAdapter(chooseList)
            findViewById<RecyclerView>(R.id.model_list).layoutManager =
                LinearLayoutManager(this)
            findViewById<RecyclerView>(R.id.model_list).adapter = chooseAdapter
            findViewById<TextView>(R.id.btn).setOnClickListener {
                // Reset clears only the selections shown in the panel; the active filters stay as
                // they were until btn2 is pressed.
                chooseList.forEach { bean ->
                    bean.type = null
                }
                chooseAdapter?.notifyDiff()
            }
            findViewById<TextView>(R.id.btn2).setOnClickListener {
                // Positions 0, 1 and 2 follow the order in which chooseList was filled, giving the
                // real-name, activation and target-reached choices.
                chooseList.forEachIndexed { index, bean ->
                    when (index) {
                        0 -> {
                            real = bean.type
                        }
                        1 -> {
                            active = bean.type
                        }
                        2 -> {
                            cash = bean.type
                        }
                    }
                }
                findViewById<ImageView>(R.id.tab_add).loadImgUrlWithManager(
                    Glide.with(this@CircleSubordinateListActivity), R.drawable.b_ic_to_choose)
                // The filters just set are applied with a page-1 reload before the panel closes.
                getList()
                dismissPop()
            }
        }
    }

    private fun dismissPop() {
        findViewById<LinearLayout>(R.id.sliding)
            ?.setAnimation(AnimationUtils.loadAnimation(this, R.anim.list_out))
        // model_layout is hidden 280 ms later, after the list_out animation set just before has
        // started on the sliding panel.
        handler.postDelayed({
            findViewById<FrameLayout>(R.id.model_layout).visibility = View.GONE
        }, 280)
    }
}
