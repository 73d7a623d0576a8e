/*
 * Implements the third step of a merchant application. The user edits between one and three shop
 * rows, records three kinds of certificate uploads, enters a goods description and then submits.
 * Shop rows live in mShopList, which the adapter shows. Adapter callbacks set currentEditShopPos
 * first, and then a picker or the map screen opens. The picker results and the @Subscribe events
 * all write into the shop at that position. Province, city and county data is parsed on a worker
 * thread and handed back through mHandler before the picker opens; street options come from an API
 * call that needs the chosen county's id. On submit, the shops, the count and the description are
 * copied into the presenter's merchantInfoBean and callMerchantShopApply is called; the result
 * comes back through applySuccess or applyError.
 */
package com.briledex.ecentm.consumer.core.seller

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.daotangbill.exlib.base.DtBaseFragment
import com.daotangbill.exlib.base.DtBaseView
import com.daotangbill.exlib.commons.logger.LoggerPrinter
import com.daotangbill.exlib.commons.toast.Terror
import com.daotangbill.exlib.commons.toast.Tsuccess
import com.daotangbill.exlib.ui.suppertext.SuperButton
import com.google.gson.Gson
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.core.pospay.GetJsonDataUtil
import com.briledex.ecentm.consumer.core.seller.adapter.ShopInfoAdapter
import com.briledex.ecentm.consumer.core.seller.contract.ApplyContract
import com.briledex.ecentm.consumer.core.seller.event.LatLngBean
import com.briledex.ecentm.consumer.core.seller.event.MerchantCitynameBean
import com.briledex.ecentm.consumer.core.seller.event.Step3
import com.briledex.ecentm.consumer.dialog.showErrorTipDialog
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.pojo.DeliverCityBean
import com.briledex.ecentm.consumer.model.pojo.DeliverCountyBean
import com.briledex.ecentm.consumer.model.pojo.DeliverProvinceBean

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray

class MerchantApplyStep3Frag : DtBaseFragment(), DtBaseView<ApplyContract.Presenter>, ApplyContract.ApplyView {
    /**
     * Set through setPresenter and cleared in onDestroy. Reads of merchantInfoBean go through safe
     * calls, so the restore and event code does nothing once it is null.
     */
    private var mPresenter: ApplyContract.Presenter? = null
    private var mShopAdapter: ShopInfoAdapter? = null
    /**
     * The rows behind the adapter. Every change is made in place and followed by
     * notifyDataSetChanged, because the adapter was built with this list.
     */
    private val mShopList = mutableListOf<Step3.Shopinfo>() //店铺
    /**
     * Becomes true when a certType 3 event arrives, or when updateView finds the qualification
     * image and both of its dates filled. updateView also resets it to false when any of them is
     * missing.
     */
    private var isUploadQualifyCert = false

    override fun setPresenter(bean: ApplyContract.Presenter?) {
        this.mPresenter = bean
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.act_merchant_company_apply3, container, false)

    /**
     * initView must run before updateView, because updateView refreshes mShopAdapter, which is
     * only created in initView. Registration with AppManager comes last, once the views the event
     * handlers touch exist.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        updateView()
        AppManager.getInstance().register(this)
    }

    /**
     * Removing pending handler messages keeps a queued load result from reaching a destroyed
     * fragment. handleMessage also checks isAdded for the same reason.
     */
    override fun onDestroy() {
        AppManager.getInstance().unregister(this)
        mPresenter = null
        LoggerPrinter.log(Log.ERROR, null, "==========3 MerchantApplyStep3Frag onDestroy")
        super.onDestroy()
        mHandler.removeCallbacksAndMessages(null)
    }

