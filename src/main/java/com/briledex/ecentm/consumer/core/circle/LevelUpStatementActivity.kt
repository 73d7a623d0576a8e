/*
 * Shows a level-up statement screen. It reads the current and next level from the intent, fetches
 * the "levelup" banners and loads the image of the banner whose name equals the next level into a
 * scroll view with a bouncing down-arrow hint. The open button branches on the user's real-name
 * verification status: pending shows a toast, "S" calls the level-up API and plays a frame
 * animation before moving to CircleActivity, and any other value offers a dialog to verify or
 * close. bannerCall guards the banner request, and anim1 is cancelled in onDestroy.
 */
package com.briledex.ecentm.consumer.core.circle

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.daotangbill.exlib.commons.logger.LoggerPrinter
import com.daotangbill.exlib.commons.toast.Terror
import com.daotangbill.exlib.ui.suppertext.SuperButton
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.UserRepertory
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.api.BaseNoErrorCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.core.realuser.NewRealUserActivity
import com.briledex.ecentm.consumer.dialog.showErrorTipDialog
import com.briledex.ecentm.consumer.dialog.showErrorTipDialogBySms
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.event.PayMentEvent
import com.briledex.ecentm.consumer.model.pojo.BannerBean
import com.briledex.ecentm.consumer.model.pojo.LevelUpBean
import com.briledex.ecentm.consumer.utils.MyAnimationDrawable
import com.briledex.ecentm.consumer.utils.loadImgUrlWithManager

import retrofit2.Call

@SuppressLint("MissingSuperCall")
class LevelUpStatementActivity : BaseActivity() {
    /**
     * Both levels may stay null when the extra is absent. Only an empty string is rejected in
     * onCreate.
     */
    private var userLv: String? = null
    private var nextLevel: String? = null
    /**
     * Holds the banner request while it is in flight. onEnd sets it back to null so a later
     * initLevelImages call is not blocked.
     */
    private var bannerCall: Call<BaseRsps<List<BannerBean>>>? = null
    /**
     * Replaced only when a response carries non-null data; otherwise the previous contents are
     * kept and searched again.
     */
    private val bannerList = mutableListOf<BannerBean>()
    private val paymentEvent = PayMentEvent()
    override fun getLayoutResource(): Int {
        return R.layout.act_circle_lvup_statement
    }

    /**
     * Runs with infinite repeats once a matching banner is found, so it has to be cancelled when
     * the activity is destroyed.
     */
    private var anim1: ObjectAnimator? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val tvTitle = findViewById<TextView>(R.id.tab_tv)
        tvTitle.text = getString(R.string.title_level_up)
        val imgBack = findViewById<ImageView>(R.id.tab_back)
        imgBack.setOnClickListener { onBackPressed() }

