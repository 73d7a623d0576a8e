/*
 * Lets the user order card devices and pay for them. flmGetPosDeviceInfo loads the device details
 * into posInfo. The quantity field and its stepper buttons keep the pay button's total up to date.
 * checkToPay validates the recipient form, copies it into posInfo, checks the wallet and opens the
 * payment sheet. The sheet's callbacks call the presenter, whose result comes back through
 * paySuccess or payFailure. Region picker data is parsed from province.json on a worker thread and
 * handed back through LoadHandler messages. A second chain starts from the same button: checkFlm,
 * then flmWrap requests whose replies arrive in callBackSuccess by tag and trigger the next upload
 * step.
 */
package com.briledex.ecentm.consumer.core.pospayfreemy

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import cn.com.selledex.butt.ICallBackMsg
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bumptech.glide.Glide
import com.daotangbill.exlib.commons.logger.LoggerPrinter
import com.daotangbill.exlib.commons.toast.Terror
import com.daotangbill.exlib.commons.toast.Tsuccess
import com.daotangbill.exlib.commons.utils.hideKeyboard
import com.daotangbill.exlib.commons.utils.parity
import com.daotangbill.exlib.commons.utils.parityEmpty
import com.daotangbill.exlib.commons.utils.safe
import com.daotangbill.exlib.ui.suppertext.SuperButton
import com.google.gson.Gson
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.UserRepertory
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.core.pay.contract.PayManager
import com.briledex.ecentm.consumer.core.payment.PaymentManager
import com.briledex.ecentm.consumer.core.pospay.GetJsonDataUtil
import com.briledex.ecentm.consumer.core.pospay.JsonBean
import com.briledex.ecentm.consumer.core.pospay.contract.PayPosPresenterImpl
import com.briledex.ecentm.consumer.core.pospayfreemy.model.UserInfoBean
import com.briledex.ecentm.consumer.core.share.View.BitmapHelper
import com.briledex.ecentm.consumer.dialog.showErrorTipDialogBySms
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.api.RealBean
import com.briledex.ecentm.consumer.model.event.PayMentEvent
import com.briledex.ecentm.consumer.model.pojo.PosDevicesInfoBean
import com.briledex.ecentm.consumer.model.pojo.RoleCashoutBean
import com.briledex.ecentm.consumer.model.pojo.WalletStateBean
import com.briledex.ecentm.consumer.utils.loadImgUrlWithManager
import com.briledex.ecentm.consumer.utils.PropertyUtils
import com.briledex.ecentm.consumer.utils.StringUtils
import org.json.JSONArray

/**
 * PayManager.PayCallBack receives the outcome of presenter.toPay. ICallBackMsg receives replies to
 * the flmWrap requests, and callBackSuccess tells these apart by their tag string.
 */
class BuyDeviceActivity : BaseActivity(),PayManager.PayCallBack,ICallBackMsg {

