/*
 * Shows red packets as a paged carousel that grows page by page from the server, and lets the user
 * try to open the selected packet. onCreate wires the views, then initData appends each fetched
 * page to dataList. TubatuAdapter renders that same list. Swiping updates selectBean, and
 * changeType picks the grab button's image from the packet's end time. toGetRed sends the open
 * request for selectBean and passes the result message, id and, on success, the amount to
 * RedPacketDetailActivity.
 */
package com.briledex.ecentm.consumer.core.redpacket

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.daotangbill.exlib.commons.logger.LoggerPrinter
import com.daotangbill.exlib.commons.statusbar.StatusBarHelper
import com.daotangbill.exlib.rx.bindview.bindClick
import com.briledex.ecentm.consumer.C
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.dialog.showErrorTipDialog
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.pojo.RedPacketBean
import com.briledex.ecentm.consumer.model.pojo.RedPacketListBean
import com.briledex.ecentm.consumer.widget.ClipViewPager
import com.briledex.ecentm.consumer.widget.RecyclingPagerAdapter
import com.briledex.ecentm.consumer.widget.ScalePageTransformer

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class BRedPackedMainActivity : BaseActivity() {

    /**
     * Created in initView; callbacks reach it with a safe call.
     */
    private var adapter: TubatuAdapter? = null

    /**
     * The one list shared by reference with TubatuAdapter; it is only appended to, so pager
     * positions stay stable as pages arrive.
     */
    private val dataList = arrayListOf<RedPacketBean>()


    @SuppressLint("MissingSuperCall")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initView runs first so the adapter and button exist before any response reaches
        // initData's callback.
        initView()
        initData()
    }


    override fun onTintStatusBar() {
        if (mStatusBarHelper == null)
            // The helper is built once and reused on later tint calls.
            mStatusBarHelper = StatusBarHelper(this, 1, 3)
        mStatusBarHelper!!.setColor(resources.getColor(R.color.red))
    }

    private fun initView() {
        findViewById<ImageView>(R.id.tab_back).setOnClickListener {
            onBackPressed()
        }
        // toGetRed acts on selectBean, so the button always targets the page last selected or the
        // first item of page 1.
        findViewById<ImageView>(R.id.to_get_red).bindClick({
            toGetRed()
        }, 2L, this)
        findViewById<TextView>(R.id.to_red_stream).bindClick({
            startActivity(Intent(this, RedPacketStreamActivity::class.java))
        }, 2L, this)
        adapter = TubatuAdapter(this, dataList)
        findViewById<ClipViewPager>(R.id.content_pager_list).setPageTransformer(true, ScalePageTransformer())
        findViewById<ClipViewPager>(R.id.content_pager_list).adapter = adapter
        // The listener returns the pager's dispatch result, so the container consumes a touch
        // exactly when the pager does.
        findViewById<RelativeLayout>(R.id.page_container).setOnTouchListener { _, event ->
            //将pageContainer中的触屏事件通过dispatchTouchEvent 分发到 ViewPager;
            findViewById<ClipViewPager>(R.id.content_pager_list).dispatchTouchEvent(event)
        }
        // ViewPager keeps up to this many pages attached on each side of the current one.
        findViewById<ClipViewPager>(R.id.content_pager_list).offscreenPageLimit = 5
        findViewById<ClipViewPager>(R.id.content_pager_list).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(i: Int, v: Float, i1: Int) {
                val message = "----->addPageChangeLisnter:" + i + "positionOffset:" + v + "positionOffsetPixels:"
                LoggerPrinter.log(Log.ERROR, null, i1.toString())
            }

            override fun onPageSelected(position: Int) {
                // With 10 items per page, page 1 triggers at position 9 (9 + 1 == 1 * 10). page is
                // already 2 while that request runs, so the next trigger is position 19. If a page
                // returns fewer than 10 items, the trigger position is never reached and loading
                // stops.
                if (position + 1 == page * 10) {
                    initData()
                }
                selectPos = position
                // Safe to index because the adapter's count is dataList's size.
                selectBean = dataList[selectPos]
                changeType()
            }

            override fun onPageScrollStateChanged(i: Int) {
                LoggerPrinter.log(Log.ERROR, null, "onPageScrollStateChanged===" + i)
            }
        })
    }

    /**
     * Number of the last page requested; raised before the call and lowered on error, so it counts
     * loaded or in-flight pages.
     */
    var page = 0
    private fun initData() {
        page++
        ApiService.instance.getGiftLst(page).enqueue(object : BaseCallBack<BaseRsps<RedPacketListBean>>() {
            override fun onSuccess(t: BaseRsps<RedPacketListBean>?) {
                val data = t?.data
                val list = data?.list
                if (list != null && list.isNotEmpty()) {
                    dataList.addAll(list)
                    // On the first page, the first item is selected so the button reflects
                    // position 0 before any swipe.
                    if (page == 1) {
                        selectBean = list.firstOrNull()
                        changeType()
                    }
                    adapter?.notifyDataSetChanged()
                }
            }

            override fun onError(code: Int?, error: ErrorRsps?) {
                // Rolling back lets reselecting the trigger position request the same page again.
                page--
                showErrorTipDialog(this, this@BRedPackedMainActivity, error)
            }

        })
    }

    private var selectPos = 0
    private var selectBean: RedPacketBean? = null

    /**
     * A blank or missing end time leaves the button's previous image unchanged.
     */
    private fun changeType() {
        val date = getDate(0)
        val endTime = selectBean?.endTime
        if (endTime.isNullOrBlank()) {
            return
        }
        // True only when the end time is strictly later than now. An end time equal to the current
        // second, or one that fails to parse, shows the not-available image.
        if (compareDate(endTime!!, date)) {
            findViewById<ImageView>(R.id.to_get_red).setBackgroundResource(R.drawable.b_bg_red_packet_to_get)
        } else {
            findViewById<ImageView>(R.id.to_get_red).setBackgroundResource(R.drawable.b_bg_red_packet_not_get)
        }
    }

    /**
     * Returns the current time shifted by time days, in the same pattern compareDate parses;
     * called with 0, it is just now.
     */
    private fun getDate(time: Int): String {
        val ca = Calendar.getInstance()
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        ca.add(Calendar.DATE, time)
        return format.format(ca.time)
    }

    private fun compareDate(time1: String, time2: String): Boolean {
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        // Stays false when either string fails to parse.
        var isThan = false
        try {
            val date1 = format.parse(time1)
            val date2 = format.parse(time2)
            if (date1.time > date2.time) {
                isThan = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return isThan
    }

    private fun toGetRed() {
        // Only an explicit false blocks; a null open flag falls through to the giftId check.
        if (selectBean?.open == false) {
            //弹窗提示
            showErrorTipDialog(this, this, selectBean?.msg ?: "你不能抢当前红包")
            return
        }
        // With no selection or no giftId, nothing happens.
        val giftId = selectBean?.giftId ?: return
        ApiService.instance.toOpenGift(giftId).enqueue(object : BaseCallBack<BaseRsps<Int>>() {
            override fun onSuccess(t: BaseRsps<Int>?) {
                val strings = t?.msg
                // msg is read as a list; its first entry becomes the detail text, else a default.
                var toast: String? = if (strings?.isNotEmpty() == true) strings[0] else "您获得现金红包"
                val gold = t?.data
                this@BRedPackedMainActivity.startActivity(
                    Intent(this@BRedPackedMainActivity, RedPacketDetailActivity::class.java)
                        .putExtra("msg", toast).putExtra("id", giftId).putExtra("gold", gold)
                )
            }

            override fun onError(code: Int?, error: ErrorRsps?) {
                // Code "34" still opens the detail page with the server's first message but no
                // gold extra; other errors only show the dialog.
                if (error?.rc == "34") {
                    //手慢了
                    var toast: String? = if (error.msg.isNotEmpty()) error.msg[0] else "手慢了"
                    this@BRedPackedMainActivity.startActivity(
                        Intent(this@BRedPackedMainActivity, RedPacketDetailActivity::class.java)
                            .putExtra("msg", toast).putExtra("id", giftId)
                    )
                } else {
                    showErrorTipDialog(this, this@BRedPackedMainActivity, error)
                }
            }

        })
    }

    /**
     * Closes the screen directly; the back icon routes here too.
     */
    override fun onBackPressed() {
        finish()
    }

    override fun getLayoutResource(): Int = R.layout.act_b_red_packet_main

    /**
     * Draws one card per RedPacketBean from the list it shares with the activity.
     */
    class TubatuAdapter(// 上下文
        private var context: Context, // 数据源
        private val mList: MutableList<RedPacketBean>
    ) : RecyclingPagerAdapter() {

        /**
         * Follows the shared list, so notifyDataSetChanged after addAll exposes new cards.
         */
        override fun getCount(): Int {
            return mList.size
        }

        /**
         * Hold the views of the card most recently inflated by getView; onBind writes through
         * them, so they must be set first.
         */
        private var tv1: TextView? = null
        private var tv2: TextView? = null
        private var layout: View? = null

        @SuppressLint("ClickableViewAccessibility")
        override fun getView(position: Int, view: View?, container: ViewGroup): View {
            val convertView = LayoutInflater.from(context).inflate(R.layout.layout_item_red_packet_out_list, null)
            //获取控件
            tv1 = convertView.findViewById(R.id.tv_1)
            tv2 = convertView.findViewById(R.id.tv_2)
            layout = convertView.findViewById(com.m7.imkfsdk.R.id.root_layout)
            // 给控件赋值
            onBind(context, position)
            return convertView
        }

        private fun onBind(context: Context, position: Int) {
            val data = mList[position]
            //背景 名称颜色州不同
            var bgRes = R.drawable.b_bg_red_packet_yellow
            // Type decides text colour and card image. "N" gets yellow with red text, "W" gets red
            // with gold text, and "A" or any other type keeps the yellow default with red text.
            val color = when (data.giftType) {
                "N" -> {
                    bgRes = R.drawable.b_bg_red_packet_yellow
                    context.resources.getColor(R.color.red)
                }
                "A" -> {
                    context.resources.getColor(R.color.red)
                }
                "W" -> {
                    bgRes = R.drawable.b_bg_red_packet_red
                    context.resources.getColor(R.color.txt_gold)
                }
                else -> {
                    context.resources.getColor(R.color.red)
                }
            }
            tv1?.setTextColor(color)
            tv2?.setTextColor(color)
            layout?.setBackgroundResource(bgRes)
            val note = data.note
            if (!note.isNullOrBlank()) {
                tv1?.text = note
            } else {
                // With no note, "N" gets the ordinary label and every other type the activity
                // label.
                tv1?.text = if (data.giftType == "N") "普通红包" else "活动红包"
            }
            //根据条件显示内容
            val condition = getCondition(data)
            tv2?.text = condition
        }

        //红包领取条件
        private fun getCondition(data: RedPacketBean?): String {
            // Builds bullet lines, each ending in a newline; returns an empty string when there
            // are no conditions and the type is not "W".
            var str = ""
            //开始条件拼凑
            val conditions = data?.condition
            if (conditions != null) {
                for (condition in conditions) {
                    when (condition) {
                        "A", "B", "C", "D" -> {
                            // "A" shows only its LV_MAP name, while "B", "C" and "D" add an "and
                            // above" suffix. Conditions not matched by this when add nothing.
                            val lvStr = if (condition == "A") {
                                "●" + C.User.LV_MAP[condition].toString() + "\n"
                            } else {
                                "●" + C.User.LV_MAP[condition].toString() + "及以上级别" + "\n"
                            }
                            str += lvStr
                        }
                        "real" ->
                            str += "●需要实名认证" + "\n"
                        "cash" ->
                            str += "●需要达标" + "\n"
                        "active" ->
                            str += "●需要激活" + "\n"
                    }
                }
            }
            // "W" always adds this line after the listed conditions; for example, conditions ["B",
            // "real"] on a "W" packet give three lines.
            if (data?.giftType == "W") {
                str += "●需要自刷满5万" + "\n"
            }
            return str
        }
    }
}
