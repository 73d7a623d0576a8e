/*
 * Lets the user view, edit and submit the bank card that receives payouts, with card photos
 * uploaded through OSSUtil before submission. onCreate checks the stored real-name status, or
 * skips that check when a userName extra is supplied. initInfo then fetches the saved card, and
 * initView switches the screen between a fill-in form, a read-only view and an edit mode. Bank,
 * city and branch choices arrive back as events from the selection screens, and photos come back
 * through onActivityResult and the upload callbacks; all of them gather in requestBean.
 * addDebitSave validates the form, copies the text fields into requestBean and posts it, after an
 * SMS code has been requested through toSendSMS, whose 90-second countdown runs on a single-thread
 * executor shut down in onDestroy.
 */
package com.briledex.ecentm.consumer.core.card

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.daotangbill.exlib.commons.logger.Lerror
import com.daotangbill.exlib.commons.permissions.hasPermissions
import com.daotangbill.exlib.commons.permissions.toRequestPermissions
import com.daotangbill.exlib.commons.toast.Terror
import com.daotangbill.exlib.commons.toast.Tsuccess
import com.daotangbill.exlib.commons.utils.parity
import com.daotangbill.exlib.commons.utils.parityEmpty
import com.daotangbill.exlib.commons.utils.parityMinSize
import com.daotangbill.exlib.commons.utils.paritySize
import com.daotangbill.exlib.rx.bindview.bindClick
import com.daotangbill.exlib.ui.MultiStateView
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.UserRepertory
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.core.realuser.NewRealUserActivity
import com.briledex.ecentm.consumer.core.seller.SelectBankActivity
import com.briledex.ecentm.consumer.core.seller.SelectBranchBankActivity
import com.briledex.ecentm.consumer.core.seller.SelectCityActivity
import com.briledex.ecentm.consumer.core.seller.event.MerchantBanknameBean
import com.briledex.ecentm.consumer.core.seller.event.MerchantCitynameBean
import com.briledex.ecentm.consumer.core.wallet.bean.DebitCardInfo
import com.briledex.ecentm.consumer.core.wallet.bean.RequestCardBean
import com.briledex.ecentm.consumer.dialog.showErrorTipDialog
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.event.CashoutRoleBankEvent
import com.briledex.ecentm.consumer.model.pojo.ImgBean
import com.briledex.ecentm.consumer.model.pojo.LklBranchBankBean
import com.briledex.ecentm.consumer.utils.loadImgUrlWithManager
import com.briledex.ecentm.consumer.utils.OSSUtil
import com.briledex.ecentm.consumer.utils.TakePhotoUtils
import com.briledex.ecentm.consumer.widget.dialog.dialog.listener.OnOperItemClickL
import com.briledex.ecentm.consumer.widget.dialog.dialog.widget.ActionSheetDialog

import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.act_receivables_card.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as the upload callback for its own images: each ImgBean queued in onActivityResult names
 * this activity as its back, so OSSUtil reports through onSuccess and onFailure below.
 */
class ReceivablesCardActivity : BaseActivity(), OSSUtil.OssUploadCallBack {
    override fun onProgress(pro: Int) {

    }

    /**
     * Upload folder prefix built from the current user id on first use, so every photo from this
     * user goes under the same folder.
     */
    private val imgPackgeName by lazy {
        ("img/consumer/" + UserRepertory.user.userId + "/")
    }

    /**
     * Image slot picked by the last tap: 0 for iv_card1, whose upload fills cardImgFront, and 1
     * for iv_card2, whose upload fills holdImgFront.
     */
    var mPosition = 0

    /**
     * Maps each local photo path to the slot chosen when its upload was queued, so a late upload
     * still fills the right slot even if mPosition has changed since; queuing the same path again
     * overwrites its entry.
     */
    private val uploadSlots = HashMap<String?, Int>()

    private var userName: String? = null

