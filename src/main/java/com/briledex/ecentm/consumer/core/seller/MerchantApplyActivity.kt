/*
 * Runs a three-step merchant upgrade flow inside one activity. onCreate builds a single presenter,
 * stores the intent's merchant type and reapply flag on it, then shows step one. showFragments
 * swaps the step fragments in fragment_view by the tag "apply<n>", gives each one the shared
 * presenter, registers the visible one with it and refreshes the step header. Back presses walk
 * the steps down through lastNum; on step one the activity closes at once, or asks first if any
 * local image path is set. finish unregisters and destroys the presenter and removes the cached
 * fragments, while the WeChat helpers depend on onActivityResult being forwarded to UMShareAPI.
 */
package com.briledex.ecentm.consumer.core.seller

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.util.Log
import android.util.SparseArray
import android.widget.ImageView
import android.widget.TextView
import androidx.core.util.forEach
import com.daotangbill.exlib.commons.logger.LoggerPrinter
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.core.seller.contract.ApplyContract
import com.briledex.ecentm.consumer.core.seller.contract.ApplyPresenterImpl
import com.briledex.ecentm.consumer.dialog.showErrorTipDialog
import com.briledex.ecentm.consumer.utils.PropertyUtils
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA

/***********商家升级申请**************/
class MerchantApplyActivity : BaseActivity() {
    /**
     * Shared by all three step fragments; finish sets it to null, so every later presenter?. call
     * does nothing.
     */
    private var presenter: ApplyContract.Presenter? = null
    /**
     * Holds the fragments created in showFragments, keyed by step number, so finish can remove
     * them; a fragment found again by its tag is not put here.
     */
    private var fragments = SparseArray<Fragment>()
    /**
     * Step shown now; showFragments uses it to find the fragment to hide, and showStepTip uses it
     * to choose which steps are gold.
     */
    private var lastNum = 1 //从第一页面开始加载
    /**
     * Step shown before the latest showFragments call.
     */
    private var backNum = 1 //上一个页面初始为第一页

    /**
     * Step numbers also act as tag suffixes and SparseArray keys, so step 2 uses the tag "apply2".
     */
    companion object {
        const val APPLY_STEP_ONE = 1
        const val APPLY_STEP_TWO = 2
        const val APPLY_STEP_THREE = 3
    }

