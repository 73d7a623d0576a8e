/*
 * Shows a pop-up banner image that closes itself after a countdown. setBean receives the banner as
 * a sticky event, loads its image from the "oss.url" property prefix plus the banner's img path,
 * and starts a five-second countdown on a single-thread scheduled executor whose ticks post label
 * updates through handler. Tapping the image routes through Router.skipBanner, the close button
 * finishes at once, and onDestroy shuts the executor down.
 */
package com.briledex.ecentm.consumer.core.ad

import android.os.Bundle
import android.util.Log
import com.bumptech.glide.Glide
import com.daotangbill.exlib.base.DtBaseActivity
import com.daotangbill.exlib.commons.logger.LoggerPrinter
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.Router
import com.briledex.ecentm.consumer.model.pojo.BannerBean
import com.briledex.ecentm.consumer.utils.PropertyUtils
import com.briledex.ecentm.consumer.utils.loadImgUrlWithManager
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.frag_pop_ad.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PopADActivity : DtBaseActivity() {
    override fun getLayoutResource(): Int = R.layout.frag_pop_ad
    private var bean: BannerBean? = null
    /**
     * Countdown executor, replaced on each countdown start and shut down in onDestroy.
     */
    private var timer1: ScheduledExecutorService? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        img_ad?.setOnClickListener {
            // Taps before a banner arrives do nothing.
            if (bean != null) {
                Router.skipBanner(this, bean!!)
            }
        }
        btn_close?.setOnClickListener {
            finish()
        }
        AppManager.instance.register(this)
    }

    override fun onDestroy() {
        timer1?.shutdownNow()
        timer1 = null
        AppManager.instance.unregister(this)
        super.onDestroy()
    }

    @Subscribe(priority = 5, threadMode = ThreadMode.MAIN, sticky = true)
    fun setBean(b: BannerBean?) {
        bean = b
        loadImg()
    }

    private fun loadImg() {
        val imgUrl = PropertyUtils.getPropertiesByName("oss.url")
        LoggerPrinter.log(Log.ERROR, null, "==========imgUrl = $imgUrl${bean?.img}")
        if (img_ad != null) {
            // The property value and bean.img are joined directly, with no separator added.
            img_ad?.loadImgUrlWithManager(Glide.with(this@PopADActivity), "$imgUrl${bean?.img}")
        }
        countDownToClose()
    }

    private fun countDownToClose(second: Int = 5) {

        var sec: Int = second
        // 重新创建计时器，每秒倒计时一次，结束后关闭页面
        if (timer1 == null) {
            timer1 = ScheduledThreadPoolExecutor(1)
        } else {
            timer1?.shutdownNow()
            timer1 = null
            timer1 = ScheduledThreadPoolExecutor(1)
        }
        timer1?.apply {
            scheduleWithFixedDelay(Runnable {
                // The executor thread only schedules; the text change and finish go through
                // handler.
                handler.post {
                    // With second = 5, the ticks at 1 to 5 s show 5 down to 1 and the tick at 6 s
                    // finishes the activity.
                    if (sec < 1) {
                        finish()
                    } else {
                        tv_close.text = "${sec}秒后关闭"
                        sec--
                    }
                }
            }, 1, 1, TimeUnit.SECONDS)
        }
    }
}
