/*
 * Home screen fragment that fills one RecyclerView with stacked sub-adapters and fires network
 * checks whose results show dialogs owned by MainActivity. onViewCreated first adds the pay header
 * in initView, then requests server sections, which initLifeView appends as banner and icon-grid
 * adapters followed by a footer title. Each request is kept in a Call field that acts as an
 * in-flight guard, is cleared in its onEnd and is cancelled in onDestroy. onResume and
 * pull-to-refresh run the gift, message-count and pop-ad checks again; the guards block
 * overlapping duplicates.
 */
package com.briledex.ecentm.consumer.core.home

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentTransaction
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.bumptech.glide.Glide
import com.daotangbill.exlib.base.DtBaseFragment
import com.daotangbill.exlib.commons.logger.LoggerPrinter
import com.daotangbill.exlib.commons.logger.Lerror
import com.daotangbill.exlib.commons.utils.dip2px
import com.daotangbill.exlib.commons.utils.safe
import com.google.gson.Gson
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.Router
import com.briledex.ecentm.consumer.UserRepertory
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.api.BaseNoErrorCallBack
import com.briledex.ecentm.consumer.core.home.adapter.HomeBannerAdapter
import com.briledex.ecentm.consumer.core.home.adapter.NewHomeLifeAdapter
import com.briledex.ecentm.consumer.core.home.adapter.TitleAdapter
import com.briledex.ecentm.consumer.core.home.bean.NewHomeBean
import com.briledex.ecentm.consumer.core.home.bean.NewLifeBean
import com.briledex.ecentm.consumer.core.main.MainActivity
import com.briledex.ecentm.consumer.core.message.MsgMainActivity
import com.briledex.ecentm.consumer.core.message.view.MsgCountBean
import com.briledex.ecentm.consumer.core.pay.adapter.HomePayAdapter
import com.briledex.ecentm.consumer.core.redpacket.ConsumeRedPacketListActivity
import com.briledex.ecentm.consumer.core.redpacket.TrainingAllowanceDialogFrag
import com.briledex.ecentm.consumer.core.share.View.BitmapHelper
import com.briledex.ecentm.consumer.core.shop.ShopH5Activity
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.pojo.BannerBean
import com.briledex.ecentm.consumer.model.pojo.CheckLevelUpBean
import com.briledex.ecentm.consumer.model.pojo.FlmBannerStatusBean
import com.briledex.ecentm.consumer.model.pojo.FlmCheckGiftBean
import com.briledex.ecentm.consumer.model.pojo.GiftBean
import com.briledex.ecentm.consumer.utils.PropertyUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import java.util.Random
import org.jetbrains.anko.doAsync
import retrofit2.Call

