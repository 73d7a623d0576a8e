/*
 * Runs the second step of a merchant application, where the user enters contact details, binds a
 * WeChat account and uploads company photos before moving to step three. Every value is written
 * into the presenter's shared merchantInfoBean, which both the validation click handler and the
 * re-apply prefill read. Two flags, isBindWxOpenid and isUploadCompanyImg, gate the next-step
 * button. They are set from the saved bean, from a WeChat authorization callback carrying an
 * openid, or from a company-image event. A re-apply prefill must run after initView, and the Umeng
 * SDK only sees its result if onActivityResult forwards it.
 */
package com.briledex.ecentm.consumer.core.seller

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.daotangbill.exlib.base.DtBaseFragment
import com.daotangbill.exlib.base.DtBaseView
import com.daotangbill.exlib.commons.logger.LoggerPrinter
import com.daotangbill.exlib.commons.toast.Terror
import com.daotangbill.exlib.commons.utils.parityEmpty
import com.daotangbill.exlib.rx.bindview.bindClick
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.UserRepertory
import com.briledex.ecentm.consumer.core.seller.contract.ApplyContract
import com.briledex.ecentm.consumer.core.seller.event.Step2
import com.briledex.ecentm.consumer.model.pojo.UserBean
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareConfig
import com.umeng.socialize.bean.SHARE_MEDIA
import kotlinx.android.synthetic.main.act_merchant_company_apply2.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MerchantApplyStep2Frag : DtBaseFragment(), DtBaseView<ApplyContract.Presenter> {
    private var mPresenter: ApplyContract.Presenter? = null
    /**
     * Becomes true only through updateView or an authorization callback that carries a non-empty
     * openid; while it is false the next-step click stops with a toast.
     */
    private var isBindWxOpenid: Boolean = false

    /**
     * Becomes true when all three company image fields in the bean are non-empty, or when an
     * upload event arrives; the next-step click requires it.
     */
    private var isUploadCompanyImg: Boolean = false


    override fun setPresenter(bean: ApplyContract.Presenter?) {
        mPresenter = bean
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.act_merchant_company_apply2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        // Runs after initView, so saved values from an earlier application replace the defaults
        // initView set, such as the checked box and the user's mobile number.
        if (mPresenter?.getIsReApply() == true) {
            LoggerPrinter.log(Log.ERROR, null, "MerchantApplyStep2Frag getIsReApply = true")
            updateView()
        }
        // Paired with unregister in onDestroy, so the instance stops receiving events once it is
        // destroyed.
        AppManager.getInstance().register(this)
    }


    override fun onDestroy() {
        AppManager.getInstance().unregister(this)
        // After this, late events or authorization callbacks find no presenter, so they change
        // neither the bean nor the flags.
        mPresenter = null
        LoggerPrinter.log(Log.ERROR, null, "==========2 MerchantApplyStep2Frag onDestroy")
        super.onDestroy()
    }

    /**
     * Delivered on the main thread, so it can update views directly; the three remote image values
     * must be non-null, because the !! operator throws otherwise.
     */
    @Subscribe(priority = 5, threadMode = ThreadMode.MAIN)
    fun eventCompanyImg(bean: Step2.companyImg) {
        mPresenter?.merchantInfoBean?.run {
            companyImgs1 = bean.companyImgs1!!
            companyImgs2 = bean.companyImgs2!!
            companyImgs3 = bean.companyImgs3!!
            companyImgs1Local = bean.companyImgs1Local
            companyImgs2Local = bean.companyImgs2Local
            companyImgs3Local = bean.companyImgs3Local

            // The flag and label change only when both the presenter and its bean exist.
            isUploadCompanyImg = true
            tv_companyImg.text = "已上传"
            tv_companyImg.setTextColor(ContextCompat.getColor(AppManager.getInstance(), R.color.color_green))
        }
    }

    private fun initView() {
        layout_companyImg.setOnClickListener {
            AppManager.getInstance().post(mPresenter?.merchantInfoBean!!)
            startActivity(Intent(activity, MerchantUploadShopImgActivity::class.java))
        }
        val myInfoBean: UserBean = UserRepertory.getUser()
        txt_linkTel.text = myInfoBean.mobile
        mPresenter?.merchantInfoBean?.run {
            // A null mobile number is stored as an empty string.
            linkTel = myInfoBean.mobile ?: ""
        }
        cb_applyAliWxAccount.isChecked = true
        btn_step2.setOnClickListener {

            // The checks run in order: contact, landline, email, WeChat binding, then photos. The
            // first one that fails shows its toast and ends the click, so later checks don't run.
            // The access URL is never checked.
            if (!parityEmpty(txt_linkMan.text.toString().trim()) {
                        activity?.Terror("请填写联系人")
                    }) {
                return@setOnClickListener
            }
            if (!parityEmpty(txt_linkPhone.text.toString().trim()) {
                        activity?.Terror("请填写公司座机")
                    }) {
                return@setOnClickListener
            }

            if (!parityEmpty(txt_linkEmail.text.toString().trim()) {
                        activity?.Terror("请填写常用邮箱")
                    }) {
                return@setOnClickListener
            }


            if (!isBindWxOpenid) {
                activity?.Terror("请绑定微信")
                return@setOnClickListener
            }

            if (!isUploadCompanyImg) {
                activity?.Terror("请上传公司或店铺照片")
                return@setOnClickListener
            }

            // Fields are copied into the bean only after every check passes. The phone number is
            // read back from the label that initView or updateView filled in.
            mPresenter?.merchantInfoBean?.run {
                linkMan = txt_linkMan.text.toString().trim()
                linkTel = txt_linkTel.text.toString().trim()
                linkPhone = txt_linkPhone.text.toString().trim()
                linkEmail = txt_linkEmail.text.toString().trim()
                accessUrl = txt_accessUrl.text.toString().trim()
                applyAliWxAccount = cb_applyAliWxAccount.isChecked
            }

            // Moving to step three happens only when the host is a MerchantApplyActivity; any
            // other host leaves the user on this step.
            if (activity is MerchantApplyActivity) {
                (activity as MerchantApplyActivity).showFragments(MerchantApplyActivity.APPLY_STEP_THREE)
            }
        }
        txt_wxOpenid.bindClick({
            bindWX()
        }, 2, this)
    }

    // Removes an existing WeChat authorization, otherwise requests the WeChat user info
    private fun bindWX() {
        if (UMShareAPI.get(activity).isAuthorize(activity, SHARE_MEDIA.WEIXIN)) {
            Log.e("2222", "删除授权")
            UMShareAPI.get(activity).deleteOauth(activity, SHARE_MEDIA.WEIXIN, authListener)
        } else {
            Log.e("2222", "授权")
            val config = UMShareConfig()
            config.isNeedAuthOnGetUserInfo(true)
            val api = UMShareAPI.get(activity)
            api.setShareConfig(config)
            api.getPlatformInfo(activity, SHARE_MEDIA.WEIXIN, authListener)
        }
    }

    private fun updateView() {
        mPresenter?.merchantInfoBean?.run{
            txt_linkMan.setText(linkMan)
            txt_linkTel.text = linkTel
            txt_linkPhone.setText(linkPhone)
            txt_linkEmail.setText(linkEmail)
            txt_accessUrl.setText(accessUrl)
            cb_applyAliWxAccount.isChecked=applyAliWxAccount


            // All three images must be present; for example, two set and one empty still shows the
            // not-uploaded state.
            if (companyImgs1.isNullOrEmpty() || companyImgs2.isNullOrEmpty() || companyImgs3.isNullOrEmpty()) {
                isUploadCompanyImg = false
                tv_companyImg.text = "未上传"
                tv_companyImg.setTextColor(ContextCompat.getColor(AppManager.getInstance(), R.color.txt_ash))
            } else {
                isUploadCompanyImg = true
                tv_companyImg.text = "已上传"
                tv_companyImg.setTextColor(ContextCompat.getColor(AppManager.getInstance(), R.color.color_green))
            }

            // A saved openid counts as bound, so a re-applicant need not authorize again.
            if (wxOpenId.isNullOrEmpty()) {
                isBindWxOpenid = false
                txt_wxOpenid.text = "未绑定"
            } else {
                isBindWxOpenid = true
                txt_wxOpenid.text = "已绑定"
            }
        }
    }

    /**
     * The same listener serves both deletion and user-info requests from bindWX.
     */
    var authListener: UMAuthListener = object : UMAuthListener {
        override fun onComplete(
            platform: SHARE_MEDIA?,
            action: Int,
            map: MutableMap<String, String>?
        ) {
            Log.e("2222", map.toString())
            // A missing map runs bindWX again, which picks its branch from the current
            // authorization state.
            if (map == null) {
                bindWX()
            } else {
                val openId = map["openid"]
                // A missing or empty openid leaves the flag unchanged and shows no message.
                if (!openId.isNullOrEmpty()) {
                    mPresenter?.merchantInfoBean?.run {
                        wxOpenId = openId
                        txt_wxOpenid.text = "已绑定"
                        isBindWxOpenid = true
                    }

                }
            }
        }

        override fun onError(platform: SHARE_MEDIA?, action: Int, t: Throwable?) {
            activity?.Terror("获取微信用户信息失败")
        }

        override fun onCancel(platform: SHARE_MEDIA?, action: Int) {
            Log.e("2222", "222222")
        }

        override fun onStart(platform: SHARE_MEDIA?) {
            Log.e("2222", "4444444")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes the result to the Umeng SDK, which needs it to report the WeChat authorization
        // outcome to authListener.
        UMShareAPI.get(activity).onActivityResult(requestCode, resultCode, data)
        Log.e("2222", "6666")
    }
}