    /**
     * The certType values match the extras sent in initView: 1 is the trademark certificate, 2 is
     * the agent authorization and 3 is the qualification certificate. Each branch copies the
     * image, local path and both dates into merchantInfoBean and marks its row as uploaded. Any
     * other value changes nothing, and a null field in the event throws at its !!.
     */
    @Subscribe(priority = 5, threadMode = ThreadMode.MAIN)
    fun eventQualifyCert(bean: Step3.QualifyCert) {
        mPresenter?.merchantInfoBean?.run {
            Log.e("2222","certType------->"+bean.certType)

            Log.e("2222","certType------->"+bean.intelligenceImgLocal)
            Log.e("2222","certType------->"+bean.intelligenceStartTime)
            Log.e("2222","certType------->"+bean.intelligenceStopTime)
            when (bean.certType) {
                1 -> {
                    tradeMarklicence = bean.intelligenceImg!!
                    tradeMarkImgLocal = bean.intelligenceImgLocal!!
                    tradeMarkStartTime = bean.intelligenceStartTime!!
                    tradeMarkStopTime = bean.intelligenceStopTime!!
                    LoggerPrinter.log(Log.ERROR, null, "startTime=$tradeMarkStartTime, stopTime=$tradeMarkStopTime")
                    requireView().findViewById<TextView>(R.id.tv_uploadTrademarkCert).text = "已上传"
                    requireView().findViewById<TextView>(R.id.tv_uploadTrademarkCert).setTextColor(
                        ContextCompat.getColor(AppManager.getInstance(), R.color.color_green))
                }
                2 -> {
                    agentAuthorization = bean.intelligenceImg!!
                    agentAuthImgLocal =  bean.intelligenceImgLocal!!
                    agentAuthStartTime = bean.intelligenceStartTime!!
                    agentAuthEndTime = bean.intelligenceStopTime!!
                    LoggerPrinter.log(Log.ERROR, null, "startTime=$agentAuthStartTime, stopTime=$agentAuthEndTime")
                    requireView().findViewById<TextView>(R.id.tv_uploadAgentCert).text = "已上传"
                    requireView().findViewById<TextView>(R.id.tv_uploadAgentCert).setTextColor(
                        ContextCompat.getColor(AppManager.getInstance(), R.color.color_green))
                }
                3 -> {
                    intelligenceImg = bean.intelligenceImg!!
                    intelligenceImgLocal= bean.intelligenceImgLocal!!
                    intelligenceStartTime = bean.intelligenceStartTime!!
                    intelligenceStopTime = bean.intelligenceStopTime!!
                    LoggerPrinter.log(Log.ERROR, null, "startTime=$intelligenceStartTime, stopTime=$intelligenceStopTime")
                    isUploadQualifyCert = true
                    requireView().findViewById<TextView>(R.id.tv_uploadQualifyCert).text = "已上传"
                    requireView().findViewById<TextView>(R.id.tv_uploadQualifyCert).setTextColor(
                        ContextCompat.getColor(AppManager.getInstance(), R.color.color_green))
                }
            }
        }
    }

