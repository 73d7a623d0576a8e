/*
 * Runs a phone-number registration screen that can also link a QQ or WeChat identity passed in by
 * the caller. The presenter sends the SMS code and the register request, and reports back through
 * the view callbacks. Those callbacks start a 90-second countdown, mark that a code was sent, or
 * show errors. After a successful registration, the activity logs in with the same phone and
 * password, stores the token and opens the main screen. The state shared across these steps is
 * smsTime, checkPhone and the presenter's register object; the presenter's mobile is compared with
 * the typed phone before the request is sent.
 */
package com.briledex.ecentm.consumer.core.user

import android.annotation.SuppressLint
import android.app.ActivityOptions
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.util.Pair
import android.view.View

import com.daotangbill.exlib.commons.toast.Tsuccess
import com.daotangbill.exlib.commons.utils.hideKeyboard
import com.daotangbill.exlib.commons.utils.parity
import com.daotangbill.exlib.commons.utils.parityEmpty
import com.daotangbill.exlib.commons.utils.parityMinSize
import com.daotangbill.exlib.commons.utils.paritySize
import com.daotangbill.exlib.rx.bindview.bindClick
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.Router
import com.briledex.ecentm.consumer.UserRepertory
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.conmmon.contract.setOnTextChanged
import com.briledex.ecentm.consumer.core.main.MainActivity
import com.briledex.ecentm.consumer.core.user.contract.RegisterContract
import com.briledex.ecentm.consumer.core.user.contract.RegisterPresenter
import com.briledex.ecentm.consumer.dialog.getErrorMsg
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.pojo.BannerBean

import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.act_b_regiest.*

import retrofit2.Call

/**
 * Acts as both the SMS view and the registration view for one presenter. It also handles
 * navigation to the login and bind-login screens.
 */
@SuppressLint("MissingSuperCall")
class BUserRegisterActivity : BaseActivity(), RegisterContract.SmsViewBase, RegisterContract.BRegisterView {

    /**
     * Created and registered in onCreate, then destroyed and nulled in onDestroy, so every
     * presenter call uses ?. and becomes a no-op after teardown.
     */
    private var presenter: RegisterContract.Presenter? = null

    /**
     * Holds the seconds left on the SMS countdown. -1 means no countdown has run yet. Any value
     * above 0 blocks toGetSms, and each timer tick shows the value and then decrements it, so it
     * ends at -1.
     */
    private var smsTime = -1

    override fun onTintStatusBar() {
        super.onTintStatusBar()
        mStatusBarHelper?.setColor(Color.TRANSPARENT)
    }

    override fun getLayoutResource(): Int {
        return R.layout.act_b_regiest
    }