    override fun getLayoutResource(): Int {
        return R.layout.act_receivables_card
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with finishOss in onDestroy.
        OSSUtil.instance().initOss(AppManager.instance)
        userName = intent.getStringExtra("userName")
        tab_tv.text = "收款账户"
        tab_back.setOnClickListener(View.OnClickListener { onBackPressed() })
        // Stays in the loading state until initInfo gets a response; on the F and unverified paths
        // initInfo is never called, so it stays loading behind the dialog.
        status_view.viewState = MultiStateView.VIEW_STATE_LOADING
        // With no userName extra, the saved real-name status decides: P or S loads the card, F
        // offers to redo verification, and any other value asks the user to verify first. With an
        // extra, the check is skipped.
        if (userName.isNullOrEmpty()) {
            // 判断用户实名认证状态  实名认证
            when (UserRepertory.user.realVerifyStatus) {
                "P", "S" -> {
                    initInfo()
                    AppManager.instance.register(this)
                    // Returns early because the registration at the end of onCreate would
                    // otherwise run a second time on this path.
                    return
                }
                "F" -> {
                    val dialog = showErrorTipDialog(this, getString(R.string.tip_title), "您的实名认证失败，是否重新认证?", getString(R.string.tip_cannot_real_name), getString(R.string.tip_go_to_real_name))
                    if (dialog != null) {
                        dialog.setDialogListener {
                            dialog.dismissAllowingStateLoss()
                            finish()
                        }
                        dialog.setDialogListener2 {
                            dialog.dismissAllowingStateLoss()
                            startActivity(Intent(this, NewRealUserActivity::class.java).putExtra("type", "CashoutRole"))
                            finish()
                        }
                        // Both buttons close this screen, so a non-cancelable dialog keeps the
                        // user from staying on the form without verifying.
                        dialog.isCancelable = false
                    }
                }
                else -> {
                    val dialog = showErrorTipDialog(this, getString(R.string.tip_title), getString(R.string.tip_no_real_user), getString(R.string.tip_cannot_real_name), getString(R.string.tip_go_to_real_name))
                    if (dialog != null) {
                        dialog.setDialogListener {
                            dialog.dismissAllowingStateLoss()
                            finish()
                        }
                        dialog.setDialogListener2 {
                            dialog.dismissAllowingStateLoss()
                            startActivity(Intent(this, NewRealUserActivity::class.java).putExtra("type", "CashoutRole"))
                            finish()
                        }
                        dialog.isCancelable = false
                    }
                }
            }
        } else {
            // Shown only until initInfo replaces it with the name from the server response.
            owner_name.text = userName
            initInfo()
        }
        AppManager.instance.register(this)
    }

    private var roleBean: DebitCardInfo? = null
    /**
     * Loads the saved card into roleBean. An empty card number means nothing is on file yet, so
     * the blank form (mode 1) opens; otherwise the read-only view (mode 2) opens. On error the
     * state view switches to its error layout.
     */
    fun initInfo() {
        ApiService.instance.addDebitCardInfo().enqueue(object : BaseCallBack<BaseRsps<DebitCardInfo>>() {
            override fun onSuccess(it: BaseRsps<DebitCardInfo>?) {
                roleBean = it?.data
                owner_name.text = roleBean?.name
                status_view.viewState = MultiStateView.VIEW_STATE_CONTENT
                when (roleBean?.debitCardNO.isNullOrEmpty()) {
                    true -> {
                        initView(1)
                    }
                    false -> {
                        //能修改
                        initView(2)
                    }
                }
            }

            override fun onError(code: Int?, s: ErrorRsps?) {
                showErrorTipDialog(this@ReceivablesCardActivity, s)
                status_view.viewState = MultiStateView.VIEW_STATE_ERROR
            }
        })
    }

