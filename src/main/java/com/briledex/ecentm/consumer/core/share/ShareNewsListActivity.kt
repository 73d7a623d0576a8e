/*
 * Loads the share items of type 5 from the server into a RecyclerView, then lets the user open one
 * in a web page activity or share it to a social platform from a bottom dialog. onCreate sets the
 * title and back button, builds the adapter over mDataList and starts the list request, whose
 * success callback refills that same list in place. Each item tap sends a share-count update, then
 * branches on the mode the adapter reports. A dialog share goes through ShareAction, and its
 * results come back through onActivityResult, which forwards them to UMShareAPI so they reach
 * shareListener.
 */
package com.briledex.ecentm.consumer.core.share

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.daotangbill.exlib.commons.logger.LoggerPrinter
import com.daotangbill.exlib.commons.toast.Terror
import com.daotangbill.exlib.commons.toast.Tinfo
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.core.share.Adapter.ShareListPicItemAdapter
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.pojo.ShareListBean
import com.briledex.ecentm.consumer.utils.PropertyUtils
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

import me.shaohui.bottomdialog.BottomDialog

import retrofit2.Call

/**
 * 新闻分享列表
 */
class ShareNewsListActivity : BaseActivity() {

    private var mAdapter: ShareListPicItemAdapter? = null
    /**
     * The adapter is built over this same list instance, so it must be changed in place with clear
     * and addAll rather than reassigned, or the adapter would keep showing the old list.
     */
    private var mDataList: MutableList<ShareListBean.ItemData> = mutableListOf()
    private var mBottomDialog: BottomDialog? = null
    // item shared by the bottom dialog, which is built only once
    private var mShareItem: ShareListBean.ItemData? = null
    private var listCall: Call<BaseRsps<ShareListBean>>? = null
    /**
     * Holds only the most recent share-count request.
     */
    internal var updateShareCountCall: Call<BaseRsps<String>>? = null

    /**
     * Fixed at 5: it is passed to the adapter and sent as the string "5" in the list request.
     */
    private val type: Int
        get() =  5

    override fun getLayoutResource(): Int {
        return R.layout.act_share_self_material
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val tab_tv = findViewById<View>(R.id.tab_tv) as TextView
        tab_tv.setText("新闻宣传")

        findViewById<ImageView>(R.id.tab_back).setOnClickListener { onBackPressed() }

        initList()

        getShareListPic()
    }

    private fun initList() {
        val pool = RecyclerView.RecycledViewPool()
        pool.setMaxRecycledViews(100, 20)
        findViewById<RecyclerView>(R.id.content_list).setRecycledViewPool(pool)

        mAdapter = ShareListPicItemAdapter(mDataList, Glide.with(this), type)
        mAdapter?.setOnListener { bean, mode ->
            // The share count is not updated when shareId is null; the dialog or web page still
            // opens. Each tap's count request is sent, even while an earlier one is pending.
            val call = bean.shareId?.let { ApiService.getInstance().updateShareCount(it) }
            updateShareCountCall = call
            call?.enqueue(object : BaseCallBack<BaseRsps<String>>() {

                override fun onSuccess(baseRsps: BaseRsps<String>?) {

                }

                override fun onError(code: Int?, s: ErrorRsps?) {

                }

                override fun onEnd() {
                    super.onEnd()
                    // The reference is cleared only if it still points at this request's own call,
                    // so an older request that ends later does not wipe out a newer one.
                    if (updateShareCountCall === call) {
                        updateShareCountCall = null
                    }
                }
            })

            // Mode 2 opens the share dialog. Every other mode posts the bean through AppManager
            // and then starts ShareNewsWeb2Activity.
            if (mode == 2) {
                showBottomDialog(bean)
            } else {

                AppManager.getInstance().post(bean)
                startActivity(Intent(this@ShareNewsListActivity, ShareNewsWeb2Activity::class.java))
            }
        }

        findViewById<RecyclerView>(R.id.content_list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.content_list).adapter = mAdapter
    }