    /**
     * Leaving the screen goes through tab_back, which opens the login screen, instead of the back
     * key.
     */
    override fun onBackPressed() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = RegisterPresenter()
        presenter?.register(this)
        // These extras are read before initView because initView decides from them whether to show
        // the binding section.
        openId = intent.getStringExtra("openId")
        bindStyle = intent.getStringExtra("bindStyle")
        initView()
    }

    var openId: String? = null
    var bindStyle: String? = null

    private fun initView() {
        // The binding views appear only when both extras are non-empty. A bindStyle other than
        // "qq" or "wechat" shows the section with the layout's default logo and name.
        if (!TextUtils.isEmpty(openId) && !TextUtils.isEmpty(bindStyle)) {
            iv_bind_middle.visibility = View.VISIBLE
            ll_bind.visibility = View.VISIBLE
            btn_login.text = "已有账号，登录绑定"
            when (bindStyle) {
                "qq" -> {
                    iv_bind_logo.setImageResource(R.drawable.ic_login_qq)
                    tv_bind_name.text = "QQ"
                }
                "wechat" -> {
                    iv_bind_logo.setImageResource(R.drawable.ic_login_wx)
                    tv_bind_name.text = "微信"
                }
            }
        }
        // The selected radio sets recommendPhone, which decides whether toRegister validates the
        // referrer phone.
        main_group.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.radio1 -> {
                    recommendPhone = true
                    layout_recommend.visibility = View.VISIBLE
                }
                R.id.radio2 -> {
                    recommendPhone = false
                    layout_recommend.visibility = View.GONE
                }
            }
        }
        /*获取验证码*/
        to_get_sms.bindClick({
            toGetSms()
        }, 2L, this)

        /*注册*/
        to_register.bindClick({
            toRegister()
        }, 2L, this)

        /*登录*/
        btn_login.bindClick({
            // With no openId this button opens the plain login screen; otherwise it opens the
            // login-and-bind screen, which receives the openId.
            if (openId.isNullOrEmpty()) toLogin() else toBind()
        }, 2L, this)

        /*空白处隐藏软键盘*/
        root_layout.setOnClickListener {
            hideKeyboard(this)
        }

        /*服务协议*/
        tv_agree.bindClick({
            Router.skipBanner(this, BannerBean("e分钱用户协议", "http://share.consumer.example:8500/regagree"))
        }, 2L, this)

        /*推荐人手机号码监听*/
        user_father.setOnTextChanged { s, _, _, _ ->
            if (s.toString().isEmpty()) del_recommend_phone.setImageResource(R.drawable.b_ic_input_del)
            else del_recommend_phone.setImageResource(R.drawable.b_ic_input_del_gold)
        }
        del_recommend_phone.setOnClickListener {
            user_father.setText("")
        }

        /*手机号码监听*/
        user_phone.setOnTextChanged { s, _, _, _ ->
            if (s.toString().isEmpty()) {
                del_user_phone.setImageResource(R.drawable.b_ic_input_del)
            } else {
                del_user_phone.setImageResource(R.drawable.b_ic_input_del_gold)
            }
        }
        del_user_phone.setOnClickListener {
            user_phone.setText("")
        }

        /*密码显示隐藏*/
        cbDisplayPassword.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // The visible-password variation shows the characters while keeping a
                // password-style keyboard; the else branch masks them again.
                user_psw.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            } else {
                user_psw.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            }
        }

        tab_back.setOnClickListener {
            toLogin()
        }

        // The label reads "V" plus the versionName and versionCode of the installed package, for
        // example V1.2-12.
        val packageName = AppManager.instance.packageName
        val versionName = AppManager.instance.packageManager.getPackageInfo(packageName, 0).versionName
        val versionCode = AppManager.instance.packageManager.getPackageInfo(packageName, 0).versionCode
        version.text = "V$versionName-$versionCode"
    }

    private var recommendPhone = true

    /**
     * Clears any earlier error first. It then does nothing while a countdown is running, and
     * validates the phone before asking the presenter to send the code.
     */
    private fun toGetSms() {
        showError(null)

        if (smsTime > 0) {
            return
        }

        val userPhone = user_phone.text.toString()
        /*验证手机*/
        if (!parityEmpty(userPhone) {
                    showError(getString(R.string.error_phone_empty))
                }) return
        // The pattern accepts an empty string or 11 digits beginning with 1, so "13800000000"
        // passes and "23800000000" or "1380000000" fails. An empty value was already rejected by
        // the check above.
        if (!parity(userPhone, "^$|^1\\d{10}$") {
                    showError(getString(R.string.error_phone_input))
                }) return

        presenter?.getSms(this, userPhone)
    }

    /**
     * Runs the checks in order and stops at the first one that fails, showing its message:
     * referrer (only when recommended), phone, code requested, phone unchanged, code length,
     * password length. It then copies the fields into the presenter's register object and submits.
     */
    private fun toRegister() {
        showError(null)
        val info = presenter?.register
        val userCode = user_code.text.toString()
        val userPsw = user_psw.text.toString()
        val userFather = user_father.text.toString()
        if (recommendPhone) {
            if (!parityEmpty(userFather) {
                        showError(getString(R.string.error_parent_empty))
                    }) return
            if (!parity(userFather, "^$|^1\\d{10}$") {
                        showError(getString(R.string.error_parent_input))
                    }) return
        }
        val userPhone = user_phone.text.toString()
        /*验证手机*/
        if (!parityEmpty(userPhone) {
                    showError(getString(R.string.error_phone_empty))
                }) return
        if (!parity(userPhone, "^$|^1\\d{10}$") {
                    showError(getString(R.string.error_phone_input))
                }) return
        /*验证获取验证码*/
        if (!checkPhone) {
            checkPhone = false
            showError(getString(R.string.error_sms_before))
            if (smsTime > 1) {
                smsTime = 1
            }
            return
        }
        // The code was sent to the mobile held in the presenter's register object. If the user has
        // since edited the phone, the code is cleared, the countdown is shortened and a new code
        // is required.
        if (info?.mobile != userPhone) {
            user_code.setText(null)
            showError(getString(R.string.error_phone_change_to_get_sms))
            if (smsTime > 1) smsTime = 1
            checkPhone = false
            return
        }
        if (!parityEmpty(userCode) {
                    showError(getString(R.string.error_sms_empty))
                }) return
        // The code must be exactly 4 characters and the password at least 6.
        if (!paritySize(userCode, 4, 4) {
                    showError(getString(R.string.error_sms_input))
                }) return
        if (!parityEmpty(userPsw) {
                    showError(getString(R.string.error_psw_empty))
                }) return
        if (!parityMinSize(userPsw, 6) {
                    showError(getString(R.string.error_psw_too_short))
                }) return
        /*发起请求*/
        info?.mobile = userPhone
        // pmobile gets the referrer field's text even when the referrer radio is off, because the
        // check above is skipped but the value is still sent.
        info?.pmobile = userFather
        info?.pwd = userPsw
        info?.code = userCode
        info?.openid = openId
        info?.regtype = bindStyle
        presenter?.toBRegister(this)
    }

    /*显示错误*/
    private fun showError(str: String?) {
        error_txt.text = str
    }

    /*验证码倒计时*/
    private var checkPhone = false
    private var timer1: ScheduledExecutorService? = null
    /**
     * Any previous executor is shut down before a new one is made, so only one countdown ticks at
     * a time.
     */
    private fun countDown() {
        if (timer1 == null) {
            timer1 = ScheduledThreadPoolExecutor(1)
        } else {
            timer1?.shutdownNow()
            timer1 = null
            timer1 = ScheduledThreadPoolExecutor(1)
        }
        smsTime = 90
        // Ticks start immediately and repeat every second. They post to the handler because they
        // run on the executor's thread while the view updates need the main thread. The button
        // shows 90s down to 0s, which is 91 ticks, and then shows the retry text on every later
        // tick until the executor is replaced or shut down.
        timer1?.scheduleWithFixedDelay({
            handler.post {
                if (smsTime < 0) {
                    to_get_sms.text = "重新获取"
                } else {
                    to_get_sms.text = "再次获取" + smsTime + "s"
                    smsTime--
                }
            }
        }, 0, 1, TimeUnit.SECONDS)
    }

    /**
     * The count argument is ignored; every successful send restarts the countdown at 90.
     */
    override fun setSmsTime(count: Int) {
        countDown()
    }

    override fun setSmsError(error: ErrorRsps?) {
        // Zeroing the count lets toGetSms run again at once after a failed send.
        smsTime = 0
        showError(getErrorMsg(this, error))
    }

    override fun setSms(info: BaseRsps<String>?) {
        checkPhone = true
    }

    override fun setError(error: ErrorRsps?) {
        showError(getErrorMsg(this, error))
    }

    override fun registerSuccess() {
        Tsuccess("注册成功")
        login()
    }

    private var loginCall: Call<BaseRsps<LoginBean>>? = null

    /**
     * Logs in with the mobile and password that toRegister stored in the presenter's register
     * object. The !! operators throw if either field is null.
     */
    fun login() {
        val info = presenter?.register
        showProgressDialog("正在登录...")
        loginCall = ApiService.instance.login(info?.mobile!!, info?.pwd!!, "", "")
        loginCall?.enqueue(object : BaseCallBack<BaseRsps<LoginBean>>() {

            override fun onSuccess(data: BaseRsps<LoginBean>?) {
                UserRepertory.userToken = "${data?.data?.token}"
                UserRepertory.userPhone = info?.mobile!!
                loginSuccess()
            }

            override fun onError(code: Int?, error: ErrorRsps?) {
                showError(getErrorMsg(this@BUserRegisterActivity, error))
            }

            // Runs after both success and error, so the progress dialog always closes and the call
            // reference is dropped.
            override fun onEnd() {
                super.onEnd()
                proDialogDismiss()
                loginCall = null
            }
        })
    }

    private fun loginSuccess() {
        startActivity(Intent(this, MainActivity::class.java))
        AppManager.instance.toPushToken()
        // This activity finishes 1.5 s after the main screen has been started.
        handler.postDelayed({ finish() }, 1500L)
    }

    /*跳转登录界面*/
    private fun toLogin() {
        val intent = Intent(this@BUserRegisterActivity, BUserLoginActivity::class.java)
        // On Lollipop and later these three views are passed as shared elements under the given
        // names. Older versions start the screen without the transition.
        val p1 = Pair.create<View, String>(logo_img, "logo")
        val p2 = Pair.create<View, String>(btn_login, "btn_login")
        val p3 = Pair.create<View, String>(to_register, "to_register")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this, p1, p2, p3).toBundle())
        } else {
            startActivity(intent)
        }
        handler.postDelayed({ finish() }, 1500L)
    }

    /*跳转登录并绑定界面*/
    private fun toBind() {
        val intent = Intent(this@BUserRegisterActivity, BUserLoginBindActivity::class.java)
        intent.putExtra("openId", openId)
        intent.putExtra("bindStyle", bindStyle)
        val p1 = Pair.create<View, String>(logo_img, "logo")
        val p2 = Pair.create<View, String>(btn_login, "btn_login")
        val p3 = Pair.create<View, String>(to_register, "to_register")
        // Adds the bind logo as a fourth shared element, and forwards both extras so the next
        // screen can complete the binding.
        val p4 = Pair.create<View, String>(iv_bind_logo, "bind_logo")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this, p1, p2, p3, p4).toBundle())
        } else {
            startActivity(intent)
        }
        handler.postDelayed({ finish() }, 1500L)
    }

    /*跳转找回密码界面*/
    private fun toFindPsw() {
        val intent = Intent(this@BUserRegisterActivity, BUserFindPswActivity::class.java)
        val p1 = Pair.create<View, String>(logo_img, "logo")
        val p2 = Pair.create<View, String>(btn_login, "btn_login")
        val p3 = Pair.create<View, String>(to_register, "to_register")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this, p1, p2, p3).toBundle())
        } else {
            startActivity(intent)
        }
        handler.postDelayed({ finish() }, 1500L)
    }

    override fun onDestroy() {
        presenter?.onDestroy()
        presenter = null
        // Stopping the executor prevents further ticks from posting updates to the views of a
        // destroyed activity.
        timer1?.shutdownNow()
        timer1 = null
        super.onDestroy()
    }
}
