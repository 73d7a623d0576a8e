/*
 * Lists recharge history for one category: the "type" extra, which defaults to 话费, is mapped to an
 * API code and fetched page by page. Pull-to-refresh reloads page 1 and replaces streamList, while
 * load-more requests the next page and appends to it. The adapter is built on that same list and
 * redrawn with notifyDataSetChanged. Only one list request is kept in flight; a newer one cancels
 * the older. Tapping a row opens RechargePhoneDetailActivity and posts the tapped item through
 * AppManager. A separate path can load and show a single banner image.
 */
package com.briledex.ecentm.consumer.core.rechargephone

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import com.bumptech.glide.Glide
import com.daotangbill.exlib.commons.logger.LoggerPrinter
import com.daotangbill.exlib.commons.toast.Tnormal
import com.daotangbill.exlib.commons.utils.screenW
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.Router
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.core.rechargephone.adapter.PhoneSteamTitleAdapter
import com.briledex.ecentm.consumer.dialog.showErrorTipDialog
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.pojo.BannerBean
import com.briledex.ecentm.consumer.model.pojo.RechargeSteamBean
import com.briledex.ecentm.consumer.utils.loadImgUrlWithManager
import kotlinx.android.synthetic.main.act_recharge_phone_stream.*
import retrofit2.Call

@SuppressLint("MissingSuperCall")
class RechargeStreamActivity : BaseActivity() {
    override fun getLayoutResource(): Int = R.layout.act_recharge_phone_stream
    var streamAdapter: PhoneSteamTitleAdapter? = null
    /**
     * Owned by this activity and shared by reference with the adapter, so the list is changed here
     * and only redrawn there.
     */
    val streamList: MutableList<RechargeSteamBean.RechargeSteamData> = mutableListOf()
    /**
     * Last page that loaded successfully. It moves only in onSuccess, so a failed load-more
     * retries the same page.
     */
    private var page = 1
    private var type:String? = null
    var listCall: Call<BaseRsps<RechargeSteamBean>>? = null
    /**
     * Total record count reported by the server, used to decide when load-more has nothing left.
     */
    var sum = 0
    private var adBannerCall: Call<BaseRsps<List<BannerBean>>>? = null
    private var bean: BannerBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tab_tv.text = "充值记录"
        type = intent?.getStringExtra("type") ?: "话费"
        tab_back.setOnClickListener { onBackPressed() }
        initList()
        refreshLayout.setOnRefreshListener { getList() }
        refreshLayout.setOnLoadmoreListener { getList(true) }
    }

    private fun initList() {
        // The adapter is created once. A repeat call reattaches the same instance instead of
        // rebuilding it.
        if (streamAdapter == null){
            streamAdapter = PhoneSteamTitleAdapter(streamList,type)
            streamAdapter?.setOnListener {
                startActivity(Intent(this, RechargePhoneDetailActivity::class.java))
                // The item is tagged with this screen's type before being posted, so the receiver
                // knows which category it came from.
                it.appType = type
                AppManager.getInstance().post(it)
            }
        }
        content_list.layoutManager = LinearLayoutManager(this)
        content_list.adapter = streamAdapter

        getList()
    }

    private fun initAd() {
        // Skips a new request while one is pending. onEnd clears the field so a later call can try
        // again.
        if (adBannerCall != null)return
        adBannerCall = ApiService.getInstance().getBanner("b_a")
        adBannerCall?.enqueue(object : BaseCallBack<BaseRsps<List<BannerBean>>>() {
            override fun onError(code: Int?, s: ErrorRsps?) {
            }

            override fun onSuccess(baseRsps: BaseRsps<List<BannerBean>>?) {
                val list = baseRsps?.data
                if (list == null || list.isEmpty())return
                // Only the first banner is used, and only if it has an image URL.
                bean = list[0]
                if (bean?.img == null)return
                showImg()
            }

            override fun onEnd() {
                super.onEnd()
                adBannerCall = null
            }
        })
    }

    private fun showImg() {
        val layoutParams = img.layoutParams
        if (layoutParams != null) {
            layoutParams.width = screenW()
            // The height keeps a 375:100 ratio with integer division; for example, a 1080 px width
            // gives 1080*100/375 = 288 px.
            layoutParams.height = layoutParams.width * 100 / 375

            LoggerPrinter.log(Log.DEBUG, null, "ad_home_img_height===${layoutParams.height}")
            img.layoutParams = layoutParams
        }
        // A local image takes precedence over the remote URL when present.
        if (bean?.localImg == null) {
            img?.let {
                it.loadImgUrlWithManager(Glide.with(this), bean?.img)
            }
        } else {
            img?.let {
                it.loadImgUrlWithManager(Glide.with(this), bean?.localImg)
            }
        }

        img?.setOnClickListener {
            Router.skipBanner(this, bean)
        }
    }

    private fun getList(isAdd:Boolean = false) {
        // Applies only to load-more. With sum 25 and 20 rows loaded the request proceeds; with 25
        // rows it shows "没有更多了" and stops the spinner.
        if (sum <= streamList.size && isAdd){
            Tnormal(this, "没有更多了")
            refreshLayout.finishLoadmore()
            return
        }
        val reqPage = if (isAdd) page + 1 else 1

        // Unknown labels get an error dialog and no request is made.
        val mType = when(type){
            "流量" -> "flow"
            "话费" -> "mobile"
            "水电气" -> "life"
            else -> {
                showErrorTipDialog(this, this, "没有当前的流水可以显示")
                return
            }
        }

        // Cancelling the older call keeps a slow earlier response from overwriting newer results.
        if (listCall != null){
            listCall?.cancel()
            listCall = null
        }

        listCall = ApiService.getInstance().getRechargeSteam(mType,reqPage)
        listCall?.enqueue(object : BaseCallBack<BaseRsps<RechargeSteamBean>>() {
            override fun onError(code: Int?, s: ErrorRsps?) {
                LoggerPrinter.log(Log.ERROR, null, s.toString())
            }

            override fun onSuccess(baseRsps: BaseRsps<RechargeSteamBean>?) {
                val rsps = baseRsps?.data
                page = reqPage

                sum = rsps?.count ?: 0

                val list = rsps?.list
                // A refresh replaces the rows, while load-more appends to them.
                if (!isAdd)streamList.clear()
                if (list != null && list.isNotEmpty()) streamList.addAll(list)

                handler.post {
                    streamAdapter?.notifyDataSetChanged()
                }

            }

            override fun onEnd() {
                super.onEnd()
                listCall = null
                // Both indicators are stopped because the same callback serves both refresh and
                // load-more.
                refreshLayout.finishRefresh()
                refreshLayout.finishLoadmore()
            }
        })
    }

    override fun onDestroy() {
        // Cancels any pending banner and list requests as the screen is destroyed.
        adBannerCall?.cancel()
        adBannerCall = null
        listCall?.cancel()
        listCall = null
        super.onDestroy()
    }
}
