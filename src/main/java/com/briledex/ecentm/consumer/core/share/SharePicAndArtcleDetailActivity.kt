/*
 * Shows one shared item that arrives as a sticky EventBus event: its title, time, count and text,
 * plus a pager of its images. The images are built from a comma-separated path list joined to a
 * base URL taken from properties. Two buttons change with the item's type. Type 3 saves every
 * image to external storage or copies the text, and type 4 opens a link or copies a code. Every
 * button tap first reports a share count through updateCounts, and the activity registers with
 * AppManager for its whole lifetime.
 */
package com.briledex.ecentm.consumer.core.share

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.daotangbill.exlib.commons.logger.Lerror
import com.daotangbill.exlib.commons.toast.Tinfo
import com.daotangbill.exlib.commons.toast.Terror
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.core.share.View.BitmapHelper
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.pojo.ShareListBean
import com.briledex.ecentm.consumer.utils.loadImgUrlWithManager
import com.briledex.ecentm.consumer.utils.PropertyUtils

import java.io.File

import kotlinx.android.synthetic.main.act_share_pic_article_detail.*

import retrofit2.Call

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SharePicAndArtcleDetailActivity : BaseActivity() {
    override fun getLayoutResource(): Int = R.layout.act_share_pic_article_detail

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tab_tv.text = "详情"
        tab_back.setOnClickListener {
            onBackPressed()
        }
        // Paired with the unregister in onDestroy, which runs before super so the activity leaves
        // AppManager while it is still valid.
        AppManager.instance.register(this)
    }

    override fun onDestroy() {
        AppManager.instance.unregister(this)
        super.onDestroy()
    }

    /**
     * Holds only the non-empty image paths, in their original order, and is shared by reference
     * with PicAdapter and the page counter.
     */
    private var listImg = mutableListOf<String>()
    var mItemData: ShareListBean.ItemData? = null

    /*
    初始化主要的显示视图
     */
    @Subscribe(priority = 5, sticky = true, threadMode = ThreadMode.MAIN)
    fun initView(bean: ShareListBean.ItemData) {
        mItemData = bean
        tv_title.text = bean.title
        tv_time.text = bean.mdfyTime
        tv_hot.text = bean.counts.toString()
        tv_content.text = bean.content
        initBtn()
        // imgs must be non-null here, and empty pieces are dropped, so "a.jpg,,b.jpg" gives two
        // pages and a title counter of 1/2.
        bean.imgs!!.split(",").map {
            if (!TextUtils.isEmpty(it))
                listImg.add(it)
        }
        rollpager.adapter = PicAdapter(listImg, Glide.with(this))
        // With no images the title stays without a counter, because onPageSelected never fires on
        // an empty pager.
        if (listImg.size > 0) tab_tv.text = "详情(1/${listImg.size})"
        rollpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(p0: Int) {

            }

            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {

            }

            override fun onPageSelected(p0: Int) {
                // p0 is zero-based, so the third page of five shows 3/5.
                tab_tv.text = "详情(${p0 + 1}/${listImg.size})"
            }

        })

    }

    /*
    根据不同的类型初始化按钮数据
     */
    fun initBtn() {
        // Reads the mItemData set in initView, so initView must assign it before calling this; any
        // type other than 3 or 4 leaves both buttons as the layout defines them.
        when (mItemData?.type) {
            3 -> {
                btn_01.text = "保存所有图片"
                btn_01.setOnClickListener {
                    //监听计数
                    updateCounts()
                    //将图片保存到系统相册文件夹当中
                    val rootDir = Environment.getExternalStorageDirectory().absolutePath + "/ecentm/share/pic/"
                    if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
                        Terror("暂时无法保存图片,请检查SD卡是否可用!")
                        return@setOnClickListener
                    }
                    //显示进度框
                    showProgressDialog("正在保存图片...")
                    val fileDir = File(rootDir)
                    //先创建目录去保存图片
                    if (!fileDir.exists()) fileDir.mkdirs()
                    //异步去保存图片
                    Thread {
                        // The downloads and copies run off the main thread; the dialog shown above
                        // stays up until the handler.post at the end.
                        mItemData!!.imgs!!.split(",").map {
                            if (!TextUtils.isEmpty(it)) {
                                // A "stable" share.version selects oss.shareurl as the base, and
                                // any other value selects oss.url; PicAdapter uses the same rule,
                                // so saved images match the ones displayed.
                                val urlStr = if (PropertyUtils.getPropertiesByName("share.version") == "stable") PropertyUtils.getPropertiesByName("oss.shareurl") else PropertyUtils.getPropertiesByName("oss.url")
                                //获取图片的savepath
                                val path = BitmapHelper.getImagePath(this, "$urlStr$it")
                                // Only the last path segment is kept, so "x/y/pic.jpg" is saved as
                                // rootDir + "pic.jpg".
                                val fileName = it.split("/").last()
                                val imagePath = rootDir + fileName
                                Lerror("imagePath=$imagePath")
                                BitmapHelper.copyFile(path, imagePath)
                                //复制的文件进行一次广播通知
                                val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                                val uri = Uri.fromFile(File(imagePath))
                                intent.data = uri
                                sendBroadcast(intent)
                            }
                        }
                        //回到主线程显示一个toast
                        handler.post {
                            proDialogDismiss()
                            Tinfo("图片已经保存到手机相册，请到手机相册里查看!")
                        }
                    }.start()
                }
                btn_02.text = "复制文案"
                btn_02.setOnClickListener {
                    updateCounts()
                    val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val clip = ClipData.newPlainText("text", mItemData?.content)
                    // This replaces whatever the clipboard held before; a null content is passed
                    // on to newPlainText as it is.
                    cm.primaryClip = clip
                    Tinfo("文案已经复制到剪切板!")
                }
            }
            4 -> {
                btn_01.text = "跳转网盘链接"
                btn_01.setOnClickListener {
                    updateCounts()
                    val intent = Intent().apply {
                        action = Intent.ACTION_VIEW
                        // The Uri is parsed from the raw url, and the system picks the app that
                        // handles the view intent.
                        data = Uri.parse(mItemData?.url)
                    }
                    startActivity(intent)
                }
                btn_02.text = "复制提取码"
                btn_02.setOnClickListener {
                    updateCounts()
                    val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val clip = ClipData.newPlainText("text", mItemData?.code)
                    cm.primaryClip = clip
                    Tinfo("提取码 ${mItemData?.code} 已经复制!")
                }
            }
        }
    }

    /*
    声明分享计数tuo调用
     */
    private var updateShareCountCall: Call<BaseRsps<String>>? = null

    fun updateCounts() {
        // Every tap is counted, even while an earlier count request is pending. Nothing is sent
        // when shareId is null.
        val call = mItemData?.shareId?.let { ApiService.instance.updateShareCount(it) }
        updateShareCountCall = call
        call?.enqueue(object : BaseCallBack<BaseRsps<String>>() {
            override fun onSuccess(t: BaseRsps<String>?) {

            }

            override fun onEnd() {
                super.onEnd()
                // Clears the reference once its own request finishes.
                if (updateShareCountCall === call) {
                    updateShareCountCall = null
                }
            }

            override fun onError(code: Int?, error: ErrorRsps?) {

            }

        })
    }


    /*
    主要的Adapter
     */
    class PicAdapter(val list: MutableList<String>, private val requestManager: RequestManager) : PagerAdapter() {
        override fun getCount(): Int = list.size

        override fun destroyItem(v: ViewGroup, position: Int, obj: Any) {
            v.removeView(obj as View)
        }

        override fun instantiateItem(v: ViewGroup, position: Int): Any {
            val im = ImageView(v.context)
            // Works out the same base URL as the save path, and does so again for each page as it
            // is created.
            val urlStr = if (PropertyUtils.getPropertiesByName("share.version") == "stable") PropertyUtils.getPropertiesByName("oss.shareurl") else PropertyUtils.getPropertiesByName("oss.url")
            im.loadImgUrlWithManager(requestManager, "$urlStr${list[position]}")
            im.scaleType = ImageView.ScaleType.FIT_CENTER
            im.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            v.addView(im, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            return im
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj
    }
}
