/*
 * Lets the user edit a circle's name, description and image, then saves the changes through
 * `ApiService.changeCircleInfo`. A sticky `CircleBean` event fills the form and copies its values
 * into the shared `bean` request object. `toSave` checks the name first. If a new photo is waiting
 * in `localString`, it uploads the photo through `OSSUtil` and stops there. The upload-success
 * callback stores the returned path in `bean.head`, clears `localString` and calls `toSave` again,
 * and that second pass sends the request. Photos come from an action sheet, a permission check and
 * `onActivityResult`.
 */
package com.briledex.ecentm.consumer.core.circle

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView

import com.bumptech.glide.Glide
import com.daotangbill.exlib.commons.logger.LoggerPrinter
import com.daotangbill.exlib.commons.permissions.PermissionCallbacks
import com.daotangbill.exlib.commons.permissions.PermissionsResult
import com.daotangbill.exlib.commons.permissions.hasPermissions
import com.daotangbill.exlib.commons.permissions.toRequestPermissions
import com.daotangbill.exlib.commons.toast.Terror
import com.daotangbill.exlib.commons.toast.Tsuccess
import com.daotangbill.exlib.commons.utils.parityEmpty
import com.daotangbill.exlib.rx.bindview.bindClick
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.UserRepertory
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.dialog.showErrorTipDialog
import com.briledex.ecentm.consumer.dialog.showErrorTipDialogBySms
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.pojo.ChangeCircleBean
import com.briledex.ecentm.consumer.model.pojo.CircleBean
import com.briledex.ecentm.consumer.model.pojo.ImgBean
import com.briledex.ecentm.consumer.utils.OSSUtil
import com.briledex.ecentm.consumer.utils.TakePhotoUtils
import com.briledex.ecentm.consumer.utils.loadImgUrlWithManager
import com.briledex.ecentm.consumer.widget.dialog.dialog.listener.OnOperItemClickL
import com.briledex.ecentm.consumer.widget.dialog.dialog.widget.ActionSheetDialog

