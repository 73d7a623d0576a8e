/*
 * Lets the user change their display name and profile picture and save them to the server. The
 * current user arrives as a sticky EventBus UserBean, which fills the form and the shared
 * ChangeUserBean. A new picture is chosen from an action sheet: after a permission check it opens
 * the camera or gallery, and the returned local path is kept in localString. Saving with a pending
 * path first uploads it through OSSUtil. The upload success callback stores the uploaded path in
 * bean.head, clears localString and calls save again, which then sends changeUserInfo.
 */
package com.briledex.ecentm.consumer.core.my

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log

import com.bumptech.glide.Glide
import com.daotangbill.exlib.commons.logger.LoggerPrinter
import com.daotangbill.exlib.commons.permissions.PermissionCallbacks
import com.daotangbill.exlib.commons.permissions.PermissionsResult
import com.daotangbill.exlib.commons.permissions.hasPermissions
import com.daotangbill.exlib.commons.permissions.toRequestPermissions
import com.daotangbill.exlib.commons.toast.Terror
import com.daotangbill.exlib.commons.toast.Tsuccess
import com.daotangbill.exlib.commons.utils.hideKeyboard
import com.daotangbill.exlib.commons.utils.parityEmpty
import com.daotangbill.exlib.rx.bindview.bindClick
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.UserRepertory
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.dialog.showErrorTipDialogBySms
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ChangeUserBean
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.pojo.ImgBean
import com.briledex.ecentm.consumer.model.pojo.UserBean
import com.briledex.ecentm.consumer.utils.ImgOption
import com.briledex.ecentm.consumer.utils.OSSUtil
import com.briledex.ecentm.consumer.utils.PreUtils
import com.briledex.ecentm.consumer.utils.TakePhotoUtils
import com.briledex.ecentm.consumer.utils.loadImgUrlWithManager
import com.briledex.ecentm.consumer.widget.dialog.dialog.widget.ActionSheetDialog

import kotlinx.android.synthetic.main.act_my_setting.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@SuppressLint("MissingSuperCall")
class SettingActivity : BaseActivity(), OSSUtil.OssUploadCallBack, PermissionCallbacks {

    /**
     * Request body for changeUserInfo. initView seeds head and alias, a successful upload replaces
     * head, and save overwrites alias with the typed name.
     */
    private val bean = ChangeUserBean()

    /**
     * Local path of a newly chosen picture that is not yet uploaded. While it is non-null, save
     * uploads instead of calling the API, and both upload callbacks reset it to null.
     */
    private var localString: String? = null