class NewHomeFrag : DtBaseFragment() {
    /**
     * Server home sections in server order, cleared and refilled on each successful initData, then
     * read once by initLifeView.
     */
    private val homeList = mutableListOf<NewHomeBean>()
    /**
     * Non-null while the pop banner request is in flight, so initPOPAD returns early instead of
     * sending a second one; onEnd and onDestroy reset it to null.
     */
    internal var popBannerCall: Call<BaseRsps<List<BannerBean>>>? = null
    /**
     * In-flight guard for checkLevelUp, set and cleared the same way as popBannerCall.
     */
    internal var checkLevelUpCall: Call<BaseRsps<CheckLevelUpBean>>? = null
    /**
     * In-flight guards for initGift, getFlmBanner and flmCheckGift respectively; each method
     * returns early while its field is non-null.
     */
    private var checkGiftCall: Call<BaseRsps<GiftBean>>? = null
    private var flmBannerCall: Call<BaseRsps<FlmBannerStatusBean>>? = null
    private var flmCheckGiftCall: Call<BaseRsps<FlmCheckGiftBean>>? = null
    /**
     * Set by initData and cleared in its onEnd; unlike the fields above, initData does not check
     * it before sending.
     */
    private var newHomeDataCall: Call<BaseRsps<List<NewHomeBean>>>? = null
    /**
     * Sub-adapters appear on screen in the order they are added here: pay header, then server
     * sections, then the footer title.
     */
    private var mainAdapter: DelegateAdapter? = null
    private var homeBannerAdapter: HomeBannerAdapter? = null
    private var homePayAdapter: HomePayAdapter? = null
    private var lifeAdapter: NewHomeLifeAdapter? = null
    /**
     * Starts at 0 and becomes 1 on the first gift result that gets past totalTips, so the reward
     * dialogs in initGift run at most once per fragment instance while later results only update
     * counts.
     */
    private var showGiftNum: Int = 0
    /**
     * Last totalTips from initGift. It is still 0 when initView builds HomePayAdapter, so later
     * values reach the adapter only through refreshUser.
     */
    private var totalNum: Int = 0
    /**
     * Read by initView for HomePayAdapter and by the scroll listener to decide whether the income
     * shortcut is shown at all.
     */
    private var isMerchantStatus = false
    /**
     * Holds the same bean objects as the "生活便利" adapter, so initGift can set totalTips on its
     * "红包列表" item and redraw that adapter.
     */
    private var lifeList: MutableList<NewLifeBean> = mutableListOf()
    /**
     * Selects how the "热门应用" section renders: 1 uses the filtered server items, 2 uses the
     * built-in jsonData section, and any other value adds nothing for it. Only a value set before
     * the home data response arrives has an effect.
     */
    var numType = 1

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.new_home_frag_lay, container, false)
    }
    /**
     * Wires the toolbar, builds the list and starts the one-time requests. Pull-to-refresh repeats
     * only the pop-ad and gift checks.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tv_title).text = getString(R.string.title_home)
        view.findViewById<ImageView>(R.id.img_service).setOnClickListener { toImQiYu() }
        view.findViewById<ImageView>(R.id.tab_back).setOnClickListener { toMessage() }

        // Must be set before initView, which passes it to HomePayAdapter and whose scroll listener
        // reads it.
        isMerchantStatus = UserRepertory.getUser().merchantStatus == "S"

        // initView runs before initData so the pay header is added first and stays at the top,
        // ahead of any server section.
        initView()
        initData()

        initPOPAD()

        getFlmBanner()
        flmCheckGift()

        // finishRefresh is called straight away, without waiting for the two requests to answer.
        view.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            initPOPAD()
            initGift()
            view.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        }
    }

    /**
     * When hosted by MainActivity with lastNum == 0, any showing red packet or pop-ad dialog is
     * dismissed before the level-up check. Every resume refreshes the message badge and the gift
     * state.
     */
    override fun onResume() {
        super.onResume()
        when(activity){
            is MainActivity ->{
                if ((activity as MainActivity).lastNum == 0) {
                    if ((activity as MainActivity).notifyRedPacketDialog.isAdded) {
                        (activity as MainActivity).notifyRedPacketDialog.dismiss()
                    }
                    if ((activity as MainActivity).notifyLklRedPacketDialog.isAdded) {
                        (activity as MainActivity).notifyLklRedPacketDialog.dismiss()
                    }
                    if ((activity as MainActivity).mPopADDialogFrag.isAdded) {
                        (activity as MainActivity).mPopADDialogFrag.dismiss()
                    }
                    checkLevelUp()
                }

            }
        }
        LoadMessageCount()
        initGift()
    }

    /**
     * Cancels every request still held, so no callback runs for a destroyed fragment, and resets
     * the guards.
     */
    override fun onDestroy() {
        popBannerCall?.cancel()
        checkLevelUpCall?.cancel()
        checkGiftCall?.cancel()
        flmBannerCall?.cancel()
        flmCheckGiftCall?.cancel()
        newHomeDataCall?.cancel()

        popBannerCall = null
        checkLevelUpCall = null
        checkGiftCall = null
        flmBannerCall = null
        flmCheckGiftCall = null
        newHomeDataCall = null
        super.onDestroy()
    }
    /**
     * Sets up the list and its layout manager, the toolbar shortcuts that appear on scroll, and
     * the pay header adapter.
     */
    private fun initView() {
        val pool = RecyclerView.RecycledViewPool()
        // Caps recycled views per view type: type 0 keeps up to 10 and types 100 and 200 up to 20
        // each.
        pool.setMaxRecycledViews(0, 10)
        pool.setMaxRecycledViews(100, 20)
        pool.setMaxRecycledViews(200, 20)
        view!!.findViewById<RecyclerView>(R.id.frag_list).setRecycledViewPool(pool)
        val mLayoutManager = VirtualLayoutManager(activity!!)
        view!!.findViewById<RecyclerView>(R.id.frag_list).layoutManager = mLayoutManager
        mainAdapter = DelegateAdapter(mLayoutManager, false)
        view!!.findViewById<RecyclerView>(R.id.frag_list).adapter = mainAdapter
        view!!.findViewById<RecyclerView>(R.id.frag_list).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Once the list has scrolled more than 76 dp (converted with dip2px), the toolbar
                // shortcuts appear; scrolling back within that distance hides them again.
                // Visibility is checked before it is set, so it changes only on crossing the
                // threshold. The income icon toggles with GONE and the others with INVISIBLE, so
                // only it gives up its layout space.
                if (view!!.findViewById<RecyclerView>(R.id.frag_list).computeVerticalScrollOffset() > dip2px(76f)) {
                    if (view!!.findViewById<ImageView>(R.id.img_scan).visibility == View.INVISIBLE) {
                        view!!.findViewById<ImageView>(R.id.img_scan).visibility = View.VISIBLE
                    }
                    if (isMerchantStatus) {
                        if (view!!.findViewById<ImageView>(R.id.img_income).visibility == View.GONE) {
                            view!!.findViewById<ImageView>(R.id.img_income).visibility = View.VISIBLE
                        }
                    }
                    if (view!!.findViewById<RelativeLayout>(R.id.img_red).visibility == View.INVISIBLE) {
                        view!!.findViewById<RelativeLayout>(R.id.img_red).visibility = View.VISIBLE
                    }
                } else {
                    if (view!!.findViewById<ImageView>(R.id.img_scan).visibility == View.VISIBLE) {
                        view!!.findViewById<ImageView>(R.id.img_scan).visibility = View.INVISIBLE
                    }
                    if (isMerchantStatus) {
                        if (view!!.findViewById<ImageView>(R.id.img_income).visibility == View.VISIBLE) {
                            view!!.findViewById<ImageView>(R.id.img_income).visibility = View.GONE
                        }
                    }
                    if (view!!.findViewById<RelativeLayout>(R.id.img_red).visibility == View.VISIBLE) {
                        view!!.findViewById<RelativeLayout>(R.id.img_red).visibility = View.INVISIBLE
                    }
                }
            }
        })

        // These toolbar shortcuts run the same actions as the matching HomePayAdapter callbacks
        // below.
        view!!.findViewById<ImageView>(R.id.img_scan).setOnClickListener {
            Router.skipBanner(activity!!, "APP://qr-payee")
        }
        view!!.findViewById<ImageView>(R.id.img_income).setOnClickListener {
            Router.skipToH5(activity!!, BannerBean("收款码", "http://api.shop.example:8333/api/goods/qr/info"))
        }
        view!!.findViewById<RelativeLayout>(R.id.img_red).setOnClickListener {
            if (activity != null) {
                activity!!.startActivity(Intent(activity, ConsumeRedPacketListActivity::class.java))
            }
        }

        val mHelper = LinearLayoutHelper()
        // Built with the current totalNum and merchant flag; gift totals that arrive later are
        // pushed in with refreshUser.
        homePayAdapter = HomePayAdapter(totalNum, isMerchantStatus, mHelper)
        homePayAdapter?.setOnListener(object : HomePayAdapter.HomePay {
            override fun toScan() {
                Router.skipBanner(activity!!, "APP://qr-payee")
            }

            override fun toPay() {

            }

            override fun toIncome() {
                Router.skipToH5(activity!!, BannerBean("收款码", "http://api.shop.example:8333/api/goods/qr/info"))
            }

            override fun toRed() {
                if (activity != null) {
                    activity!!.startActivity(Intent(activity, ConsumeRedPacketListActivity::class.java))
                }
            }
        })
        mainAdapter?.addAdapter(homePayAdapter)
    }

    /**
     * Fetches the home sections. On success homeList is replaced and initLifeView appends the
     * section adapters. Errors are ignored, so neither the sections nor the footer title are
     * added.
     */
    private fun initData() {
        newHomeDataCall = ApiService.getInstance().getNewHomeData()
        newHomeDataCall?.enqueue(object : BaseCallBack<BaseRsps<List<NewHomeBean>>>() {
            override fun onSuccess(baseRsps: BaseRsps<List<NewHomeBean>>?) {
                homeList.clear()
                homeList.addAll(baseRsps?.data!!)
                initLifeView()
            }

            override fun onEnd() {
                super.onEnd()
                newHomeDataCall = null
            }

            override fun onError(code: Int?, s: ErrorRsps?) {}
        })
    }

    /**
     * Walks homeList in order. Type 1 becomes a banner adapter, type 2 becomes an icon-grid
     * adapter and other types are skipped, then the footer title is appended last. Adapters are
     * only ever appended, never removed, so one list must pass through here only once.
     */
    private fun initLifeView() {
        for (bean in homeList) {
            if (bean.type == 1) {
                val mBanner = LinearLayoutHelper()
                homeBannerAdapter = HomeBannerAdapter(bean.bannerData, mBanner, Glide.with(this))
                // Banner taps are routed only when the banner has a non-empty url.
                homeBannerAdapter?.setOnListener { banner ->
                    if (banner != null && !banner.url.isNullOrEmpty()) {
                        Router.skipBanner(activity!!, banner)
                    }
                }
                mainAdapter?.addAdapter(homeBannerAdapter)
            } else if (bean.type == 2) {
                val list = mutableListOf<NewLifeBean>()
                for (data in bean.itemData) {
                    // Items with androidCode below 4 are kept only when isAndroidAuditState is
                    // true; items with 4 or more only when isAndroidOpenState is true. For
                    // example, code 1 with audit true is kept, and code 5 with open false is
                    // dropped.
                    if (data.androidCode < 4/*android分类*/) {
                        if (data.isAndroidAuditState) {
                            list.add(data)
                        }
                        continue
                    }
                    if (data.androidCode >= 4) {
                        if (data.isAndroidOpenState) {
                            list.add(data)
                        }
                    }
                }
                // A section whose items are all filtered out adds no adapter.
                if (list.isNotEmpty()) {
                    if (bean.name == "生活便利") {
                        // lifeList and the adapter share the same bean objects, so a totalTips
                        // change made through lifeList shows after notifyDataSetChanged.
                        lifeList.clear()
                        lifeList.addAll(list)
                        lifeAdapter = NewHomeLifeAdapter(bean.name, list, Glide.with(this), LinearLayoutHelper())
                        lifeAdapter?.setOnListener { lifeBean -> Router.newSkipLife(activity!!, lifeBean) }
                        mainAdapter?.addAdapter(lifeAdapter)
                    } else if(bean.name == "热门应用"){
                        if (numType == 2) {
                            // Replaces this section's server items with the parsed jsonData items,
                            // shown under a fixed title and without the androidCode filter. A tap
                            // on "点餐" opens the qr-payee route. Any other item posts a BannerBean
                            // with its linkUrl through AppManager before ShopH5Activity starts.
                            val newBean = Gson().fromJson(jsonData, NewHomeBean::class.java)
                            val itemData = newBean.itemData
                            val yyAdapter = NewHomeLifeAdapter("餐饮", itemData, Glide.with(this), LinearLayoutHelper())
                            yyAdapter.setOnListener { lifeBean ->
                                if (lifeBean.name == "点餐") {
                                    Router.skipBanner(activity!!, "APP://qr-payee")
                                } else {
                                    AppManager.getInstance().post(BannerBean("餐饮", lifeBean.linkUrl))
                                    startActivity(Intent(activity, ShopH5Activity::class.java))
                                }
                            }
                            mainAdapter?.addAdapter(yyAdapter)
                        }
                        if (numType == 1) {
                            val adapter = NewHomeLifeAdapter(bean.name, list, Glide.with(this), LinearLayoutHelper())
                            adapter.setOnListener {
                                    lifeBean -> Router.newSkipLife(activity!!, lifeBean)
                            }
                            mainAdapter?.addAdapter(adapter)
                        }
                    } else {
                        // Taps are routed by the item's indexType: "商城" posts a BannerBean with
                        // the linkUrl and opens ShopH5Activity, and every other indexType goes
                        // through Router.newSkipLife.
                        val adapter = NewHomeLifeAdapter(bean.name, list, Glide.with(this), LinearLayoutHelper())
                        adapter.setOnListener { lifeBean ->
                            if (lifeBean.indexType == "热门应用") {
                                Router.newSkipLife(activity!!, lifeBean)
                            } else if (lifeBean.indexType == "商城") {
                                AppManager.getInstance().post(BannerBean("惠点商城", lifeBean.linkUrl))
                                startActivity(Intent(activity, ShopH5Activity::class.java))
                            } else {
                                Router.newSkipLife(activity!!, lifeBean)
                            }
                        }
                        mainAdapter?.addAdapter(adapter)
                    }
                }
            }
        }
        // Footer title, always added after every section adapter.
        mainAdapter?.addAdapter(TitleAdapter("惠点是有底线的", LinearLayoutHelper()))
    }

    /**
     * 信息条数
     */
    private fun LoadMessageCount() {
        // The tv_msg11 badge is hidden only when the first three entries all have unReadTotal of
        // zero or less. For example, counts 0, 0, 2 make it visible. Null data, an empty list or a
        // missing view leave the badge unchanged. The request is not stored, so it is neither
        // guarded nor cancelled.
        ApiService.getInstance().LoadMessageCount().enqueue(object : BaseCallBack<BaseRsps<List<MsgCountBean>>>() {
            override fun onError(code: Int?, s: ErrorRsps?) {}

            override fun onSuccess(beanBaseRsps: BaseRsps<List<MsgCountBean>>?) {
                val listBean = beanBaseRsps?.data ?: return
                if (listBean.isNotEmpty() && view != null) {
                    if (view!!.findViewById<TextView>(R.id.tv_msg11) != null) {
                        if (listBean[0].unReadTotal <= 0
                                && listBean[1].unReadTotal <= 0
                                && listBean[2].unReadTotal <= 0) {
                            view!!.findViewById<TextView>(R.id.tv_msg11).visibility = View.GONE
                        } else {
                            view!!.findViewById<TextView>(R.id.tv_msg11).visibility = View.VISIBLE
                        }
                    }
                }
            }
        })
    }

    /**
     * Fetches "pop" banners. On a non-empty result it resolves cached image paths off the main
     * thread, then shows MainActivity's pop-ad dialog with both lists.
     */
    private fun initPOPAD() {
        if (popBannerCall != null) {
            return
        }
        popBannerCall = ApiService.getInstance().getBanner("pop")
        popBannerCall?.enqueue(object : BaseNoErrorCallBack<BaseRsps<List<BannerBean>>>() {

            override fun onSuccess(baseRsps: BaseRsps<List<BannerBean>>?) {
                baseRsps ?: return
                if (baseRsps.data == null || baseRsps.data!!.isEmpty()) {
                    return
                }
                val listBanner = baseRsps.data //从接口获取
               doAsync {
                    //调用缓存方法
                    val ossUrl = PropertyUtils.getPropertiesByName("oss.url")
                    val mListPath = mutableListOf<String>()
                    for (bean in listBanner) {
                        // Each image address is the "oss.url" property followed by the banner's
                        // img. Banners without a cached path are skipped, so mListPath can be
                        // shorter than listBanner.
                        val imgPath = BitmapHelper.getImagePath(activity?.applicationContext, ossUrl + bean?.img)
                        Lerror("image cache path=$imgPath")
                        if (imgPath.isNullOrEmpty()) {
                            continue
                        }
                        mListPath.add(imgPath)
                    }
                   val act = activity
                   when(act) {
                       is MainActivity -> {
                           // Shown after a 500 ms delay and only while the fragment manager has
                           // not saved its state, since showing a dialog fragment after state save
                           // throws IllegalStateException.
                           handler.postDelayed({
                               if (!act.supportFragmentManager.isStateSaved) {
                                   act.mPopADDialogFrag.setBeanList(listBanner) //从接口获取
                                   act.mPopADDialogFrag.setImgPathList(mListPath)
                                   act.mPopADDialogFrag.show(act.supportFragmentManager, "tag_pop")
                               }
                           }, 500)
                       }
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
     * Skipped when realVerifyStatus is "P" or a check is already in flight. On isLevelUp == "Y"
     * under MainActivity, the dialog receives nextLevel. It is shown through a transaction if it
     * is already added, or with show() and the "tagLevelup" tag otherwise.
     */
    private fun checkLevelUp() {
        if (UserRepertory.getUser().realVerifyStatus == "P") {
            return
        }
        if (checkLevelUpCall != null) {
            return
        }
        checkLevelUpCall = ApiService.getInstance().checkLevelUp()
        checkLevelUpCall?.enqueue(object : BaseCallBack<BaseRsps<CheckLevelUpBean>>() {

            override fun onError(code: Int?, s: ErrorRsps?) {}


            override fun onSuccess(beanBaseRsps: BaseRsps<CheckLevelUpBean>?) {
                safe {
                    //升级弹窗
                    if (beanBaseRsps?.data?.isLevelUp == "Y") {
                        when (activity) {
                            is MainActivity -> {
                                (activity as MainActivity).mNotifyLevelUpDialogFrag.setNextLevel(beanBaseRsps?.data?.nextLevel)
                                if ((activity as MainActivity).mNotifyLevelUpDialogFrag.isAdded) {
                                    (activity as MainActivity).supportFragmentManager
                                            .beginTransaction()
                                            .show((activity as MainActivity).mNotifyLevelUpDialogFrag)
                                            .commit()
                                } else {
                                    (activity as MainActivity).mNotifyLevelUpDialogFrag.show((activity as MainActivity).supportFragmentManager, "tagLevelup")
                                }
                            }
                        }
                    }
                }

            }


            override fun onEnd() {
                super.onEnd()
                checkLevelUpCall?.cancel()
                checkLevelUpCall = null
            }
        })
    }

    /**
     * 去领取一般收款红包、拉卡拉拉收款宝设备红包
     */
    private fun initGift() {
        // Fetches gift totals and pushes totalTips to the pay header, the "红包列表" life item and the
        // tv_red badge. On the first result it also shows the reward dialogs. All of this runs
        // inside a try, so a null totalTips throws at the !!, gets logged, and skips everything
        // below, including the showGiftNum increment.
        if (checkGiftCall != null) {
            return
        }

        checkGiftCall = ApiService.getInstance().checkGift()
        checkGiftCall?.enqueue(object : BaseCallBack<BaseRsps<GiftBean>>() {
            override fun onSuccess(beanBaseRsps: BaseRsps<GiftBean>?) {
                try {
                    val tips = beanBaseRsps?.data?.totalTips
                    totalNum = tips!!
                    homePayAdapter?.refreshUser(totalNum)
                    if (lifeList.isNotEmpty()) {
                        for (bean in lifeList) {
                            if (bean.name == "红包列表") {
                                bean.totalTips = tips
                                lifeAdapter?.notifyDataSetChanged()
                            }
                        }
                    }
                    // A total above 0 shows the red badge; 0 or less hides it.
                    if (tips > 0) {
                        view!!.findViewById<TextView>(R.id.tv_red).visibility = View.VISIBLE
                    } else {
                        view!!.findViewById<TextView>(R.id.tv_red).visibility = View.GONE
                    }


                    // 一般消费返利红包
                    if (showGiftNum == 0) {
                        // Incremented before any dialog code runs, so a later failure in that code
                        // still leaves the dialogs from running again.
                        showGiftNum++
                        val profitTipsCount = beanBaseRsps?.data?.profitTipsCount
                        // A null profitTipsCount shows no rebate dialog. The Fenvetix and
                        // training allowance dialogs are still checked below.
                        if (profitTipsCount != null && profitTipsCount > 0) {
                            LoggerPrinter.log(Log.ERROR, null, "一般消费返利红包:profitTipsCount=" + beanBaseRsps?.data?.profitTipsCount)
                            when (activity) {
                                is MainActivity -> {
                                    (activity as MainActivity).notifyRedPacketDialog.setCount(beanBaseRsps?.data?.totalTips!!)
                                    val ft: FragmentTransaction
                                    // An already added dialog is re-shown through a transaction;
                                    // otherwise show() adds it under a tag.
                                    if ((activity as MainActivity).notifyRedPacketDialog.isAdded) {
                                        ft = (activity as MainActivity).supportFragmentManager.beginTransaction()
                                        ft.show((activity as MainActivity).notifyRedPacketDialog).commit()
                                    } else {
                                        (activity as MainActivity).notifyRedPacketDialog.show((activity as MainActivity).supportFragmentManager, "tagRedpacket")
                                    }
                                }
                            }
                        }

                        val profitTipslklCount = beanBaseRsps?.data?.profitTipslklCount
                        // 拉卡拉拉收款宝设备 profitTipslklCount
                        if (profitTipslklCount != null && profitTipslklCount > 0) {
                            LoggerPrinter.log(Log.ERROR, null, "拉卡拉拉收款宝设备返现红包:profitTipslklCount=" + beanBaseRsps?.data?.profitTipslklCount)
                            when (activity) {
                                is MainActivity -> {
                                    val listlklDO = beanBaseRsps?.data?.listlklDO
                                    if (listlklDO != null && listlklDO.isNotEmpty()) {
                                        for (giftBean in listlklDO) {
                                            // Only "XLP" entries show the Fenvetix dialog. Each
                                            // match sets the same dialog again with that entry's
                                            // id and amount.
                                            if (giftBean.giftSort == "XLP") {
                                                (activity as MainActivity).notifyLklRedPacketDialog.setProfitBean(giftBean.profitTipsId, giftBean.giftMoney!!)
                                                if ((activity as MainActivity).notifyLklRedPacketDialog.isAdded) {
                                                    val ft = (activity as MainActivity).supportFragmentManager.beginTransaction()
                                                    ft.show((activity as MainActivity).notifyLklRedPacketDialog).commit()
                                                } else {
                                                    (activity as MainActivity).notifyLklRedPacketDialog.show((activity as MainActivity).supportFragmentManager, "tagRedpacketLklXLP" + Random(10000).toString())
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // Training allowance entries replace listJT and start the dialog chain,
                        // but only when hosted by MainActivity and the list is non-empty.
                        val countJT = beanBaseRsps?.data?.countJT
                        if (countJT != null && countJT > 0) {
                            LoggerPrinter.log(Log.ERROR, null, "培训津贴:countJT=" + beanBaseRsps?.data?.countJT)
                            if (activity is MainActivity) {
                                if (beanBaseRsps != null) {
                                    val jt = beanBaseRsps.data?.listJT
                                    if (jt != null && jt.isNotEmpty()) {
                                        listJT.clear()
                                        listJT.addAll(jt)
                                        showTrainingAllowanceDialog()
                                    }
                                }
                            }
                        }
                    }

                } catch (e: Exception) {
                    Log.e("NewHomeFrag", "gift check handling failed", e)
                }
            }

            override fun onError(code: Int?, s: ErrorRsps?) {}

            override fun onEnd() {
                super.onEnd()
                checkGiftCall?.cancel()
                checkGiftCall = null
            }
        })
    }

    /**
     * Queue of training allowance entries; the head is the one currently offered.
     */
    var listJT = mutableListOf<GiftBean.ListLklDOBean>()

    /**
     * Shows listJT's head in MainActivity's training allowance dialog, replacing any earlier
     * callback. open() drops the head, and close(true) calls this method again for the next entry.
     * For example, with three entries, opening the first leaves two and close(true) offers the
     * second. close(false) stops and keeps the rest. An empty queue shows nothing.
     */
    fun showTrainingAllowanceDialog() {
        if (listJT.isNotEmpty()) {
            when (activity) {
                is MainActivity -> {
                    (activity as MainActivity).mTrainingAllowanceDialogFrag.setProfitBean(listJT[0].profitTipsId, listJT[0].giftMoney!!)
                    (activity as MainActivity).mTrainingAllowanceDialogFrag.setInterface(object : TrainingAllowanceDialogFrag.DialogInterface {
                        override fun open() {
                            listJT.removeAt(0)
                        }

                        override fun close(isOpen: Boolean) {
                            if (isOpen) {
                                showTrainingAllowanceDialog()
                            }
                        }
                    })
                    if ((activity as MainActivity).mTrainingAllowanceDialogFrag.isAdded) {
                        (activity as MainActivity).supportFragmentManager
                                .beginTransaction()
                                .add((activity as MainActivity).mTrainingAllowanceDialogFrag, "Tag")
                                .commit()
                    } else {
                        (activity as MainActivity).mTrainingAllowanceDialogFrag.show((activity as MainActivity).supportFragmentManager, "Tag")
                    }
                }
            }
        }
    }

    /**
     * Shows MainActivity's mFLMPacketDialogFrag only when flmBannerStatus is true and
     * flmPosOrderStatus is 0; null or other values show nothing.
     */
    private fun getFlmBanner() {
        if (flmBannerCall != null) {
            return
        }
        flmBannerCall = ApiService.getInstance().flmBannerStatus()
        flmBannerCall?.enqueue(object : BaseCallBack<BaseRsps<FlmBannerStatusBean>>() {

            override fun onSuccess(beanBaseRsps: BaseRsps<FlmBannerStatusBean>?) {
                if (beanBaseRsps?.data?.flmBannerStatus == true) {
                    val flmPosOrderStatus = beanBaseRsps?.data?.flmPosOrderStatus
                    if (flmPosOrderStatus == 0) {
                        when (activity) {
                            is MainActivity -> {
                                val ft: FragmentTransaction
                                if ((activity as MainActivity).mFLMPacketDialogFrag.isAdded) {
                                    ft = (activity as MainActivity).supportFragmentManager.beginTransaction()
                                    ft.show((activity as MainActivity).mFLMPacketDialogFrag).commit()
                                } else {
                                    (activity as MainActivity).mFLMPacketDialogFrag.show((activity as MainActivity).supportFragmentManager, "tagFlmBonusBanner")
                                }
                            }
                        }
                    }

                }
            }

            override fun onError(code: Int?, s: ErrorRsps?) {}

            override fun onEnd() {
                super.onEnd()
                flmBannerCall?.cancel()
                flmBannerCall = null
            }
        })
    }

    /**
     * 分笔子账号红包
     */
    private fun flmCheckGift() {
        // A non-empty list hands the whole response bean to mFLMSubPacketDialogFrag and shows it.
        // It is shown through a transaction if already added, or with show() otherwise.
        if (flmCheckGiftCall != null) {
            return
        }
        flmCheckGiftCall = ApiService.getInstance().flmCheckGift()
        flmCheckGiftCall?.enqueue(object : BaseCallBack<BaseRsps<FlmCheckGiftBean>>() {

            override fun onSuccess(beanBaseRsps: BaseRsps<FlmCheckGiftBean>?) {
                val giftBean = beanBaseRsps?.data
                val list = giftBean?.list
                if (giftBean != null && list != null && list.isNotEmpty()) {
                    when (activity) {
                        is MainActivity -> {
                            (activity as MainActivity).mFLMSubPacketDialogFrag.setGiftBeanList(giftBean)
                            val ft: FragmentTransaction
                            if ((activity as MainActivity).mFLMSubPacketDialogFrag.isAdded) {
                                ft = (activity as MainActivity).supportFragmentManager.beginTransaction()
                                ft.show((activity as MainActivity).mFLMSubPacketDialogFrag).commit()
                            } else {
                                (activity as MainActivity).mFLMSubPacketDialogFrag.show((activity as MainActivity).supportFragmentManager, "tagFlmSubBonusBanner")
                            }

                        }
                    }
                }
            }

            override fun onError(code: Int?, s: ErrorRsps?) {}

            override fun onEnd() {
                super.onEnd()
                flmCheckGiftCall?.cancel()
                flmCheckGiftCall = null
            }
        })
    }

    /**
     * Outside MainActivity this does nothing.
     */
    private fun toImQiYu() {
        if (activity is MainActivity) {
            (activity as MainActivity).toCheckPermission()
        }
    }

    private fun toMessage() {
        startActivity(Intent(activity, MsgMainActivity::class.java))
    }
    /**
     * Fixed section JSON parsed into a NewHomeBean only when numType is 2. Its itemData drives the
     * "餐饮" adapter, and each item's name and linkUrl decide where a tap goes.
     */
    val jsonData = "{\"itemData\":[{\"name\":\"点餐\",\"image\":\"icon_order\",\"clickImage\":\"icon_order\"," +
            "\"iosOpenState\":true,\"iosAuditState\":false,\"androidOpenState\":true," +
            "\"androidAuditState\":true,\"iosCode\":4,\"androidCode\":1,\"onNew\":true,\"indexType\":\"餐饮\"," +
            "\"userSet\":true,\"mainPushProduct\":false,\"personalSettingState\":true,\"linkUrl\":\"\"," +
            "\"imageUrl\":\"http://res.shop.example/img/index/hotApplication/order.png\"}," +
            "{\"name\":\"外卖\",\"image\":\"icon_take-out_food\",\"clickImage\":\"icon_take-out_food\"," +
            "\"iosOpenState\":true,\"iosAuditState\":false,\"androidOpenState\":true,\"androidAuditState\":true," +
            "\"iosCode\":4,\"androidCode\":1,\"onNew\":true,\"indexType\":\"餐饮\",\"userSet\":true," +
            "\"mainPushProduct\":false,\"personalSettingState\":true,\"linkUrl\":\"https://cy.shop.example/home/page/index\",\"imageUrl\":\"http://res.shop.example/img/index/hotApplication/take-out%20food.png\"}," +
            "{\"name\":\"预约\",\"image\":\"icon_appointment\",\"clickImage\":\"icon_videoCharge_light\"," +
            "\"iosOpenState\":true,\"iosAuditState\":false,\"androidOpenState\":true,\"androidAuditState\":true," +
            "\"iosCode\":4,\"androidCode\":1,\"onNew\":false,\"indexType\":\"餐饮\",\"userSet\":true," +
            "\"mainPushProduct\":false,\"personalSettingState\":false,\"linkUrl\":\"https://cy.shop.example/home/page/index\",\"imageUrl\":\"http://res.shop.example/img/index/hotApplication/appointment.png\"}," +
            "{\"name\":\"排队\",\"image\":\"icon_line_up\",\"clickImage\":\"icon_ls_expressPost_light\"," +
            "\"iosOpenState\":true,\"iosAuditState\":false,\"androidOpenState\":true,\"androidAuditState\":true," +
            "\"iosCode\":4,\"androidCode\":1,\"onNew\":false,\"indexType\":\"餐饮\",\"userSet\":true," +
            "\"mainPushProduct\":false,\"personalSettingState\":false,\"linkUrl\":\"https://cy.shop.example/home/page/index\"," +
            "\"imageUrl\":\"http://res.shop.example/img/index/hotApplication/line%20up.png\"}]," +
            "\"iosCode\":4,\"name\":\"餐饮\",\"type\":4,\"bannerData\":null}"
}
