/*
 * Builds the share screen as a fragment that inflates frag_share_main and turns taps on its cards
 * into explicit Intents, each opening one share activity. Two private helpers rely on the view
 * being live, because both read it through view!!. initList fills a horizontal RecyclerView from
 * listCategory and routes item taps by drawable id to the same activities the cards open.
 * initMarqueeView fills the shared data list, partly through addMarqueeView, then hands it to
 * upMarqueeView and starts it flipping. onDestroy empties that same list.
 */
package com.briledex.ecentm.consumer.core.share

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bumptech.glide.Glide
import com.daotangbill.exlib.base.DtBaseFragment
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.core.main.MainActivity
import com.briledex.ecentm.consumer.core.share.Adapter.ShareCategoryAdapter
import com.briledex.ecentm.consumer.core.share.Adapter.UpMarqueeItemAdapter
import com.briledex.ecentm.consumer.core.share.View.UPMarqueeViewData
import com.briledex.ecentm.consumer.model.pojo.HomeLifeBean
import kotlinx.android.synthetic.main.frag_share_main.view.*

/**
 *分享页
 */
class ShareFragMain: DtBaseFragment() {
    private var adapter: UpMarqueeItemAdapter? = null
    // Null until initList builds it over listCategory; that same instance is then set as the
    // adapter of content_list, and its click listener is attached before it is set.
    private var shareAdapter: ShareCategoryAdapter? = null
    // Backing list for upMarqueeView, shared by initMarqueeView, addMarqueeView and onDestroy. It
    // is a field and is never cleared before adding, so each run of initMarqueeView appends
    // another 80 entries to whatever the list already holds.
    private val data: MutableList<UPMarqueeViewData> = ArrayList()
    // Five label and drawable pairs for the horizontal category list. The drawable id of each
    // entry is also the key that the click listener in initList switches on, so a new entry needs
    // a matching branch there or taps on it do nothing.
    private var listCategory: List<HomeLifeBean> = mutableListOf(
            HomeLifeBean("小程序推广", R.drawable.share_applet),
            HomeLifeBean("二维码推广", R.drawable.share_self_qr),
            HomeLifeBean("注册页推广", R.drawable.share_self_h5link),
            HomeLifeBean("图文推广", R.drawable.share_pic_txt),
            HomeLifeBean("物料宣传", R.drawable.share_material)
    )
    
