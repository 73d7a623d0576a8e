/*
 * Hosts up to five ShopFragment pages in fl_container and switches among them with the main_group
 * radio buttons, each page told which shop address to load through its "shopURL" argument. The
 * home page is created in onCreate, and every other page is built and added the first time its
 * button is checked. From then on it is only shown or hidden, never replaced. mCurrentFragment
 * tracks the visible page, and addFragment and showFragment hide it before the new page appears. A
 * two-second timer hides the loading image, and back presses and activity results are passed on.
 */
package com.briledex.ecentm.consumer.core.shop

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.support.v4.app.Fragment
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RadioGroup
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.umeng.socialize.UMShareAPI

class ShopMainActivity : BaseActivity() {
    override fun getLayoutResource(): Int = R.layout.activity_shop_main
    private val TAG = this::class.java.simpleName
    private var fragment1: ShopFragment? = null

    private var fragment2: ShopFragment? = null

    private var fragment3: ShopFragment? = null

    private var fragment4: ShopFragment? = null

    private var fragment5: ShopFragment? = null

    /**
     * Must be non-null before any tab switch, because addFragment and showFragment call
     * hide(mCurrentFragment!!); onCreate ensures this by falling back to fragment1.
     */
    private var mCurrentFragment: ShopFragment? = null
    private var timer: CountDownTimer? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
        // The timer must be built before start(); otherwise timer is null and the safe call skips
        // it. With 2000 ms and a 1000 ms interval, onFinish hides the loading image about two
        // seconds after creation.
        setTimerLength(2000)
        timer?.start()
        // On recreation the FragmentManager has already re-added the old fragments while these
        // fields start null, so each is matched back to its slot by its "shopURL" argument.
        // Without this, a second home page would be stacked on the restored one.
        if (savedInstanceState != null) {
            for (f in supportFragmentManager.fragments.filterIsInstance<ShopFragment>()) {
                when (f.arguments?.getString("shopURL")) {
                    "https://shop.example/sites/m/index.php?m=touch&c=index&a=init" -> fragment1 = f
                    "https://shop.example/sites/m/index.php?m=goods&c=category&a=init" -> fragment2 = f
                    "https://shop.example/sites/m/index.php?m=article&c=index&a=init" -> fragment3 = f
                    "https://shop.example/sites/m/index.php?m=cart&c=index&a=init" -> fragment4 = f
                    "https://shop.example/sites/m/index.php?m=touch&c=my&a=init" -> fragment5 = f
                }
                // The last non-hidden restored fragment becomes the current one.
                if (!f.isHidden) mCurrentFragment = f
            }
        }
        // Runs on a fresh start or when no home page was restored; nothing is shown yet, so it is
        // added without a hide.
        if (fragment1 == null) {
            fragment1 = ShopFragment().apply {
                arguments = Bundle().apply {
                    putString("shopURL", "https://shop.example/sites/m/index.php?m=touch&c=index&a=init")
                }
            }
            supportFragmentManager
                .beginTransaction()
                .add(R.id.fl_container, fragment1!!)
                .commit()
            mCurrentFragment = fragment1
        }
        // Covers a restore where the home page exists but no restored fragment was visible.
        if (mCurrentFragment == null) mCurrentFragment = fragment1
    }

    private fun initView() {
        // The button-to-slot mapping is not in order: radio5 uses fragment3, radio3 uses fragment4
        // and radio4 uses fragment5.
        findViewById<RadioGroup>(R.id.main_group).setOnCheckedChangeListener { group, checkId ->
            when (checkId) {
                R.id.radio1 -> {
                    // fragment1 is always set by onCreate, so the !! holds here.
                    showFragment(fragment1!!)
                    // Assigned only after the transaction, because showFragment and addFragment
                    // must hide the previously current page first.
                    mCurrentFragment = fragment1
                }
                R.id.radio2 -> {
                    if (fragment2 == null) {
                        fragment2 = ShopFragment().apply {
                            arguments = Bundle().apply {
                                putString("shopURL", "https://shop.example/sites/m/index.php?m=goods&c=category&a=init")
                            }
                        }
                        addFragment(fragment2!!)
                    } else {
                        showFragment(fragment2!!)
                    }
                    mCurrentFragment = fragment2

                }
                R.id.radio5 -> {
                    if (fragment3 == null) {
                        fragment3 = ShopFragment().apply {
                            arguments = Bundle().apply {
                                putString("shopURL", "https://shop.example/sites/m/index.php?m=article&c=index&a=init")
                            }
                        }
                        addFragment(fragment3!!)
                    } else {
                        showFragment(fragment3!!)
                    }
                    mCurrentFragment = fragment3
                }
                R.id.radio3 -> {
                    if (fragment4 == null) {
                        fragment4 = ShopFragment().apply {
                            arguments = Bundle().apply {
                                putString("shopURL", "https://shop.example/sites/m/index.php?m=cart&c=index&a=init")
                                // Only the fourth and fifth pages carry the "isReload" flag.
                                putBoolean("isReload", true)
                            }
                        }
                        addFragment(fragment4!!)
                    } else {
                        showFragment(fragment4!!)
                    }
                    mCurrentFragment = fragment4
                }
                R.id.radio4 -> {
                    if (fragment5 == null) {
                        fragment5 = ShopFragment().apply {
                            arguments = Bundle().apply {
                                putString("shopURL", "https://shop.example/sites/m/index.php?m=touch&c=my&a=init")
                                putBoolean("isReload", true)
                            }
                        }
                        addFragment(fragment5!!)
                    } else {
                        showFragment(fragment5!!)
                    }
                    mCurrentFragment = fragment5
                }
            }

        }
    }

    /**
     * Hides the current page and adds the new one in a single transaction, so both changes apply
     * together.
     */
    fun addFragment(fragment: Fragment) {
        Log.d(TAG, "addFragment")
        supportFragmentManager
            .beginTransaction().hide(mCurrentFragment!!)
            .add(R.id.fl_container, fragment)
            .commit()
    }

    private fun showFragment(fragment: Fragment) {
        Log.d(TAG, "showFragment")
        supportFragmentManager
            .beginTransaction().hide(mCurrentFragment!!)
            .show(fragment)
            .commit()
    }

    /**
     * super is not called, so the default finish on back does not happen here. The result depends
     * entirely on the current page's onBackPressed, and nothing happens if none is set.
     */
    override fun onBackPressed() {
        mCurrentFragment?.onBackPressed()
    }

    private fun setTimerLength(num: Int) {
        // onTick is empty; only the final onFinish matters.
        timer = object : CountDownTimer(num.toLong(), 1000) {
            override fun onFinish() {
                findViewById<ImageView>(R.id.fl_loading).visibility = View.GONE
            }

            override fun onTick(millisUntilFinished: Long) {
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops onFinish from touching the view after the activity is gone.
        timer?.cancel()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes every result on to UMShareAPI as well as the base class.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }


}
