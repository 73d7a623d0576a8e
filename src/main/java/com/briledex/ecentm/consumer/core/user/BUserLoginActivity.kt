/*
 * Runs the login screen: phone-and-password sign-in, plus WeChat and QQ sign-in through the Umeng
 * SDK. Every sign-in path ends in ApiService.login, and loginCall holds that request until its
 * onEnd callback clears it. A successful response stores the token and phone in UserRepertory and
 * moves to MainActivity through loginSuccess. A third-party response whose code is not "S" sends
 * the user to BUserRegisterActivity, passing along the openId and login type. Every validation or
 * server error message is written to the single error_txt view.
 */
package com.briledex.ecentm.consumer.core.user

import android.annotation.SuppressLint
import android.app.ActivityOptions
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.Log
import android.util.Pair
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.daotangbill.exlib.commons.utils.hideKeyboard
import com.daotangbill.exlib.commons.utils.parity
import com.daotangbill.exlib.commons.utils.parityEmpty
import com.daotangbill.exlib.commons.utils.parityMinSize
import com.daotangbill.exlib.rx.bindview.bindClick
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.UserRepertory
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.conmmon.contract.CommonOpenLoginSDK
import com.briledex.ecentm.consumer.conmmon.contract.setOnTextChanged
import com.briledex.ecentm.consumer.core.main.MainActivity
import com.briledex.ecentm.consumer.dialog.getErrorMsg
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.utils.PreUtils
import com.briledex.ecentm.consumer.utils.ToastUtils
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import retrofit2.Call

/**
 * 登陆界面
 */
@SuppressLint("MissingSuperCall")
class BUserLoginActivity : BaseActivity() {

    override fun getLayoutResource(): Int {
        return R.layout.act_b_user_login
    }

    /**
     * Non-null only while a login request is in flight. toLogin returns early while it is set, and
     * each request's onEnd sets it back to null.
     */
    private var loginCall: Call<BaseRsps<LoginBean>>? = null
    /**
     * Written only by the text watchers in setListener, together with validatePsw below; canLogin
     * is the hook those watchers call after updating them.
     */
    private var validateName: Boolean = false
    private var validatePsw: Boolean = false

    /**
     * Set by thirdLogin when the server's code is not "S", then sent to BUserRegisterActivity as
     * the "openId" and "bindStyle" extras. Both stay null on a plain register tap.
     */
    var openId: String? = null
    var bindStyle: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //状态栏透明
        mStatusBarHelper?.setColor(Color.TRANSPARENT)

