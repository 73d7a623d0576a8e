/*
 * Keeps the signed-in user's token, phone, profile and circle data in a process-wide singleton,
 * and drives the app-version and notice prompts. Token and phone are read lazily from PreUtils and
 * written through to it. Profile and circle load lazily from DBManager and are posted through
 * AppManager; when forced or stale they are fetched from ApiService, saved back to the database
 * and posted again. Version checking leads to either an upgrade dialog or, when no newer version
 * is found, a notice list. The verCall and noteCall fields each block a second request while one
 * is pending.
 */
package com.briledex.ecentm.consumer

import android.annotation.SuppressLint
import android.support.v4.app.FragmentActivity

import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.api.BaseNoErrorCallBack
import com.briledex.ecentm.consumer.db.DBManager
import com.briledex.ecentm.consumer.dialog.MsgListFragment
import com.briledex.ecentm.consumer.dialog.showMsgDialog
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.pojo.CircleBean
import com.briledex.ecentm.consumer.model.pojo.NoticeBean
import com.briledex.ecentm.consumer.model.pojo.UserBean
import com.briledex.ecentm.consumer.model.pojo.VersionBean
import com.briledex.ecentm.consumer.service.DownLoadAppService
import com.briledex.ecentm.consumer.utils.PreUtils
import com.briledex.ecentm.consumer.utils.StringUtils

import kotlin.jvm.JvmStatic

import retrofit2.Call

object UserRepertory {
    /**
     * Cached token. A blank value counts as not loaded, so the getter retries PreUtils key "token"
     * on each access until it yields a non-blank string. Setting writes the store first, then the
     * cache.
     */
    var userToken = ""
        get() {
            if (field.isBlank()) field = PreUtils.getString("token")
            return field
        }
        set(value) {
            PreUtils.putString("token", value)
            field = value
        }
    /**
     * Same lazy, write-through pattern as userToken, under the key "phone".
     */
    var userPhone = ""
        get() {
            if (field.isBlank()) field = PreUtils.getString("phone")
            return field
        }
        set(value) {
            PreUtils.putString("phone", value)
            field = value
        }
    /**
     * Time of the last successful user refresh in milliseconds. Starting at 0 makes the first
     * bindUser call always refresh.
     */
    private var lastUserTime = 0L
    private var userBean: UserBean? = null

    /**
     * Posts the cached user at once, so listeners get data before the network answers. Example:
     * with the last refresh at t=0, a call at t=30000 ms only posts, while one at t=61000 ms also
     * refreshes.
     */
    fun bindUser(isRefresh: Boolean = false) {
        AppManager.getInstance().postOnly(getUser())
        // Without a forced refresh, reload from the server at most once a minute
        if (isRefresh) refreshUser() else {
            if (System.currentTimeMillis() - lastUserTime > 1000 * 60) refreshUser()
        }
    }

    @JvmStatic
    fun getUser(): UserBean {
        // Loads from the database only once. If loadUser returns null, the !! throws a
        // NullPointerException, so a user must already be stored.
        if (userBean == null) userBean = DBManager.getInstance(AppManager.getInstance()).loadUser()
        return userBean!!
    }

    val user: UserBean
        @JvmName("user") get() = getUser()

    /**
     * Errors are ignored. A response with null data leaves the cache, timestamp and database
     * untouched, so the next bindUser tries again.
     */
    fun refreshUser() {
        ApiService.getInstance().getUser().enqueue(object : BaseCallBack<BaseRsps<UserBean>>() {
            override fun onSuccess(body: BaseRsps<UserBean>?) {
                val user = body?.data
                if (user != null) {
                    lastUserTime = System.currentTimeMillis()
                    userBean = user
                    DBManager.getInstance(AppManager.getInstance()).saveUser(userBean)
                    AppManager.getInstance().postOnly(getUser())
                }
            }

            override fun onError(code: Int?, msg: ErrorRsps?) {
            }
        })
    }

    /**
     * True only when realVerifyStatus is "S" and roles contains ROLE_CONSUMER_REAL; a null roles
     * list yields false. The return inside forEach exits userReal itself, because forEach is
     * inline.
     */
    fun userReal(): Boolean {
        if (getUser().realVerifyStatus == "S")
            getUser().roles?.forEach { if (it == "ROLE_CONSUMER_REAL") return true }
        return false
    }

    fun userActivity(): Boolean {
        //用户是否激活？
        getUser().roles?.forEach { if (it == "ROLE_CONSUMER_ACTIVATED") return true }
        return false
    }

    private var circleBean: CircleBean? = null

    /**
     * Unlike lastUserTime, this is stamped on any successful response, even one with null data.
     * That still suppresses non-forced refreshes for a minute.
     */
    private var lastCircleTime = 0L

    /**
     * Same load-once rule as getUser: a null from loadCircle throws.
     */
    fun getCircle(): CircleBean {
        if (circleBean == null) circleBean = DBManager.getInstance(AppManager.getInstance()).loadCircle()
        return circleBean!!
    }

    fun bindCircle(isRefresh: Boolean = false) {
        AppManager.getInstance().postOnly(getCircle())
        if (isRefresh) {
            refreshCircle()
        } else {
            if (System.currentTimeMillis() - lastCircleTime > 1000 * 60) refreshCircle()
        }
    }