    /**
     * The camera and gallery choices check this same pair of permissions.
     */
    private val perms = arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)

    override fun getLayoutResource() = R.layout.act_my_setting

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        OSSUtil.instance().initOss(AppManager.getInstance())
        tab_tv.text = getString(R.string.title_setting)
        tab_back.setOnClickListener { onBackPressed() }
        save.bindClick({
            save()
        }, 2L, this)
        AppManager.getInstance().register(this)
        root_layout.setOnClickListener {
            this@SettingActivity.hideKeyboard()
        }
    }

    /**
     * Because the subscription is sticky, a UserBean posted before this subscriber registered is
     * still delivered, on the main thread.
     */
    @SuppressLint("SetTextI18n")
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 5, sticky = true)
    fun initView(bean: UserBean) {
        this.bean.head = bean.userImg
        this.bean.alias = bean.userName
        my_img.loadImgUrlWithManager(Glide.with(this), bean.userImg, ImgOption.userOption)
        layout_1.bindClick({
            changeImg()
        }, 2L, this)

        // show the stored phone number masked, e.g. 138****1234
        val phone = PreUtils.getString("phone")
        if (phone.isNotEmpty() && phone.length == 11) {
            // substring(0, 3) keeps indices 0–2 and substring(7, 11) keeps indices 7–10, so digits
            // 3–6 are hidden. The length check guarantees that index 11 is a valid end.
            my_id.text = "" + phone.substring(0, 3) + "****" + phone.substring(7, 11)
        } else {
            // Any other length, including an empty value, shows only the mask.
            my_id.text = "****"
        }

        txt_name.setText(bean.userName)
    }

    private fun changeImg() {
        val ss = arrayOf("拍照", "从手机相册选择")
        val dialog = ActionSheetDialog(this@SettingActivity, ss, null)
        dialog.isTitleShow(false).layoutAnimation(null).show()
        // Position 0 (拍照, take photo) and position 1 (album pick) double as permission request
        // codes, so onPermissionsGranted can resume the chosen action.
        dialog.setOnOperItemClickL { _, _, position, _ ->
            when (position) {
                0 -> if (hasPermissions(this@SettingActivity, perms)) TakePhotoUtils.takePhoto(this@SettingActivity) else toRequestPermissions(this@SettingActivity, perms, 0)
                1 -> if (hasPermissions(this@SettingActivity, perms)) TakePhotoUtils.toPickPhoto(this@SettingActivity, 1) else toRequestPermissions(this@SettingActivity, perms, 1)
            }
            dialog.dismiss()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled capture or pick leaves any earlier localString untouched.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            // photo taken with the camera
            160 -> {
                TakePhotoUtils.galleryAddPic(this@SettingActivity)
                localString = TakePhotoUtils.mCurrentPhotoPath
                my_img.loadImgUrlWithManager(Glide.with(this), TakePhotoUtils.mCurrentPhotoPath)
            }
            // photo picked from the gallery
            159 -> {
                if (data == null) return
                // A missing extra or an empty list keeps the earlier choice; only the first
                // selected path is used.
                val pictures = data.getStringArrayListExtra("SELECTED_PHOTOS") ?: return
                if (pictures.isEmpty()) return
                localString = pictures[0]
                my_img.loadImgUrlWithManager(Glide.with(this), pictures[0])
            }
            else -> {

            }
        }
    }

    private fun save() {
        LoggerPrinter.log(Log.DEBUG, null, "开始保存了")
        val name = txt_name.text.toString()
        if (!name.parityEmpty(this, getString(R.string.error_user_name_empty))) return
        // The dialog opens before the branch, so on the upload path it stays up through the
        // upload. It is closed by onFailure, or by onEnd after the second save call.
        showProgressDialog("正在更新个人资料中……")
        // a new picture is uploaded first; save() runs again once the upload succeeds
        if (localString != null) {
            OSSUtil.instance().addQueue(AppManager.getInstance(), localString, "img/consumer/", this)
            return
        }
        // When no picture is known, the request carries an empty string rather than null.
        if (bean.head == null) bean.head = ""
        bean.alias = name
        ApiService.getInstance().changeUserInfo(bean).enqueue(object : BaseCallBack<BaseRsps<String>>() {
            override fun onSuccess(baseRsps: BaseRsps<String>?) {
                this@SettingActivity.Tsuccess(getString(R.string.tip_save_success))
                // The user data is refreshed before the screen closes.
                UserRepertory.refreshUser()
                this@SettingActivity.finish()

            }

            override fun onError(code: Int?, s: ErrorRsps?) {
                this.showErrorTipDialogBySms(supportFragmentManager, s)
            }

            // The progress dialog is dismissed here rather than in onSuccess or onError.
            override fun onEnd() {
                this@SettingActivity.proDialogDismiss()
            }
        })
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionsResult(this, requestCode, permissions, grantResults)
    }

    /**
     * Request code 0 resumes the camera; any other code opens the gallery.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        if (requestCode == 0)
            TakePhotoUtils.takePhoto(this)
        else TakePhotoUtils.toPickPhoto(this, 1)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {

    }

    /**
     * Clearing localString means a later save sends the profile without the new picture unless it
     * is chosen again.
     */
    override fun onFailure(bean: ImgBean, err: String?) {
        LoggerPrinter.log(Log.ERROR, null, "$err")
        handler.post {
            localString = null
            Terror(err ?: "图片上传失败")
            proDialogDismiss()
        }

    }

    override fun onProgress(pro: Int) {

    }

    /**
     * localString must be cleared before save runs; otherwise save would queue the same upload
     * again instead of calling changeUserInfo.
     */
    override fun onSuccess(bean: ImgBean) {
        handler.post {
            localString = null
            this.bean.head = bean.path
            save()
        }

    }

    /**
     * finishOss pairs with initOss in onCreate, and unregister pairs with register there.
     */
    override fun onDestroy() {
        super.onDestroy()
        OSSUtil.instance().finishOss()
        AppManager.getInstance().unregister(this)
    }
}
