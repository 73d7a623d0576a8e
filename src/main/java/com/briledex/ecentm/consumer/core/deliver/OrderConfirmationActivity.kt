/*
 * Collects a delivery order's sender, receiver, goods type and weight, pickup time and remark,
 * then asks ApiService for a price estimate or submits the order. Sender and receiver details
 * arrive as EventBus events after DeliverGoodsInfoActivity is opened with goodsType 0 or 1, and
 * getStartAdrInfo stores them in startPerson or endPerson. The goods, weight and time fields are
 * filled by picker callbacks, and the price and submit requests both read this shared state.
 * checkRequestInfo must pass before either request, because both use non-null assertions on the
 * person and goods fields. A progress dialog is shown before each request and dismissed in both
 * its success and error callbacks.
 */
package com.briledex.ecentm.consumer.core.deliver

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.daotangbill.exlib.commons.logger.Lerror
import com.daotangbill.exlib.commons.logger.LoggerPrinter
import com.daotangbill.exlib.commons.toast.Terror
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.core.deliver.view.CustomDatePicker
import com.briledex.ecentm.consumer.dialog.showErrorTipDialog
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.DeliverPersonBean
import com.briledex.ecentm.consumer.model.api.DeliverPriceBean
import com.briledex.ecentm.consumer.model.api.DeliverRequestOrderBean
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.utils.StringUtils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class OrderConfirmationActivity : BaseActivity(), View.OnClickListener {
    private var startPerson: DeliverPersonBean? = null
    private var goodsName: String? = null
    /**
     * An empty string means immediate pickup; a reservation stores the formatted picked time here,
     * and the requests send "" if this is null.
     */
    private var goodsTime: String? = ""
    /**
     * Holds the 1-based position of the chosen weight as a string, so the third weight gives "3";
     * the requests send "1" while it is still null.
     */
    private var goodsWeight: String? = null
    private var endPerson: DeliverPersonBean? = null
    private var requestBean: DeliverRequestOrderBean? = null
    /**
     * The order of this list matches the outer index of goodsWeights, since the picker's first
     * column index is used to read both.
     */
    private val goodsValues: List<String> = mutableListOf("文件", "证件", "食品")
    /**
     * There is one weight list per entry in goodsValues, so the second picker column has options
     * for each goods type; all three lists hold the same six labels.
     */
    private val goodsWeights = object : ArrayList<List<String>>() {
        init {
            add(object : ArrayList<String>() {
                init {
                    add("1公斤")
                    add("2公斤")
                    add("3公斤")
                    add("4公斤")
                    add("5公斤")
                    add("6公斤")

                }

            })
            add(object : ArrayList<String>() {
                init {
                    add("1公斤")
                    add("2公斤")
                    add("3公斤")
                    add("4公斤")
                    add("5公斤")
                    add("6公斤")

                }

            })
            add(object : ArrayList<String>() {
                init {
                    add("1公斤")
                    add("2公斤")
                    add("3公斤")
                    add("4公斤")
                    add("5公斤")
                    add("6公斤")

                }

            })
        }
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_order_confirmation
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with the unregister call in onDestroy.
        AppManager.getInstance().register(this)
        initTitle()
        initView()
    }

    private fun initTitle() {

        findViewById<TextView>(R.id.tab_tv).text = "订单确定"
        findViewById<TextView>(R.id.tab_other).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tab_other).text = "我的订单"
        findViewById<ImageView>(R.id.tab_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
    }

    private fun initView() {
        findViewById<TextView>(R.id.tab_other).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_adr_start).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_adr_end).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_choose_goods).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_choose_time).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_money_info).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Each branch looks up its view again and compares it with the clicked view, so any view
        // not listed here does nothing.
        if (v == findViewById<TextView>(R.id.tab_other)) {
            startActivity(Intent(this@OrderConfirmationActivity, DeliverOrderListActivity::class.java))
        } else if (v == findViewById<LinearLayout>(R.id.ll_adr_start)) {
            val intent = Intent(this@OrderConfirmationActivity, DeliverGoodsInfoActivity::class.java)
            // goodsType 0 marks the sender; the event sent back carries this value, and
            // getStartAdrInfo uses it to pick the field to fill.
            intent.putExtra("goodsType", 0)
            intent.putExtra("person",startPerson)
            startActivity(intent)
        } else if (v == findViewById<LinearLayout>(R.id.ll_adr_end)) {
            val intent = Intent(this@OrderConfirmationActivity, DeliverGoodsInfoActivity::class.java)
            intent.putExtra("person",endPerson)
            intent.putExtra("goodsType", 1)
            startActivity(intent)
        } else if (v == findViewById<LinearLayout>(R.id.ll_choose_goods)) {
            showChooseGoodsView()
        } else if (v == findViewById<LinearLayout>(R.id.ll_choose_time)) {
            showTimeDialog()
        }else if (v == findViewById<TextView>(R.id.tv_money_info)){
            if (checkRequestInfo()) {
                getGoodsPrice()
            }
        }else if (v == findViewById<TextView>(R.id.tv_submit)){
            if (checkRequestInfo()) {
                submitOrder()
            }
        }
    }
    /**
     * Runs on the main thread, so the handler can write to the TextViews directly.
     */
    @Subscribe(priority = 5, threadMode = ThreadMode.MAIN)
    fun getStartAdrInfo(dataBean: DeliverPersonBean) {
        // Any goodsType other than 0 is treated as the receiver.
        if (dataBean.goodsType == 0) {
            startPerson = dataBean
            findViewById<TextView>(R.id.tv_start_adr).text = dataBean.addr
            findViewById<TextView>(R.id.tv_start_info).text = dataBean.name + ":" + dataBean.mobile
        } else {
            endPerson = dataBean
            findViewById<TextView>(R.id.tv_end_adr).text = dataBean.addr
            findViewById<TextView>(R.id.tv_end_info).text = dataBean.name + ":" + dataBean.mobile
        }
    }
    /**
     * Checks sender, then receiver, then goods, in that order; the first missing one shows a toast
     * and stops. Weight is not checked because it is set together with goodsName, and time is not
     * checked because empty means immediate pickup.
     */
    private fun checkRequestInfo(): Boolean {
        if(startPerson == null) {
            val toast = Toast.makeText(this,"请完善送货信息",Toast.LENGTH_SHORT)
            toast.show()
            return false
        }
        if(endPerson == null) {
            val toast = Toast.makeText(this,"请完善收货信息",Toast.LENGTH_SHORT)
            toast.show()
            return false
        }
        if(goodsName == null) {
            val toast = Toast.makeText(this,"请选择商品规格",Toast.LENGTH_SHORT)
            toast.show()
            return false
        }

        return true
    }
    private fun getGoodsPrice()  {
        showProgressDialog("正在估价")
        // The remark is read from the EditText when the request is made, so it is never stored in
        // a field.
        ApiService.getInstance().getGoodsPrice(0,
            goodsTime?:"",
            goodsName!!,
            findViewById<EditText>(R.id.et_remark).text.toString(),
            goodsWeight ?: "1",
            startPerson!!,
            endPerson!!
        ).enqueue(object : BaseCallBack<BaseRsps<DeliverPriceBean>>() {
            override fun onSuccess(data: BaseRsps<DeliverPriceBean>?) {
                Lerror("估价成功11111111111111")
                // amount stays null if the response or its data is null, and it is passed to
                // formatPrice unchanged.
                val integer = data?.data?.amount
                findViewById<TextView>(R.id.tv_money).text = StringUtils.formatPrice(integer)
                proDialogDismiss()
            }

            override fun onError(status: Int?, error: ErrorRsps?) {
                Lerror("估价失败22222222222222")
                // Only the first error message is shown; a null or empty list shows nothing, but
                // the dialog is still dismissed below.
                error?.msg?.let {
                    if (it.isNotEmpty()) {
                        this@OrderConfirmationActivity.Terror(
                            error.msg[0]
                        )
                    }
                }

                proDialogDismiss()
            }
        })
    }
    private fun submitOrder() {
        showProgressDialog("提交订单...")
        // Sends the same arguments as the price request, so the estimate and the order are built
        // from the same state.
        ApiService.getInstance()
            .creatDeliverOrder(0, goodsTime?:"", goodsName!!,findViewById<EditText>(R.id.et_remark).text.toString(),goodsWeight ?: "1", startPerson!!, endPerson!!).enqueue(object :
                BaseCallBack<BaseRsps<String>>() {
                override fun onSuccess(data: BaseRsps<String>?) {
                    Lerror("下单成功11111111111111" + data?.data)
                    // Opens the success screen without finishing this activity, so it stays on the
                    // back stack.
                    val intent = Intent(this@OrderConfirmationActivity,DeliverOrderSuccessActivity::class.java)
                    startActivity(intent)
                    proDialogDismiss()
                }

                override fun onError(status: Int?, error: ErrorRsps?) {
                    Lerror("下单失败222222222")
                    error?.msg?.let {
                        if (it.isNotEmpty()) {
                            this@OrderConfirmationActivity.Terror(
                                error.msg[0]
                            )
                        }
                    }

                    proDialogDismiss()
                }
            })
    }

    private fun showTimeDialog() {
        // The first button selects immediate pickup and the second opens the reservation picker;
        // both listeners also close the dialog.
        val dialog = showErrorTipDialog(this,"取件时间","请选择取件方式","立即取件","预约取件")
        dialog?.setDialogListener {
            findViewById<TextView>(R.id.tv_get_time).text = "立即取件"
            // Clearing this removes any earlier reservation, so the requests go out as immediate
            // pickup.
            goodsTime = ""
            dialog.dismissAllowingStateLoss()
        }
        dialog?.setDialogListener2 {
            showChooseTime2()
            dialog.dismissAllowingStateLoss()
        }
    }

    private fun showChooseTime2()  {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
        val date = Date()
        var time = sdf.format(date)

        var start = Calendar.getInstance()
        var end = Calendar.getInstance()
        // The allowed window runs from two hours to two days after the moment the picker opens;
        // opened at 10:00, it runs from 12:00 the same day to 10:00 two days later.
        start.add(Calendar.HOUR_OF_DAY,2)
        end.add(Calendar.DAY_OF_MONTH,2)

        val pvTime = TimePickerBuilder(this,
            OnTimeSelectListener { date, v ->//选中事件回调
                if (date.before(start.time) || date.after(end.time)) {
                    this@OrderConfirmationActivity.Terror("预约时间为闪送员上门取件时间。支持2小时以后，两天以内")
                }else {
                    findViewById<TextView>(R.id.tv_get_time).text = getTime(date)
                    goodsTime = getTime(date)
                }
            })
            .setType(booleanArrayOf(true, true, true, true, true, false))
            .setRangDate(start, end)//起始终止年月日设定
            .build()
        pvTime.show()
    }
    /**
     * Unlike the minute-level pattern used when the pickers open, this output includes seconds,
     * and it is the string stored in goodsTime.
     */
    private fun getTime(date: Date): String {
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
        return format.format(date)
    }

    /**
     * A second picker built on CustomDatePicker, covering the time from now to one day later; it
     * stores the returned string in goodsTime as received.
     */
    private fun showChooseTime() {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
        val date = Date()
        var time = sdf.format(date)
        LoggerPrinter.log(Log.ERROR, null, System.currentTimeMillis().toString())
        val endTime= sdf.format(getMoreDay(date))
        val customDatePicker  = CustomDatePicker(this,
            object : CustomDatePicker.ResultHandler {
                override fun handle(time: String?) { // 回调接口，获得选中的时间
                    goodsTime = time
                    findViewById<TextView>(R.id.tv_get_time).text = time
                }

                override fun cancel() {
                }
            },
            time, // 开始日期
            endTime // 结束日期
        )
        // showType(2) and setIsLoop(false) are CustomDatePicker settings; the comment on the next
        // line says looping is turned off.
        customDatePicker.showType(2)
        customDatePicker.setIsLoop(false) // 不允许循环滚动
        customDatePicker.show(time) // 时间选择器对话框
    }

    /**
     * Returns the given date moved forward one calendar day, using the default Calendar.
     */
    fun getMoreDay(date: Date): Date {
        val calendar: Calendar = Calendar.getInstance()
        calendar.setTime(date)
        calendar.add(Calendar.DAY_OF_MONTH, 1) //今天的时间加一天
        return calendar.getTime()
    }

    private fun showChooseGoodsView() {
        //条件选择器
        var pvOptions = OptionsPickerBuilder(this,
            object : OnOptionsSelectListener {
                override fun onOptionsSelect(
                    options1: Int,
                    option2: Int,
                    options3: Int,
                    v: View?
                ) {
                    goodsName = goodsValues[options1]
                    // The weight is the 0-based column index plus one, so index 0 gives "1", which
                    // matches the "1公斤" label at that index.
                    goodsWeight = (option2 + 1).toString()
                    // For options1 = 1 and option2 = 2, the label is goodsValues[1] + ":" + "3公斤".
                    findViewById<TextView>(R.id.tv_goods_name).text = goodsValues[options1] + ":" + goodsWeights[options1][option2]
                }
            })
            .setTitleText("物品/重量")
            .setDividerColor(Color.GRAY)
            .setTextColorCenter(Color.BLACK)
            .setContentTextSize(20)
            .build<String>()

        // Passing the nested list links the second column to the first, so its options depend on
        // the selected goods type.
        pvOptions.setPicker(goodsValues, goodsWeights) //二级选择器
        pvOptions.show()
    }

    override fun onDestroy() {
        // Unregisters before calling super, matching the register call in onCreate.
        AppManager.getInstance().unregister(this)
        super.onDestroy()
    }
}