        userLv = intent?.getStringExtra("userLv")
        nextLevel = intent?.getStringExtra("nextLevel")
        // A null extra passes this check. With a null nextLevel, no banner can match in onSuccess,
        // because blank banner names are skipped and a non-empty name never equals null.
        if (userLv != null && userLv!!.isEmpty()) {
            Terror("Intent参数有错，请刷新重试！")
            finish()
            return
        }
        if (nextLevel != null && nextLevel!!.isEmpty()) {
            Terror("Intent参数有错，请刷新重试！")
            finish()
            return
        }
        LoggerPrinter.log(android.util.Log.ERROR, null, "========userLv=$userLv,userNextLv=$nextLevel")
        // Loading starts here, so the banner image may still be missing when the open button is
        // pressed.
        this.initLevelImages()
        val btnYes = findViewById<SuperButton>(R.id.btn_open)
        btnYes.setOnClickListener {
            toLvUp()
        }
    }

    private fun initLevelImages() {
        // A request still pending is dropped instead of starting another one
        if (bannerCall != null) {
            bannerCall = null
            return
        }
        // The progress dialog opened here is dismissed only in onEnd.
        showProgressDialog()
        bannerCall = ApiService.getInstance().getBanner("levelup")

        bannerCall?.enqueue(object :
            BaseNoErrorCallBack<BaseRsps<List<BannerBean>>>() {
            override fun onSuccess(baseRsps: BaseRsps<List<BannerBean>>?) {
                val beans = baseRsps?.data
                if (beans != null) {
                    bannerList.clear()
                    bannerList.addAll(beans)
                }
                // Only the first banner whose name equals nextLevel is used. If none matches, no
                // image is loaded, the scroll listener is not installed and the arrow animation
                // never starts.
                for (bean in bannerList) {
                    val bannerName = bean.bannerName
                    if (!bannerName.isNullOrEmpty() && bannerName == nextLevel) {
                        LoggerPrinter.log(android.util.Log.ERROR, null, "加载" + bean.img)
                        val img = findViewById<ImageView>(R.id.img_level_detail)
                        img?.run {
                            loadImgUrlWithManager(Glide.with(this@LevelUpStatementActivity), bean.img)
                        }
                        startListenScroll()
                        break
                    }
                }
            }

            // Dismisses the dialog and cancels and clears the call, which leaves the activity free
            // to issue a new banner request.
            override fun onEnd() {
                super.onEnd()
                proDialogDismiss()
                bannerCall?.cancel()
                bannerCall = null
            }
        })
    }

    override fun onDestroy() {
        anim1?.cancel()
        super.onDestroy()
    }

    private fun toLvUp() {
        val realVerifyStatus = UserRepertory.getUser().realVerifyStatus
        // A null or unrecognised status falls through to the else branch.
        when (realVerifyStatus) {
            "P" -> {
                Terror("实名认证审核中，请耐心等待")
                return
            }

            "S" -> {
                showProgressDialog(getString(R.string.tip_now_Loadding))
                ApiService.getInstance()
                        .leveUp()
                        .enqueue(object : BaseCallBack<BaseRsps<LevelUpBean>>() {
                            override fun onSuccess(baseRsps: BaseRsps<LevelUpBean>?) {
                                // Cached user and circle data are refreshed before the animation,
                                // so the next screen can show the new level.
                                UserRepertory.refreshUser()
                                UserRepertory.refreshCircle()
                                showSuccessAnim()
                            }

                            override fun onError(code: Int?, s: ErrorRsps?) {
                                showErrorTipDialogBySms(this, supportFragmentManager, s)
                            }

                            override fun onEnd() {
                                proDialogDismiss()
                            }
                        })
            }
            else -> {
                // The listeners and the non-cancelable flag are applied only when a dialog is
                // returned. The first action closes this screen, and the second opens
                // NewRealUserActivity and then closes it.
                val fragmentDialog =
                    showErrorTipDialog(
                            this,
                            getString(R.string.tip_title),
                            getString(R.string.tip_no_real_user),
                            getString(R.string.tip_cannot_real_name),
                            getString(R.string.tip_go_to_real_name))
                fragmentDialog?.setDialogListener {
                    fragmentDialog.dismissAllowingStateLoss()
                    finish()
                }
                fragmentDialog?.setDialogListener2 {
                    fragmentDialog.dismissAllowingStateLoss()
                    startActivity(Intent(this, NewRealUserActivity::class.java))
                    finish()
                }
                // With this set, the dialog can only be left through one of its two actions.
                fragmentDialog?.isCancelable = false
            }
        }
    }

    private fun startListenScroll() {
        val mScrollViewSv = findViewById<ObservableScrollView>(R.id.mScrollView)
        mScrollViewSv.setScrollViewListener { _, _, _, _, _ -> doOnBorderListener() }
        findViewById<ImageView>(R.id.img_down).setOnClickListener {
            // The scroll is posted to the view so it runs after any pending layout, then jumps to
            // the bottom.
            mScrollViewSv.post { mScrollViewSv.fullScroll(ScrollView.FOCUS_DOWN) }
        }
        showAnimation()
    }

    /**
     * Hides the arrow once the visible bottom plus the arrow's height reaches the content height.
     * Example: content 2000, scrollY 1200 and viewport 600 give 1800, plus an arrow of 100 makes
     * 1900, so the arrow stays visible; at scrollY 1300 the sum is 2000 and the arrow is hidden.
     */
    private fun doOnBorderListener() {
        val childAt = findViewById<ObservableScrollView>(R.id.mScrollView).getChildAt(0)
        if (childAt != null) {
            val childHeight = childAt.measuredHeight
            val scrollY = findViewById<ObservableScrollView>(R.id.mScrollView).scrollY + findViewById<ObservableScrollView>(R.id.mScrollView).height
            val imgDown = findViewById<ImageView>(R.id.img_down)
            if (childHeight <= scrollY + imgDown.height) {
                imgDown.visibility = View.GONE
            } else {
                imgDown.visibility = View.VISIBLE
            }
            return
        }
        // With no child to measure, the arrow is always shown.
        findViewById<ImageView>(R.id.img_down).visibility = View.VISIBLE
    }

    private fun showAnimation() {
        // Moves the arrow down 50 px and back over 2000 ms, restarting from 0 each cycle.
        anim1 = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.img_down), "translationY", 0f, 50f, 0f)
        anim1?.duration = 2000
        anim1?.repeatCount = ValueAnimator.INFINITE
        anim1?.repeatMode = ValueAnimator.RESTART
        anim1?.start()
    }

    private fun showSuccessAnim() {
        findViewById<ImageView>(R.id.gif).visibility = View.VISIBLE
        MyAnimationDrawable.animateRawManuallyFromXML(R.drawable.level_up, findViewById<ImageView>(R.id.gif), null, null)
        // After 3600 ms the animation view is hidden, CircleActivity is opened and this screen
        // finishes, so the user sees the level-up animation first.
        handler.postDelayed({
            findViewById<ImageView>(R.id.gif).visibility = View.GONE
            startActivity(Intent(this, CircleActivity::class.java))
            finish()
        }, 3600)
    }
}
