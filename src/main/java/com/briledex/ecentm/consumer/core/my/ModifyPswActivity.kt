/*
 * Builds a settings screen as one vertical list. onCreate sets the title bar, wires up back
 * navigation and keyboard dismissal, and prepares a RecyclerView with a VirtualLayoutManager and a
 * DelegateAdapter. It then passes a list of SettingBean rows to MySettingAdapter. Each row carries
 * its own click lambda, which opens another screen, checks a stored gesture flag, or starts
 * logout. Logout shows a two-button dialog, and only the second dialog listener calls the logout
 * API; on success the stored token is emptied and the login screen replaces this one.
 */
package com.briledex.ecentm.consumer.core.my

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.daotangbill.exlib.commons.logger.LoggerPrinter
import com.daotangbill.exlib.commons.utils.hideKeyboard
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.UserRepertory
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.core.gesturelock.BUserModifyGesturePswActivity
import com.briledex.ecentm.consumer.core.my.adapter.MySettingAdapter
import com.briledex.ecentm.consumer.core.user.BUserLoginActivity
import com.briledex.ecentm.consumer.dialog.ErrorTipFragmentDialog
import com.briledex.ecentm.consumer.dialog.showErrorTipDialog
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.pojo.SettingBean
import com.briledex.ecentm.consumer.utils.PreUtils

@SuppressLint("MissingSuperCall")
class ModifyPswActivity : BaseActivity() {
    /**
     * The layout must contain tab_tv, tab_back, root_layout and content_list, because onCreate
     * looks up each of them by id without a null check.
     */
    override fun getLayoutResource(): Int = R.layout.act_list
    private var mainAdapter: DelegateAdapter? = null
    /**
     * Assigned only at the end of onCreate, so reading it earlier throws.
     */
    private lateinit var mySettingAdapter: MySettingAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val mTvTab = findViewById<TextView>(R.id.tab_tv)
        mTvTab.text = "设置"
        //返回
        val mTvBack = findViewById<ImageView>(R.id.tab_back)
        mTvBack.setOnClickListener { onBackPressed() }
        val mRootLayout = findViewById<LinearLayout>(R.id.root_layout)
        // Tapping any empty background area of the root layout hides the soft keyboard.
        mRootLayout.setOnClickListener { hideKeyboard() }

        // Caps recycled views at 1 for view type 0 and 10 for view type 100; other view types keep
        // the pool's default limit.
        val viewPool = RecyclerView.RecycledViewPool()
        viewPool.setMaxRecycledViews(0, 1)
        viewPool.setMaxRecycledViews(100, 10)
        findViewById<RecyclerView>(R.id.content_list).setRecycledViewPool(viewPool)
        //main
        val layoutManager = VirtualLayoutManager(this)
        findViewById<RecyclerView>(R.id.content_list).layoutManager = layoutManager

        // The pool and layout manager are attached before the adapter, so the list is configured
        // before it binds any rows.
        mainAdapter = DelegateAdapter(layoutManager, true)
        findViewById<RecyclerView>(R.id.content_list).adapter = mainAdapter



        // The float and int arguments are passed unchanged into SettingBean. The fingerprint row's
        // lambda is empty, so tapping that row does nothing.
        val mListData = mutableListOf(
                SettingBean("用户绑定", R.drawable.a_ic_pswd_login, 1f, 1, {
                    startActivity(Intent(this, UserBoundActivity::class.java))
                }),

                SettingBean("修改登录密码", R.drawable.a_ic_pswd_login, 1f, 2, {
                    startActivity(Intent(this, ModifyLoginPswActivity::class.java))
                }),

                SettingBean("修改支付密码", R.drawable.a_ic_pswd_pay, 1f, 2, {
                    startActivity(Intent(this, ModifyPayPswActivity::class.java))
                }),

                SettingBean("使用手势密码", R.drawable.a_ic_pswd_gesture, 1f, 2, {
                    val mobile = PreUtils.getString("phone")
                    // The flag key is the stored phone value followed by "is_Gesture", and it
                    // defaults to true. A phone with no saved flag therefore opens the gesture
                    // screen; only an explicit false shows the tip dialog.
                    val isGesture = PreUtils.getBoolean(mobile + "is_Gesture", true)
                    if (isGesture) {
                        startActivity(Intent(this, BUserModifyGesturePswActivity::class.java))
                    } else {
                        showErrorTipDialog(this, "请先打开手势密码功能按钮");
                    }

                }),


                SettingBean("使用指纹密码", R.drawable.a_ic_pswd_fingerprint, 1f, 3, {

                }),


                SettingBean("退出", R.drawable.a_ic_logout, 10f, 4, {
                    val strTip = getString(R.string.tip_exit_app);
                    val strSure = "确认";
                    val strCancel = "取消";
                    val isActive = false;
                    val mTitle = "注销账户";
                    // showErrorTipDialog may return null, so both listeners are attached only when
                    // a dialog exists.
                    var errorDialog: ErrorTipFragmentDialog? = showErrorTipDialog(this, mTitle, strTip, strCancel, strSure, isActive);
                    if (errorDialog != null) {
                        // The first listener only closes the dialog, and the session stays intact.
                        errorDialog.setDialogListener {
                            errorDialog.dismissAllowingStateLoss();
                        }
                    }
                    if (errorDialog != null) {
                        // The second listener closes the dialog first and then queues the logout
                        // request. The request runs asynchronously, so the screen stays usable
                        // until a callback arrives.
                        errorDialog.setDialogListener2 {
                            errorDialog.dismissAllowingStateLoss();

                            ApiService.getInstance().logout().enqueue(object : BaseCallBack<BaseRsps<String>>() {
                                override fun onSuccess(baseRsps: BaseRsps<String>?) {
                                    val value = "登出成功";
                                    LoggerPrinter.log(Log.ERROR, null, value);
                                    // The token is overwritten with an empty string rather than
                                    // removed, before the login screen is opened.
                                    PreUtils.putString("token", "")

                                    startActivity(Intent(this@ModifyPswActivity, BUserLoginActivity::class.java))
                                    // Finishing here removes this screen, so going back from the
                                    // login screen does not return to it.
                                    finish()

                                }

                                // On failure the code only logs, and the user stays here with the
                                // token unchanged.
                                override fun onError(code: Int?, s: ErrorRsps?) {
                                    val value = "登出失败";
                                    LoggerPrinter.log(Log.ERROR, null, value);
                                }

                            });
                        }
                    }
                })
        )
        mySettingAdapter = MySettingAdapter(UserRepertory.getUser(), mListData, LinearLayoutHelper())
        mainAdapter?.addAdapter(mySettingAdapter)

    }



}