    // Inflates with attachToRoot set to false, so the layout is not added to container here; the
    // fragment host adds the returned view itself.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_share_main, container, false)
    }
    
    // Every listener here goes through this.view, which the fragment sets to the root returned by
    // onCreateView before calling this method, so it is the same object as the view parameter and
    // the !! holds.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.view!!.img_service.setOnClickListener {
            (this.activity as? ShareActivity)?.toCheckPermission()
        }
        //自推广二维码
        this.view!!.cardview_qrcode.setOnClickListener {
            // Each card opens its screen with an explicit Intent that uses the host activity as
            // context. The cards here and the category items in initList lead to the same five
            // activities, so a changed target must be changed in both places.
            val intent = Intent(this.activity, ShareSelfQRActivity::class.java)
            startActivity(intent)
        }
        //H5链接
        this.view!!.cardview_h5.setOnClickListener {
            val intent = Intent(this.activity, ShareH5LinksActivity::class.java)
            startActivity(intent)
        }
        //图文推广
        this.view!!.cardview_pic_txt.setOnClickListener {
            val intent = Intent(this.activity, SharePicAndArtcleActivity::class.java)
            startActivity(intent)
        }
        //物料宣传
        this.view!!.cardview_material.setOnClickListener {
            val intent = Intent(this.activity, ShareMaterialListActivity::class.java)
            startActivity(intent)
        }
        //小程序推广
        this.view!!.cardview_applet.setOnClickListener {
            val intent = Intent(this.activity, ShareAppletActivity::class.java)
            startActivity(intent)
        }
        //精选头条
        this.view!!.layout_news.setOnClickListener {
            // layout_news and cardview_video have no matching entry in listCategory, so these two
            // screens are reached only from these views.
            val intent = Intent(this.activity, ShareNewsListActivity::class.java)
            startActivity(intent)
        }
        //精彩视频
        this.view!!.cardview_video.setOnClickListener {
            val intent = Intent(this.activity, ShareVideoListActivity::class.java)
            startActivity(intent)
        }
        
        // A view keeps only one click listener, so this replaces the listener set at the top of
        // this method: taps on img_service reach toCheckPermission when the host is a
        // ShareActivity or a MainActivity, and do nothing in any other host.
        this.view!!.img_service.setOnClickListener {
            (this.activity as? ShareActivity)?.toCheckPermission()
            (this.activity as? MainActivity)?.toCheckPermission()
        }
    }

    /**
     * 初始化列表
     */
    private fun initList() {
        //RecycleView缓存池
        val recycledViewPool = RecyclerView.RecycledViewPool()
        // setMaxRecycledViews takes a view type and then a count: up to 20 recycled holders of
        // view type 100 are kept, and other view types keep the pool's default cap.
        recycledViewPool.setMaxRecycledViews(100,20)
        // A new pool is created on each call, so content_list shares no recycled holders with any
        // other RecyclerView.
        view!!.content_list.setRecycledViewPool(recycledViewPool)
        // Despite its name, this is a LinearLayoutManager set to horizontal, so the categories
        // scroll side by side in a single row.
        val flexboxLayoutManager = LinearLayoutManager(activity)
        flexboxLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        view!!.content_list.layoutManager = flexboxLayoutManager
        // activity!! throws if the fragment is not attached. Glide.with ties image loading to the
        // lifecycle of the host activity.
        shareAdapter = ShareCategoryAdapter(listCategory, Glide.with(activity!!))
        shareAdapter?.setOnListener { item ->
                when(item.lifeImgLocal) {
                    R.drawable.share_applet -> { //小程序推广
                        startActivity(Intent(activity, ShareAppletActivity::class.java))
                    }
                    R.drawable.share_self_qr -> { //自推广二维码
                        startActivity(Intent(activity, ShareSelfQRActivity::class.java))
                    }
                    R.drawable.share_self_h5link -> { //H5链接
                        startActivity(Intent(activity, ShareH5LinksActivity::class.java))
                    }
                    R.drawable.share_pic_txt -> { //图文推广
                        startActivity(Intent(activity, SharePicAndArtcleActivity::class.java))
                    }
                    R.drawable.share_material -> { //物料宣传
                        startActivity(Intent(activity, ShareMaterialListActivity::class.java))
                    }
                }
            }
        
        // The adapter is set only after its listener is attached, so the first bound items already
        // route taps.
        view!!.content_list.adapter = shareAdapter
        // Turns off nested scrolling, so drags on the row are not handed on to an enclosing
        // scrolling parent.
        view!!.content_list.isNestedScrollingEnabled = false
    }
    
    // Needs a live view, because it ends by reading upMarqueeView through view!!; it would throw
    // if called before onViewCreated or after the view is destroyed.
    private fun initMarqueeView() {
        // Each row passes a drawable, a label, a letter and a number pair. In every row of both
        // helpers, the pair is either 1 with 8f or 2 with 16f.
        data.add(UPMarqueeViewData(R.drawable.a_ic_default_user, "会员01", "C", 2, 16f))
        data.add(UPMarqueeViewData(R.drawable.a_ic_default_user, "会员02", "D", 2, 16f))
        data.add(UPMarqueeViewData(R.drawable.a_ic_default_user, "会员03", "A", 1, 8f))
        data.add(UPMarqueeViewData(R.drawable.a_ic_default_user, "会员04", "B", 1, 8f))
        data.add(UPMarqueeViewData(R.drawable.a_ic_default_user, "会员05", "B", 2, 16f))
        data.add(UPMarqueeViewData(R.drawable.a_ic_default_user, "会员06", "D", 1, 8f))
        data.add(UPMarqueeViewData(R.drawable.a_ic_default_user, "会员07", "A", 1, 8f))
        data.add(UPMarqueeViewData(R.drawable.a_ic_default_user, "会员08", "C", 2, 16f))
        data.add(UPMarqueeViewData(R.drawable.a_ic_default_user, "会员09", "B", 2, 16f))
        data.add(UPMarqueeViewData(R.drawable.a_ic_default_user, "会员10", "D", 1, 8f))
        data.add(UPMarqueeViewData(R.drawable.a_ic_default_user, "会员11", "C", 1, 8f))
        data.add(UPMarqueeViewData(R.drawable.a_ic_default_user, "会员02", "D", 1, 8f))
        data.add(UPMarqueeViewData(R.drawable.a_ic_default_user, "会员12", "A", 2, 16f))
        data.add(UPMarqueeViewData(R.drawable.a_ic_default_user, "会员13", "B", 2, 16f))
        data.add(UPMarqueeViewData(R.drawable.a_ic_default_user, "会员14", "B", 1, 8f))
        data.add(UPMarqueeViewData(R.drawable.a_ic_default_user, "会员15", "D", 2, 16f))
        data.add(UPMarqueeViewData(R.drawable.a_ic_default_user, "会员16", "A", 2, 16f))
        data.add(UPMarqueeViewData(R.drawable.a_ic_default_user, "会员17", "C", 2, 16f))
        data.add(UPMarqueeViewData(R.drawable.a_ic_default_user, "会员18", "B", 1, 8f))
        data.add(UPMarqueeViewData(R.drawable.a_ic_default_user, "会员19", "D", 2, 16f))
        // Runs before setViews, so the marquee receives both blocks: 20 entries from this method
        // plus 60 from addMarqueeView, 80 in all when data starts empty.
        addMarqueeView()
        view!!.upMarqueeView.setViews(data)
        // Flipping starts only after setViews has received the full list; starting earlier would
        // run over whatever views the marquee held before.
        view!!.upMarqueeView.startFlipping()
    }
    
    // Appends 60 more fixed entries to data and does not touch the view. Entries it adds after
    // setViews has run are not part of what that call handed to the marquee.
    private fun addMarqueeView() {
        data.add(UPMarqueeViewData(R.drawable.a_ic_default_user, "会员20", "C", 1, 8f))
        data.add(UPMarqueeViewData(R.drawable.a_ic_default_user, "会员21", "D", 1, 8f))
        data.add(UPMarqueeViewData(R.drawable.a_ic_default_user, "会员22", "A", 1, 8f))
        data.add(UPMarqueeViewData(R.drawable.a_ic_default_user, "会员23", "B", 2, 16f))
        data.add(UPMarqueeViewData(R.drawable.a_ic_default_user, "会员24", "B", 2, 16f))
        data.add(UPMarqueeViewData(R.drawable.a_ic_default_user, "会员25", "D", 2, 16f))
        data.add(UPMarqueeViewData(R.drawable.a_ic_default_user, "会员26", "A", 1, 8f))
        data.add(UPMarqueeViewData(R.drawable.a_ic_default_user, "会员27", "C", 2, 16f))
        data.add(UPMarqueeViewData(R.drawable.a_ic_default_user, "会员28", "B", 1, 8f))
        data.add(UPMarqueeViewData(R.drawable.a_ic_default_user, "会员29", "D", 1, 8f))
        data.add(UPMarqueeViewData(R.drawable.a_ic_default_user, "会员30", "C", 2, 16f))
        data.add(UPMarqueeViewData(R.drawable.a_ic_default_user, "会员31", "D", 2, 16f))
        data.add(UPMarqueeViewData(R.drawable.a_ic_default_user, "会员32", "B", 2, 16f))
        data.add(UPMarqueeViewData(R.drawable.a_ic_default_user, "会员33", "D", 2, 16f))
        data.add(UPMarqueeViewData(R.drawable.a_ic_default_user, "会员34", "A", 1, 8f))
        data.add(UPMarqueeViewData(R.drawable.a_ic_default_user, "会员35", "C", 2, 16f))
        data.add(UPMarqueeViewData(R.drawable.a_ic_default_user, "会员36", "B", 1, 8f))
        data.add(UPMarqueeViewData(R.drawable.a_ic_default_user, "会员37", "D", 1, 8f))
        data.add(UPMarqueeViewData(R.drawable.a_ic_default_user, "会员38", "C", 2, 16f))
        data.add(UPMarqueeViewData(R.drawable.a_ic_default_user, "会员02", "D", 2, 16f))
        data.add(UPMarqueeViewData(R.drawable.a_ic_default_user, "会员39", "B", 2, 16f))
        data.add(UPMarqueeViewData(R.drawable.a_ic_default_user, "会员40", "D", 2, 16f))
        data.add(UPMarqueeViewData(R.drawable.a_ic_default_user, "会员41", "A", 1, 8f))
        data.add(UPMarqueeViewData(R.drawable.a_ic_default_user, "会员42", "C", 2, 16f))
        data.add(UPMarqueeViewData(R.drawable.a_ic_default_user, "会员43", "B", 1, 8f))
        data.add(UPMarqueeViewData(R.drawable.a_ic_default_user, "会员44", "D", 1, 8f))
        data.add(UPMarqueeViewData(R.drawable.a_ic_default_user, "会员45", "C", 2, 16f))
        data.add(UPMarqueeViewData(R.drawable.a_ic_default_user, "会员46", "D", 2, 16f))
        data.add(UPMarqueeViewData(R.drawable.a_ic_default_user, "会员47", "B", 2, 16f))
        data.add(UPMarqueeViewData(R.drawable.a_ic_default_user, "会员48", "D", 2, 16f))
        data.add(UPMarqueeViewData(R.drawable.a_ic_default_user, "会员49", "A", 1, 8f))
        data.add(UPMarqueeViewData(R.drawable.a_ic_default_user, "会员50", "C", 2, 16f))
        data.add(UPMarqueeViewData(R.drawable.a_ic_default_user, "会员51", "A", 1, 8f))
        data.add(UPMarqueeViewData(R.drawable.a_ic_default_user, "会员52", "C", 2, 16f))
        data.add(UPMarqueeViewData(R.drawable.a_ic_default_user, "会员53", "B", 1, 8f))
        data.add(UPMarqueeViewData(R.drawable.a_ic_default_user, "会员54", "D", 1, 8f))
        data.add(UPMarqueeViewData(R.drawable.a_ic_default_user, "会员55", "C", 2, 16f))
        data.add(UPMarqueeViewData(R.drawable.a_ic_default_user, "会员56", "D", 2, 16f))
        data.add(UPMarqueeViewData(R.drawable.a_ic_default_user, "会员57", "B", 2, 16f))
        data.add(UPMarqueeViewData(R.drawable.a_ic_default_user, "会员58", "D", 2, 16f))
        data.add(UPMarqueeViewData(R.drawable.a_ic_default_user, "会员59", "A", 1, 8f))
        data.add(UPMarqueeViewData(R.drawable.a_ic_default_user, "会员60", "C", 2, 16f))
        data.add(UPMarqueeViewData(R.drawable.a_ic_default_user, "会员61", "B", 1, 8f))
        data.add(UPMarqueeViewData(R.drawable.a_ic_default_user, "会员62", "D", 1, 8f))
        data.add(UPMarqueeViewData(R.drawable.a_ic_default_user, "会员63", "C", 2, 16f))
        data.add(UPMarqueeViewData(R.drawable.a_ic_default_user, "会员64", "D", 2, 16f))
        data.add(UPMarqueeViewData(R.drawable.a_ic_default_user, "会员65", "B", 2, 16f))
        data.add(UPMarqueeViewData(R.drawable.a_ic_default_user, "会员66", "D", 2, 16f))
        data.add(UPMarqueeViewData(R.drawable.a_ic_default_user, "会员67", "A", 1, 8f))
        data.add(UPMarqueeViewData(R.drawable.a_ic_default_user, "会员68", "C", 2, 16f))
        data.add(UPMarqueeViewData(R.drawable.a_ic_default_user, "会员69", "B", 1, 8f))
        data.add(UPMarqueeViewData(R.drawable.a_ic_default_user, "会员70", "D", 1, 8f))
        data.add(UPMarqueeViewData(R.drawable.a_ic_default_user, "会员71", "C", 2, 16f))
        data.add(UPMarqueeViewData(R.drawable.a_ic_default_user, "会员72", "D", 2, 16f))
        data.add(UPMarqueeViewData(R.drawable.a_ic_default_user, "会员73", "B", 2, 16f))
        data.add(UPMarqueeViewData(R.drawable.a_ic_default_user, "会员74", "D", 2, 16f))
        data.add(UPMarqueeViewData(R.drawable.a_ic_default_user, "会员75", "A", 1, 8f))
        data.add(UPMarqueeViewData(R.drawable.a_ic_default_user, "会员76", "C", 2, 16f))
        data.add(UPMarqueeViewData(R.drawable.a_ic_default_user, "会员77", "B", 1, 8f))
        data.add(UPMarqueeViewData(R.drawable.a_ic_default_user, "会员78", "D", 1, 8f))
    }
    
    // Empties the shared list when the fragment is destroyed, so its entries are not kept. The
    // view is already destroyed by this point, so the view-based helpers above must not run
    // afterward.
    override fun onDestroy() {
        super.onDestroy()
        data.clear()
    }
    
}
