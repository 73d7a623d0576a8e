/*
 * Shows a list of picture-and-text share items of type 3 and offers three actions on each: forward
 * it, save its images, or copy its text. onCreate sets the title bar, builds the RecyclerView and
 * adapter in initList, then fetches the list in getShareListPic. Each row click first reports a
 * share count for the item, then branches on the action index the adapter passes. The listing
 * request lives in listCall and is cancelled on destroy. Image saving runs on a worker thread and
 * returns to the handler to close the progress dialog.
 */
package com.briledex.ecentm.consumer.core.share

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.daotangbill.exlib.commons.logger.Lerror
import com.daotangbill.exlib.commons.logger.LoggerPrinter
import com.daotangbill.exlib.commons.toast.Terror
import com.daotangbill.exlib.commons.toast.Tinfo
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.core.share.Adapter.ShareListPicItemAdapter
import com.briledex.ecentm.consumer.core.share.View.BitmapHelper
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.pojo.ShareListBean
import com.briledex.ecentm.consumer.utils.PropertyUtils

import java.io.File

import retrofit2.Call

/**
 * 图文推广
 */
class SharePicAndArtcleActivity : BaseActivity() {

    private var mAdapter: ShareListPicItemAdapter? = null
    /**
     * The adapter keeps this same list object; getShareListPic clears and refills it in place and
     * then notifies the adapter, so the adapter's reference never has to be replaced.
     */
    private var mDataList: MutableList<ShareListBean.ItemData> = mutableListOf()
    /**
     * Holds the pending listing request so it can be cancelled on destroy or by a new fetch; onEnd
     * resets it to null.
     */
    private var listCall: Call<BaseRsps<ShareListBean>>? = null

    /**
     * This value goes to the adapter, is sent to the listing request as the string "3", and is set
     * on a bean before it is forwarded.
     */
    val type = 3//图文

    override fun getLayoutResource(): Int {
        return R.layout.act_share_self_material
    }

    /**
     * initList runs before getShareListPic so the adapter already exists when the first response
     * calls notifyDataSetChanged.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = findViewById<TextView>(R.id.tab_tv)
        view.setText("图文推广")
        val view1 = findViewById<ImageView>(R.id.tab_back)
        view1.setOnClickListener{
            it -> onBackPressed()
        }

        //初始化文章list
        initList()
        //获取文章
        getShareListPic()

    }

    /**
     * The pending listing request is cancelled before super.onDestroy so its callback does not
     * update a finished screen.
     */
    override fun onDestroy() {
        listCall?.cancel()
        listCall = null
        super.onDestroy()
    }

