/*
 * Shows a three-image swipe guide with a circle indicator, and reveals the to_next button only on
 * the last page. Pressing it opens the gesture screen when a token is stored, otherwise the login
 * screen, and then closes the guide. On Android M and later, if notifications are off and the
 * prompt has not been turned off, a dialog offers either the app's settings page or a permanent
 * opt-out stored in PreUtils.
 */
package com.briledex.ecentm.consumer.core.splash

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.daotangbill.exlib.commons.statusbar.StatusBarHelper
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.core.gesturelock.BUserGestureActivity
import com.briledex.ecentm.consumer.core.user.BUserLoginActivity
import com.briledex.ecentm.consumer.dialog.showErrorTipDialog
import com.briledex.ecentm.consumer.utils.loadImgUrlWithManager
import com.briledex.ecentm.consumer.utils.NotificationsUtils
import com.briledex.ecentm.consumer.utils.PreUtils
import com.briledex.ecentm.consumer.widget.CircleIndicator

@SuppressLint("MissingSuperCall")
class GuideActivity : BaseActivity() {
    override fun getLayoutResource(): Int = R.layout.act_guide

    override fun onTintStatusBar() {
        mStatusBarHelper = StatusBarHelper(this, 1, 2)
        mStatusBarHelper?.transparencyBar(this)
    }

    /**
     * Each page is a new ImageView, which is also returned as the page key. That is why
     * isViewFromObject compares by identity and destroyItem can cast the key back to a View and
     * remove it.
     */
    class GuideAdapter(val list: IntArray, private val requestManager: RequestManager) : PagerAdapter() {
        override fun getCount(): Int = list.size

        override fun destroyItem(view: ViewGroup, position: Int, `object`: Any) {
            view.removeView(`object` as View)
        }

        override fun instantiateItem(view: ViewGroup, position: Int): Any {
            val imageView = ImageView(view.context).apply {
                // list[position] is a drawable resource id, passed to loadImgUrlWithManager with
                // the shared RequestManager.
                loadImgUrlWithManager(requestManager, list[position])
                scaleType = ImageView.ScaleType.FIT_XY
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            }
            // The width and height given to addView replace the layoutParams set in the apply
            // block.
            view.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            return imageView
        }

        override fun isViewFromObject(arg0: View, arg1: Any): Boolean {
            return arg0 === arg1
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val list = intArrayOf(R.drawable.a_bg_splash_1, R.drawable.a_bg_splash_2, R.drawable.a_bg_splash_3)
        // this.run { Glide.with(this@run) } is the same as Glide.with(this), which ties the image
        // loads to this activity.
        findViewById<ViewPager>(R.id.rollpager).adapter = GuideAdapter(list, this.run {
            Glide.with(this@run)
        })
        findViewById<ViewPager>(R.id.rollpager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                // With three images only position 2 satisfies 2 + 1 == 3, so the button shows on
                // the last page and hides on the others.
                if (position + 1 == list.size) {
                    findViewById<Button>(R.id.to_next).visibility = View.VISIBLE
                } else {
                    findViewById<Button>(R.id.to_next).visibility = View.GONE
                }

            }

            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

        })
        findViewById<CircleIndicator>(R.id.indicator).setViewPager(findViewById(R.id.rollpager))
        findViewById<Button>(R.id.to_next).setOnClickListener { skip() }

        // PreUtils defaults to true, so the prompt repeats on each creation until the opt-out
        // stores false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && PreUtils.getBoolean("notification_permission", true) && !NotificationsUtils.isNotificationEnabled(this)) {
            // If the dialog helper returns null, the safe call skips attaching both listeners.
            showErrorTipDialog(this, "权限申请", "示例应用需要获取通知栏显示通知权限。", "前往设置", "不再提示")?.apply {
                setDialogListener {
                    dismissAllowingStateLoss()
                    // The first listener dismisses the dialog and opens the app details settings.
                    // The second only stores the opt-out and dismisses.
                    this@GuideActivity.startActivity(getAppDetailSettingIntent())
                }
                setDialogListener2 {
                    PreUtils.putBoolean("notification_permission", false)
                    dismissAllowingStateLoss()
                }
            }
        }
    }

    /**
     *应用信息界面
     */
    @SuppressLint("ObsoleteSdkInt")
    private fun getAppDetailSettingIntent() = Intent().apply {
        // NEW_TASK is added whatever branch follows.
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // From API 9 the page is opened by the details-settings action with a package URI. The
        // else branch can only apply at API 8 or lower.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            action = "android.settings.APPLICATION_DETAILS_SETTINGS"
            data = Uri.fromParts("package", packageName, null)
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            action = Intent.ACTION_VIEW
            setClassName("com.android.settings", "com.android.settings.InstalledAppDetails")
            putExtra("com.android.settings.ApplicationPkgName", packageName)
        }
    }

    private fun skip() {
        // An empty or whitespace-only token counts as logged out and leads to the login screen.
        if (!PreUtils.getString("token").isBlank()) {
            this.startActivity(Intent(this, BUserGestureActivity::class.java))
        } else {
            this.startActivity(Intent(this, BUserLoginActivity::class.java))
        }
        // Finishing removes the guide, so back from the next screen does not return to it.
        this.finish()
    }
}
