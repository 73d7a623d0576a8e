/*
 * Builds a scrolling home screen by stacking sub-adapters into one vlayout DelegateAdapter, so the
 * order of addAdapter calls is the order of sections on screen. Fixed sections (pay header, mall
 * entry, task, value-added and life service grids) are built from local data, while banners, popup
 * ads, gift badges and level-up notices come from ApiService calls. Each call is kept in a
 * nullable field that acts as an in-flight guard: a non-null field makes the init method return
 * early, and the callback's onEnd nulls it so a later refresh or resume can request again.
 * onResume and pull-to-refresh re-run these requests, and results reach the hosting MainActivity's
 * dialogs when that is the host.
 */
package com.briledex.ecentm.consumer.core.home

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.bumptech.glide.Glide
import com.daotangbill.exlib.base.DtBaseFragment
import com.daotangbill.exlib.commons.logger.Lerror
import com.daotangbill.exlib.commons.logger.LoggerPrinter
import com.daotangbill.exlib.commons.toast.Tnormal
import com.daotangbill.exlib.commons.utils.dip2px
import com.daotangbill.exlib.commons.utils.safe
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.Router
import com.briledex.ecentm.consumer.UserRepertory
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.api.BaseNoErrorCallBack
import com.briledex.ecentm.consumer.core.home.adapter.HomeADAdapter
import com.briledex.ecentm.consumer.core.home.adapter.HomeBannerAdapter
import com.briledex.ecentm.consumer.core.home.adapter.HomeLifeAdapter
import com.briledex.ecentm.consumer.core.home.adapter.HomeLifeSingleAdapter
import com.briledex.ecentm.consumer.core.home.adapter.HomePagerDetailAdapter
import com.briledex.ecentm.consumer.core.home.adapter.HomePagerTitleAdapter
import com.briledex.ecentm.consumer.core.home.adapter.HomeTaskSingleAdapter
import com.briledex.ecentm.consumer.core.home.adapter.TitleAdapter
import com.briledex.ecentm.consumer.core.home.adapter.TitleV2Adapter
import com.briledex.ecentm.consumer.core.main.MainActivity
import com.briledex.ecentm.consumer.core.message.MsgMainActivity
import com.briledex.ecentm.consumer.core.pay.adapter.HomePayAdapter
import com.briledex.ecentm.consumer.core.rechargevideo.adapter.VideoCardAdapter
import com.briledex.ecentm.consumer.core.share.View.BitmapHelper
import com.briledex.ecentm.consumer.db.DBManager
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.api.PostBean
import com.briledex.ecentm.consumer.model.api.VideoCardBandListBean
import com.briledex.ecentm.consumer.model.pojo.BannerBean
import com.briledex.ecentm.consumer.model.pojo.CheckLevelUpBean
import com.briledex.ecentm.consumer.model.pojo.GiftBean
import com.briledex.ecentm.consumer.model.pojo.HomeLifeBean
import com.briledex.ecentm.consumer.model.pojo.SellerOutBean
import com.briledex.ecentm.consumer.model.pojo.SettingBean
import com.briledex.ecentm.consumer.model.pojo.UpSellerBean
import com.briledex.ecentm.consumer.model.pojo.UpSellerTypeBean
import com.briledex.ecentm.consumer.utils.PropertyUtils

import kotlinx.android.synthetic.main.home_frag_lay.*

import org.jetbrains.anko.doAsync

import retrofit2.Call

/**
 * Screen sections in top-to-bottom order: pay header and banner (initView), mall entry, task
 * entry, value-added services, life services, then a closing title.
 */
@SuppressLint("MissingSuperCall")
class HomeFrag : DtBaseFragment() {