    private fun initList(){
        //设置内部item复用
        val pool = RecyclerView.RecycledViewPool()
        // Recycled views of view type 100 are held in this pool up to a count of 20.
        pool.setMaxRecycledViews(100, 20)
        val view = findViewById<RecyclerView>(R.id.content_list)
        view.setRecycledViewPool(pool)
        mAdapter = ShareListPicItemAdapter(mDataList, Glide.with(this), type)
        //设置itemview 点击事件
        mAdapter?.setOnListener { bean: ShareListBean.ItemData, position: Int ->
                // Every click is reported, even while an earlier report is pending, unless the item
                // has no shareId. The report goes out for every action, and its result is ignored.
                val call = bean.shareId?.let { ApiService.getInstance().updateShareCount(it) }
                // Records the latest report, and onEnd clears the field only if it still holds
                // this same call, so an older report finishing cannot wipe the reference to a
                // newer one.
                updateShareCountCall = call
                call?.enqueue(object: BaseCallBack<BaseRsps<String>>() {
                    override fun onSuccess(baseRsps: BaseRsps<String>?) {

                    }
                    override fun onEnd() {
                        super.onEnd()
                        if (updateShareCountCall === call) {
                            updateShareCountCall = null
                        }
                    }

                    override fun onError(code: Int?, s: ErrorRsps?) {
                    }

                })

                // The position is the action index from the adapter: 0 forwards, 1 saves the
                // images and 2 copies the text.
                when (position) {
                    0 -> {
                        //图文转发
                        bean.type = type
                        // The bean is handed over through AppManager.post, not through Intent
                        // extras, and then the detail screen is started.
                        AppManager.getInstance().post(bean)
                        startActivity(Intent(this@SharePicAndArtcleActivity, SharePicAndArtcleDetailActivity::class.java))
                    }
                    1 -> {
                        val ymtUrl = Environment.getExternalStorageDirectory().absolutePath + "/ecentm/share/pic/"
                        if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
                            Terror("暂时无法保存图片,请检查SD卡是否可用!")
                            // This returns only from the click lambda. It happens after the
                            // warning toast and before the progress dialog is shown, so no dialog
                            // is left open.
                            return@setOnListener
                        }
                        showProgressDialog("正在保存图片...")
                        var file = File(ymtUrl)
                        if (!file.exists()) {
                            file.mkdirs()
                        }
                        // Copying and scanning run off the main thread; UI work comes back through
                        // handler.post.
                        val thread = Thread {
                            val strings = bean.imgs!!.split(",")
                            for (string in strings) {
                                // Empty entries are skipped, for example the middle one in
                                // "a.jpg,,b.jpg" or the one after a trailing comma.
                                if (TextUtils.isEmpty(string)) {
                                    continue
                                }
                                // The remote address is the oss.url property followed by the
                                // relative path. BitmapHelper.getImagePath turns it into a local
                                // path, and copyFile copies from that path.
                                val imagePath = BitmapHelper.getImagePath(this@SharePicAndArtcleActivity, PropertyUtils.getPropertiesByName("oss.url") + string)
                                val split = string.split("/")
                                // For "x/y/c.jpg" the last segment "c.jpg" becomes the file name,
                                // so it is saved as ymtUrl + "c.jpg".
                                val imageName = split[split.size - 1]
                                val imageFullPath = "$ymtUrl$imageName"
                                Lerror("imagePath=$imageFullPath")
                                BitmapHelper.copyFile(imagePath, imageFullPath)
                                //通知系统刷新系统相册
                                val scanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                                val uri = Uri.fromFile(File(imageFullPath))
                                scanIntent.setData(uri)
                                // One media-scan broadcast is sent for each copied file so the
                                // gallery picks it up.
                                sendBroadcast(scanIntent)
                            }
                            // This runs once, after every image has been processed.
                            handler.post{
                                proDialogDismiss()
                                Tinfo("图片已经保存到手机相册，请到手机相册里查看!")
                            }

                        }
                        thread.start()
                    }
                    2 -> {
                        //复制文案到粘贴版
                        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        val clip = ClipData.newPlainText("text", bean.content)
                        clipboard.setPrimaryClip(clip)
                        Tinfo("文案已经复制到剪切板!")
                    }
                }

        }
        //设置RecyclerView
        findViewById<RecyclerView>(R.id.content_list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.content_list).adapter = mAdapter

    }


    /**
     * Any earlier listing request is cancelled first, so only one response can fill mDataList.
     */
    private fun getShareListPic(){

        if (listCall != null) {
            listCall?.cancel()
            listCall = null
        }
        showProgressDialog()

        listCall = ApiService.getInstance().getShareListPic("" + type)
        listCall?.enqueue(object: BaseCallBack<BaseRsps<ShareListBean>>() {
            override fun onSuccess(baseRsps: BaseRsps<ShareListBean>?) {
                // A null response, null data or null list is treated the same as an empty list:
                // the old items are cleared and "no data" is shown.
                val default = baseRsps?.data?.list
                mDataList.clear()
                if (default == null || default.isEmpty()) {
                    Tinfo("没有数据")
                } else {
                    mDataList.addAll(default)
                }
                mAdapter?.notifyDataSetChanged()

            }

            override fun onEnd() {
                super.onEnd()
                // Resetting listCall here means the next fetch does not try to cancel a request
                // that has already ended.
                listCall = null
                proDialogDismiss()
            }

            override fun onError(code: Int?, s: ErrorRsps?) {
                // On error the failure is only logged, and the current items stay on screen.
                LoggerPrinter.log(Log.ERROR, null, s.toString())
            }

        })
    }

    /**
     * Holds the most recent share-count report made by the click handler in initList.
     */
    internal var updateShareCountCall: Call<BaseRsps<String>>? = null



}