        UserRepertory.firstCheck()
        initView()
        canLogin()
    }

    private fun initView() {
        findViewById<Button>(R.id.btn_login).bindClick({ toLogin() }, 2, this)
        findViewById<TextView>(R.id.to_register).bindClick({ toRegister() }, 2, this)
        findViewById<TextView>(R.id.to_find_psw).bindClick({ toFindPsw() }, 2, this)
        findViewById<ImageView>(R.id.iv_wx).bindClick({ clickIvWeiXing() }, 2, this)
        findViewById<ImageView>(R.id.iv_qq).bindClick({ clickIvQQ() }, 2, this)
        // A saved phone is prefilled only when it is exactly 11 characters long, matching the 1 +
        // 10 digits of the phone pattern, e.g. "13812345678". The delete icon is set to gold by
        // hand here because the text listener below is attached only afterwards.
        val phone = PreUtils.getString("phone")
        if (!phone.isBlank()&&phone.length==11) {
            findViewById<EditText>(R.id.user_phone).setText(phone)
            findViewById<ImageView>(R.id.del_user_phone).setImageResource(R.drawable.b_ic_input_del_gold)
        }

        // The delete icon is plain when the field is empty and gold otherwise, so clearing the
        // text through del_user_phone flips it back to plain.
        findViewById<EditText>(R.id.user_phone).setOnTextChanged { s, _, _, _ ->
            if (s.toString().isEmpty())
                findViewById<ImageView>(R.id.del_user_phone).setImageResource(R.drawable.b_ic_input_del)
            else
                findViewById<ImageView>(R.id.del_user_phone).setImageResource(R.drawable.b_ic_input_del_gold)
        }

        findViewById<ImageView>(R.id.del_user_phone).setOnClickListener {
            findViewById<EditText>(R.id.user_phone).setText("")
        }

        // Switching the input type between the visible-password and password variations shows or
        // masks the password without changing its text.
        findViewById<CheckBox>(R.id.cbDisplayPassword).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                findViewById<EditText>(R.id.user_psw).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            } else {
                findViewById<EditText>(R.id.user_psw).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            }
        }

        // Tapping the background of the layout dismisses the soft keyboard.
        findViewById<LinearLayout>(R.id.root_layout).setOnClickListener { hideKeyboard(this@BUserLoginActivity) }

        // The label reads the app's own versionName, so versionName "1.2.0" is shown as "V1.2.0".
        val name = AppManager.getInstance().packageName
        val version = AppManager.getInstance().packageManager.getPackageInfo(name, 0).versionName
        findViewById<TextView>(R.id.version).text = "V$version"
    }

    fun canLogin() {
    }

    /**
     * Each watcher runs its checks twice. onTextChanged passes empty failure lambdas, so it only
     * updates the flags silently. afterTextChanged repeats the checks with lambdas that mark the
     * field and write a message to error_txt.
     */
    private fun setListener() {
        findViewById<EditText>(R.id.user_phone).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val name = s.toString()

                // The pattern accepts either an empty string or a "1" followed by exactly ten
                // digits. So "13812345678" passes, while "23812345678" and "1381234567" fail.
                this@BUserLoginActivity.validateName = name.parityEmpty({}) && name.parity("^$|^1\\d{10}$", {})

                canLogin()
            }

            override fun afterTextChanged(s: Editable?) {
                val name = s.toString()

                // The pattern check runs only when parityEmpty returns true, so at most one of the
                // two message paths fires per edit.
                if (name.parityEmpty({
                            findViewById<EditText>(R.id.user_phone).error = ""
                            showError(getString(R.string.error_phone_input))
                        }))
                    name.parity("^$|^1\\d{10}$", {
                        findViewById<EditText>(R.id.user_phone).error = ""
                        showError(getString(R.string.error_phone_input))
                    })
            }
        })

        findViewById<EditText>(R.id.user_psw).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val psw = s.toString()

                // Because of &&, parityEmpty is not evaluated when the length check already
                // failed.
                val legalPsw = psw.parityMinSize(6, {}) && psw.parityEmpty({})

                this@BUserLoginActivity.validatePsw = legalPsw

                canLogin()
            }

            override fun afterTextChanged(s: Editable?) {
                val psw = s.toString()

                // With && short-circuiting, a too-short password reports only the too-short
                // message. The empty-password message can fire only once the length check has
                // passed.
                this@BUserLoginActivity.validatePsw = psw.parityMinSize(6, {
                            findViewById<EditText>(R.id.user_psw).error = ""
                            showError(getString(R.string.error_psw_too_short))
                        }) &&
                    psw.parityEmpty({
                        findViewById<EditText>(R.id.user_psw).error = ""
                        showError(getString(R.string.error_psw_login_empty))
                    })
            }
        })
    }

    /**
     * The nested ifs are an ordered validation chain: phone empty, phone pattern, password length,
     * password empty. Only the first failing check writes its message, and the request is sent
     * only when all four pass.
     */
    private fun toLogin() {
        if (loginCall != null)
            return
        val name = findViewById<EditText>(R.id.user_phone).text.toString()
        val psw = findViewById<EditText>(R.id.user_psw).text.toString()

        if (name.parityEmpty({ showError(getString(R.string.error_phone_input)) }))
            if (name.parity("^$|^1\\d{10}$", { showError(getString(R.string.error_phone_input)) }))
                if (psw.parityMinSize(6, { showError(resources.getString(R.string.error_psw_too_short)) }))
                    if (psw.parityEmpty({ showError(getString(R.string.error_psw_login_empty)) })) {

                        showProgressDialog("正在登录...")
                        // Password login passes empty strings for the login type and openId;
                        // thirdLogin does the reverse, sending empty name and password.
                        loginCall = ApiService.getInstance().login(name,psw,"","")
                        loginCall?.enqueue(object : BaseCallBack<BaseRsps<LoginBean>>() {
                            override fun onSuccess(baseRsps: BaseRsps<LoginBean>?) {
                                UserRepertory.userToken = "" + baseRsps?.data?.token
                                // The stored phone is the number typed by the user, not a value
                                // taken from the response.
                                UserRepertory.userPhone = name
                                loginSuccess()
                            }

                            override fun onError(code: Int?, s: ErrorRsps?) {
                                showError(s)
                            }

                            // Clearing loginCall here reopens the toLogin guard, and dismissing
                            // the dialog closes the one shown before enqueue.
                            override fun onEnd() {
                                super.onEnd()
                                proDialogDismiss()
                                loginCall = null
                            }
                        })
                    }
    }

    /**
     * Turns a server error into text with getErrorMsg and routes it through the String overload
     * below.
     */
    private fun showError(s: ErrorRsps?) {
        showError(getErrorMsg(this, s))
    }

    /**
     * Overwrites any earlier message; nothing in this class clears error_txt after a success.
     */
    private fun showError(s: String?) {
        findViewById<TextView>(R.id.error_txt).text = s
    }

    /**
     * MainActivity is started first and finish is posted 1500 ms later through handler, so this
     * screen stays alive briefly while the next one comes up.
     */
    private fun loginSuccess() {
        startActivity(Intent(this, MainActivity::class.java))
        AppManager.getInstance().toPushToken()
        handler.postDelayed({
            finish()
        }, 1500)
    }

    /**
     * The four shared-element pairs use the transition names "logo", "btn_login", "to_register"
     * and "to_find_psw". The target screen's views must use the same names for the scene
     * transition to match them.
     */
    private fun toRegister() {
        val intent = Intent(this, BUserRegisterActivity::class.java)
        intent.putExtra("openId",openId)
        intent.putExtra("bindStyle",bindStyle)

        val three: Pair<View, String> = Pair.create(findViewById<ImageView>(R.id.logo_img), "logo")
        val four: Pair<View, String> = Pair.create(findViewById<Button>(R.id.btn_login), "btn_login")
        val five: Pair<View, String> = Pair.create(findViewById<TextView>(R.id.to_register), "to_register")
        val six: Pair<View, String> = Pair.create(findViewById<TextView>(R.id.to_find_psw), "to_find_psw")
        // makeSceneTransitionAnimation exists only from API 21, so older devices get a plain start
        // without the transition.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this, three, four, five, six).toBundle())
        } else {
            startActivity(intent)
        }
        handler.postDelayed({
            finish()
        }, 1500)
    }

    /**
     * Same transition and delayed finish as toRegister, but no extras are sent.
     */
    private fun toFindPsw() {
        val intent = Intent(this, BUserFindPswActivity::class.java)
        val three: Pair<View, String> = Pair.create(findViewById<ImageView>(R.id.logo_img), "logo")
        val four: Pair<View, String> = Pair.create(findViewById<Button>(R.id.btn_login), "btn_login")
        val five: Pair<View, String> = Pair.create(findViewById<TextView>(R.id.to_register), "to_register")
        val six: Pair<View, String> = Pair.create(findViewById<TextView>(R.id.to_find_psw), "to_find_psw")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this, three, four, five, six).toBundle())
        } else {
            startActivity(intent)
        }
        handler.postDelayed({
            finish()
        }, 1500)
    }

    /**
     * The empty body without a super call means the back key does nothing on this screen.
     */
    override fun onBackPressed() {

    }
    fun clickIvSina(){}
    fun clickIvWeiXing(){
        CommonOpenLoginSDK.umWxLogin(this,wxListener)
    }
    fun clickIvQQ(){
        CommonOpenLoginSDK.umQQlogin(this,qqListener)
    }

    /**
     * Trace: a response with code "S" and both token and mobile set signs the user in. A null
     * response gives a null code, which is not "S", so it takes the register branch, just as any
     * other code does.
     */
    fun thirdLogin(loginType:String,openId:String) {
        showProgressDialog("正在登录...")
        loginCall = ApiService.getInstance().login("","",loginType,openId)
        loginCall?.enqueue(object : BaseCallBack<BaseRsps<LoginBean>>() {
            override fun onSuccess(baseRsps: BaseRsps<LoginBean>?) {
                if(baseRsps?.data?.code=="S"){
                    // If a "S" response has no token or mobile, an error is shown instead of
                    // storing an empty value.
                    val token = baseRsps?.data?.token
                    val mobile = baseRsps?.data?.mobile
                    if (token == null || mobile == null) {
                        // Reuses this callback's own error path, so the missing data is reported
                        // in error_txt the same way as a server error.
                        onError(null, null)
                        return
                    }
                    UserRepertory.userToken = token
                    UserRepertory.userPhone = mobile
                    loginSuccess()
                }else{
                    // Saving openId and loginType into the fields before toRegister is what puts
                    // them into the register intent's extras.
                    this@BUserLoginActivity.openId=openId
                    bindStyle=loginType
                    toRegister()
                }
            }

            override fun onError(code: Int?, s: ErrorRsps?) {
                showError(s)
            }

            override fun onEnd() {
                super.onEnd()
                proDialogDismiss()
                loginCall = null
            }
        })
    }

    /**
     * A null data map starts WeChat authorization again through clickIvWeiXing. A map without
     * "openid" still calls thirdLogin, passing an empty string.
     */
    private val wxListener: UMAuthListener = object : UMAuthListener {
        override fun onStart(platform: SHARE_MEDIA?) {
            Log.e("222222", "wx授权开始")
        }

        override fun onComplete(platform: SHARE_MEDIA, action: Int, data: MutableMap<String, String>?) {
            if (data == null) {
                Log.e("222222", "map是空的")
                clickIvWeiXing()
                return
            }
            Log.e("222222", "wx授权成功")
            ToastUtils.showToast("授权成功")
            Log.e("222222", "" + data.get("openid") + "+" + "wx授权成功")
            // "wechat" is both the type sent to the server and the bindStyle passed to
            // registration when the account is not signed in directly.
            thirdLogin("wechat",data.get("openid")?:"")
        }

        override fun onCancel(platform: SHARE_MEDIA, action: Int) {
            Log.e("222222", "wx授权取消")
            ToastUtils.showToast("授权取消")
        }

        override fun onError(platform: SHARE_MEDIA, action: Int, t: Throwable) {
            Log.e("222222", "wx授权失败")
            ToastUtils.showToast("授权失败")
        }

    }

    private val qqListener: UMAuthListener = object : UMAuthListener {
        override fun onStart(platform: SHARE_MEDIA?) {
            Log.e("222222", "qq授权开始")
        }

        override fun onComplete(platform: SHARE_MEDIA, action: Int, data: MutableMap<String, String>) {
            Log.e("222222", "qq授权成功")
                ToastUtils.showToast("授权成功")
            Log.e("222222", "" + data.get("openid") + "+" + "qq授权成功")
            // "qq" plays the same role for QQ as "wechat" does for the WeChat listener.
            thirdLogin("qq",data.get("openid")?:"")
        }

        override fun onCancel(platform: SHARE_MEDIA, action: Int) {
            Log.e("222222", "qq授权取消")
            ToastUtils.showToast("授权取消")
        }

        override fun onError(platform: SHARE_MEDIA, action: Int, t: Throwable) {
            Log.e("222222", "qq授权失败")
            ToastUtils.showToast("授权失败")
        }

    }

    /**
     * Results are forwarded to UMShareAPI so the SDK can finish authorization and call wxListener
     * or qqListener.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }


}
