/*
 * Collects a user's real name, sex and ID card number during registration, checks them locally and
 * hands them to a RealPresenter for real-name verification. The presenter is created and
 * registered in onCreate and released in onDestroy. While it is registered it reports back through
 * showError, toSuccess and toMain. Sex is picked from a reusable popup list rather than typed. The
 * login and find-password links open their screens with a shared-element transition on API 21 and
 * above, and every outgoing navigation finishes this activity 1500 ms later.
 */
package com.briledex.ecentm.consumer.core.realuser

import android.annotation.SuppressLint
import android.app.ActivityOptions
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.util.Pair
import android.view.View
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.daotangbill.exlib.commons.toast.Tsuccess
import com.daotangbill.exlib.commons.utils.hideKeyboard
import com.daotangbill.exlib.commons.utils.parityEmpty
import com.daotangbill.exlib.rx.bindview.bindClick
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.core.main.MainActivity
import com.briledex.ecentm.consumer.core.realuser.contract.RealPresenter
import com.briledex.ecentm.consumer.core.realuser.contract.RealUserContract
import com.briledex.ecentm.consumer.core.user.BUserFindPswActivity
import com.briledex.ecentm.consumer.core.user.BUserLoginActivity
import com.briledex.ecentm.consumer.core.user.adapter.PopListAdapter
import com.briledex.ecentm.consumer.dialog.PopWindowUtils
import com.briledex.ecentm.consumer.dialog.getErrorMsg
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.api.RealBean
import com.briledex.ecentm.consumer.utils.IdcardValidator
import com.briledex.ecentm.consumer.widget.materialedittext.MaterialEditText

@SuppressLint("MissingSuperCall")
class BUserRegisterRealActivity : BaseActivity(), RealUserContract.View {