import kotlinx.android.synthetic.main.act_circle_edit.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class EditCircleActivity: BaseActivity(), OSSUtil.OssUploadCallBack,PermissionCallbacks{


    /**
     * Request body for `changeCircleInfo`. Its `head` holds either the original image URL or the
     * path returned by the upload.
     */
    private val bean = ChangeCircleBean()
    /**
     * Local path of a newly chosen photo that has not been uploaded yet. While it is non-null,
     * `toSave` uploads instead of saving. Both upload callbacks reset it to null.
     */
    private var localString: String? = null
    private var oldBean: CircleBean?  = null

    @SuppressLint("MissingSuperCall")
    override fun onCreate(savedInstanceState: Bundle?) {
        // OSS is initialised here, before any upload can be queued. The `register` call is paired
        // with `unregister` in `onDestroy`.
        super<BaseActivity>.onCreate(savedInstanceState)
        OSSUtil.instance().initOss(AppManager.getInstance())
        tab_tv.text = getString(R.string.title_edit_circle)
        tab_back.setOnClickListener { onBackPressed() }
        AppManager.getInstance().register(this)
    }

    /**
     * Because the subscription is sticky, a `CircleBean` posted before this activity registered is
     * still delivered, on the main thread. The save and image clicks are bound only here, so they
     * do nothing until such an event arrives.
     */
    @Subscribe(sticky = true,  priority = 5, threadMode = ThreadMode.MAIN)
    fun initView(bean: CircleBean) {
        oldBean = bean
        circle_img.loadImgUrlWithManager(Glide.with(this),bean.circleImg)
        to_name.setText(bean.circleName)
        to_content.setText(bean.circleContent)
        // Seeds the request with the current values, so saving without a new photo keeps the old
        // image.
        this.bean.apply {
            head = bean.circleImg
            name = bean.circleName
            resume = bean.circleContent
        }
        save.bindClick ({ toSave() },2, this)
        circle_img.bindClick ({ toImg() },2, this)
    }



    /**
     * Two-pass save. Example: the user picks a photo, so `localString` is set. The first call only
     * queues the upload and returns. `onSuccess` then sets `head`, clears `localString` and calls
     * this method again, and this time it takes the `else` branch and sends the request.
     */
    private fun toSave(){
        val name = to_name.text.toString()
        val content = to_content.text.toString()
        // Stop here if the name check fails; the check shows the tip dialog itself
        if (!name.parityEmpty {
                    this@EditCircleActivity.showErrorTipDialog(this@EditCircleActivity, R.string.error_no_circle_name)
                })
            return

        if (localString != null) {
            OSSUtil.instance().addQueue(AppManager.getInstance(), localString!!, "img/family/", this)
        }else {
            bean.apply {
                this.name = name
                resume = content
                // Keeps the request from carrying a null `head`.
                if (head == null){ this.head = ""}
            }
            showProgressDialog("正在处理中 ……")
            // `onEnd` hides the progress dialog that was shown just before this call.
            ApiService.instance.changeCircleInfo(bean).enqueue(object : BaseCallBack<BaseRsps<String>>(){
                override fun onSuccess(t: BaseRsps<String>?) {
                    this@EditCircleActivity.Tsuccess(this@EditCircleActivity.resources.getString(R.string.tip_save_success))
                    // Refreshes the cached circle data before this screen closes.
                    UserRepertory.refreshCircle()
                    finish()
                }

                override fun onError(code: Int?, t: ErrorRsps?) {
                    this.showErrorTipDialogBySms(supportFragmentManager, t)
                }

                override fun onEnd() {
                    proDialogDismiss()
                }
            })
        }
    }


    /**
     * Sheet position 0 takes a photo and position 1 picks from the gallery. The same number is
     * used as the permission request code, so `onPermissionsGranted` can resume the chosen action.
     */
    private fun toImg(){
        val options = arrayOf("拍照", "从手机相册选择")
        val dialog = ActionSheetDialog(this, options,null)
        dialog.isTitleShow(false).layoutAnimation(null).show()
        dialog.setOnOperItemClickL(object : OnOperItemClickL {
            override fun onOperItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                when(position){
                    0 ->{
                        if (hasPermissions(this@EditCircleActivity, perms)) {
                            TakePhotoUtils.takePhoto(this@EditCircleActivity)
                        } else {
                            toRequestPermissions(this@EditCircleActivity,perms,0)
                        }
                    }

                    1 -> {
                        if (hasPermissions(this@EditCircleActivity, perms)) {
                            TakePhotoUtils.toPickPhoto(this@EditCircleActivity,1)
                        } else {
                            toRequestPermissions(this@EditCircleActivity,perms,1)
                        }
                    }
                }
                dialog.dismiss()

            }
        })
    }



    /**
     * Both permissions are required for either option.
     */
    val perms = arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result to the permissions library, which calls back `onPermissionsGranted` or
        // `onPermissionsDenied`.
        PermissionsResult(this, requestCode, permissions, grantResults)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        // Code 0 means the camera was chosen. Every other code opens the gallery picker.
        if (requestCode == 0) {
            TakePhotoUtils.takePhoto(this)
        } else {
            TakePhotoUtils.toPickPhoto(this, 1)
        }
    }

    /**
     * A denial does nothing, so the image stays unchanged.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled or failed results are ignored.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            159 -> {
                data ?: return
                val ps = data.getStringArrayListExtra("SELECTED_PHOTOS")
                // Only the first selected photo is used. A null or empty list leaves the current
                // image as it is.
                if (ps != null && !ps.isEmpty()) {
                    localString = ps [0]
                    circle_img.loadImgUrlWithManager(Glide.with(this),ps [0])
                }
            }

            160 -> {
                // The path is read from `TakePhotoUtils` right after the camera returns.
                TakePhotoUtils.galleryAddPic(this)
                localString = TakePhotoUtils.mCurrentPhotoPath
                circle_img.loadImgUrlWithManager(Glide.with(this), TakePhotoUtils.mCurrentPhotoPath)
            }
        }
    }

    override fun onProgress(pro: Int) {}
    /**
     * `handler.post` moves the state change and the next `toSave` call onto the handler's thread.
     * Clearing `localString` before `toSave` is what sends the second pass to the network request
     * instead of uploading again.
     */
    override fun onSuccess(bean: ImgBean) {
        LoggerPrinter.log(Log.INFO,null,"bean==" + bean.path)
        handler.post {
            localString = null
            this.bean.apply {

                // A null upload path is stored as an empty string.
                this.head = bean.path?:""
            }
            toSave()
        }
    }

    /**
     * After a failure `localString` is null, so the next save sends the old `head` unless a new
     * photo is picked.
     */
    override fun onFailure(bean: ImgBean, err: String?) {
        LoggerPrinter.log(Log.INFO,null,err?:"图片上传失败")
        handler.post {
            localString = null
            this@EditCircleActivity.Terror(err?:"图片上传失败")
            proDialogDismiss()
        }
    }

    /**
     * Undoes the registration and OSS setup done in `onCreate`.
     */
    override fun onDestroy() {
        AppManager.getInstance().unregister(this)
        OSSUtil.instance().finishOss()
        super.onDestroy()
    }
    override fun getLayoutResource(): Int {
        return R.layout.act_circle_edit
    }

}
