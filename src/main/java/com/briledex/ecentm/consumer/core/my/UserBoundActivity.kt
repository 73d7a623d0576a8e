/*
 * Lets the user link or unlink a WeChat account with one switch. Turning the switch on runs the
 * UMeng WeChat authorization, whose listener hands the returned openid to bound, which posts it to
 * the server. Turning it off calls removeBound. Each request shows a progress dialog until its
 * callback's onEnd and refreshes the stored user on success. On failure it flips the switch back
 * through setCheckedSilently, whose syncingSwitch flag keeps that rollback from starting another
 * request.
 */
package com.briledex.ecentm.consumer.core.my

import android.os.Bundle
import android.util.Log
import com.daotangbill.exlib.commons.toast.Terror
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.UserRepertory
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.dialog.getErrorMsg
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.utils.ToastUtils
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareConfig
import com.umeng.socialize.bean.SHARE_MEDIA
import kotlinx.android.synthetic.main.activity_user_bound.*
import retrofit2.Call

class UserBoundActivity : BaseActivity() {

    override fun getLayoutResource(): Int = R.layout.activity_user_bound

    var wxOpenId: String? = null
    /**
     * Holds the pending bind request; onEnd sets it back to null.
     */
    var boundCall: Call<BaseRsps<String>>? = null
    var removeBoundCall: Call<BaseRsps<String>>? = null
    /**
     * True only while setCheckedSilently is changing the switch, so the change listener returns
     * early.
     */
    private var syncingSwitch = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        tab_tv.text = "账户绑定"
        tab_back.setOnClickListener { onBackPressed() }

        val user = UserRepertory.getUser()
        Log.e("2222", "" + user.wechatId)
        // The switch starts on only when wechatId equals 1. It is set before the listener is
        // attached, so this starts no request.
        is_check.isChecked = user.wechatId == 1

        // Setting isChecked from code also fires this listener whenever the state actually
        // changes, so the rollbacks in the callbacks below go through setCheckedSilently.
        is_check.setOnCheckedChangeListener { _, isChecked ->
            if (syncingSwitch) return@setOnCheckedChangeListener
            if (isChecked) {
                bindWX()
            } else {
                removeBound("wechat")
            }
        }
    }

    /**
     * Sends the platform type and openid to the server. An error resets the switch to off without
     * firing the listener; onEnd clears boundCall and dismisses the dialog.
     */
    fun bound(logtype: String, wxopenid: String) {
        showProgressDialog()
        boundCall = ApiService.getInstance().userBound(logtype, wxopenid)
        boundCall?.enqueue(object : BaseCallBack<BaseRsps<String>>() {
            override fun onSuccess(baseRsps: BaseRsps<String>?) {
                ToastUtils.showToast("授权成功")
                UserRepertory.refreshUser()
            }

            override fun onError(code: Int?, s: ErrorRsps?) {
                Terror(getErrorMsg(this, s) ?: "")
                setCheckedSilently(false)
            }

            override fun onEnd() {
                super.onEnd()
                boundCall = null
                proDialogDismiss()
            }
        })
    }

    /**
     * Mirrors bound for unlinking. An error turns the switch back on, since the link is still in
     * place.
     */
    fun removeBound(logtype: String) {
        showProgressDialog()
        removeBoundCall = ApiService.getInstance().userRemoveBound(logtype)
        removeBoundCall?.enqueue(object : BaseCallBack<BaseRsps<String>>() {
            override fun onSuccess(baseRsps: BaseRsps<String>?) {
                ToastUtils.showToast("解除授权成功")
                UserRepertory.refreshUser()
            }

            override fun onError(code: Int?, s: ErrorRsps?) {
                Terror(getErrorMsg(this, s) ?: "")
                setCheckedSilently(true)
            }

            override fun onEnd() {
                super.onEnd()
                removeBoundCall = null
                proDialogDismiss()
            }
        })
    }

    /**
     * Both branches report to authListener. When onComplete gets no data map it calls this method
     * again, so a run that first deletes a cached authorization can then reach getPlatformInfo.
     */
    private fun bindWX() {
        //判断是否已经授权过
        if (UMShareAPI.get(this).isAuthorize(this, SHARE_MEDIA.WEIXIN)) {
            Log.e("2222", "删除授权")
            UMShareAPI.get(this)
                    .deleteOauth(this, SHARE_MEDIA.WEIXIN, authListener)
        } else {
            Log.e("2222", "授权")
            val config = UMShareConfig()
            // Makes getPlatformInfo go through WeChat authorization each time instead of reusing
            // stored credentials.
            config.isNeedAuthOnGetUserInfo(true)
            val api = UMShareAPI.get(this)
            api.setShareConfig(config)
            api.getPlatformInfo(this, SHARE_MEDIA.WEIXIN, authListener)
        }
    }

    var authListener: UMAuthListener = object : UMAuthListener {
        override fun onStart(platform: SHARE_MEDIA?) {
            Log.e("222222", "wx授权开始")
        }

        override fun onComplete(platform: SHARE_MEDIA, action: Int, data: Map<String, String>?) {
            if (data == null) {
                Log.e("222222", "map是空的")
                bindWX()
            } else {
                Log.e("222222", "wx授权成功")
                // A missing openid key is sent as an empty string rather than stopping the bind.
                val openId = data["openid"]
                Log.e("222222", openId + "+wx授权成功")
                bound("wechat", openId ?: "")
            }
        }

        // A failed or cancelled authorization sends no request, so the switch just returns to off
        // silently.
        override fun onError(platform: SHARE_MEDIA, action: Int, t: Throwable) {
            Log.e("222222", "wx授权失败")
            ToastUtils.showToast("授权失败")
            setCheckedSilently(false)
        }

        override fun onCancel(platform: SHARE_MEDIA, action: Int) {
            Log.e("222222", "wx授权取消")
            ToastUtils.showToast("授权取消")
            setCheckedSilently(false)
        }
    }

    /**
     * Sets the flag only around the assignment, so the listener ignores changes made here.
     */
    private fun setCheckedSilently(checked: Boolean) {
        syncingSwitch = true
        is_check.isChecked = checked
        syncingSwitch = false
    }

    private fun showError(s: ErrorRsps?) = showError(getErrorMsg(this, s))

    private fun showError(s: String?) = ToastUtils.showToast(s)
}