    /**
     * Non-null only between onCreate and onDestroy, so presenter calls made through the safe call
     * after destruction do nothing.
     */
    private var mPresenter: RealUserContract.Presenter? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mPresenter = RealPresenter()
        // Registering this activity as the contract view is what lets presenter results reach
        // showError, toSuccess and toMain here.
        mPresenter?.register(this)
        initView()
    }


    override fun setPresenter(bean: RealUserContract.Presenter?) {}

    override fun showError(error: ErrorRsps?) {
        showErrorAll(getErrorMsg(error))
    }

    /**
     * Used for presenter errors, where the faulty field is not known: all three fields get an
     * empty error (highlight without text), and the message goes to the shared error_txt view.
     */
    private fun showErrorAll(s: String?) {
        (findViewById(R.id.real_name) as MaterialEditText).setError("")
        (findViewById(R.id.to_user_sex) as MaterialEditText).setError("")
        (findViewById(R.id.real_id) as MaterialEditText).setError("")
        (findViewById(R.id.error_txt) as TextView).setText(s)
    }


    /**
     * Only updates error_txt; callers in toNext mark the offending field themselves before calling
     * it.
     */
    private fun showError(s: String) {
        (findViewById(R.id.error_txt) as TextView).setText(s)

    }

    private fun initView() {
        val title = findViewById(R.id.tv_title) as TextView
        title.setText("用户注册：实名认证")

        (findViewById(R.id.to_user_sex) as MaterialEditText).setInputType(InputType.TYPE_NULL)


        val btnToreal = findViewById(R.id.btn_toreal) as TextView
        btnToreal.bindClick({
            toNext()//下一步
        }, 5, this)
        (findViewById(R.id.btn_login) as TextView).setOnClickListener { finish() }
        (findViewById(R.id.to_find_psw) as TextView).setOnClickListener { toFindPsw() }
        (findViewById(R.id.btn_login) as TextView).setOnClickListener { toLogin() }
        (findViewById(R.id.to_user_sex) as MaterialEditText).setOnFocusChangeListener { _, b ->
            if (b) {
                // Both gaining focus and clicking call showPop. Together with the TYPE_NULL input
                // type set above, this means sex is entered through the list and not through
                // keyboard text input.
                showPop()
            }
        }
        (findViewById(R.id.to_user_sex) as MaterialEditText).setOnClickListener { showPop() }
        (findViewById(R.id.root_layout) as FrameLayout).setOnClickListener { hideKeyboard() }
    }

    private fun toFindPsw() {

        val intent = Intent(this, BUserFindPswActivity::class.java)
        // Each view is paired with a transition name. Scene transitions animate only views whose
        // names match transitionName values in the target activity's layout.
        val sharePairs = arrayOf(
                Pair.create(findViewById(R.id.pager_content) as View, "share"),
                Pair.create(findViewById(R.id.logo_img) as View, "logo"),
                Pair.create(findViewById(R.id.btn_login) as View, "btn_login"),
                Pair.create(findViewById(R.id.btn_toreal) as View, "to_register"),
                Pair.create(findViewById(R.id.to_find_psw) as View, "to_find_psw"))

        // Shared-element scene transitions need API 21 (LOLLIPOP). Older devices get a plain
        // start.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            startActivity(intent,
                    ActivityOptions
                            .makeSceneTransitionAnimation(this, * sharePairs)
                            .toBundle())
        } else {
            startActivity(intent)
        }
        // Finishing is deferred 1500 ms instead of done at once, so this activity stays in place
        // while the transition plays.
        handler.postDelayed({ finish() }, 1500)

    }

    private fun toLogin() {
        val intent = Intent(this, BUserLoginActivity::class.java)

        val sharePairs = arrayOf(
                Pair.create(findViewById(R.id.pager_content) as View, "share"),
                Pair.create(findViewById(R.id.logo_img) as View, "logo"),
                Pair.create(findViewById(R.id.btn_login) as View, "btn_login"),
                Pair.create(findViewById(R.id.btn_toreal) as View, "to_register"),
                Pair.create(findViewById(R.id.to_find_psw) as View, "to_find_psw"))

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            startActivity(intent,
                    ActivityOptions
                            .makeSceneTransitionAnimation(this, *sharePairs)
                            .toBundle())
        } else {
            startActivity(intent)
        }
        // Same deferred finish as toFindPsw.
        handler.postDelayed({ finish() }, 1500)
    }


    override fun toMain() {
        startActivity(Intent(this, MainActivity::class.java))
        // The main screen is started without transition options, but the 1500 ms deferred finish
        // is kept.
        handler.postDelayed({ finish() }, 1500)
    }

    /**
     * Presenter callback after verification succeeds: shows a success toast, then follows the
     * toMain path.
     */
    override fun toSuccess() {
        Tsuccess("实名成功")
        toMain()
    }

    /**
     * Built lazily on first showPop and reused afterwards, so the list and its item listener are
     * set up only once.
     */
    private var popupWindow: PopupWindow? = null
    private fun showPop() {
        // Focus and click events can both fire for one tap. Returning early while the popup is
        // showing avoids showing it twice.
        if (popupWindow != null && popupWindow!!.isShowing)
            return
        if (popupWindow == null) {

            val dataList = mutableListOf("男", "女")
            val adapter = PopListAdapter(dataList)
            popupWindow = PopWindowUtils.showPopList(this, adapter)
            // The chosen item's text is written into the sex field as-is, and that string is what
            // toNext later stores in real.sex.
            adapter.setOnItemClickListener { s ->
                (findViewById(R.id.to_user_sex) as MaterialEditText).setText(s)
                popupWindow?.dismiss()
            }
        }
        popupWindow?.showAsDropDown(findViewById(R.id.to_user_sex) as MaterialEditText?)
    }


    override fun initRealInfoError(error: ErrorRsps?) {
    }

    override fun initRealInfoSuccess(real: RealBean?) {
    }

    override fun getLayoutResource(): Int {
        return R.layout.act_b_reg_real
    }

    /**
     * One RealBean is reused for every submission; toNext overwrites its three fields each time
     * before sending it.
     */
    private val real: RealBean = RealBean()
    override fun toNext() {
        val realName = (findViewById(R.id.real_name) as MaterialEditText).text.toString()
        val sex = (findViewById(R.id.to_user_sex) as MaterialEditText).text.toString()
        val idCard = (findViewById(R.id.real_id) as MaterialEditText).text.toString()
        // Checks run in the order name, sex, ID, and each later check is reached only when the
        // previous parityEmpty returns true. Only the first problem is reported. Example: name
        // filled, sex empty → the sex field is marked, error_real_sex_empty is shown, and the ID
        // is not examined.
        if (realName.parityEmpty({ (findViewById(R.id.real_name) as MaterialEditText).setError("");showError(this@BUserRegisterRealActivity.getString(R.string.error_real_name_empty)) })) {
            if (sex.parityEmpty({ (findViewById(R.id.to_user_sex) as MaterialEditText).setError("");showError(this@BUserRegisterRealActivity.getString(R.string.error_real_sex_empty)) })) {
                if (idCard.parityEmpty({ (findViewById(R.id.real_id) as MaterialEditText).setError("");showError(this@BUserRegisterRealActivity.getString(R.string.error_id_empty)) })) {

                    // A non-empty ID is sent to the presenter only if IdcardValidator accepts it.
                    // Otherwise the ID field is marked and error_id_wrongful is shown.
                    if (IdcardValidator.isValidatedAllIdcard(idCard)) {
                        real.sex = sex
                        real.identity = idCard
                        real.name = realName
                        mPresenter?.toReal(this,real)
                    } else {
                        (findViewById(R.id.real_id) as MaterialEditText).setError("")
                        showError(this@BUserRegisterRealActivity.getString(R.string.error_id_wrongful))
                    }
                }
            }
        }

    }


    override fun onDestroy() {
        // The presenter is released and the reference cleared before super.onDestroy.
        mPresenter?.onDestroy()
        mPresenter = null
        super.onDestroy()
    }

}