    /**
     * Only the upper bound is checked, because the shop count picker can remove rows after
     * currentEditShopPos was set. For example, with the position at 2 and the count reduced to 1,
     * the event is ignored.
     */
    @Subscribe(priority = 5, threadMode = ThreadMode.MAIN)
    fun eventCity(bean: MerchantCitynameBean) {
        if (currentEditShopPos < mShopList.size) {
            mShopList[currentEditShopPos].city = bean.simpleName
            this.mShopAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Receives the coordinates after chooseAddress opens MerchantMapActivity. They are stored as
     * strings on the shop being edited.
     */
    @Subscribe(priority = 5, threadMode = ThreadMode.MAIN)
    fun eventLatLng(bean: LatLngBean) {
        if (currentEditShopPos < mShopList.size) {
            mShopList[currentEditShopPos].lat = bean.lat.toString()
            mShopList[currentEditShopPos].lng = bean.lng.toString()
            this.mShopAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * This position is shared by the city, area, street and location callbacks; each sets it to
     * the shop it was called for.
     */
    private var currentEditShopPos = 0 //正在编辑的第几家店铺
    /**
     * Sets up the shop list and its item callbacks, the count picker, the three certificate rows
     * and the submit button. The recycled pool keeps at most 3 views of view type 0, which equals
     * the largest count in mapShopCount.
     */
    private fun initView() {
        val recyclePool = RecyclerView.RecycledViewPool()
        recyclePool.setMaxRecycledViews(0, 3) //最多回收3个item
        requireView().findViewById<RecyclerView>(R.id.recycle_shops).setRecycledViewPool(recyclePool)
        mShopAdapter = ShopInfoAdapter(mShopList)
        mShopAdapter?.setItemListener(object : ShopInfoAdapter.ItemListener {
            override fun chooseCity(pos: Int) {
                currentEditShopPos = pos
                // On the first use, the picker opens only after the handler receives
                // MSG_LOAD_SUCCESS. After that, isLoaded lets it open at once.
                if (isLoaded) {
                    showProvincePickerView()
                } else {
                    mHandler.sendEmptyMessage(MSG_LOAD_DATA)
                }
            }

            override fun chooseStreet(pos: Int) {
                currentEditShopPos = pos
                // The street lookup needs the county id that the province picker stores together
                // with city. So an empty city blocks the lookup, and countyNum is assumed to be
                // set when city is.
                if (TextUtils.isEmpty(mShopList[currentEditShopPos].city)) {
                    if (activity != null) Terror(activity!!, "请先选择省市区")
                } else {
                    requestStreetInfo(mShopList[currentEditShopPos].countyNum!!)

                }
            }

            override fun chooseAddress(pos: Int) {
                currentEditShopPos = pos
                var intent = Intent(activity, MerchantMapActivity::class.java)
                startActivity(intent)
            }
        })
        requireView().findViewById<RecyclerView>(R.id.recycle_shops).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.recycle_shops).adapter = mShopAdapter

        requireView().findViewById<LinearLayout>(R.id.layout_shopNumber).setOnClickListener { showPickerView() }

        // merchantInfoBean is posted through AppManager before the upload screen starts. The
        // certType extra picks the branch that eventQualifyCert later runs for the returned event.
        requireView().findViewById<LinearLayout>(R.id.layout_uploadTrademarkCert).setOnClickListener {
            AppManager.getInstance().post(mPresenter?.merchantInfoBean!!)
            startActivity(Intent(activity, MerchantUploadQualifyCertActivity::class.java).putExtra("certType", 1))
        }

        requireView().findViewById<LinearLayout>(R.id.layout_uploadAgentCert).setOnClickListener {
            AppManager.getInstance().post(mPresenter?.merchantInfoBean!!)
            startActivity(Intent(activity, MerchantUploadQualifyCertActivity::class.java).putExtra("certType", 2))
        }

        requireView().findViewById<LinearLayout>(R.id.layout_uploadQualifyCert).setOnClickListener {
            AppManager.getInstance().post(mPresenter?.merchantInfoBean!!)
            startActivity(Intent(activity, MerchantUploadQualifyCertActivity::class.java).putExtra("certType", 3))
        }

        requireView().findViewById<SuperButton>(R.id.btn_step3).setOnClickListener {
            // Validation stops at the first problem. An empty description comes first; after that,
            // each shop must have shopName, city, address, registerAddress and streetNum filled.
            val detail = requireView().findViewById<EditText>(R.id.txt_goodsDetail).text.toString().trim()
            if (detail.isEmpty()) {
                if (activity != null) Terror(activity!!, "请填写售卖商品描述")
                return@setOnClickListener
            }
            for (i in 0 until mShopList.size) {
                if (mShopList[i].shopName.isNullOrEmpty() || mShopList[i].city.isNullOrEmpty() || mShopList[i].address.isNullOrEmpty() || mShopList[i].registerAddress.isNullOrEmpty() || mShopList[i].city.isNullOrEmpty() || mShopList[i].streetNum.isNullOrEmpty()) {
                    // The shop number is 1-based. For example, a failure at index 1 reports the
                    // second shop.
                    if (activity != null) Terror(activity!!, "第${i + 1}个店铺信息没有填写完整")
                    return@setOnClickListener
                }
            }

            // The bean is filled and the apply call made only when the host is
            // MerchantApplyActivity. Otherwise the click passes validation but does nothing.
            if (activity is MerchantApplyActivity) {
                mPresenter?.merchantInfoBean?.run {
                    for (i in 0 until mShopList.size) {
                        LoggerPrinter.log(Log.ERROR, null, mShopList[i].toString())
                    }
                    requireView().findViewById<EditText>(R.id.txt_goodsDetail).run {
                        goodsDetail = this.text.toString().trim()
                    }
                    shopNumber = this@MerchantApplyStep3Frag.shopCount
                    shopInfos.let {
                        // shopInfos is cleared and refilled so it matches the current rows,
                        // including after the count has been lowered.
                        shopInfos.clear()
                        shopInfos.addAll(mShopList)
                    }
                }
                mPresenter?.callMerchantShopApply(this@MerchantApplyStep3Frag)
            }
        }
    }

    /**
     * Restores the screen from merchantInfoBean, for example when returning to this step.
     * shopNumber must be non-null here. If the bean has no shops, a single blank row is added so
     * the list is never empty; otherwise the rows are exactly the saved ones.
     */
    private fun updateView() {
        mPresenter?.merchantInfoBean?.let {
            requireView().findViewById<EditText>(R.id.txt_goodsDetail).setText(it.goodsDetail)
            shopCount = it.shopNumber!!
            requireView().findViewById<TextView>(R.id.tv_shopNumber).text = "${shopCount}个"
            options1Items.clear()
            mShopList.clear()
            if (it.shopInfos.isEmpty()) {
                mShopList.add(Step3.Shopinfo("", "", "", ""))
            }
            // The picker labels come from the keys of mapShopCount in declaration order, so index
            // 0 is "1个" and index 2 is "3个".
            options1Items.addAll(mapShopCount.keys)
            mShopList.addAll(it.shopInfos)
            mShopAdapter?.notifyDataSetChanged()

            //回退保存上传状态
            if (!it.tradeMarklicence.isNullOrEmpty() && !it.tradeMarkStartTime.isNullOrEmpty() && !it.tradeMarkStopTime.isNullOrEmpty()) {   //商标注册证书
                requireView().findViewById<TextView>(R.id.tv_uploadTrademarkCert).text = "已上传"
                requireView().findViewById<TextView>(R.id.tv_uploadTrademarkCert).setTextColor(
                    ContextCompat.getColor(AppManager.getInstance(), R.color.color_green)
                )
            } else{
                requireView().findViewById<TextView>(R.id.tv_uploadTrademarkCert).text = "未上传"
                requireView().findViewById<TextView>(R.id.tv_uploadTrademarkCert).setTextColor(
                    ContextCompat.getColor(AppManager.getInstance(), R.color.txt_ash)
                )
            }
            if (!it.agentAuthorization.isNullOrEmpty() && !it.agentAuthStartTime.isNullOrEmpty() && !it.agentAuthEndTime.isNullOrEmpty()) {   //代理证书
                requireView().findViewById<TextView>(R.id.tv_uploadAgentCert).text = "已上传"
                requireView().findViewById<TextView>(R.id.tv_uploadAgentCert).setTextColor(
                    ContextCompat.getColor(AppManager.getInstance(), R.color.color_green)
                )
            }else{
                requireView().findViewById<TextView>(R.id.tv_uploadAgentCert).text = "未上传"
                requireView().findViewById<TextView>(R.id.tv_uploadAgentCert).setTextColor(
                    ContextCompat.getColor(AppManager.getInstance(), R.color.txt_ash)
                )
            }
            if (!it.intelligenceImg.isNullOrEmpty() && !it.intelligenceStartTime.isNullOrEmpty() && !it.intelligenceStopTime.isNullOrEmpty()) { //资质证书
                isUploadQualifyCert = true
                requireView().findViewById<TextView>(R.id.tv_uploadQualifyCert).text = "已上传"
                requireView().findViewById<TextView>(R.id.tv_uploadQualifyCert).setTextColor(
                    ContextCompat.getColor(AppManager.getInstance(), R.color.color_green)
                )
            } else {
                isUploadQualifyCert = false
                requireView().findViewById<TextView>(R.id.tv_uploadQualifyCert).text = "未上传"
                requireView().findViewById<TextView>(R.id.tv_uploadQualifyCert).setTextColor(
                    ContextCompat.getColor(AppManager.getInstance(), R.color.txt_ash)
                )
            }
        }
    }


    /**
     * Finishing the host activity after a successful submission closes the whole application flow.
     */
    override fun applySuccess() {
        if (activity != null) Tsuccess(activity!!, "提交资料成功")
        activity?.finish()
    }

    override fun applyError(error: ErrorRsps?) {
        showErrorTipDialog(activity, error)
    }


    /**
     * The labels in options1Items are mapped to counts by mapShopCount. select1 keeps the last
     * picked index so the picker reopens on it, and shopCount starts at 1 until updateView or the
     * picker sets it.
     */
    private var options1Items = arrayListOf<String>() //选择门店个数pickerview
    private val mapShopCount = mapOf("1个" to 1, "2个" to 2, "3个" to 3)
    private var select1 = 0
    private var shopCount = 1
    /**
     * Grows or shrinks mShopList to the chosen count. Rows are added or removed only at the end,
     * so the data already entered in the remaining rows is kept.
     */
    private fun showPickerView() {
        val pvOptions = OptionsPickerBuilder(activity, OnOptionsSelectListener { options1, option2, options3, v ->
            val s = options1Items[options1]
            select1 = options1
            requireView().findViewById<TextView>(R.id.tv_shopNumber).text = s
            shopCount = mapShopCount[s]!!
            // Going from 1 shop to 3 appends two blank rows. Going from 3 to 1 removes index 2 and
            // then index 1, working downward so each index is still valid when it is removed.
            if (mShopList.size < shopCount) {
                for (i in mShopList.size until shopCount) {
                    mShopList.add(Step3.Shopinfo("", "", "", ""))
                }
                mShopAdapter?.notifyDataSetChanged()
            } else if (mShopList.size > shopCount) {
                for (i in mShopList.size - 1 downTo shopCount) {
                    mShopList.removeAt(i)
                }
                mShopAdapter?.notifyDataSetChanged()
            }
        })
                .setTitleText("门店数量")
                .setDividerColor(Color.GRAY)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20).build<String>()
        pvOptions.setPicker(options1Items)
        pvOptions.setSelectOptions(select1)
        pvOptions.show()
    }


    /**
     * These message codes drive mHandler: one starts the load, one reports success and one reports
     * failure.
     */
    val MSG_LOAD_DATA = 0x0001
    val MSG_LOAD_SUCCESS = 0x0002
    val MSG_LOAD_FAILED = 0x0003
    /**
     * Holds the worker that runs initJsonData. It is cleared only on failure, so a failed load can
     * be retried from the next city tap.
     */
    var thread: Thread? = null
    private var isLoaded = false
    //==================收货地址省市区相关
    private var provinvceList = ArrayList<DeliverProvinceBean>()
    /**
     * The three lists run in parallel. cityList[i] holds the cities of province i, and
     * countyList[i][c] holds the counties of city c in that province, so the three picker indices
     * address all of them. streetList holds the last street response and is also the list the
     * street picker shows.
     */
    private var cityList = ArrayList<ArrayList<DeliverCityBean>>()
    private var countyList = ArrayList<ArrayList<ArrayList<DeliverCountyBean>>>()
    private var streetList = mutableListOf<DeliverCountyBean>()


    //==================收货地址省市区相关END

    @SuppressLint("HandlerLeak")
    private val mHandler = object : Handler() {
        // The handler is created with no looper argument, so it uses the looper of the thread that
        // built the fragment. That lets the worker thread post results that are then handled
        // there.
        override fun handleMessage(msg: Message) {
            if (!isAdded) return
            if (msg.what == MSG_LOAD_DATA) {
                // Only one load thread runs at a time; thread is cleared only after a failed load.
                // Repeated taps while loading do not start a second parse.
                if (thread == null) {
                    showProgressDialog("正在获取省市区信息...")
                    thread = Thread(Runnable { initJsonData() })
                    thread?.start()
                }
            } else if (msg.what == MSG_LOAD_SUCCESS) {
                proDialogDismiss()
                isLoaded = true
                showProvincePickerView()
            } else if (msg.what == MSG_LOAD_FAILED) {
                proDialogDismiss()
                thread = null
                if (activity != null) Terror(activity!!, "获取省市区信息失败...")
            }
        }
    }

    /**
     * Written by parseData on the worker thread and read right after it returns, so the lists are
     * not built from a partial parse. The failure message has already been sent by then.
     */
    private var parseFailed = false

    /**
     * Runs on the worker thread. It reads province2.json through GetJsonDataUtil, parses it, then
     * adds one city list and one county list per province before posting MSG_LOAD_SUCCESS.
     */
    fun initJsonData() {
        val jsonStr: String = GetJsonDataUtil().getJson(activity, "province2.json")
        parseFailed = false
        provinvceList = parseData(jsonStr)
        if (parseFailed) return
        for (i in provinvceList.indices) {
            val cityList_tmp = ArrayList<DeliverCityBean>() // 该省的城市列表（第二级）
            val area_AreaList = ArrayList<ArrayList<DeliverCountyBean>>() // 该省的所有地区列表（第三极）

            for (c in 0 until provinvceList[i].regionList.size) {
                cityList_tmp.add(provinvceList[i].regionList[c] as DeliverCityBean)
                val city_AreaList = ArrayList<DeliverCountyBean>() // 该城市的所有地区列表
                // A city with a null or empty region list gets one county with an empty name and
                // id. This keeps the third picker column from being empty and makes
                // countyList[i][c][0] exist.
                if ((provinvceList[i].regionList[c] as DeliverCityBean).regionList == null || (provinvceList[i].regionList[c] as DeliverCityBean).regionList
                        .size == 0
                ) {
                    city_AreaList.add(DeliverCountyBean("", ""))
                } else {
                    city_AreaList.addAll((provinvceList[i].regionList[c] as DeliverCityBean).regionList)

                }
                area_AreaList.add(city_AreaList)
            }
            cityList.add(cityList_tmp)
            countyList.add(area_AreaList)
        }
        mHandler.sendEmptyMessage(MSG_LOAD_SUCCESS)
    }


    /**
     * Turns each element of the JSON array into a DeliverProvinceBean with Gson. On any exception
     * it returns the entries parsed so far, sets parseFailed and sends MSG_LOAD_FAILED.
     */
    fun parseData(result: String): ArrayList<DeliverProvinceBean> {
        val detail = ArrayList<DeliverProvinceBean>()
        try {
            val data = JSONArray(result)
            val gson = Gson()
            for (i in 0 until data.length()) {
                val entity =
                    gson.fromJson(data.optJSONObject(i).toString(), DeliverProvinceBean::class.java)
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
     * The chosen names are joined with hyphens into city, for example "A-B-C" for province A, city
     * B and county C. The three region ids are stored alongside. streetNum is cleared so that a
     * street from the previous county has to be picked again before validation passes.
     */
    fun showProvincePickerView() { // 弹出选择器
        PickerViewUtil.showProvincePickerView(
            activity,
            provinvceList,
            cityList,
            countyList,
            OnOptionsSelectListener { options1, options2, options3, v -> //返回的分别是三个级别的选中位置
                val tx = (provinvceList[options1].getRegionName()
                        + "-" + cityList[options1][options2].regionName
                        + "-" + countyList[options1][options2][options3].regionName)

                if (currentEditShopPos < mShopList.size) {
                    mShopList[currentEditShopPos].city = tx
                    mShopList[currentEditShopPos].provinceNum =
                        provinvceList[options1].getRegionId()

                    mShopList[currentEditShopPos].cityNum =
                        cityList[options1][options2].getRegionId()

                    mShopList[currentEditShopPos].countyNum =
                        countyList[options1][options2][options3].getRegionId()

                    mShopList[currentEditShopPos].streetNum = ""
                    mShopAdapter?.notifyDataSetChanged()
                }
            }
        )
    }


    /**
     * pid is the county id. Non-empty data replaces streetList and opens the street picker. Null
     * or empty data shows a message and leaves streetList empty. A failed request only shows a
     * message.
     */
    private fun requestStreetInfo(pid: String) {
        ApiService.getInstance().getSellerStreet(pid).enqueue(object :
            BaseCallBack<BaseRsps<List<DeliverCountyBean>>>() {
            override fun onSuccess(rsps: BaseRsps<List<DeliverCountyBean>>?) {

                streetList.clear()
                if (rsps?.data.isNullOrEmpty()) {
                    if (activity != null) Terror(activity!!, "无街道数据")
                } else {
                    streetList.addAll(rsps!!.data!!)
                    showStreetPickerView(streetList)
                }
            }

            override fun onError(code: Int?, msg: ErrorRsps?) {
                if (activity != null) Terror(activity!!, "获取接到数据失败")
            }
        })
    }

    /**
     * Only the first column is used. The selected index is read from streetList, which is the same
     * list the caller passes in, so the index matches the row shown. The picker always opens on
     * the first street.
     */
    private fun showStreetPickerView(list: MutableList<DeliverCountyBean>) {
        val pvOptions = OptionsPickerBuilder(activity, OnOptionsSelectListener { options1, option2, options3, v ->
            if (currentEditShopPos < mShopList.size) {
                mShopList[currentEditShopPos].street = streetList[options1].regionName
                mShopList[currentEditShopPos].streetNum=streetList[options1].regionId
                mShopAdapter?.notifyDataSetChanged()
            }
        })
                .setTitleText("街道选择")
                .setDividerColor(Color.GRAY)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20).build<DeliverCountyBean>()
        pvOptions.setPicker(list)
        pvOptions.setSelectOptions(0)
        pvOptions.show()
    }
}