    private fun getShareListPic() {
        // A list request that is still pending is cancelled before a new one starts, so only the
        // latest request is kept in listCall.
        if (listCall != null) {
            listCall?.cancel()
            listCall = null
        }
        showProgressDialog()
        listCall = ApiService.getInstance().getShareListPic("" + type)
        listCall?.enqueue(object : BaseCallBack<BaseRsps<ShareListBean>>() {

            override fun onSuccess(baseRsps: BaseRsps<ShareListBean>?) {
                val shareListData = baseRsps?.data?.list
                // The list is cleared before the result is checked. A missing or empty result
                // therefore leaves the list empty and shows a "no data" toast instead of keeping
                // the previous items.
                mDataList.clear()
                if (shareListData.isNullOrEmpty()) {
                    this@ShareNewsListActivity.Tinfo("没有数据")
                } else {
                    mDataList.addAll(shareListData)
                }
                mAdapter?.notifyDataSetChanged()
            }

            override fun onError(code: Int?, error: ErrorRsps?) {
                LoggerPrinter.log(Log.ERROR, null, error.toString())
            }

            override fun onEnd() {
                super.onEnd()
                // Drops the finished call and hides the progress dialog that getShareListPic
                // showed.
                listCall = null
                proDialogDismiss()
            }
        })
    }

    /**
     * The dialog and its view listener are created only on the first call and reused afterwards.
     * The buttons read mShareItem when clicked rather than capturing this parameter, so each share
     * uses the item from the latest call.
     */
    internal fun showBottomDialog(mItemData: ShareListBean.ItemData) {
        mShareItem = mItemData
        if (mBottomDialog == null) {
            mBottomDialog = BottomDialog.create(supportFragmentManager).setLayoutRes(R.layout.frag_share_to_sns_2)
            mBottomDialog?.setViewListener(object : BottomDialog.ViewListener {

                override fun bindView(view: View) {
                    view.findViewById<View>(R.id.tv_wechat_cicle)?.setOnClickListener { toShare(mShareItem, SHARE_MEDIA.WEIXIN_CIRCLE) }
                    view.findViewById<View>(R.id.tv_wechat_friend)?.setOnClickListener { toShare(mShareItem, SHARE_MEDIA.WEIXIN) }
                    view.findViewById<View>(R.id.tv_qq_zone)?.setOnClickListener { toShare(mShareItem, SHARE_MEDIA.QZONE) }
                    view.findViewById<View>(R.id.tv_qq_friend)?.setOnClickListener { toShare(mShareItem, SHARE_MEDIA.QQ) }
                }
            })
        }
        mBottomDialog?.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        // Cancels the pending list request and releases the share API before the base class is
        // destroyed.
        listCall?.cancel()
        listCall = null
        UMShareAPI.get(this).release()
        super.onDestroy()
    }

    internal fun toShare(mItemData: ShareListBean.ItemData?, platform: SHARE_MEDIA) {
        // The link, title and description come from the item, and a null item or field is passed
        // on as null. The thumbnail is a fixed logo path appended to the "oss.url" property.
        val web = UMWeb(mItemData?.url, mItemData?.title, mItemData?.content,
                UMImage(this, PropertyUtils.getPropertiesByName("oss.url") + "img/share/logo.jpg"))
        ShareAction(this).withText(mItemData?.title).withMedia(web).setPlatform(platform).setCallback(shareListener).share()
    }

    /**
     * Every callback logs at error level, and only onError also shows a toast.
     */
    private val shareListener = object: UMShareListener {
            //分享开始的回调
            override fun onStart(platform: SHARE_MEDIA) {
                LoggerPrinter.log(Log.ERROR, null, "start=分享开始==$platform")
            }

            //分享成功的回调
            override fun onResult(platform: SHARE_MEDIA) {
                LoggerPrinter.log(Log.ERROR, null, "onResult=分享结果=$platform")
            }

            //分享失败的回调
            override fun onError(platform: SHARE_MEDIA, t: Throwable) {
                LoggerPrinter.log(Log.ERROR, null, "onError=分享出错了=====" + platform + "====" + t)
                // The toast combines the throwable's message with the property message that is
                // looked up by that same message.
                this@ShareNewsListActivity.Terror("分享出错，原因" + t.message + PropertyUtils.getPropertiesMsgByName(t.message))
            }

            //分享取消的回调
            override fun onCancel(platform: SHARE_MEDIA) {
                LoggerPrinter.log(Log.ERROR, null, "onCancel=分享取消===$platform")
            }
        }



}
