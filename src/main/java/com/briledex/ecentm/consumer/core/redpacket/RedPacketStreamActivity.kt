/*
 * Shows a paged list of the user's gift records, loaded from ApiService.getMyGiftList and shown in
 * a RecyclerView. initView wires the back button and the adapter, then loads the first page.
 * Pull-to-refresh reloads from page 1, and load-more requests the next page. initData, its
 * callback and the adapter share three pieces of state: giftList, the server-reported total in
 * sum, and post.page. The call field allows only one request at a time and is released in onEnd.
 */
package com.briledex.ecentm.consumer.core.redpacket

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.daotangbill.exlib.commons.statusbar.StatusBarHelper
import com.daotangbill.exlib.commons.toast.Tnormal
import com.daotangbill.exlib.commons.view.BaseRecyleHolder
import com.daotangbill.exlib.ui.circleimageview.CircleImageView
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.dialog.showErrorTipDialog
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.api.PostGiftBean
import com.briledex.ecentm.consumer.model.pojo.GiftDetailBean
import com.briledex.ecentm.consumer.utils.StringUtils
import com.briledex.ecentm.consumer.utils.loadImgUrlWithManager
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import retrofit2.Call

class RedPacketStreamActivity : BaseActivity() {

    /**
     * Non-null while a list request is in flight. initData treats it as a busy flag, and onEnd
     * clears it.
     */
    private var call: Call<BaseRsps<GiftDetailBean>>? = null
    /**
     * Total record count from the last successful response. Load-more stops once giftList holds at
     * least this many, so before any success (sum 0) load-more reports that nothing remains.
     */
    private var sum: Int = 0
    private var adapter: RedPacketStreamActivity.GiftDetailAdapter? = null
    /**
     * This same instance is handed to the adapter, so changing it and calling notifyDataSetChanged
     * updates the list without passing a new one.
     */
    private val giftList: MutableList<GiftDetailBean.ListBean> = mutableListOf<GiftDetailBean.ListBean>()

    /**
     * Reused request body; page is the only field changed in this file.
     */
    private val post = PostGiftBean()

    @SuppressLint("MissingSuperCall")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
    }

    override fun getLayoutResource(): Int {
        return R.layout.act_red_packet_stream
    }

    override fun onTintStatusBar() {
        if (mStatusBarHelper == null)
            mStatusBarHelper = StatusBarHelper(this, 1, 3)
        mStatusBarHelper!!.setColor(resources.getColor(R.color.red))
    }

    private fun initView() {
        findViewById<ImageView>(R.id.tab_back).setOnClickListener { onBackPressed() }
        findViewById<RecyclerView>(R.id.content_list).layoutManager = LinearLayoutManager(this)
        adapter = GiftDetailAdapter(giftList, Glide.with(this))
        findViewById<RecyclerView>(R.id.content_list).adapter = adapter

       // The first load runs as a refresh (isAdd false), so it starts at page 1 before the gesture
       // listeners exist.
       initData()
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadmoreListener { initData(true) }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener { initData() }
    }

    /**
     * Load-more example: with sum 25 and 20 items loaded, page goes up by one; with 25 loaded, a
     * toast is shown and the footer stops. A refresh always resets page to 1.
     */
    private fun initData(isAdd: Boolean = false) {
        if (sum <= giftList.size && isAdd) {
            Tnormal(this, "没有更多了")
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadmore()
            return
        } else if (sum > giftList.size && isAdd) {
            post.page++
        }

        if (!isAdd) {
            post.page = 1
        }

        // A request is already running, so this one is dropped. The page bump is undone so the
        // next load-more asks for the same page again.
        if (call != null) {
            if (isAdd) {
                post.page--
            }
            return
        }
        call = ApiService.getInstance().getMyGiftList(post)
        call?.enqueue(object : BaseCallBack<BaseRsps<GiftDetailBean>>() {

            override fun onSuccess(baseRsps: BaseRsps<GiftDetailBean>?) {
                // A missing body or count gives 0, which makes the next load-more stop at once.
                sum = baseRsps?.data?.count ?: 0
                val list = baseRsps?.data?.list

                // A refresh replaces the list, while load-more appends to it.
                if (!isAdd) {
                    giftList.clear()
                }

                if (list != null && list.isNotEmpty()) {
                    giftList.addAll(list)

                }
                adapter?.notifyDataSetChanged()
            }

            override fun onError(code: Int?, s: ErrorRsps?) {
                // Rolls back the page a failed load-more requested, so a retry fetches that page
                // again.
                if (isAdd) {
                    post.page--
                }
                showErrorTipDialog(this, this@RedPacketStreamActivity, s)
            }

            // Stops both indicators whichever gesture started the load, then clears call so
            // initData can send the next request.
            override fun onEnd() {
                super.onEnd()
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadmore()
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                call?.cancel()
                call = null
            }
        })
    }

    /**
     * The toolbar back icon calls this too, so both simply finish the activity.
     */
    override fun onBackPressed() {
        finish()
    }


    /**
     * Binds each record's name, formatted amount and trimmed time, plus a fixed red-packet icon.
     * It reads the activity's shared list by reference.
     */
    class GiftDetailAdapter(private var list: MutableList<GiftDetailBean.ListBean>?,
                            private val requestManager: RequestManager) : RecyclerView.Adapter<BaseRecyleHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_gift_detail_list, parent, false)
            return BaseRecyleHolder(view)
        }

        override fun getItemCount(): Int = list?.size ?: 0

        override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {

            val item = list?.get(position)
            // Records without a name show a fixed fallback label.
            val name = item?.name ?: "红包"

            holder.setText(R.id.name, name)
                    .setText(R.id.tv_money, "${StringUtils.formatPrice(item?.money)}元")

            val getTime = item?.getTime ?: ""
            // A 19-character timestamp is cut to its first 16 characters. Shorter values,
            // including the empty fallback for a null time, are shown whole.
            if (getTime.length >= 16) {
                val s = getTime.substring(0, 16)
                holder.setText(R.id.time, s)
            } else {
                holder.setText(R.id.time, getTime)
            }

            // The head view always gets the local red-packet drawable through the activity's Glide
            // request manager. The step is skipped when the layout has no iv_head.
            val view = holder.getView(R.id.iv_head) as CircleImageView?
            if (view != null) {
                loadImgUrlWithManager(view, requestManager, R.drawable.b_ic_red_packet)
            }
        }
    }
}
