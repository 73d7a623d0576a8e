/*
 * A login screen that can also link a third-party account (wechat or qq) to the phone account
 * being signed in, when it is started with a non-empty openId and bindStyle. onCreate reads those
 * two extras, then initView sets up the bind banner, input helpers and click handlers. Tapping
 * login checks the phone and password on the device, then sends one request at a time. On success
 * the token and phone go to UserRepertory, MainActivity opens, and this screen closes 1.5 s later.
 * The register, find-password and back-arrow actions open their screens the same way, with
 * shared-element transitions on Lollipop and later.
 */
package com.briledex.ecentm.consumer.core.user

import android.app.ActivityOptions
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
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
import com.briledex.ecentm.consumer.conmmon.contract.setOnTextChanged
import com.briledex.ecentm.consumer.core.main.MainActivity
import com.briledex.ecentm.consumer.dialog.getErrorMsg
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.utils.PreUtils
import retrofit2.Call

/**
 * Description 登录绑定
 */
class BUserLoginBindActivity : BaseActivity() {

    /**
     * Holds the pending login request, which is non-null only while a request is in flight;
     * login() returns early on it to ignore repeated taps, and onEnd clears it.
     */
    private var loginCall: Call<BaseRsps<LoginBean>>? = null
    /**
     * openId and bindStyle are both sent with every login request and forwarded to registration;
     * the binding banner appears only when both are non-empty.
     */
    var openId: String = ""
    var bindStyle: String = ""

    // 屏蔽返回键
    override fun onBackPressed() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 沉浸状态栏透明
        mStatusBarHelper?.setColor(Color.TRANSPARENT)

        openId = intent.getStringExtra("openId")
        bindStyle = intent.getStringExtra("bindStyle")

