/*
 * Shows a full-screen dialog that pages through ad images and opens the tapped banner. Callers
 * fill the path and banner lists through the setters before the view is built, and the pager
 * adapter reads those same list objects by position. The close icon, dismiss() and onStop() all
 * close the dialog, and dismiss() also stops any running countdown timer. The countdown sends a
 * tick each second through handler, which updates a close label and dismisses once it reaches
 * zero.
 */
package com.briledex.ecentm.consumer.core.ad

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.support.v4.view.PagerAdapter
import android.util.Log.ERROR
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.android.vlayout.DelegateAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.daotangbill.exlib.base.RxHandler
import com.daotangbill.exlib.commons.logger.LoggerPrinter
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.Router
import com.briledex.ecentm.consumer.core.ad.adapter.AdBannerAdapter
import com.briledex.ecentm.consumer.model.pojo.BannerBean
import com.briledex.ecentm.consumer.utils.loadImgUrlWithManager
import com.briledex.ecentm.consumer.widget.CircleIndicator

import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

class PopADDialogFrag : DialogFragment() {
    /**
     * Image URLs, one per page. The pager adapter reads this same list object, so setImgPathList
     * refills it in place rather than replacing it.
     */
    private val mListPath = mutableListOf<String>()
    /**
     * Banner targets matched to pages by index. They are read when the indicator is set up and
     * when a page is tapped.
     */
    private val mListBanner = mutableListOf<BannerBean>()
    private var adBannerAdapter: AdBannerAdapter? = null
    private var mainAdapter: DelegateAdapter? = null
    val handler by lazy { RxHandler() }
    private var timer: ScheduledExecutorService? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        LoggerPrinter.log(ERROR, null, "==========1 onCreateDialog")
        val view = activity?.layoutInflater?.inflate(R.layout.frag_pop_ad, null)
        val dialog = Dialog(activity, R.style.pop_dialog)
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE)
        dialog.setContentView(view)
        val window = dialog.window
        // Zero decor padding plus MATCH_PARENT width and height below let the dialog fill the
        // screen.
        window!!.decorView.setPadding(0, 0, 0, 0)

        val layoutParams = window.attributes
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT
        window.attributes = layoutParams
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        LoggerPrinter.log(ERROR, null, "==========2 onCreateView")
        val mView = inflater.inflate(R.layout.frag_pop_ad, null)
        mView?.findViewById<View>(R.id.iv_close)?.setOnClickListener { dismiss() }
        val guideViewPager = mView?.findViewById<LoopViewPager>(R.id.mv_adPop)

        guideViewPager?.setLoopTime(3000)
        val mCircleIndicator = mView?.findViewById<CircleIndicator>(R.id.ci_adPop)
        // activity!! throws if the fragment is not attached when the view is built.
        guideViewPager?.adapter = GuideAdapter(activity!!, mListPath, mListBanner, Glide.with(this))
        mCircleIndicator?.visibility = View.INVISIBLE
        mCircleIndicator?.setViewPager(guideViewPager)
        // The indicator is shown only when there is more than one banner. The page count comes
        // from the path list instead.
        if (mListBanner!=null&&mListBanner!!.size > 1) {
            mCircleIndicator?.visibility = View.VISIBLE
        } else {
            mCircleIndicator?.visibility = View.INVISIBLE
        }

        return mView

    }

    fun setBeanList(bean: List<BannerBean>) {
        mListBanner.clear()
        mListBanner.addAll(bean)
        LoggerPrinter.log(ERROR, null, "==========setBean")


    }

    /**
     * The parameter shadows the field, so this@PopADDialogFrag is needed to reach the field. mapTo
     * copies each string unchanged into the cleared field.
     */
    fun setImgPathList(mListPath: List<String>) {
        mListPath.apply {
            this@PopADDialogFrag.mListPath.clear()
            this.mapTo(this@PopADDialogFrag.mListPath) { it }
        }
        LoggerPrinter.log(ERROR, null, "==========setImgURL")


    }

    inner class GuideAdapter(var context: Activity,
                                    val list: List<String>,
                                    private val listBanner: List<BannerBean>,
                                    private val requestManager: RequestManager) : PagerAdapter() {

        override fun getCount(): Int {
            // Page count comes from the path list. Because a tap indexes the banner list at the
            // same position, that list must be at least as long, or the tap throws.
            return list.size
        }
        /*
            destroyItem() 需要手动销毁
        */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = ImageView(container.context)
                .apply {
                    loadImgUrlWithManager(requestManager, list[position])
                    scaleType = ImageView.ScaleType.FIT_XY
                    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT)
                }
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
            view.setOnClickListener {
                if (listBanner != null) {
                    // Reads the outer mListBanner, which is the same object passed in as
                    // listBanner.
                    Router.skipBanner(context, mListBanner[position])
                }
            }
            return view
        }

        override fun isViewFromObject(arg0: View, arg1: Any): Boolean {
            // Identity works because instantiateItem returns the ImageView itself as the page key.
            return arg0 === arg1
        }
    }

    override fun show(manager: FragmentManager, tag: String) {
        // Skips showing when the fragment is already added. Exceptions from super.show are logged
        // instead of thrown.
        if (!isAdded)
            try {
                super.show(manager, tag)
            } catch (e: Exception) {
                LoggerPrinter.log(ERROR, null, "==========show pop $e")
            }
    }

    override fun dismiss() {
        try {
            super.dismiss()
        } catch (e: Exception) {
        }
        // Stops the countdown even if super.dismiss threw.
        timer?.shutdownNow()
        timer = null
    }

    override fun onStop() {
        super.onStop()
        // Closes the ad whenever the fragment stops, without needing saved state.
        dismissAllowingStateLoss()
    }

    /**
     * With second = 5, the ticks show labels 5, 4, 3, 2 and 1 at 0 to 4 seconds, and the tick at 5
     * seconds dismisses.
     */
    private fun countDownToClose(second: Int = 5) {
        var sec = second
        if (timer == null) {
            timer = ScheduledThreadPoolExecutor(1)
        } else {
            // A running countdown is shut down and replaced, so only one timer ticks at a time.
            timer?.shutdownNow()
            timer = null
            timer = ScheduledThreadPoolExecutor(1)
        }
        timer?.scheduleWithFixedDelay({
            // Each tick is handed to handler to run the label update or the dismiss.
            handler.post {
                if (sec < 1) {
                    dismiss()
                } else {
                    // view!! throws if a tick arrives after the fragment's view is gone.
                    view!!.findViewById<TextView>(R.id.tv_close)?.text = "${sec} 秒后关闭"
                    sec--
                }
            }
        }, 0, 1, TimeUnit.SECONDS)
    }
}
