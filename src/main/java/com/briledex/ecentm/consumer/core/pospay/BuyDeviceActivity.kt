/*
 * Runs the device purchase screen: it loads one device's info and price from the API, keeps a
 * quantity from 1 to 999 and shows the matching total, and collects recipient, region and address.
 * Region data is read from an assets JSON file on a background thread, and Handler messages on the
 * main thread report the result back. The next step, checkToPay, validates the form and copies the
 * recipient details into posInfo. A wallet check follows, and then PaymentManager is started with
 * callbacks in paymentEvent that send the order through the shared presenter. The presenter
 * reports the outcome back through paySuccess or payFailure.
 */
package com.briledex.ecentm.consumer.core.pospay

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.ImageView
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bumptech.glide.Glide
import com.daotangbill.exlib.commons.logger.LoggerPrinter
import com.daotangbill.exlib.commons.statusbar.StatusBarHelper
import com.daotangbill.exlib.commons.toast.Terror
import com.daotangbill.exlib.commons.toast.Tsuccess
import com.daotangbill.exlib.commons.utils.parity
import com.daotangbill.exlib.commons.utils.parityEmpty
import com.google.gson.Gson
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.core.pay.contract.PayManager
import com.briledex.ecentm.consumer.core.payment.PaymentManager
import com.briledex.ecentm.consumer.core.pospay.contract.PayPosPresenterImpl
import com.briledex.ecentm.consumer.dialog.showErrorTipDialogBySms
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.event.PayMentEvent
import com.briledex.ecentm.consumer.model.pojo.PosDevicesInfoBean
import com.briledex.ecentm.consumer.model.pojo.WalletStateBean
import com.briledex.ecentm.consumer.utils.loadImgUrlWithManager
import com.briledex.ecentm.consumer.utils.PropertyUtils
import com.briledex.ecentm.consumer.utils.StringUtils
import kotlinx.android.synthetic.main.act_skb_buy_device.*
import org.json.JSONArray

/**
 * 商品购买(拉卡拉Pos机)
 */
class BuyDeviceActivity : BaseActivity(), PayManager.PayCallBack {

    /**
     * One event object is reused across attempts: each toPayment call replaces its callbacks, and
     * each wallet check overwrites its walletState.
     */
    private val paymentEvent = PayMentEvent()

    /**
     * Stays null until the device info request succeeds; the price watcher and checkToPay do
     * nothing while it is null. checkToPay also writes the recipient fields into it.
     */
    private var posInfo: PosDevicesInfoBean? = null

    override fun getLayoutResource(): Int {
        return R.layout.act_skb_buy_device
    }