    override fun getLayoutResource(): Int = R.layout.act_merchant_company_apply

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<ImageView>(R.id.tab_back).setOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.tab_tv).text = "升级商户"

        initPresenter()//初始化Presenter
        // Must run after initPresenter or the value is lost; showStepTip reads merchantShopBelong
        // to label the header, and a missing extra leaves the labels unchanged.
        presenter?.merchantInfoBean?.merchantShopBelong = intent.getStringExtra("merchant_type")
        presenter?.setIsReApply(intent.getBooleanExtra("reapply", false))
        showFragments(APPLY_STEP_ONE) //显示第一页
    }

    override fun finish() {
        // Unregister the view before destroying the presenter so it keeps no reference to a
        // fragment.
        presenter?.register(null)
        presenter?.onDestroy()
        presenter = null
        val ftx = supportFragmentManager.beginTransaction()
        LoggerPrinter.log(Log.ERROR, null, "backStackEntryCount = ${supportFragmentManager.backStackEntryCount}")
        fragments.forEach { _, fragment ->
            ftx?.run {
                remove(fragment)
                detach(fragment)
                LoggerPrinter.log(Log.ERROR, null, "==========remove fragment-> $fragment")
            }
        }
        // commitAllowingStateLoss lets the removal go through even if finish runs after the state
        // has been saved.
        ftx.commitAllowingStateLoss()
        fragments.clear()
        LoggerPrinter.log(Log.ERROR, null, "backStackEntryCount = ${supportFragmentManager.backStackEntryCount}")
        super.finish()
    }

    //初始化presenter，同一时刻保持只有一个Presenter
    private fun initPresenter(): ApplyContract.Presenter {
        if (presenter == null) {
            presenter = ApplyPresenterImpl()
            presenter?.onCreate()
        }
        return presenter!!
    }

    override fun onBackPressed() {
        // Steps two and three go back one page instead of leaving; any other lastNum does nothing.
        when (lastNum) {
            APPLY_STEP_ONE -> {
                presenter?.merchantInfoBean?.run {
                    // Only local image paths are checked, so text typed without a picture does not
                    // bring up the prompt.
                    if (busLicenseImgLocal.isNullOrEmpty() //营业执照
                            && imgALocalOfLegal.isNullOrEmpty()
                            && imgBLocalOfLegal.isNullOrEmpty()
                            && imgALocalOfAgent.isNullOrEmpty()
                            && imgBLocalOfAgent.isNullOrEmpty()
                            && imgAUTHLocalOfAgent.isNullOrEmpty()
                            && companyImgs1Local.isNullOrEmpty()
                            && companyImgs2Local.isNullOrEmpty()
                            && companyImgs3Local.isNullOrEmpty()
                            && intelligenceImgLocal.isNullOrEmpty()
                    ) {//没有填写任何资料，直接退出
                        finish()
                    } else {//有资料未保存，提示是否退出
                        showErrorTipDialog(this@MerchantApplyActivity, "升级商户", "您有资料未保存，是否退出本页面?",
                                "取消", "退出")?.run {
                            // The first button ("取消") only dismisses and stays; the second
                            // dismisses and finishes. isCancelable false forces one of the two
                            // buttons to be chosen.
                            dialogListener =
                                    {
                                        dismissAllowingStateLoss()
                                    }
                            dialogListener2 =
                                    {
                                        dismissAllowingStateLoss()
                                        finish()
                                    }
                            isCancelable = false
                        }
                    }
                }

            }
            APPLY_STEP_TWO -> {
                showFragments(APPLY_STEP_ONE)
            }
            APPLY_STEP_THREE -> {
                showFragments(APPLY_STEP_TWO)
            }
        }
    }


    /**
     * Looks up the target step by tag first so a fragment the FragmentManager still holds is
     * reused: it is added again if not added and gets the presenter again. Otherwise it creates
     * the step fragment, caches it and adds it with its tag. An unknown position returns before
     * anything is committed. Example: on step 1, showFragments(2) finds no "apply2", creates
     * Step2, hides "apply1", shows Step2 and sets lastNum to 2.
     */
    fun showFragments(position: Int) {
        val ft = supportFragmentManager.beginTransaction()
        val lastFrag = supportFragmentManager.findFragmentByTag("apply$lastNum")

        val currFrag = supportFragmentManager.findFragmentByTag("apply$position")?.apply {
            if (!isAdded) ft?.add(R.id.fragment_view, this)
            (this as? MerchantApplyStep1Frag)?.setPresenter(this@MerchantApplyActivity.presenter)
            (this as? MerchantApplyStep2Frag)?.setPresenter(this@MerchantApplyActivity.presenter)
            (this as? MerchantApplyStep3Frag)?.setPresenter(this@MerchantApplyActivity.presenter)
        }
            ?: when (position) {
                APPLY_STEP_ONE -> {
                    MerchantApplyStep1Frag().apply { setPresenter(this@MerchantApplyActivity.presenter) }
                }

                APPLY_STEP_TWO -> {
                    MerchantApplyStep2Frag().apply { setPresenter(this@MerchantApplyActivity.presenter) }
                }
                APPLY_STEP_THREE -> {
                    MerchantApplyStep3Frag().apply { setPresenter(this@MerchantApplyActivity.presenter) }
                }

                else -> return
            }.run {
                fragments.put(position, this)
                ft?.add(R.id.fragment_view, this, "apply$position")
                return@run this
            }

        // When position equals lastNum, the same fragment is hidden and then shown in one
        // transaction, so it stays visible.
        lastFrag?.let { ft?.hide(it) }
        // The presenter talks only to the step now on screen.
        presenter?.register(currFrag)//注册view
        ft?.show(currFrag)?.commitAllowingStateLoss()
        backNum = lastNum//记录上一个页面
        lastNum = position//记录当前页面
        // showStepTip reads lastNum, so it must run after lastNum is updated.
        showStepTip(presenter?.merchantInfoBean?.merchantShopBelong)
    }


    /**
     * Labels steps 1 and 2 by merchant type, "company" or "person"; any other value, null
     * included, leaves the text as it is. Then it paints gold every step up to lastNum and grey
     * the rest, so lastNum 2 gives gold, gold, grey.
     */
    private fun showStepTip(merchantShopBelong: String?) {
        when (merchantShopBelong) {
            "company" -> {
                findViewById<TextView>(R.id.tv_step1).run {
                    text = "1.企业牌照"
                }
                findViewById<TextView>(R.id.tv_step2).run {
                    text = "2.企业信息"
                }
            }
            "person" -> {
                findViewById<TextView>(R.id.tv_step1).run {
                    text = "1.个体牌照"
                }
                findViewById<TextView>(R.id.tv_step2).run {
                    text = "2.个体信息"
                }
            }
        }
        when (lastNum) {
            APPLY_STEP_ONE -> {
                findViewById<TextView>(R.id.tv_step1).run {
                    background = ContextCompat.getDrawable(AppManager.getInstance(), R.drawable.a_bg_gold_x)
                }
                findViewById<TextView>(R.id.tv_step2).run {
                    background = ContextCompat.getDrawable(AppManager.getInstance(), R.drawable.a_bg_light_grey)
                }
                findViewById<TextView>(R.id.tv_step3).run {
                    background = ContextCompat.getDrawable(AppManager.getInstance(), R.drawable.a_bg_light_grey)
                }
            }

            APPLY_STEP_TWO -> {
                findViewById<TextView>(R.id.tv_step1).run {
                    background = ContextCompat.getDrawable(AppManager.getInstance(), R.drawable.a_bg_gold_x)
                }
                findViewById<TextView>(R.id.tv_step2).run {
                    background = ContextCompat.getDrawable(AppManager.getInstance(), R.drawable.a_bg_gold_x)
                }
                findViewById<TextView>(R.id.tv_step3).run {
                    background = ContextCompat.getDrawable(AppManager.getInstance(), R.drawable.a_bg_light_grey)
                }
            }
            APPLY_STEP_THREE -> {
                findViewById<TextView>(R.id.tv_step1).run {
                    background = ContextCompat.getDrawable(AppManager.getInstance(), R.drawable.a_bg_gold_x)
                }
                findViewById<TextView>(R.id.tv_step2).run {
                    background = ContextCompat.getDrawable(AppManager.getInstance(), R.drawable.a_bg_gold_x)
                }
                findViewById<TextView>(R.id.tv_step3).run {
                    background = ContextCompat.getDrawable(AppManager.getInstance(), R.drawable.a_bg_gold_x)
                }
            }
        }
    }


    /**
     * Starts WeChat OAuth through UMShareAPI; the callbacks only log, and onError also logs what
     * PropertyUtils returns for the error message.
     */
    fun getWX() {
        var umShareAPI = UMShareAPI.get(this)

        umShareAPI.doOauthVerify(this, SHARE_MEDIA.WEIXIN, object : UMAuthListener {

            override fun onStart(p0: SHARE_MEDIA?) {
                Log.e("2222", "4444444")
            }

            override fun onComplete(share: SHARE_MEDIA?, p1: Int, p2: MutableMap<String, String>?) {
                Log.e("2222", "1111111")
            }

            override fun onCancel(p0: SHARE_MEDIA?, p1: Int) {
                Log.e("2222", "222222")
            }

            override fun onError(share: SHARE_MEDIA?, p1: Int, p2: Throwable?) {
                Log.e("2222", "出错，原因" + p1 + "   " + p2?.message + PropertyUtils.getPropertiesMsgByName(p2?.message))
                Log.e("2222", share.toString())
                Log.e("2222", p1.toString())
                Log.e("2222", p2.toString())

            }
        })
    }

    /**
     * Requests WeChat user info through UMShareAPI, with the same log-only callbacks as getWX.
     */
    fun bindWX() {
        var umShareAPI = UMShareAPI.get(this)

        umShareAPI.getPlatformInfo(this, SHARE_MEDIA.WEIXIN, object : UMAuthListener {

            override fun onStart(p0: SHARE_MEDIA?) {
                Log.e("2222", "4444444")
            }

            override fun onComplete(share: SHARE_MEDIA?, p1: Int, p2: MutableMap<String, String>?) {
                Log.e("2222", "1111111")
            }

            override fun onCancel(p0: SHARE_MEDIA?, p1: Int) {
                Log.e("2222", "222222")
            }

            override fun onError(share: SHARE_MEDIA?, p1: Int, p2: Throwable?) {
                Log.e("2222", "出错，原因" + p1 + "   " + p2?.message + PropertyUtils.getPropertiesMsgByName(p2?.message))
                Log.e("2222", share.toString())
                Log.e("2222", p1.toString())
                Log.e("2222", p2.toString())

            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes every activity result to UMShareAPI so the listeners in getWX and bindWX can
        // receive the outcome of the WeChat screen.
        UMShareAPI.get(this@MerchantApplyActivity).onActivityResult(requestCode, resultCode, data)
        Log.e("2222", "55555")
    }
}