    /**
     * Request handles below are non-null only while a request is in flight; cancel and null them
     * together so the guards in the init methods see no stale call.
     */
    private var bannerCall: Call<BaseRsps<List<BannerBean>>>? = null
    private var adBannerCall: Call<BaseRsps<List<BannerBean>>>? = null
    private var homePagerCall: Call<BaseRsps<List<UpSellerTypeBean>>>? = null
    private var popupWindow: PopupWindow? = null
    internal var checkGiftCall: Call<BaseRsps<GiftBean>>? = null
    internal var checkLevelUpCall: Call<BaseRsps<CheckLevelUpBean>>? = null


    /**
     * Inflates without attaching to the container; the synthetic view properties used in
     * onViewCreated resolve against this layout.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.home_frag_lay, container, false)
    }

    /**
     * initView must run first because it creates mainAdapter; the later init calls use
     * mainAdapter?.addAdapter, which would silently add nothing while it is still null.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tv_title.text = getString(R.string.title_home)
        tv_service.setOnClickListener {
            toImQiYu()
        }
        tab_back.setOnClickListener {
            toMessage()
        }
        initView()
        initBanner()
        initSingleAD()
        initTask()
        initPayService()
        initLife()
        // Added last so this title sits below every other section.
        mainAdapter?.addAdapter(TitleAdapter("e分钱是有底线的", LinearLayoutHelper()))
        initPOPAD()
        // Pull-to-refresh re-requests banners, the popup ad and gift tips; the refresh indicator
        // is finished at once, without waiting for those responses.
        refreshLayout.setOnRefreshListener {
            initBanner()
            initPOPAD()
            initGift()
            refreshLayout.finishRefresh()
        }
    }

    private fun toMessage() {
        startActivity(Intent(activity, MsgMainActivity::class.java))
    }

    /**
     * When MainActivity reports lastNum == 0, the three notice dialogs are dismissed first and
     * then re-checked through initGift and checkLevelUp, which may show them again with fresh
     * data.
     */
    override fun onResume() {
        super.onResume()
        if (activity is MainActivity && (activity as MainActivity).lastNum == 0) {
            val activity = activity as MainActivity
            if (activity.notifyRedPacketDialog.isAdded) activity.notifyRedPacketDialog.dismiss()
            if (activity.notifyLklRedPacketDialog.isAdded) activity.notifyLklRedPacketDialog.dismiss()
            if (activity.mPopADDialogFrag.isAdded) activity.mPopADDialogFrag.dismiss()
            initGift()
            checkLevelUp()
        }
        // The unread badge uses the stored message count for the current user phone with the "0"
        // argument: a count above zero shows tv_msg, zero or less hides it with GONE so it takes
        // no space.
        safe {
            val count: Int = DBManager.getInstance(AppManager.instance).loadMessageCount(UserRepertory.userPhone, "0")
            if (count > 0) {
                tv_msg.visibility = View.VISIBLE
            } else {
                tv_msg.visibility = View.GONE
            }
        }
    }

    /**
     * Cancels the tracked requests and clears their fields before the base class tears down.
     */
    override fun onDestroy() {
        bannerCall?.cancel()
        adBannerCall?.cancel()
        homePagerCall?.cancel()
        checkGiftCall?.cancel()
        checkLevelUpCall?.cancel()
        marchantListCall?.cancel()
        bannerCall = null
        adBannerCall = null
        homePagerCall = null
        checkGiftCall = null
        checkLevelUpCall = null
        marchantListCall = null
        super.onDestroy()
    }

    /**
     * Root adapter of frag_list; stays null until initView runs.
     */
    private var mainAdapter: DelegateAdapter? = null

    private var homeBannerAdapter: HomeBannerAdapter? = null

    private var homeAdAdapter: HomeADAdapter? = null
    internal var homeLifeAdapter: HomeLifeAdapter? = null
    private var homeLifeGridAdapter: HomeLifeSingleAdapter? = null
    private var paySvcGridAdapter: HomeLifeSingleAdapter? = null
    private var homePagerTitleAdapter: HomePagerTitleAdapter? = null
    private var homeListAdapter: HomePagerDetailAdapter? = null
    private var homePayAdapter: HomePayAdapter? = null
    private var shopAdapter: VideoCardAdapter? = null