    /**
     * The helper is created on the first call and reused on later calls.
     */
    override fun onTintStatusBar() {
        if (mStatusBarHelper == null)
            mStatusBarHelper = StatusBarHelper(this, 1, 3)
        mStatusBarHelper?.setColor(ContextCompat.getColor(AppManager.getInstance(), R.color.fenvetix_main_color))
        mStatusBarHelper?.transparencyBar(this)
        mStatusBarHelper?.StatusBarLightMode(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        layout_global_bar.setBackgroundColor(ContextCompat.getColor(AppManager.getInstance(), R.color.fenvetix_main_color))
        tab_back.setImageResource(R.drawable.a_ic_back_light)
        tab_tv.setTextColor(ContextCompat.getColor(AppManager.getInstance(), R.color.all_white))
        tab_other.setTextColor(ContextCompat.getColor(AppManager.getInstance(), R.color.all_white))


        tab_back.setOnClickListener{ onBackPressed() }
        tab_tv.text = "申请设备"
        tab_other.text = "申请记录"
        tab_other.visibility = View.VISIBLE
        tab_other.setOnClickListener {

            startActivity(Intent(this, BuyDeviceOrderListActivity::class.java))
        }

        lklGetPosDevicesInfo()


        // The count is decremented only while it is above 1, so the stepper never drops below 1.
        // An empty count is ignored.
        btn_down.setOnClickListener {
            if (txt_count.text.toString().isEmpty()) return@setOnClickListener
            if (txt_count.text.toString().toInt() > 1)
                txt_count.setText((txt_count.text.toString().toInt()-1).toString())
        }
        // An empty count becomes 1, and the count is otherwise incremented up to a cap of 999.
        btn_up.setOnClickListener {
            if (txt_count.text.toString().isEmpty()) txt_count.setText("1")
            else {
                if (txt_count.text.toString().toInt()<999)
                    txt_count.setText((txt_count.text.toString().toInt()+1).toString())
            }
        }
        txt_count.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Text such as "05" is rewritten to "5", which fires this watcher again to compute the
            // price. A single "0" passes through, giving a zero price and an enabled button, but
            // checkToPay rejects it. Before posInfo loads, the button is left as it was.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.isNullOrEmpty()) {
                    btn_next.text = "支付"
                    btn_next.isEnabled = false

                } else {
                    if (s.toString().length > 1 && s.toString().startsWith("0")) {
                        txt_count.setText(txt_count.text.toString().toInt().toString())
                    } else {
                        val cardPrice = posInfo?.posPrice ?: return
                        // Total is unit price times count, e.g. posPrice 150 and count 3 give 450,
                        // which goes to formatPrice.
                        val price = StringUtils.formatPrice(cardPrice * txt_count.text.toString().toInt())
                        btn_next.text = "支付 ￥$price 元"
                        btn_next.isEnabled = true
                    }
                }
            }

        })
        /*确定购买事件*/
        btn_next.setOnClickListener { checkToPay() }
        /*选择地区*/
        tv_select_address.setOnClickListener {
            // The first tap starts the background region load, and a successful load opens the
            // picker on its own.
            if (isLoaded)showPickerView()
            else mHandler.sendEmptyMessage(MSG_LOAD_DATA)

        }

        // Registers this activity as the PayCallBack, so paySuccess and payFailure are delivered
        // here.
        presenter?.register(this)

    }

    /**
     * Nulling the presenter makes the later presenter?.toPay calls do nothing. Removing messages,
     * together with the destroyed flag, keeps messages that the parse thread posts late from
     * touching the views.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter?.onDestroy()
        presenter = null
        mHandler.removeCallbacksAndMessages(null)
        destroyed = true
    }

    /**
     * The progress dialog is dismissed in onEnd after both success and error. On success, posInfo
     * is stored and the views are filled from it.
     */
    private fun lklGetPosDevicesInfo() {
        showProgressDialog()
        ApiService.getInstance()
                .lklGetPosDeviceInfo()
                .enqueue(object : BaseCallBack<BaseRsps<PosDevicesInfoBean>>() {

                    override fun onSuccess(baseRsps: BaseRsps<PosDevicesInfoBean>?) {
                        posInfo = baseRsps?.data

                        posInfo?.let { bean ->
                            /*显示界面*/
                            tv_sell_price.text = StringUtils.formatPrice(bean.posPrice)
                            tv_device_name.text = bean.posName
                            tv_device_count.text = "库存数量：${bean.posCount}"
                            tv_express.text = bean.posDescription
                            tv_posAboutLogistics.text = bean.posAboutLogistics


                            // Cleared first, then each price note is appended with a trailing
                            // newline; posAboutPrice is asserted non-null.
                            tv_posAboutPrice.text = ""
                            bean.posAboutPrice!!.forEach { s ->
                                tv_posAboutPrice.text = "${tv_posAboutPrice.text}$s" + "\n"
                            }


                            // The image URL is the configured oss.url prefix followed by the
                            // device's posImg path.
                            val  ossUrl = PropertyUtils.getPropertiesByName("oss.url")

                            img_device.loadImgUrlWithManager(
                                    Glide.with(applicationContext),
                                    "$ossUrl${bean.posImg}")
                            img_device.scaleType = ImageView.ScaleType.CENTER_CROP
                        }
                    }

                    override fun onError(code: Int?, s: ErrorRsps?) {
                        showErrorTipDialogBySms(fragmentManager = supportFragmentManager, bean = s)
                    }

                    override fun onEnd() {
                        super.onEnd()
                        proDialogDismiss()
                    }

                })
    }


    /**
     * Checks run in order and stop at the first failure, which shows a toast: count, recipient,
     * region picked, detail address, then phone. The phone goes through parityEmpty and then
     * parity with a pattern matching either an empty string or 11 digits that start with 1
     * followed by 3–9. The order is filled only when both calls return true.
     */
    private fun checkToPay() {

        if (txt_count.text.toString().isEmpty() || txt_count.text.toString() == "0") return

        posInfo?.let {
            if (txt_name.text.toString().isEmpty()) {
                Terror("请输入收件人")
                return
            }
            if (!isSelectedArea) {
                Terror("请选择所在地区")
                return
            }
            if (txt_address.text.toString().isEmpty()) {
                Terror("请输入详细地址")
                return
            }
            if (parityEmpty(txt_tel.text.toString()) { Terror("请输入联系人电话") }) {
                if (parity(txt_tel.text.toString(), "^$|^1[3-9]\\d{9}$") {
                            Terror(getString(R.string.error_phone_input))
                        }) {
                    it.consigneeName = txt_name.text.toString().trim()
                    // The stored address is the picked region text followed directly by the detail
                    // address, with no separator.
                    it.consigneeAddress = tv_select_address.text.toString().trim() + txt_address.text.toString().trim()
                    LoggerPrinter.log(Log.ERROR, null, "==========consigneeAddress=${it.consigneeAddress}")

                    it.consigneeMobile = txt_tel.text.toString().trim()
                    it.count = txt_count.text.toString().toInt()
                    val cardPrice = it.posPrice!!
                    // For example, a posPrice of 200 and a count of 2 give a payAmount of 400.
                    // toPayment uses it for the price and the title.
                    payAmount = cardPrice * txt_count.text.toString().toInt()

                    toCheckWallet(it)
                }
            }
        }
    }



    private fun toCheckWallet(it: PosDevicesInfoBean) {
        ApiService.getInstance()
                .checkWallet()
                .enqueue(object : BaseCallBack<BaseRsps<WalletStateBean>>(){
                    override fun onSuccess(baseRsps: BaseRsps<WalletStateBean>?) {
                        // walletState is kept on the event and passed to
                        // PaymentManager.startPayment.
                        paymentEvent.walletState = baseRsps?.data
                    }

                    // Payment continues from onEnd, so it starts whether or not the wallet check
                    // succeeded. On error, walletState is cleared rather than left from an earlier attempt.
                    override fun onEnd() {
                        super.onEnd()
                        proDialogDismiss()
                        toPayment(it)
                    }

                    override fun onError(code: Int?, s: ErrorRsps?) {
                        paymentEvent.walletState = null
                    }

                })
    }

    /**
     * Installs the callbacks and then starts PaymentManager. For "ali" and "wechat", pay closes
     * the payment UI and sends a new bean with codes "1" or "2". For "wallet", it opens the
     * password page instead, and toPswEnd later sends code "0" with the entered password and the
     * selected channel.
     */
    private fun toPayment(it: PosDevicesInfoBean) {
        paymentEvent.pay = { bean ->
            when (bean?.channelId) {
                "wallet" -> PaymentManager.toPswPager()
                "ali" -> {
                    PaymentManager.finish()
                    val devicesInfoBean = PosDevicesInfoBean(
                            it.itemPosId,"1", it.count,it.consigneeName,it.consigneeMobile,it.consigneeAddress
                    )
                    presenter?.toPay(this, devicesInfoBean, "ali", PayPosPresenterImpl.fromType_LKL)
                }

                "wechat" -> {
                    PaymentManager.finish()
                    val devicesInfoBean = PosDevicesInfoBean(
                            it.itemPosId,"2", it.count,it.consigneeName,it.consigneeMobile,it.consigneeAddress
                    )
                    presenter?.toPay(this, devicesInfoBean, "wechat", PayPosPresenterImpl.fromType_LKL)
                }

                else -> Terror("请选择支付渠道")

            }
        }

        paymentEvent.toPswEnd = {
            PaymentManager.finish()

            val devicesInfoBean = PosDevicesInfoBean(
                    it.itemPosId,"0", it.count,it.consigneeName,it.consigneeMobile,it.consigneeAddress,paymentEvent.psw
            )

            presenter?.toPay(this, devicesInfoBean, paymentEvent.selectBean?.channelId, PayPosPresenterImpl.fromType_LKL)
        }
        // Going back from the payment flow returns to the info list page.
        paymentEvent.toReturnBack = {
            PaymentManager.toInfoListPager()
        }
        // Price and title are set after the callbacks and come from the payAmount worked out in
        // checkToPay.
        paymentEvent.price = payAmount
        paymentEvent.name = "购买拉卡拉刷卡设备" + StringUtils.formatPrice(payAmount) + "元"

        PaymentManager.startPayment(this, paymentEvent)
    }

    /**
     * Obtained via getInstance, registered in onCreate and nulled in onDestroy.
     */
    private var presenter: PayPosPresenterImpl? = PayPosPresenterImpl.getInstance()

    /**
     * On success, opens the order list and closes this screen.
     */
    override fun paySuccess() {
        proDialogDismiss()
        Tsuccess("支付成功")
        startActivity(Intent(this, BuyDeviceOrderListActivity::class.java))
        finish()
    }

    override fun payFailure(error: ErrorRsps?) {
        proDialogDismiss()
        showErrorTipDialogBySms(fragmentManager = supportFragmentManager, bean = error)
    }

    /**
     * These three lists are parallel. options1Items[i] is a province, options2Items[i][c] is one
     * of its cities, and options3Items[i][c][a] is an area of that city. The picker indexes them
     * together, so their lengths must match.
     */
    private var options1Items: ArrayList<String> = ArrayList()
    private var options2Items: ArrayList<ArrayList<String>> = ArrayList()
    private var options3Items: ArrayList<ArrayList<ArrayList<String>>> = ArrayList()

    /**
     * A non-null value means a load has started or finished. It is reset only after a failed
     * parse, so a retry can start a new thread.
     */
    var thread: Thread? = null

    private var destroyed = false

    /**
     * Set by parseData when parsing throws. initJsonData stops before filling the lists, and the
     * flag is reset before each new load.
     */
    private var parseFailed = false

    companion object {
        private val MSG_LOAD_DATA = 0x0001
        private val MSG_LOAD_SUCCESS = 0x0002
        private val MSG_LOAD_FAILED = 0x0003
    }

    /**
     * Set on the main thread once the lists are filled. After that, taps open the picker directly.
     */
    var isLoaded = false
    /**
     * Runs on the background thread. The lists are only appended to, and a failed parse returns
     * before appending, so they are filled exactly once.
     */
    private fun initJsonData() {//解析数据

        val JsonData = GetJsonDataUtil().getJson(this, "province.json")//获取assets目录下的json文件数据

        val jsonBean = parseData(JsonData)//用Gson 转成实体
        if (parseFailed) return

        /**
         * 添加省份数据
         */
        for (i in jsonBean.indices) {//遍历省份
            options1Items.add(jsonBean[i].name)
            val cityList = ArrayList<String>()//该省的城市列表（第二级）
            val province_AreaList = ArrayList<ArrayList<String>>()//该省的所有地区列表（第三级）

            for (c in jsonBean[i].cityList.indices) {//遍历该省份的所有城市
                val cityName = jsonBean[i].cityList[c].name
                cityList.add(cityName)//添加城市
                val city_AreaList = ArrayList<String>()//该城市的所有地区列表

                //如果无地区数据，建议添加空字符串，防止数据为null 导致三个选项长度不匹配造成崩溃
                if (jsonBean[i].cityList[c].area == null || jsonBean[i].cityList[c].area.size == 0) {
                    city_AreaList.add("")
                } else {
                    city_AreaList.addAll(jsonBean[i].cityList[c].area)
                }

                province_AreaList.add(city_AreaList)//添加该省所有地区数据
            }

            /**
             * 添加城市数据
             */
            options2Items.add(cityList)

            /**
             * 添加地区数据
             */
            options3Items.add(province_AreaList)


        }

        // Posted so that the picker is shown from the main thread.
        mHandler.sendEmptyMessage(MSG_LOAD_SUCCESS)

    }

    /**
     * 通过Gson 获取JsonBean实体
     */
    private fun parseData(result: String): ArrayList<JsonBean> {//Gson 解析
        // On any exception, it returns the entries parsed so far, sets parseFailed and posts
        // MSG_LOAD_FAILED.
        val detail = ArrayList<JsonBean>()
        try {
            val data = JSONArray(result)
            val gson = Gson()
            for (i in 0 until data.length()) {
                val entity = gson.fromJson(data.optJSONObject(i).toString(), JsonBean::class.java)
                detail.add(entity)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            parseFailed = true
            mHandler.sendEmptyMessage(MSG_LOAD_FAILED)
        }

        return detail
    }

    /**
     * Last picked indices, starting at 0, are restored through setSelectOptions so the picker
     * reopens at the previous choice.
     */
    private var select1: Int = 0
    private var select2: Int = 0
    private var select3: Int = 0
    /**
     * Stays false until the picker confirms a choice; checkToPay requires it.
     */
    private var isSelectedArea: Boolean = false
    private var payAmount: Int = 0
    fun showPickerView() {// 弹出选择器

        val pvOptions = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, option2, options3, v ->
            //返回的分别是三个级别的选中位置
            val tx = options1Items[options1] +
                    options2Items[options1][option2] +
                    options3Items[options1][option2][options3]

            select1 = options1
            select2 = option2
            select3 = options3
            tv_select_address.text = tx
            tv_select_address.setTextColor(ContextCompat.getColor(AppManager.getInstance(), R.color.txt_black))
            isSelectedArea = true
        })
                .setTitleText("所在地区")
                .setDividerColor(Color.GRAY)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(20)
                .build<String>()

        pvOptions.setPicker(options1Items, options2Items, options3Items)//三级选择器

        pvOptions.setSelectOptions(select1, select2, select3)
        pvOptions.show()
    }

    /**
     * Created while the activity is built on the main thread, so every message below is handled
     * there.
     */
    @SuppressLint("HandlerLeak")
    private val mHandler = object : Handler() {

        override fun handleMessage(msg: Message) {
            // Messages that arrive after onDestroy are dropped.
            if (destroyed) return
            when (msg.what) {
                MSG_LOAD_DATA -> {
                    // The thread field is cleared only after a failed parse, so at most one load
                    // runs at a time.
                    if (thread == null) {//如果已创建就不再重新创建子线程了
                        parseFailed = false
                        showProgressDialog()
                        thread = Thread { initJsonData() }
                        thread!!.start()
                    }
                }
                MSG_LOAD_SUCCESS -> {
                    isLoaded = true
                    proDialogDismiss()
                    showPickerView()
                }

                // Clearing the thread lets the next region tap start a fresh load.
                MSG_LOAD_FAILED -> {
                    thread = null
                    proDialogDismiss()
                    Terror("解析地区数据失败，请重试")
                }

            }
        }
    }
}
