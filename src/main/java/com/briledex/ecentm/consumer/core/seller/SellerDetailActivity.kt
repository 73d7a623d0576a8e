/*
 * Shows a seller's detail page: a large photo with a position counter, the name, address and
 * phone, a horizontal strip of photo thumbnails, and a description fetched from the server.
 * onCreate sets up the title bar and registers the activity with AppManager. The seller data
 * arrives through initView, an EventBus subscriber, which fills the fields, copies the photo URLs
 * into imgList, rebuilds the strip via initList and then requests the description. Tapping a
 * thumbnail swaps the large photo and updates the counter.
 */
package com.briledex.ecentm.consumer.core.seller

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.core.seller.adapter.SellerDetailImgAdapter
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.pojo.UpSellerBean
import com.briledex.ecentm.consumer.utils.loadImgUrlWithManager
import com.briledex.ecentm.consumer.utils.OSSUtil

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@SuppressLint("MissingSuperCall")
class SellerDetailActivity : BaseActivity() {
    private var adapter: SellerDetailImgAdapter? = null
    /**
     * Backing list shared with each SellerDetailImgAdapter built in initList; every initView call
     * clears and refills it, so a later event replaces the photos instead of appending to them.
     */
    private val imgList = mutableListOf<String>()
    override fun getLayoutResource(): Int {
        return R.layout.act_seller_detail
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        OSSUtil.instance().initOss(AppManager.instance)
        val tvTitle = findViewById<TextView>(R.id.tab_tv)
        tvTitle.text = getString(R.string.title_seller_info)
        val back = findViewById<ImageView>(R.id.tab_back)
        back.setOnClickListener {
            onBackPressed()
        }
        AppManager.instance.register(this)

    }

    /**
     * Sticky subscription: EventBus delivers the latest posted UpSellerBean on the main thread,
     * including one posted before this subscriber was registered.
     */
    @Subscribe(
        threadMode = ThreadMode.MAIN,
        priority = 5,
        sticky = true
    )
    @SuppressLint("SetTextI18n")
    fun initView(bean: UpSellerBean) {
        if (bean.imgs?.isNotEmpty() == true) {
            findViewById<ImageView>(R.id.title_img).loadImgUrlWithManager(Glide.with(this), bean.imgs[0])
            // The counter always starts at the first photo, so three images show 店铺照片(1/3).
            findViewById<TextView>(R.id.img_position).text = "店铺照片(${1}/${bean.imgs.size})"
        } else {
            findViewById<TextView>(R.id.img_position).text = "店铺照片(0/0)"
        }
        findViewById<TextView>(R.id.title_name).text = bean.merchantName
        findViewById<TextView>(R.id.title_addr).text = "地址：${bean.addr}"
        findViewById<TextView>(R.id.title_phone).text = "联系电话：${bean.linkTel}"

        imgList.clear()
        bean.imgs?.let {
            imgList.addAll(it)
        }
        initList()

        // 请求商家信息
        ApiService.instance.getMerchantInfo(bean.merchantId)
            .enqueue(object : BaseCallBack<BaseRsps<UpSellerBean>>() {
                override fun onSuccess(rsp: BaseRsps<UpSellerBean>?) {
                    // Only a successful response sets the description, and the error callback
                    // leaves the field unchanged.
                    findViewById<TextView>(R.id.desc).text = "商店介绍：" + rsp?.data?.merchantInfo

                }

                override fun onError(code: Int?, err: ErrorRsps?) {
                }
            })

    }

    private fun initList() {
        val manager = LinearLayoutManager(this)
        manager.orientation = LinearLayoutManager.HORIZONTAL
        findViewById<RecyclerView>(R.id.content_list).layoutManager = manager
        // Read before the adapter is replaced, so this is true only on the first call; that keeps
        // the divider from being added again and stacking on each later initView.
        val firstInit = adapter == null
        adapter = SellerDetailImgAdapter(imgList, Glide.with(this))
        adapter?.setOnListenner { path, position ->
            findViewById<ImageView>(R.id.title_img).loadImgUrlWithManager(Glide.with(this), path)
            // position is zero-based, so tapping the third of five thumbnails shows 店铺照片(3/5).
            findViewById<TextView>(R.id.img_position).text =
                "店铺照片(${position + 1}/${imgList.size})"
        }
        val itemDec = DividerItemDecoration(this, DividerItemDecoration.HORIZONTAL)
        itemDec.setDrawable(resources.getDrawable(R.drawable.list_dd_ash))
        if (firstInit) {
            findViewById<RecyclerView>(R.id.content_list).addItemDecoration(itemDec)
        }
        findViewById<RecyclerView>(R.id.content_list).adapter = adapter
    }

    override fun onDestroy() {
        AppManager.instance.unregister(this)
        super.onDestroy()
    }

}