    /**
     * These lists are handed to their adapters by reference, so they are cleared and refilled in
     * place and then notified, never replaced.
     */
    private val bannerList = ArrayList<BannerBean>()
    /**
     * Order matters: initGift writes totalTips into index 8, the ninth entry added by initLife.
     */
    internal val lifeList: ArrayList<HomeLifeBean> = ArrayList<HomeLifeBean>()
    private val paysvcList: ArrayList<HomeLifeBean> = ArrayList<HomeLifeBean>()
    private val shopList = ArrayList<VideoCardBandListBean>()
    private val pagerList = ArrayList<UpSellerTypeBean>()
    /**
     * Sellers currently shown for postBean.type; refilled from listMap when switching to a cached
     * category.
     */
    private var sellerList = mutableListOf<UpSellerBean>()
    private var marchantListCall: Call<BaseRsps<SellerOutBean>>? = null
    /**
     * Total seller count from the last merchant-list response; getList compares it with
     * sellerList.size to decide whether another page exists.
     */
    private var sunSon = 0
    /**
     * Per-category cache of loaded sellers keyed by category name, written back after each
     * merchant-list response.
     */
    private val listMap = HashMap<String, MutableList<UpSellerBean>>()
    private val homePopList = ArrayList<SettingBean>()

    /**
     * Sets a shared view pool with a per-view-type cap on kept views, then wires the layout
     * manager, root adapter, scroll listener and the first two sections.
     */
    private fun initView() {

        val pool = RecyclerView.RecycledViewPool().apply {
            setMaxRecycledViews(0, 10)
            setMaxRecycledViews(100, 2)
            setMaxRecycledViews(200, 2)
            setMaxRecycledViews(300, 20)
            setMaxRecycledViews(900, 20)
            setMaxRecycledViews(400, 2)

            setMaxRecycledViews(500, 2)
            setMaxRecycledViews(600, 20)
        }
        frag_list.setRecycledViewPool(pool)

        var helper: LayoutHelper
        // Throws if the fragment has no activity at this point.
        val context: Context = activity!!
        val layoutManager = VirtualLayoutManager(context)
        frag_list.layoutManager = layoutManager
        mainAdapter = DelegateAdapter(layoutManager, false)

        frag_list.adapter = mainAdapter
        frag_list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Past a scroll offset of 100 dp, converted to pixels by dip2px, the scan and QR
                // icons appear; at or below it they become INVISIBLE, so the layout does not
                // shift. Each branch changes visibility only when it differs.
                if (frag_list.computeVerticalScrollOffset() > 100f.dip2px()) {
                    if (img_scan.visibility == View.INVISIBLE) img_scan.visibility = View.VISIBLE
                    if (img_qrcode.visibility == View.INVISIBLE) img_qrcode.visibility = View.VISIBLE
                } else {
                    if (img_scan.visibility == View.VISIBLE) img_scan.visibility = View.INVISIBLE
                    if (img_qrcode.visibility == View.VISIBLE) img_qrcode.visibility = View.INVISIBLE
                }
            }
        })

        // In vlayout each LayoutHelper tracks the item range of one sub-adapter, so every section
        // gets its own helper instead of sharing one.
        helper = LinearLayoutHelper()

        //pay
        homePayAdapter = HomePayAdapter(0, false, helper)
        homePayAdapter?.setOnListener(object : HomePayAdapter.HomePay {
            override fun toIncome() {}

            override fun toPay() {}

            override fun toRed() {}

            override fun toScan() {}
        })
        mainAdapter?.addAdapter(homePayAdapter)

        //banner
        helper = LinearLayoutHelper()
        homeBannerAdapter = HomeBannerAdapter(bannerList, helper, Glide.with(this@HomeFrag))
        // Routes a banner tap only when the bean has a non-empty url; null beans or empty links do
        // nothing.
        homeBannerAdapter?.setOnListener { adBean ->
            if (adBean != null && adBean.url?.isNotEmpty() == true) {
                Router.skipBanner(activity!!, adBean)
            }
        }
        mainAdapter?.addAdapter(homeBannerAdapter)
    }

    /**
     * Fetches carousel banners unless a request is already running. A null payload keeps the old
     * list but still notifies the adapter.
     */
    private fun initBanner() {
        if (bannerCall != null) return
        bannerCall = ApiService.instance.getBanner("a_b")
        bannerCall?.enqueue(object : BaseNoErrorCallBack<BaseRsps<List<BannerBean>>>() {
            override fun onSuccess(data: BaseRsps<List<BannerBean>>?) {
                data?.data?.let {
                    bannerList.clear()
                    bannerList.addAll(it)
                }
                homeBannerAdapter?.notifyDataSetChanged()
            }
            override fun onEnd() {
                super.onEnd()
                // Clearing the field here lets the next refresh start a new banner request.
                bannerCall?.cancel()
                bannerCall = null
            }
        })
    }

    /**
     * Fetches popup ads, resolves a local cached image path for each one off the main thread, then
     * shows the popup dialog on MainActivity 500 ms later through handler. An empty or missing
     * list ends here with no dialog.
     */
    private fun initPOPAD() {
        if (popBannerCall != null) return
        popBannerCall = ApiService.instance.getBanner("pop")
        popBannerCall?.enqueue(object : BaseNoErrorCallBack<BaseRsps<List<BannerBean>>>() {
            override fun onSuccess(data: BaseRsps<List<BannerBean>>?) {
                if (data == null || data.data.isNullOrEmpty()) return
                val listBanner = data.data
                doAsync {
                    val ossBaseUrl = PropertyUtils.getPropertiesByName("oss.url")
                    val listPath = ArrayList<String>()
                    listBanner.forEach {
                        // Each path comes from the "oss.url" property prefixed to the banner's
                        // img; empty paths are skipped, so listPath can be shorter than
                        // listBanner.
                        val path = BitmapHelper.getImagePath(this@HomeFrag.activity?.applicationContext, ossBaseUrl + it?.img)
                        Lerror("image cache path=$path")
                        if (!path.isNullOrEmpty()) listPath.add(path)
                    }

                    // The host is read after the image work; if it is not a MainActivity at that
                    // moment, no popup is scheduled.
                    val act = activity
                    if (act is MainActivity) {
                        handler.postDelayed({
                            act.run {
                                mPopADDialogFrag.setBeanList(listBanner)
                                mPopADDialogFrag.setImgPathList(listPath)
                                mPopADDialogFrag.show(supportFragmentManager, "tag_pop")
                            }
                        }, 500)
                    }
                }
            }

            override fun onEnd() {
                super.onEnd()
                popBannerCall?.cancel()
                popBannerCall = null
            }
        })
    }

    /**
     * Same in-flight guard pattern as the other call fields, cleared in onEnd of initPOPAD.
     */
    internal var popBannerCall: Call<BaseRsps<List<BannerBean>>>? = null

    /**
     * Adds the value-added services title and a three-entry grid; a tap passes the tapped bean to
     * Router.skipLife.
     */
    private fun initPayService() {
        mainAdapter?.addAdapter(TitleV2Adapter("增值服务", LinearLayoutHelper()))
        paysvcList.add(HomeLifeBean("银联快捷", R.drawable.selector_a_ic_tocard_v1, 1))
        paysvcList.add(HomeLifeBean("拉卡拉收款", R.drawable.selector_a_ic_pos_tocard_v1, 1))
        paysvcList.add(HomeLifeBean("信用卡申请", R.drawable.selector_a_ic_apply_creditcard_v1, 1))
        paySvcGridAdapter = HomeLifeSingleAdapter(paysvcList, Glide.with(this), LinearLayoutHelper())
        paySvcGridAdapter?.setOnListener {
            // Fails with a NullPointerException when detached rather than routing without an
            // activity.
            activity ?: throw NullPointerException()
            Router.skipLife(activity!!, it)
        }
        mainAdapter?.addAdapter(paySvcGridAdapter)
    }

    /**
     * Adds the life services title and a nine-entry grid; entries are appended, so the list grows
     * by nine on each call.
     */
    private fun initLife() {
        mainAdapter?.addAdapter(TitleV2Adapter("生活服务", LinearLayoutHelper()))
        lifeList.add(HomeLifeBean("手机充值", R.drawable.selector_a_ic_rechargephone_v1, 1))
        lifeList.add(HomeLifeBean("生活缴费", R.drawable.selector_a_ic_payfor_v1, 1))
        lifeList.add(HomeLifeBean("流量充值", R.drawable.selector_b_ic_home_phone_flow_v1, 1))
        lifeList.add(HomeLifeBean("视频卡充值", R.drawable.selector_a_ic_game_v1, 1))
        lifeList.add(HomeLifeBean("保险服务", R.drawable.selector_a_ic_insurance, 1))
        lifeList.add(HomeLifeBean("电影购票", R.drawable.selector_a_ic_movie_ticket, 1))
        lifeList.add(HomeLifeBean("加油服务", R.drawable.selector_a_ic_petro_service, 1))
        lifeList.add(HomeLifeBean("快递查询", R.drawable.selector_a_ic_express, 1))
        lifeList.add(HomeLifeBean("闪送", R.drawable.selector_a_ic_fast_deliver, 1))

        // lifeList is shared with initGift, which changes an entry and notifies this adapter.
        homeLifeGridAdapter = HomeLifeSingleAdapter(lifeList, Glide.with(this), LinearLayoutHelper())

        homeLifeGridAdapter?.setOnListener { life ->
            activity ?: throw NullPointerException()
            Router.skipLife(activity!!, life)
        }

        mainAdapter?.addAdapter(homeLifeGridAdapter)
    }

    private fun initSingleAD() {
        var helper = LinearLayoutHelper()
        mainAdapter?.addAdapter(TitleV2Adapter("商城中心", LinearLayoutHelper()))
        val bean = BannerBean(R.drawable.ic_home_mall, "商城中心", "APP://circle-promote")
        homeAdAdapter = HomeADAdapter(bean, Glide.with(this), helper)
        homeAdAdapter?.setOnListener {
            activity ?: throw NullPointerException()
            Router.skipBanner(activity!!, it)
        }
        mainAdapter?.addAdapter(homeAdAdapter)
    }

    /**
     * Adds the task and red packet entry as a single section with its own helper.
     */
    private fun initTask() {
        val helper = LinearLayoutHelper()
        mainAdapter?.addAdapter(HomeTaskSingleAdapter("任务及红包", helper))
    }

    /**
     * Loads merchant categories unless a request is running; a non-empty result replaces pagerList
     * and loads sellers for its first category. Empty results and errors leave the current
     * categories as they are.
     */
    private fun initPager() {
        if (homePagerCall != null) return
        homePagerCall = ApiService.instance.getMerchantMenu()
        homePagerCall?.enqueue(object : BaseCallBack<BaseRsps<List<UpSellerTypeBean>>>() {
            override fun onSuccess(baseRsps: BaseRsps<List<UpSellerTypeBean>>?) {
                baseRsps?.data?.let {
                    if (it.isNotEmpty()) {
                        pagerList.clear()
                        pagerList.addAll(it)
                        homePagerTitleAdapter?.notifyDataSetChanged()
                        initSellerList(pagerList[0].name)
                    }
                }
            }

            override fun onError(code: Int?, msg: ErrorRsps?) {
            }

            override fun onEnd() {
                super.onEnd()
                homePagerCall?.cancel()
                homePagerCall = null
            }
        })
    }

    /**
     * Request body for the merchant list: type holds the current category name and page the page
     * number set by getList.
     */
    private var postBean = PostBean()

    /**
     * Does nothing if name is already the current type. A non-empty cached list is shown without a
     * request; otherwise an empty cache entry is registered and page one is fetched. Example:
     * switching A to B and back to A shows A's cached sellers at once.
     */
    private fun initSellerList(name: String) {
        if (postBean.type != name) {
            postBean.type = name

            listMap[name]?.let {
                if (it.isNotEmpty()) {
                    sellerList.clear()
                    sellerList.addAll(it)
                    homeListAdapter?.notifyDataSetChanged()
                } else {
                    listMap[name] = mutableListOf()
                    getList()
                }
            } ?: kotlin.run {
                listMap[name] = mutableListOf()
                getList()
            }
        }
    }

    /**
     * isAdd false reloads from page 1; isAdd true loads the next page only while sunSon exceeds
     * sellerList.size. Example: sunSon 25 with 20 shown moves page 1 to 2, while sunSon 20 with 20
     * shown shows the no-more toast and stops the load-more footer. A blank type logs and returns.
     */
    private fun getList(isAdd: Boolean = false) {
        if (postBean.type.isNullOrBlank()) {
            LoggerPrinter.log(Log.DEBUG, null, "无效的分类")
            return
        }
        if (sunSon <= sellerList.size && isAdd) {
            activity ?: throw NullPointerException()
            Tnormal(activity!!, "没有更多了")
            refreshLayout.finishLoadmore()
            return
        }
        if (sunSon > sellerList.size && isAdd) postBean.page++
        if (!isAdd) postBean.page = 1

        // Returns if a merchant-list request is already in flight.
        if (marchantListCall != null) return
        marchantListCall = ApiService.instance.getMerchantList(postBean)
        marchantListCall?.enqueue(object : BaseCallBack<BaseRsps<SellerOutBean>>() {
            override fun onSuccess(baseRsps: BaseRsps<SellerOutBean>?) {
                // A missing count becomes 0, which makes the next load-more report no more data.
                sunSon = baseRsps?.data?.count ?: 0
                val list = baseRsps?.data?.list
                // The cached list for the current type is cleared together with sellerList on a
                // first-page load, so both hold the same sellers, and is stored back into listMap
                // afterwards.
                val listTemp = listMap[postBean.type] ?: mutableListOf()

                if (!isAdd) {
                    sellerList.clear()
                    listTemp.clear()
                }

                if (null != list && list.isNotEmpty()) {
                    sellerList.addAll(list)
                    listTemp.addAll(list)
                }

                homeListAdapter?.notifyDataSetChanged()

                listMap[postBean.type] = listTemp
            }

            override fun onEnd() {
                super.onEnd()
                marchantListCall?.cancel()
                marchantListCall = null
                // Stops the load-more footer from onEnd, so it stops whether the response carried
                // data or not.
                refreshLayout.finishLoadmore()
            }

            override fun onError(code: Int?, msg: ErrorRsps?) {}
        })
    }

    /**
     * Checks gift tips unless a check is running. It writes totalTips onto the ninth life entry,
     * then shows the red packet dialog when profitTipsCount is above zero and a card-reader dialog
     * for each "XLP" entry in listlklDO. A missing value throws inside the try block, and the
     * empty catch drops everything after it.
     */
    private fun initGift() {
        if (checkGiftCall != null) return
        checkGiftCall = ApiService.instance.checkGift()
        checkGiftCall?.enqueue(object : BaseCallBack<BaseRsps<GiftBean>>() {
            override fun onSuccess(baseRsps: BaseRsps<GiftBean>?) {
                val index = 8
                try {
                    lifeList[index].totalTips = baseRsps?.data?.totalTips ?: throw NullPointerException()
                    // The grid refresh is posted through handler, not called directly here.
                    handler.post {
                        homeLifeGridAdapter?.notifyDataSetChanged()
                    }
                    if ((baseRsps?.data?.profitTipsCount
                                    ?: throw NullPointerException()) > 0
                    ) {
                        LoggerPrinter.log(Log.ERROR, null, "一般消费返利红包:profitTipsCount=${baseRsps?.data?.profitTipsCount}")
                        if (activity is MainActivity) {
                            (activity as MainActivity).run {
                                notifyRedPacketDialog.setCount(baseRsps?.data?.totalTips
                                        ?: throw NullPointerException())
                                // A DialogFragment that is already added is shown through a
                                // fragment transaction, because calling show() on an added
                                // fragment throws an IllegalStateException.
                                if (notifyRedPacketDialog.isAdded) {
                                    supportFragmentManager.beginTransaction().show(notifyRedPacketDialog).commit()
                                } else {
                                    notifyRedPacketDialog.show(supportFragmentManager, "tagRedpacket")
                                }
                            }
                        }
                    }

                    // Checked for null first so a missing count skips this block instead of
                    // throwing.
                    if (baseRsps?.data?.profitTipslklCount != null && (baseRsps?.data?.profitTipslklCount
                                    ?: throw NullPointerException()) > 0
                    ) {
                        LoggerPrinter.log(Log.ERROR, null, "拉卡拉收款宝设备返现红包:profitTipslklCount=${baseRsps?.data?.profitTipslklCount}")
                        if (activity is MainActivity) {
                            (activity as MainActivity).run {
                                baseRsps?.data?.listlklDO?.let { listLklDO ->
                                    for (l in listLklDO) {
                                        // Only "XLP" gifts are handled; with several XLP entries
                                        // each one overwrites the dialog's profit data, so the
                                        // last one wins.
                                        when (l.giftSort) {
                                            "XLP" -> {
                                                notifyLklRedPacketDialog.setProfitBean(l.profitTipsId, l.giftMoney
                                                        ?: throw NullPointerException())
                                                if (notifyLklRedPacketDialog.isAdded) {
                                                    supportFragmentManager.beginTransaction().show(notifyLklRedPacketDialog).commit()
                                                } else {
                                                    notifyLklRedPacketDialog.show(supportFragmentManager, "tagRedpacketLklXLP")
                                                }
                                            }

                                        }
                                    }
                                }

                            }
                        }
                    }
                } catch (e: Exception) {
                }
            }

            override fun onError(code: Int?, msg: ErrorRsps?) {
            }

            override fun onEnd() {
                super.onEnd()
                checkGiftCall?.cancel()
                checkGiftCall = null
            }
        })
    }

    /**
     * Checks for a level-up unless a check is running; only isLevelUp equal to "Y" with a
     * MainActivity host sets the next level and shows the dialog, using the same add-or-show
     * pattern as initGift.
     */
    private fun checkLevelUp() {
        if (checkLevelUpCall != null) return
        checkLevelUpCall = ApiService.instance.checkLevelUp()
        checkLevelUpCall?.enqueue(object : BaseCallBack<BaseRsps<CheckLevelUpBean>>() {
            override fun onSuccess(baseRsps: BaseRsps<CheckLevelUpBean>?) {
                safe {
                    if (baseRsps?.data?.isLevelUp == "Y" && activity is MainActivity) {
                        (activity as MainActivity).run {
                            mNotifyLevelUpDialogFrag.setNextLevel(baseRsps?.data?.nextLevel)
                            if (mNotifyLevelUpDialogFrag.isAdded) {
                                supportFragmentManager.beginTransaction().show(mNotifyLevelUpDialogFrag).commit()
                            } else {
                                mNotifyLevelUpDialogFrag.show(supportFragmentManager, "tagLevelup")
                            }
                        }
                    }
                }
            }

            override fun onError(code: Int?, msg: ErrorRsps?) {
            }

            override fun onEnd() {
                super.onEnd()
                checkLevelUpCall?.cancel()
                checkLevelUpCall = null
            }
        })
    }

    /**
     * Hands off to MainActivity.toCheckPermission; with any other host the tap does nothing.
     */
    private fun toImQiYu() {
        if (activity is MainActivity) {
            (activity as MainActivity).toCheckPermission()
        }
    }
}