    /**
     * Switches screen modes: 1 wires the form for a first entry, 2 shows the saved card read-only
     * with a modify button, and 3 unlocks the same fields for editing with a cancel button that
     * returns to 2.
     */
    fun initView(aa: Int) {
        when (aa) {
            1 -> {
                initEvent()
            }
            2 -> {
                tab_other.text = "修改"
                tab_other.setOnClickListener(View.OnClickListener {
                    initView(3)
                })
                tab_other.visibility = View.VISIBLE

                card_num.setText(roleBean?.debitCardNO ?: "")
                card_num.isFocusable = false

                iv_card1.loadImgUrlWithManager(Glide.with(this), roleBean?.cardImgFront)
                to_get_photo1.visibility = View.GONE

                iv_card2.loadImgUrlWithManager(Glide.with(this), roleBean?.holdImgFront)
                to_get_photo2.visibility = View.GONE
                // A status of F shows the remark, with literal backslash-n sequences turned into
                // line breaks, or a default retry message when there is no remark.
                if (roleBean?.status == "F") {
                    content.visibility = View.VISIBLE
                    if (roleBean?.remark.isNullOrEmpty()) {
                        content.text = "审核失败，请重新上传"
                    } else {
                        content.text = roleBean?.remark?.replace("\\n", "\n")
                    }
                }
                tv_bankName.text = roleBean?.bankName
                tv_bankAddress.text = roleBean?.bankLocation
                tv_bankInfo.text = roleBean?.bankBranchName
                // Seeds requestBean from the saved card, so an edit that replaces only some fields
                // still submits the rest. Going back here from mode 3 through cancel also
                // overwrites any picks made while editing.
                requestBean.debitCardNO = roleBean?.debitCardNO
                requestBean.cardImgFront = roleBean?.cardImgFront
                requestBean.holdImgFront = roleBean?.holdImgFront
                requestBean.bankName = roleBean?.bankName
                requestBean.bankLocation = roleBean?.bankLocation
                requestBean.bankBranchName = roleBean?.bankBranchName

                // Clearing the listeners makes the bank pickers and photos inert while read-only;
                // mode 3 reattaches them through initEvent.
                btn_bankName.setOnClickListener(null)
                btn_bankAddress.setOnClickListener(null)
                btn_bankInfo.setOnClickListener(null)
                iv_card1.setOnClickListener(null)
                iv_card2.setOnClickListener(null)

                ll_password.visibility = View.GONE
                //发送验证码
                ll_sendSMS.visibility = View.GONE
                //提交
                to_next.visibility = View.GONE
            }
            3 -> {
                tab_other.text = "取消"
                tab_other.setOnClickListener(View.OnClickListener {
                    initView(2)
                })
                initEvent()

                // Makes the card number typeable again after mode 2 turned focus off.
                card_num.isFocusable = true
                card_num.isFocusableInTouchMode  = true
                card_num.requestFocus()
                card_num.requestFocusFromTouch()

                to_get_photo1.visibility = View.VISIBLE

                to_get_photo2.visibility = View.VISIBLE

                //发送验证码
                ll_sendSMS.visibility = View.VISIBLE
                //提交
                to_next.visibility = View.VISIBLE

                // The two pay-password fields appear only when the account has no pay password
                // yet, which matches the check in addDebitSave.
                if (roleBean?.isHasPayPwd!!) {
                    ll_password.visibility = View.GONE
                }else{
                    ll_password.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Pending submission, filled piece by piece by mode 2, the event handlers, the upload
     * callbacks and finally addDebitSave.
     */
    private val requestBean = RequestCardBean()
    fun initEvent() {
        //选择银行
        btn_bankName.setOnClickListener {
            startActivity(Intent(this, SelectBankActivity::class.java))
        }
        btn_bankAddress.setOnClickListener {
            startActivity(Intent(this, SelectCityActivity::class.java))
        }
        btn_bankInfo.setOnClickListener {
            // The branch lookup needs both the bank name and the city, which are passed as extras.
            // Each check returns early when it fails, after its block shows the message.
            if (!(tv_bankName.text.toString().trim().parityEmpty {
                        Terror("请选择开户银行")
                    })) return@setOnClickListener
            //检查所在城市是否为空
            if (!(tv_bankAddress.text.toString().trim().parityEmpty {
                        Terror("请选择开户城市")
                    })) return@setOnClickListener
            startActivity(Intent(this, SelectBranchBankActivity::class.java).putExtra("bankName", tv_bankName.text.toString().trim()).putExtra("cityName", tv_bankAddress.text.toString().trim()).putExtra("from", "CashOutRole"))
        }
        iv_card1.setOnClickListener {
            mPosition = 0
            toImg()
        }
        iv_card2.setOnClickListener {
            mPosition = 1
            toImg()
        }
        // Both buttons go through bindClick with the same arguments.
        to_get_sms.bindClick({ toSendSMS() }, 2, this)
        to_next.bindClick({ addDebitSave() }, 2, this)
    }


    /**
     * Both this handler and eventBankCard set the bank name, each from a different event type, so
     * the last one delivered wins.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 5)
    fun eventBank(bean: MerchantBanknameBean) {
        tv_bankName.text = bean.bankName
        requestBean.bankName = bean.bankName
    }

    @Subscribe(threadMode = ThreadMode.MAIN, priority = 5)
    fun eventBankCard(bean: CashoutRoleBankEvent) {
        tv_bankName.text = bean.bankcardName
        requestBean.bankName = bean.bankcardName
    }

    @Subscribe(threadMode = ThreadMode.MAIN, priority = 5)
    fun eventCity(bean: MerchantCitynameBean) {
        tv_bankAddress.text = bean.simpleName
        requestBean.bankLocation = bean.simpleName
    }

    @Subscribe(threadMode = ThreadMode.MAIN, priority = 5)
    fun eventBranchBank(bean: LklBranchBankBean) {
        tv_bankInfo.text = bean.bankBranchName
        requestBean.bankBranchName = bean.bankBranchName
        // An empty branch id leaves any earlier id in place, while the branch name is always
        // replaced.
        if (!bean.bankBranchId.isNullOrEmpty()) {
            requestBean.bankBranchId = bean.bankBranchId
        }
    }

    /**
     * Both options need both permissions. If either is missing, a request goes out with the option
     * position, 0 or 1, as its code, and no photo is taken or picked on that tap.
     */
    private val perms = arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
    private fun toImg() {
        ActionSheetDialog(this, arrayOf("拍照", "从手机相册选择"), null).apply {
            isTitleShow(false).layoutAnimation(null).show()
            setOnOperItemClickL(object : OnOperItemClickL {
                override fun onOperItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                    when (position) {
                        0 -> if (hasPermissions(this@ReceivablesCardActivity, *perms))
                            TakePhotoUtils.takePhoto(this@ReceivablesCardActivity)
                        else
                            toRequestPermissions(this@ReceivablesCardActivity, perms, 0)
                        1 -> if (hasPermissions(this@ReceivablesCardActivity, *perms))
                            TakePhotoUtils.toPickPhoto(this@ReceivablesCardActivity, 1)
                        else
                            toRequestPermissions(this@ReceivablesCardActivity, perms, 1)

                    }
                    // The sheet closes after any choice, including one that only requested
                    // permissions.
                    this@apply.dismiss()
                }
            })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Canceled or failed results are ignored, so the slot keeps what it had.
        if (resultCode != Activity.RESULT_OK)
            return
        when (requestCode) {
            159 -> {
                if (data == null) return
                // Only the first returned path is uploaded; with three picked photos, only
                // photos[0] goes up.
                val photos = data.getStringArrayListExtra("SELECTED_PHOTOS")
                if (photos == null || photos.isEmpty()) return
                //开始上传图片
                val imgBean = ImgBean()
                imgBean.localPath = photos[0]
                // Records the slot now, because onSuccess may arrive after the user has tapped the
                // other image.
                uploadSlots[imgBean.localPath] = mPosition
                imgBean.isUpdate = 0
                imgBean.packName = imgPackgeName
                imgBean.back = this
                OSSUtil.instance().addQueue(AppManager.instance, imgBean)
                Lerror("TAG-------->" + imgBean.localPath)
            }
            160 -> {
                // This branch uploads the file at TakePhotoUtils.mCurrentPhotoPath instead of
                // reading a path from the result.
                TakePhotoUtils.galleryAddPic(this)
                val imgBean = ImgBean()
                imgBean.localPath = TakePhotoUtils.mCurrentPhotoPath
                uploadSlots[imgBean.localPath] = mPosition
                imgBean.isUpdate = 0
                imgBean.packName = imgPackgeName
                imgBean.back = this
                OSSUtil.instance().addQueue(AppManager.instance, imgBean)
            }
            else -> {
            }
        }
    }

    override fun onSuccess(imgBean: ImgBean) {
        Lerror("TAG-------->" + imgBean.localPath)
        // View updates are posted through handler, as countDown1 also does from its executor
        // thread.
        handler.post {
            // The slot is the one that was selected when this upload was started.
            when (uploadSlots[imgBean.localPath] ?: mPosition) {
                0 -> {
                    to_get_photo1.visibility = View.INVISIBLE
                    // The preview shows the local file, while requestBean keeps imgBean.path from
                    // the upload for submission.
                    iv_card1.loadImgUrlWithManager(Glide.with(this), imgBean.localPath)
                    requestBean.cardImgFront = imgBean.path
                }
                1 -> {
                    to_get_photo2.visibility = View.INVISIBLE
                    iv_card2.loadImgUrlWithManager(Glide.with(this), imgBean.localPath)
                    requestBean.holdImgFront = imgBean.path
                }
            }
        }
    }

    override fun onFailure(imgBean: ImgBean, err: String?) {
        // Only logs and shows a toast: the slot keeps its previous image and requestBean value, so
        // addDebitSave still rejects a slot that never uploaded.
        Lerror("TAG-------->" + err)
        Toast.makeText(this, "上传图片失败，请重新再试", Toast.LENGTH_SHORT).show()
    }

    /**
     * Seconds left on the SMS countdown; -1 means no countdown has started. A new send is refused
     * while the value is above 0.
     */
    var smsTime = -1
    private fun toSendSMS() {
        if (smsTime > 0) {
            return
        }
        val phone = card_owner_phone.text.toString()
        val cardCode = card_num.text.toString()
        // The && chain stops at the first failure, so only one dialog shows. The phone must be
        // exactly 11 characters and match 1 followed by ten digits, and the card number needs at
        // least 5 characters. For example, 13800000000 with card 12345 passes, while a 10-digit
        // phone fails the size check first.
        if (((phone.paritySize(11, 11) {
                    showErrorTipDialog(this, R.string.error_phone_input)
                }) && (phone.parity("^$|^1\\d{10}$") {
                    showErrorTipDialog(this, R.string.error_phone_input)
                }) && (cardCode.parityMinSize(5) {
                    showErrorTipDialog(this, R.string.error_card_input)
                }))) {
            // The countdown starts before the request, so it runs even when sending fails.
            countDown1()
            ApiService.instance.addDebitSendSMS(card_owner_phone.text.toString()).enqueue(object : BaseCallBack<BaseRsps<String>>() {
                override fun onSuccess(it: BaseRsps<String>?) {
                    Tsuccess("发送短信成功")
                }

                override fun onError(code: Int?, s: ErrorRsps?) {
                    showErrorTipDialog(this@ReceivablesCardActivity, s)
                }
            })
        }
    }

    private var timer1: ScheduledExecutorService? = null
    /**
     * Checks run in a fixed order and stop at the first gap: both photo uploads, matching pay
     * passwords when none exists yet, card number, bank, city, branch, reserved phone and SMS
     * code.
     */
    private fun addDebitSave() {
        if (requestBean.cardImgFront.isNullOrEmpty()) {
            Terror("请完善您的图片资料")
            return
        }
        if (requestBean.holdImgFront.isNullOrEmpty()) {
            Terror("请完善您的图片资料")
            return
        }

        if (roleBean?.isHasPayPwd == false) {
            val password = et_password.text.toString().trim()
            val password2 = et_password2.text.toString().trim()
            if (password.isEmpty() || password2.isEmpty() || password != password2) {
                Terror("两次支付密码不匹配")
                return
            }
        }
        if (!(card_num.text.toString().trim().parityEmpty {
                    Terror("请输入您的银行卡号")
                })) return
        //检查开户银行是否为空
        if (!(tv_bankName.text.toString().trim().parityEmpty {
                    Terror("请选择开户银行")
                })) return
        //检查所在城市是否为空
        if (!(tv_bankAddress.text.toString().trim().parityEmpty {
                    Terror("请选择开户城市")
                })) return
        //检查开户支行是否为空
        if (!(tv_bankInfo.text.toString().trim().parityEmpty {
                    Terror("请选择开户支行")
                })) return
        //预留手机号
        if (!(card_owner_phone.text.toString().trim().parityEmpty {
                    Terror("请输入您的银行卡预留手机号")
                })) return
        //短信验证码
        if (!user_father.text.toString().trim().parityEmpty {
                    Terror("请输入短信验证码")
                }) return


        // The text fields are copied into requestBean only at this point. payPwd is read from
        // et_password even when that field is hidden, so it may be empty.
        requestBean.code = user_father.text.toString().trim()
        requestBean.name = owner_name.text.toString().trim()
        requestBean.phone = card_owner_phone.text.toString().trim()
        requestBean.debitCardNO = card_num.text.toString().trim()
        requestBean.payPwd = et_password.text.toString().trim()
        showProgressDialog()
        ApiService.instance.addDebitSave(requestBean).enqueue(object : BaseCallBack<BaseRsps<String>>() {
            override fun onSuccess(it: BaseRsps<String>?) {
                Tsuccess("提交审核成功")
                // Success closes the screen, while an error keeps it open with everything entered.
                finish()
                proDialogDismiss()
            }

            override fun onError(code: Int?, s: ErrorRsps?) {
                proDialogDismiss()
                showErrorTipDialog(this@ReceivablesCardActivity, s)
            }
        })
    }


    /**
     * Replaces any running executor before starting a new one, so only one ticker decrements
     * smsTime.
     */
    private fun countDown1() {
        if (timer1 == null) {
            timer1 = ScheduledThreadPoolExecutor(1)
        } else {
            timer1!!.shutdownNow()
            timer1 = null
            timer1 = ScheduledThreadPoolExecutor(1)
        }
        smsTime = 90
        // The first tick runs at once and shows 90, then each second shows one less down to 0. The
        // tick that shows 0 leaves smsTime at -1, and every later tick shows the retry text until
        // the executor is shut down. toSendSMS accepts a new send once smsTime has dropped to 0.
        timer1!!.scheduleWithFixedDelay({
            handler.post {
                if (smsTime < 0) {
                    to_get_sms.text = getString(R.string.tip_sms_again)
                } else {
                    to_get_sms.text = String.format(this@ReceivablesCardActivity.getString(R.string.tip_sms_count_down_time), smsTime)
                    smsTime--
                }
            }
        }, 0, 1, TimeUnit.SECONDS)
    }

    /**
     * Stops the countdown, releases OSS and undoes the AppManager registration made in onCreate.
     */
    override fun onDestroy() {
        timer1?.shutdownNow()
        OSSUtil.instance().finishOss()
        AppManager.instance.unregister(this)
        super.onDestroy()
    }

}