    override fun getLayoutResource(): Int {
        return R.layout.act_skb_buy_device
    }
    /**
     * One instance serves every payment attempt: toCheckWallet writes walletState, and toPayment
     * overwrites the lambdas, price and name each time before starting the payment UI.
     */
    private val paymentEvent = PayMentEvent()
    /**
     * Same unit as posPrice. checkToPay sets it just before toPayment copies it into
     * paymentEvent.price.
     */
    private var payAmount = 0
    /**
     * onDestroy sets this to null, and every call goes through ?., so a payment callback that
     * fires after destruction does nothing.
     */
    private var presenter: PayPosPresenterImpl? = PayPosPresenterImpl.getInstance()
    /**
     * These three bitmaps are written from the worker thread in postUserPictureToFlm. They are
     * recycled only when the UserSignatureUpload reply reports "0000".
     */
    var myBitmap1: Bitmap? = null
    var myBitmap2: Bitmap? = null
    var myBitmap3: Bitmap? = null
    /**
     * Set to true when the Authorization reply arrives in callBackSuccess.
     */
    private var isAuthorization  = false
    /**
     * Filled once in onCreate and sent by every onResume with requestRemoteAuthorization. onCreate
     * always runs first, so the two keys are present.
     */
    private val  bundle  = Bundle()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bundle.putString("appKey","YOUR_APP_KEY");
        bundle.putString("bundleId","com.briledex.ecentm.consumer");
        findViewById<ImageView>(R.id.tab_back).setOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.tab_tv).text = "申请设备"
        findViewById<TextView>(R.id.tab_other).text = "申请记录"
        findViewById<TextView>(R.id.tab_other).visibility = View.VISIBLE

        findViewById<TextView>(R.id.tab_other).setOnClickListener( {
            startActivity(Intent(this, BuyDeviceOrderListActivity::class.java))
        } )
        // Until this response fills posInfo, the count watcher leaves the pay button unchanged and
        // checkToPay returns without doing anything.
        flmGetPosDeviceInfo()


        // Decrement with a floor of 1: 5 becomes 4, and 1 stays 1. An empty field is left alone.
        findViewById<TextView>(R.id.btn_down).setOnClickListener {
            if (findViewById<EditText>(R.id.txt_count).text.toString().isEmpty()) {
                return@setOnClickListener
            }
            val nuber = findViewById<EditText>(R.id.txt_count).text.toString().toInt()
            if (nuber > 1) {
                findViewById<EditText>(R.id.txt_count).setText("${findViewById<EditText>(R.id.txt_count).text.toString().toInt() - 1}")
            }
        }
        // Increment with a cap of 999: an empty field becomes 1, 998 becomes 999, and 999 stays.
        // Every setText here fires the watcher below, which reprices the button.
        findViewById<TextView>(R.id.btn_up).setOnClickListener {
            if (findViewById<EditText>(R.id.txt_count).text.toString().isEmpty()) {
                findViewById<EditText>(R.id.txt_count).setText("1")
            } else {
                val nuber = findViewById<EditText>(R.id.txt_count).text.toString().toInt()
                if (nuber < 999) {
                    findViewById<EditText>(R.id.txt_count).setText("${findViewById<EditText>(R.id.txt_count).text.toString().toInt() + 1}")
                }
            }
        }

        // Runs on every edit, including the setText calls made by the stepper buttons and by this
        // watcher itself.
        this.findViewById<EditText>(R.id.txt_count).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                // With no count there is nothing to pay, so the button is disabled and shows the
                // bare label.
                if (charSequence.isNullOrEmpty()) {
                    findViewById<SuperButton>(R.id.btn_next).text = "支付"
                    findViewById<SuperButton>(R.id.btn_next).isEnabled = false
                } else {
                    val length = charSequence.toString().length
                    // Strips leading zeros: "05" is rewritten as "5", and that setText re-enters
                    // this watcher, which then prices 5. A lone "0" has length 1, so it goes to
                    // the else branch and shows a zero total; checkToPay rejects it later.
                    if (length > 1 && charSequence.toString().startsWith("0")) {
                        findViewById<EditText>(R.id.txt_count).setText("${findViewById<EditText>(R.id.txt_count).text.toString().toInt()}")
                    } else {
                        // This needs posInfo from flmGetPosDeviceInfo; before it arrives the button
                        // is left as it is. Example: posPrice 100 and count 3 pass 300 to formatPrice.
                        val price = (posInfo?.posPrice ?: return) * findViewById<EditText>(R.id.txt_count).text.toString().toInt()
                        val priceStr = StringUtils.formatPrice(price)
                        findViewById<SuperButton>(R.id.btn_next).text = "支付 ￥$priceStr 元"
                        findViewById<SuperButton>(R.id.btn_next).isEnabled = true
                    }
                }
            }

            override fun afterTextChanged(editable: Editable) {

            }
        })
        // Both run on every tap. initCheckFlm does not depend on checkToPay passing validation.
        findViewById<SuperButton>(R.id.btn_next).setOnClickListener {
        checkToPay()
            initCheckFlm()}

        // The first tap starts loading the region data. MSG_LOAD_SUCCESS then opens the picker by
        // itself, so the user does not need to tap again.
        findViewById<TextView>(R.id.tv_select_address).setOnClickListener {
            hideKeyboard()
            if (isLoaded) {
                showPickerView()
            } else {
                mHandler.sendEmptyMessage(MSG_LOAD_DATA)
            }
        }
        // Registers this activity so the presenter can report through paySuccess and payFailure.
        presenter?.register(this);
    }

    override fun onDestroy() {
        super.onDestroy()
        this.presenter?.onDestroy()
        presenter = null
        // Drops pending load messages so that a parse finishing after destruction does not open
        // the picker or a dialog on this activity.
        mHandler.removeCallbacksAndMessages(null)
    }


    /**
     * Holds the server's device data. checkToPay later writes the consignee fields and count into
     * this same object before payment.
     */
    private var posInfo: PosDevicesInfoBean? = null
  /**
   * The progress dialog shown here is dismissed in onEnd, whatever the outcome.
   */
  private fun flmGetPosDeviceInfo() {
      showProgressDialog()
      ApiService.getInstance().flmGetPosDeviceInfo().enqueue(object : BaseCallBack<BaseRsps<PosDevicesInfoBean>>() {
          override fun onSuccess(baseRsps: BaseRsps<PosDevicesInfoBean>?) {
            posInfo = baseRsps?.data
              if(posInfo!=null){
                  findViewById<TextView>(R.id.tv_sell_price).text =StringUtils.formatPrice(posInfo!!.posPrice)
                  findViewById<TextView>(R.id.tv_device_name).text =posInfo!!.posName
                  findViewById<TextView>(R.id.tv_device_count).text ="库存数量："+posInfo!!.posCount
                  findViewById<TextView>(R.id.tv_express).text =posInfo!!.posDescription
                  findViewById<TextView>(R.id.tv_posAboutLogistics).text =posInfo!!.posAboutLogistics
                  // The text is cleared first so that each line is appended once. For example,
                  // ["a","b"] ends as "a\nb\n".
                  findViewById<TextView>(R.id.tv_posAboutPrice).text =""
                  posInfo!!.posAboutPrice!!.forEach {
                      findViewById<TextView>(R.id.tv_posAboutPrice).text = findViewById<TextView>(R.id.tv_posAboutPrice).text.toString()+it+"\n"
                  }
                  // The image URL is the oss.url property value with posImg appended directly
                  // after it.
                  val url = PropertyUtils.getPropertiesByName("oss.url")
                  findViewById<ImageView>(R.id.img_device).loadImgUrlWithManager(Glide.with(applicationContext),url+posInfo!!.posImg)
                  findViewById<ImageView>(R.id.img_device).scaleType = ImageView.ScaleType.CENTER_CROP
              }
          }

          override fun onError(code: Int?, s: ErrorRsps?) {
              showErrorTipDialogBySms(supportFragmentManager, s)
          }

          override fun onEnd() {
              super.onEnd()
              proDialogDismiss()
          }
      })

  }

    /**
     * Checks run in a fixed order, and the first failing check shows its message and stops. An
     * empty count, a count of "0" or a missing posInfo returns silently with no message.
     */
    private fun checkToPay() {
        if (findViewById<EditText>(R.id.txt_count).text.toString().isNotEmpty()) {
            if (findViewById<EditText>(R.id.txt_count).text.toString() != "0"){
                if(posInfo  !=null){
                    if (findViewById<EditText>(R.id.txt_name).text.toString().isEmpty()){
                        Terror("请输入收件人")
                        return
                    }
                    if (!isSelectedArea) {
                        Terror("请选择所在地区")
                        return
                    }
                    if (findViewById<EditText>(R.id.txt_address).text.toString().isEmpty()){
                        Terror("请输入详细地址")
                        return
                    }
                    // Each lambda shows its message when its check fails. The pattern accepts an
                    // empty string, or 11 digits starting with 1 whose second digit is 3 to 9.
                    if(findViewById<EditText>(R.id.txt_tel).text.toString().parityEmpty { Terror("请输入联系人电话") }&&
                            findViewById<EditText>(R.id.txt_tel).text.toString().parity("^$|^1[3-9]\\d{9}$", { Terror(getString(R.string.error_phone_input)) }) ){
                        posInfo!!.consigneeName   =findViewById<EditText>(R.id.txt_name).text.toString().trim()
                        // The picker text and the detail address are joined with no separator. For
                        // example, region "AB" and detail "C" give "AB C" without the space, that
                        // is "ABC".
                        posInfo!!.consigneeAddress = findViewById<TextView>(R.id.tv_select_address).text.toString().trim()+findViewById<EditText>(R.id.txt_address).text.toString().trim()
                        LoggerPrinter.log(Log.ERROR, null, "==========consigneeAddress=${posInfo!!.consigneeAddress}")
                        posInfo!!.consigneeMobile = findViewById<EditText>(R.id.txt_tel).text.toString().trim()
                        posInfo!!.count  = findViewById<EditText>(R.id.txt_count).text.toString().toInt()
                        // For example, posPrice 100 and count 3 give 300.
                        val price = posInfo!!.posPrice!! * findViewById<EditText>(R.id.txt_count).text.toString().toInt()
                        payAmount  =price
                        toCheckWallet(posInfo!!)
                    }
                }
            }

        }

    }
    //检查钱包
    private fun toCheckWallet(posInfo:PosDevicesInfoBean){
        // toPayment runs in onEnd, so payment opens whether or not the wallet check succeeded. On
        // error walletState is cleared rather than left from an earlier attempt.
        ApiService.getInstance().checkWallet().enqueue(object : BaseCallBack<BaseRsps<WalletStateBean>>() {
            override fun onSuccess(baseRsps: BaseRsps<WalletStateBean>?) {
                paymentEvent.walletState = baseRsps?.data
            }

            override fun onEnd() {
                super.onEnd()
                proDialogDismiss()
                toPayment(posInfo)
            }

            override fun onError(code: Int?, s: ErrorRsps?) {
                paymentEvent.walletState = null
            }
        })
    }
    /**
     * Builds the payment sheet's callbacks around this posInfo. The second constructor argument is
     * "1" for ali, "2" for wechat and "0" for the wallet path.
     */
    private fun toPayment(posInfo:PosDevicesInfoBean){
        // Called with the channel the user picked in the payment UI. A null or unknown channel
        // only shows a prompt.
        paymentEvent.pay = { channelBean ->
            when (channelBean?.channelId) {
                "ali" -> {
                    PaymentManager.finish()
                    val data =  PosDevicesInfoBean(posInfo.itemPosId,"1", posInfo.count, posInfo.consigneeName, posInfo.consigneeMobile, posInfo.consigneeAddress)
                    presenter?.toPay(this@BuyDeviceActivity,data,"ali",PayPosPresenterImpl.fromType_FLM)
                }
                "wechat" -> {
                    PaymentManager.finish()
                    val data =  PosDevicesInfoBean(posInfo.itemPosId, "2", posInfo.count, posInfo.consigneeName, posInfo.consigneeMobile, posInfo.consigneeAddress)
                    presenter?.toPay(this@BuyDeviceActivity,data,"wechat",PayPosPresenterImpl.fromType_FLM)
                }
                "wallet" -> {
                    // The wallet channel needs a password first, so it opens the password page,
                    // and toPswEnd below continues from there.
                    PaymentManager.toPswPager()
                }
                else -> {
                    Terror("请选择支付渠道")
                }
            }
        }

        // Runs after password entry. It sends paymentEvent.psw along with the channel id stored in
        // selectBean.
        paymentEvent.toPswEnd = {
            PaymentManager.finish()
            val data =  PosDevicesInfoBean(posInfo.itemPosId,"0", posInfo.count, posInfo.consigneeName, posInfo.consigneeMobile, posInfo.consigneeAddress,paymentEvent.psw)
            presenter?.toPay(this@BuyDeviceActivity,data,paymentEvent.selectBean?.channelId,PayPosPresenterImpl.fromType_FLM)
        }

        // Going back from the password page returns to the channel list.
        paymentEvent.toReturnBack = { PaymentManager.toInfoListPager() }

        paymentEvent.price=payAmount
        // The title shown in the sheet includes the formatted payAmount.
        paymentEvent.name = "购买拉卡拉刷卡设备"+StringUtils.formatPrice(payAmount).toString()+"元";
        PaymentManager.startPayment(this, paymentEvent)
    }
    /**
     * On success the order list opens and this screen closes, so no second purchase can start from
     * the same form.
     */
    override fun paySuccess() {
        proDialogDismiss()
        Tsuccess("支付成功")
        startActivity(Intent(this, BuyDeviceOrderListActivity::class.java))
        finish()
    }

    override fun payFailure(s: ErrorRsps?) {
        proDialogDismiss()
        showErrorTipDialogBySms(supportFragmentManager, s)
    }

    /**
     * isLoaded becomes true only on MSG_LOAD_SUCCESS. thread stays non-null after a successful
     * load, so later MSG_LOAD_DATA messages start no new thread.
     */
    var isLoaded = false
    var thread: Thread? = null
    /**
     * Set by parseData when parsing throws. It is reset at the start of each load, and
     * initJsonData checks it to stop before touching the lists.
     */
    private var parseFailed = false
    companion object {
        private val MSG_LOAD_DATA = 0x0001
        private val MSG_LOAD_SUCCESS = 0x0002
        private val MSG_LOAD_FAILED = 0x0003
    }
    /**
     * Three picker levels: options1Items[p] is a province, options2Items[p][c] a city in it, and
     * options3Items[p][c][a] an area in that city.
     */
    private var options1Items = ArrayList<String>()
    private var options2Items = ArrayList<ArrayList<String>>()
    private var options3Items = ArrayList<ArrayList<ArrayList<String>>>()
    /**
     * The last picked indexes, so that reopening the picker starts on the previous choice.
     */
    private var select1 = 0
    private var select2 = 0
    private var select3 = 0
    @SuppressLint("HandlerLeak")
    private val mHandler = LoadHandler(this)

   /**
    * Created from a field initializer, so it binds to the main thread's looper. Its handleMessage
    * therefore always runs on the UI thread, even when the worker thread sends the message.
    */
   private class LoadHandler(activity: BuyDeviceActivity) : Handler() {
        val activity = activity
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_LOAD_DATA -> {
                    // thread is reset only after a failed parse, so at most one load runs at a time.
                    if (activity.thread == null) {
                        activity.parseFailed = false
                        activity.showProgressDialog()
                        // LoadDataTask runs initJsonData on this new thread.
                        activity.thread = Thread(LoadDataTask(this))
                        activity.thread!!.start()
                    }
                }
                MSG_LOAD_SUCCESS -> {
                    activity.isLoaded = true
                    activity.proDialogDismiss()
                    activity.showPickerView()
                }
                MSG_LOAD_FAILED -> {
                    // Clearing thread lets the next tap start a fresh load. The option lists are
                    // still empty, because initJsonData returned before filling them.
                    activity.thread = null
                    activity.proDialogDismiss()
                    activity.Terror("解析地区数据失败，请重试")
                }

            }
        }
    }

    /**
     * Reaches the activity only through the handler's activity field.
     */
    private class LoadDataTask(owner: LoadHandler) : Runnable {
        private var handler: LoadHandler? = owner

        override fun run() {
            handler?.activity?.initJsonData()
        }
    }


    /**
     * Runs on the worker thread. It fills the three option lists, then posts MSG_LOAD_SUCCESS so
     * that the picker reads them only after they are complete.
     */
    fun initJsonData() {//解析地区数据
        val provinceJson = GetJsonDataUtil().getJson(this,"province.json")
        //--------------------------------------省市联动------------------------------------------
        val provinceBeans = parseData(provinceJson)//用Gson 转成实体
        if (parseFailed) return
        val provinceN = provinceBeans.size
        for (i in 0 until provinceN) {//该循环体添加第一级数据，即省级
            options1Items.add(provinceBeans[i].name)//添加省级元素数据
            val cityList = ArrayList<String>()//该省的市级列表（第二级）
            val provinceAreaList = ArrayList<ArrayList<String>>()//该省的所有地区列表（第三级）
            val cityN = provinceBeans[i].cityList.size
            for (c in 0 until cityN) {//该循环体添加第二级数据，即市级
                cityList.add(provinceBeans[i].cityList[c].name)//添加地级市数据
                // A city with no areas still gets one "" entry, so options3Items[p][c] is never
                // empty and every index the picker can return stays valid. The picked text then
                // ends with the city name.
                if (provinceBeans[i].cityList[c].area == null || provinceBeans[i].cityList[c].area!!.size == 0) {//没有地区时添加一个空元素
                    val cityAreaList = ArrayList<String>()
                    cityAreaList.add("")
                    provinceAreaList.add(cityAreaList)//添加该省所有地区数据
                } else {
                    val cityAreaList = ArrayList<String>()//该地级市的所有地区列表
                    cityAreaList.addAll(provinceBeans[i].cityList[c].area!!)
                    provinceAreaList.add(cityAreaList)//添加该省所有地区数据
                }
            }
            options2Items.add(cityList)
            options3Items.add(provinceAreaList)
        }
        mHandler.sendEmptyMessage(MSG_LOAD_SUCCESS)
    }

    /**
     * Any exception sets parseFailed and posts MSG_LOAD_FAILED. The partial list it returns is
     * discarded by initJsonData.
     */
    private fun parseData(result: String): ArrayList<JsonBean> {//Gson 解析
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



    private var isSelectedArea = false
    /**
     * Builds a new picker on each call from the current option lists and the remembered indexes.
     */
    fun showPickerView() {// 弹出选择器

        var pvOptions = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, option2, options3, v ->
            //返回的分别是三个级别的选中位置
            val tx = options1Items[options1] +
                    options2Items[options1][option2] +
                    options3Items[options1][option2][options3]

            select1 = options1
            select2 = option2
            select3 = options3
            findViewById<TextView>(R.id.tv_select_address).text = tx
            findViewById<TextView>(R.id.tv_select_address).setTextColor(ContextCompat.getColor(AppManager.getInstance(), R.color.txt_black))
            // checkToPay requires this flag before it accepts the form.
            isSelectedArea = true
        })
                .setTitleText("所在地区")
                .setDividerColor(Color.GRAY)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(20)
                .build<Any>()
        pvOptions.setPicker(options1Items, options2Items, options3Items)//三级选择器
        pvOptions.setSelectOptions(select1, select2, select3)
        pvOptions.show()
    }


    /**
     * When the server answers false, this asks flmWrap to query the user by phone. The reply comes
     * back in callBackSuccess under the UserInfoQuery tag. A null body throws at the !! below.
     */
    private fun initCheckFlm(){
        ApiService.getInstance().checkFlm().enqueue(object : BaseCallBack<BaseRsps<Boolean>>() {
            override fun onSuccess(baseRsps: BaseRsps<Boolean>?) {
                var   isActivity = baseRsps?.data
                if(isActivity!!){
                    LoggerPrinter.log(Log.ERROR, null, "checkFlm---成功")
                }else{
                    LoggerPrinter.log(Log.ERROR, null, "checkFlm---失败")
                    val getUserMessage = Bundle()
                    getUserMessage.putString("mobileNo", UserRepertory.userPhone)
                    AppManager.getInstance().flmWrap?.requestRemoteUserQuery(getUserMessage , this@BuyDeviceActivity);
                }
            }
            override fun onError(code: Int?, s: ErrorRsps?) {
                Log.e("MainActivity","22222222 ")
            }
        })
    }



    /**
     * Fetches the real-name record and sends its mobile, name and ID number to flmWrap. The reply
     * returns in callBackSuccess under the UserInfoSave tag. A null record sends nothing.
     */
    private fun postUserDataToFlm(flmUserInfo : UserInfoBean){
        var realData :RealBean?
        ApiService.getInstance().seeReal().enqueue(object : BaseCallBack<BaseRsps<RealBean>>() {
            override fun onSuccess(baseRsps: BaseRsps<RealBean>?) {
                realData  = baseRsps?.data
                if(realData !=null){
                    LoggerPrinter.log(Log.ERROR, null, "004 上传用户实名信息到flm")
                    val bundle = Bundle()
                    bundle.putString("mobileNo", realData!!.mobile)
                    bundle.putString("realName", realData!!.name)
                    bundle.putString("certPid", realData!!.idCardNo)
                    AppManager.getInstance().flmWrap?.requestRemoteUserSave(bundle, this@BuyDeviceActivity);
                }
            }

            override fun onError(code: Int?, s: ErrorRsps?) {

            }
        })

    }

    /**
     * Fetches the role record, then on a new thread turns the back, front and hand-held image URLs
     * into local paths with BitmapHelper.getImagePath. It shrinks each one and uploads all three
     * together. The reply arrives under the UserSignatureUpload tag.
     */
    private fun postUserPictureToFlm(flmUserInfo : UserInfoBean){
        var roleData : RoleCashoutBean?
        ApiService.getInstance().getCashoutRoleInfo().enqueue(object : BaseCallBack<BaseRsps<RoleCashoutBean>>() {
            override fun onSuccess(baseRsps: BaseRsps<RoleCashoutBean>?) {
                roleData  = baseRsps?.data
                if(roleData !=null){
                    Thread( {
                        val poiumImgName = PropertyUtils.getPropertiesByName("oss.url")
                        var imgALocal = BitmapHelper.getImagePath(this@BuyDeviceActivity , poiumImgName+roleData?.real?.imgBack);//反面
                        var imgBLocal =  BitmapHelper.getImagePath(this@BuyDeviceActivity, poiumImgName+roleData?.real?.imgFront);//正面
                        var imgCLocal =  BitmapHelper.getImagePath(this@BuyDeviceActivity, poiumImgName+roleData?.debit?.bankHand);//手持照
                        LoggerPrinter.log(Log.ERROR, null, "imgALocal = " + imgALocal)
                        LoggerPrinter.log(Log.ERROR, null, "imgBLocal = " + imgBLocal)
                        LoggerPrinter.log(Log.ERROR, null, "imgCLocal = " + imgCLocal)
                        // Cleared first so that a failed decode leaves null rather than a bitmap
                        // from an earlier attempt. If any of the three is null, the upload is
                        // skipped.
                        myBitmap1 = null
                        myBitmap2 = null
                        myBitmap3 = null
                        safe {
                            myBitmap1 = createImageThumbnail(imgALocal!!)
                            myBitmap2 = createImageThumbnail(imgBLocal!!)
                            myBitmap3 = createImageThumbnail(imgCLocal!!)
                        }
                        if(myBitmap1 !=null &&myBitmap2 !=null&&myBitmap3 !=null  ){
                            LoggerPrinter.log(Log.ERROR, null, "007 上传用户三张图片信息到flm")
                            val bundle = Bundle()
                            bundle.putString("mobileNo", UserRepertory.userPhone)
                            // The key mapping is: pic is the hand-held photo (bitmap 3), pidImg
                            // the front (bitmap 2) and pidAntiImg the back (bitmap 1).
                            bundle.putParcelable("pic", myBitmap3)
                            bundle.putParcelable("pidImg", myBitmap2)
                            bundle.putParcelable("pidAntiImg", myBitmap1)
                            AppManager.getInstance().flmWrap?.requestRemoteAuthImgUpload(bundle , this@BuyDeviceActivity);
                        }else{
                            LoggerPrinter.log(Log.ERROR, null, "007 解析用户图片失败")
                        }
                    }).start()

                }

            }

            override fun onError(code: Int?, s: ErrorRsps?) {
            }
        })

    }

    /**
     * The first decode, with inJustDecodeBounds set, only reads the size into op. The second
     * decode returns the image downsampled by the computed factor.
     */
    fun createImageThumbnail(filePath: String): Bitmap {
        val op = BitmapFactory.Options()
        op.inJustDecodeBounds = true
        BitmapFactory.decodeFile(filePath, op)
        op.inSampleSize = calculateInSampleSize(op, 600, 600)
        op.inJustDecodeBounds = false
        val bmp = BitmapFactory.decodeFile(filePath, op)
        return bmp
    }

    /**
     * Divides each side by the larger requested dimension (600), rounds the result and keeps the
     * larger ratio. For example, height 1800 and width 2400 give 3 and 4, so the factor is 4; 700
     * by 650 gives 1. BitmapFactory rounds a factor of 3 down to 2.
     */
    private fun  calculateInSampleSize(op:BitmapFactory.Options,reqWidth :Int,reqHeight:Int):Int{
        val height = op.outHeight
        val width  = op.outWidth
        var inSampleSize =1
        if (height > reqHeight || width > reqWidth) {
            val dimen =   if(reqHeight>reqWidth) reqHeight else reqWidth
            val widthRatio  = Math.round( height *1.0f / dimen    )
            val heightRatio  = Math.round( width *1.0f /dimen    )
            inSampleSize =  if(widthRatio> heightRatio )  widthRatio.toInt() else heightRatio.toInt()
        }
        return inSampleSize
    }
    override fun onResume() {
        super.onResume()
        // Sent on every resume, each time with the bundle built in onCreate.
        AppManager.getInstance().flmWrap?.requestRemoteAuthorization(bundle , this);
    }
    override fun callBackMessage(msg: String?) {

    }
    /**
     * Each step's tag is accepted with or without ".Req". The flow is: UserInfoQuery leads to
     * postUserDataToFlm, UserInfoSave with flag "1" leads to postUserPictureToFlm, and
     * UserSignatureUpload with "0000" leads to pullFlmData.
     */
    override fun callBackSuccess(data: String?,tag :String?) {
         LoggerPrinter.log(Log.ERROR, null, "1 callBackSuccess:data="+data+",tag="+tag)
        when(tag){
            "Authorization.Req","Authorization"->{
                LoggerPrinter.log(Log.ERROR, null, "001 获取flm用户信息")
                isAuthorization  = true
            }
            "UserInfoQuery.Req","UserInfoQuery"->{
                var  flmUserInfo : UserInfoBean? = null
                // If the data fails to parse, flmUserInfo stays null and this reply is ignored.
                safe {
                    flmUserInfo  =  Gson().fromJson(data,UserInfoBean::class.java)
                    LoggerPrinter.log(Log.ERROR, null, "002 flm当前用户信息："+flmUserInfo?.user?.toString())
                }
                if(flmUserInfo !=null){
                    // Only authenFlag "0" or "1" starts the data upload. Any other value, or a
                    // missing user, only logs.
                    if(flmUserInfo?.user?.authenFlag =="0" ||flmUserInfo?.user?.authenFlag =="1" ){
                        LoggerPrinter.log(Log.ERROR, null, "003 准备上传用户信息到flm")
                        postUserDataToFlm(flmUserInfo!!)
                    }else{
                        LoggerPrinter.log(Log.ERROR, null, "003 不需要上传到flm")
                    }
                }
            }
            "UserInfoSave.Req","UserInfoSave"->  {
                var  flmUserInfo : UserInfoBean? = null
                safe {
                    flmUserInfo  =  Gson().fromJson(data,UserInfoBean::class.java)
                    LoggerPrinter.log(Log.ERROR, null, "005 flm当前用户信息："+flmUserInfo?.user?.toString())
                }
                if(flmUserInfo !=null ){
                    // A missing user or flag returns at once. Only "1" continues the chain; "2",
                    // "3", "4" and any other value only log or do nothing.
                    when (flmUserInfo?.user?.authenFlag ?: return) {
                        "1"->
                        {
                            LoggerPrinter.log(Log.ERROR, null, "006-1 用户信息已完善,但还未通过付临门实名认证,准备上传图片")
                            postUserPictureToFlm(flmUserInfo!!)
                        }
                        "2"->
                        {
                            LoggerPrinter.log(Log.ERROR, null, "006-2 已提交付临门实名认证")
                        }
                        "3"->{
                            LoggerPrinter.log(Log.ERROR, null, "006-3 付临门实名认证通过")
                        }
                        "4"->{
                            LoggerPrinter.log(Log.ERROR, null, "006-4 付临门实名认证失败")
                        }
                    }

                }
            }
            "UserSignatureUpload.Req","UserSignatureUpload"->{
                // Any reply other than "0000" is ignored. On success the server is told through
                // pullFlmData, and the three uploaded bitmaps are recycled.
                if(data =="0000"){
                    LoggerPrinter.log(Log.ERROR, null, "008 自动上传了用户图片到付临门")
                    ApiService.getInstance().pullFlmData().enqueue(PullFlmDataCallBack())
                    myBitmap1?.recycle()
                    myBitmap2?.recycle()
                    myBitmap3?.recycle()
                }
            }
        }
    }

    override fun callBackSuccess(msg: String?) {

    }

}