        initView()
        canLogin()
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_buser_login_bind
    }

    private fun initView() {

        // Binding mode shows the middle icon and bind row and relabels the login button; without
        // both extras the screen stays a plain login.
        if (!TextUtils.isEmpty(openId) && !TextUtils.isEmpty(bindStyle)) {
            findViewById<ImageView>(R.id.iv_bind_middle).setVisibility(View.VISIBLE)
            findViewById<LinearLayout>(R.id.ll_bind).setVisibility(View.VISIBLE)
            findViewById<Button>(R.id.btn_login).setText("已有账号，登录绑定")

            // Only "wechat" and "qq" set a logo and name; any other non-empty value shows the
            // banner with the layout's defaults.
            when (bindStyle) {
                "wechat" -> {
                    findViewById<ImageView>(R.id.iv_bind_logo).setImageResource(R.drawable.ic_login_wx)
                    findViewById<TextView>(R.id.tv_bind_name).setText("微信")
                }
                "qq" -> {
                    findViewById<ImageView>(R.id.iv_bind_logo).setImageResource(R.drawable.ic_login_qq)
                    findViewById<TextView>(R.id.tv_bind_name).setText("QQ")
                }
            }
        }


        //登录
        findViewById<Button>(R.id.btn_login).bindClick({ this.login() }, 2L, this)
        //注册
        findViewById<TextView>(R.id.to_register).bindClick({ this.toRegister() }, 2L, this)
        //找回密码
        findViewById<TextView>(R.id.to_find_psw).bindClick({ this.toFindPsw() }, 2L, this)

        // Prefills a saved phone only when it is non-blank and exactly 11 characters, and sets the
        // gold delete icon by hand because the text listener is registered afterwards.
        val phone = PreUtils.getString("phone")
        if (!phone.isBlank() && phone.length == 11) {
            findViewById<EditText>(R.id.user_phone).setText(phone)
            findViewById<ImageView>(R.id.del_user_phone).setImageResource(R.drawable.b_ic_input_del_gold)
        }
        // Keeps the delete icon in step with the field: plain when empty, gold once any text is
        // present.
        findViewById<EditText>(R.id.user_phone).setOnTextChanged { c, _, _, _ ->
            if (c.toString().isEmpty()) {
                findViewById<ImageView>(R.id.del_user_phone).setImageResource(R.drawable.b_ic_input_del)
            } else {
                findViewById<ImageView>(R.id.del_user_phone).setImageResource(R.drawable.b_ic_input_del_gold)
            }
        }

        // Clearing the text also fires the listener above, which switches the icon back to plain.
        findViewById<ImageView>(R.id.del_user_phone).setOnClickListener {
            findViewById<EditText>(R.id.user_phone).setText("")
        }

        //设置显示密码
        findViewById<CheckBox>(R.id.cbDisplayPassword).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // The visible-password variation shows the typed characters; the else branch
                // restores masking.
                findViewById<EditText>(R.id.user_psw).inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            } else {
                findViewById<EditText>(R.id.user_psw).inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            }
        }

        // Tapping empty space on the root layout dismisses the soft keyboard.
        findViewById<LinearLayout>(R.id.root_layout).setOnClickListener {
            this.hideKeyboard()
        }

        // With the back key disabled, this arrow is the way back to the normal login screen.
        findViewById<ImageView>(R.id.tab_back).setOnClickListener {
            toLogin()
        }
    }

    private fun login() {
        if (loginCall != null) return
        val userName = findViewById<EditText>(R.id.user_phone).text.toString()
        val psw = findViewById<EditText>(R.id.user_psw).text.toString()
        // Each check writes its message to error_txt and returns false on failure, so the first
        // failing check stops the login.
        if (!userName.parityEmpty({
                showError(this.getString(R.string.error_phone_input))
            })) return
        // The pattern accepts an empty string or a 1 followed by ten digits: "12345678901" passes,
        // "1234567890" (ten digits) fails.
        if (!userName.parity("^$|^1\\d{10}$", {
                showError(this.getString(R.string.error_phone_input))
            })) return
        // The minimum length of 6 is checked before the empty check.
        if (!psw.parityMinSize(6, {
                showError(resources.getString(R.string.error_psw_too_short))
            })) return
        if (!psw.parityEmpty({
                showError(this.getString(R.string.error_psw_login_empty))
            })) return
        this.showProgressDialog("正在登录...")

        // For a plain login, bindStyle and openId go out as the empty strings they start with.
        loginCall = ApiService.getInstance().login(userName, psw, bindStyle, openId)

        loginCall?.enqueue(object : BaseCallBack<BaseRsps<LoginBean>>() {
            override fun onSuccess(loginBaseRsps: BaseRsps<LoginBean>?) {
                // The token is taken from the response data and the phone from the validated
                // input, both before the main screen opens.
                UserRepertory.userToken = "${loginBaseRsps?.data?.token}"
                UserRepertory.userPhone = userName
                loginSuccess()
            }

            override fun onError(code: Int?, errorRsps: ErrorRsps?) {
                showError(errorRsps)
            }

            // Dismisses the progress dialog and releases loginCall so another attempt can be made.
            override fun onEnd() {
                super.onEnd()
                proDialogDismiss()
                loginCall = null
            }
        })
    }

    /**
     * Turns the server error body into text and shows it in the same inline error view.
     */
    private fun showError(errorRsps: ErrorRsps?) {
        showError(getErrorMsg(this, errorRsps))
    }

    /**
     * Errors appear in error_txt on the screen, not in a dialog.
     */
    private fun showError(msg: String?) {
        findViewById<TextView>(R.id.error_txt).text = msg
    }


    /**
     * 登录成功
     */
    private fun loginSuccess() {
        // Opens the main screen and asks AppManager to push the token, then closes this screen 1.5
        // s later.
        startActivity(Intent(this, MainActivity::class.java))
        AppManager.getInstance().apply {
            toPushToken()
        }

        handler.postDelayed({
            finish()
        }, 1500)
    }

    /**
     * 返回登录界面
     */
    private fun toLogin() {
        // The string in each pair names the shared element, which the target screen's views must
        // use for the transition to match up.
        val intent = Intent(this, BUserLoginActivity::class.java)
        val logo = Pair.create(findViewById<View>(R.id.logo_img), "logo")
        val btnLogin = Pair.create(findViewById<View>(R.id.btn_login), "btn_login")
        val toRegister = Pair.create(findViewById<View>(R.id.to_register), "to_register")
        val toFindPsw = Pair.create(findViewById<View>(R.id.to_find_psw), "to_find_psw")
        // Scene transitions need API 21; older devices get a plain start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val option = ActivityOptions.makeSceneTransitionAnimation(
                this, logo, btnLogin, toRegister, toFindPsw)
            startActivity(intent, option.toBundle())
        } else {
            startActivity(intent)
        }

        // The finish is posted on a 1500 ms delay rather than called right after startActivity.
        handler.postDelayed({
            finish()
        }, 1500)
    }

    /**
     * 注册
     */
    private fun toRegister() {
        val intent = Intent(this, BUserRegisterActivity::class.java)
        // Forwards the binding extras so registration can link the same third-party account.
        intent.putExtra("openId", openId)
        intent.putExtra("bindStyle", bindStyle)

        val logo = Pair.create(findViewById<View>(R.id.logo_img), "logo")
        val btnLogin = Pair.create(findViewById<View>(R.id.btn_login), "btn_login")
        val toRegister = Pair.create(findViewById<View>(R.id.to_register), "to_register")
        val toFindPsw = Pair.create(findViewById<View>(R.id.to_find_psw), "to_find_psw")
        // The register transition also shares the third-party logo, under the name "bind_logo".
        val logoqq = Pair.create(findViewById<View>(R.id.iv_bind_logo), "bind_logo")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val option = ActivityOptions.makeSceneTransitionAnimation(
                this, logo, btnLogin, toRegister, toFindPsw, logoqq)
            startActivity(intent, option.toBundle())
        } else {
            startActivity(intent)
        }

        handler.postDelayed({
            finish()
        }, 1500)
    }

    /**
     * 找回密码
     */
    private fun toFindPsw() {
        // Unlike registration, the find-password screen gets no binding extras.
        val intent = Intent(this, BUserFindPswActivity::class.java)
        val logo = Pair.create(findViewById<View>(R.id.logo_img), "logo")
        val btnLogin = Pair.create(findViewById<View>(R.id.btn_login), "btn_login")
        val toRegister = Pair.create(findViewById<View>(R.id.to_register), "to_register")
        val toFindPsw = Pair.create(findViewById<View>(R.id.to_find_psw), "to_find_psw")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val option = ActivityOptions.makeSceneTransitionAnimation(
                this, logo, btnLogin, toRegister, toFindPsw)
            startActivity(intent, option.toBundle())
        } else {
            startActivity(intent)
        }

        handler.postDelayed({
            finish()
        }, 1500)
    }

    private fun canLogin() {
    }

}