    fun refreshCircle() {
        ApiService.getInstance().getCircle().enqueue(object : BaseCallBack<BaseRsps<CircleBean>>() {
            override fun onSuccess(body: BaseRsps<CircleBean>?) {
                lastCircleTime = System.currentTimeMillis()
                val circle = body?.data
                if (circle != null) {
                    circleBean = circle
                    DBManager.getInstance(AppManager.getInstance()).saveCircle(circleBean)
                    AppManager.getInstance().postOnly(getCircle())
                }
            }

            override fun onError(code: Int?, msg: ErrorRsps?) {
            }
        })
    }

    /**
     * Cleared after the first call, so only the first firstCheck call ever runs checkVersion with
     * the follow-up dialog logic.
     */
    private var isFristCheckVersion = true
    fun firstCheck() {
        if (isFristCheckVersion)
            checkVersion(true)
        isFristCheckVersion = false
    }

    /**
     * Non-null while a version request is pending. checkVersion returns early in that case, and
     * onEnd clears the field.
     */
    private var verCall: Call<BaseRsps<VersionBean>>? = null

    @SuppressLint("PrivateResource")
    fun checkVersion(isCheck: Boolean = false) {
        if (verCall != null) return
        verCall = ApiService.getInstance().checkApp()
        verCall?.enqueue(object : BaseCallBack<BaseRsps<VersionBean>>() {
            override fun onSuccess(body: BaseRsps<VersionBean>?) {
                val bean = body?.data
                // The bean is posted only when present, but both preferences are written either
                // way, falling back to blank values when data is missing.
                if (bean != null) AppManager.getInstance().post(bean)
                PreUtils.putString("app_version", bean?.ver ?: "")
                PreUtils.putString("", bean?.appUrl ?: "")
                // isCheck is true only from firstCheck. Plain checkVersion calls just post and
                // store the result.
                if (isCheck) toVersionUpOrNotice(bean)
            }

            override fun onError(code: Int?, msg: ErrorRsps?) {
            }

            override fun onEnd() {
                super.onEnd()
                verCall = null
            }
        })
    }

    @SuppressLint("PrivateResource")
    fun toVersionUp(verBean: VersionBean?) {
        val pkName = AppManager.getInstance().packageName
        val versionName = AppManager.getInstance().packageManager.getPackageInfo(pkName, 0).versionName
        try {
            if (StringUtils.compareVersion(versionName, verBean?.ver) == -1) {
                val act = AppManager.getInstance().act
                if (act is FragmentActivity) {
                    showMsgDialog(
                            this,
                            act,
                            R.drawable.new_version_tip_head,
                            msg = verBean?.info ?: "当前有新版本，是否更新？",
                            okMsg = "立即升级"
                    )?.apply {
                        setCancelable(false)
                        setDialogListener {
                            dismissAllowingStateLoss()
                            toUpdate(verBean)
                        }
                    }
                }
            }
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        }
    }

    @SuppressLint("PrivateResource")
    fun toVersionUpOrNotice(verBean: VersionBean?) {
        val pkName = AppManager.getInstance().packageName
        val versionName = AppManager.getInstance().packageManager.getPackageInfo(pkName, 0).versionName
        try {
            if (StringUtils.compareVersion(versionName, verBean?.ver) == -1) {
                val act = AppManager.getInstance().act
                if (act is FragmentActivity) {
                    showMsgDialog(this,
                            act,
                            R.drawable.new_version_tip_head,
                            msg = verBean?.info ?: "当前有新版本，是否更新？",
                            okMsg = "立即升级"
                    )?.apply {
                        setCancelable(false)
                        setDialogListener {
                            dismissAllowingStateLoss()
                            toUpdate(verBean)
                        }
                    }
                }
            } else {
                toGetNote()
            }
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        }
    }

    @SuppressLint("PrivateResource")
    fun toUpdate(verBean: VersionBean?) {
        // Skips only when verBean is null or both appName and appUrl are blank. For example, a
        // blank name with a URL still downloads, using the fallback name.
        if (verBean != null && !(verBean.appName.isNullOrBlank() && verBean.appUrl.isNullOrBlank()))
            DownLoadAppService.startDownLoadAppService(
                    AppManager.getInstance(),
                    verBean.appName ?: "e分钱",
                    verBean.appUrl
            )
    }

    /**
     * Guards against overlapping notice requests in the same way as verCall. Here onEnd also
     * cancels the call before clearing it.
     */
    private var noteCall: Call<BaseRsps<List<NoticeBean>>>? = null
    private fun toGetNote() {
        if (noteCall != null) return
        noteCall = ApiService.getInstance().getNotice()
        noteCall?.enqueue(object : BaseNoErrorCallBack<BaseRsps<List<NoticeBean>>>() {
            override fun onSuccess(body: BaseRsps<List<NoticeBean>>?) {
                val data = body?.data
                // Shows the list only for a non-empty result and a FragmentActivity. Both dialog
                // listeners only dismiss it.
                if (!data.isNullOrEmpty()) {
                    val act = AppManager.getInstance().act
                    if (act is FragmentActivity) {
                        MsgListFragment.newInstance(R.drawable.new_msg_tip_head).apply {
                            setCancelable(false)
                            show(act.supportFragmentManager, "1234")
                            change(data)
                            setDialogListener { dismissAllowingStateLoss() }
                            setDialogListener2 { dismissAllowingStateLoss() }
                        }
                    }
                }
            }

            override fun onEnd() {
                super.onEnd()
                noteCall?.cancel()
                noteCall = null
            }

            override fun onError(code: Int?, msg: ErrorRsps?) {
            }
        })
    }

    interface CircleCallBack {
        fun refreshCircle(circleBean: CircleBean)
    }

    interface UserCallBack {
        fun refreshUser(userBean: UserBean)
    }

}
