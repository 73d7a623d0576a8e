/*
 * Collects a user's ID card photos plus name and ID number and submits them for real-name
 * verification, or shows the record already on file. Photos are picked with the camera or gallery,
 * queued for upload through OSSUtil, and each upload result lands back here through the
 * OssUploadCallBack methods. Those methods store the remote path in realBean under the slot
 * recorded when the upload was queued. toCheckInfo then checks that all three paths and both text
 * fields are present before toNext sends realBean to the server.
 */
package com.briledex.ecentm.consumer.core.realuser

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast

import com.bumptech.glide.Glide
import com.daotangbill.exlib.commons.logger.Lerror
import com.daotangbill.exlib.commons.permissions.hasPermissions
import com.daotangbill.exlib.commons.permissions.toRequestPermissions
import com.daotangbill.exlib.commons.toast.Terror
import com.daotangbill.exlib.commons.toast.Tsuccess
import com.daotangbill.exlib.commons.utils.parityEmpty
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.UserRepertory
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.core.card.ReceivablesCardActivity
import com.briledex.ecentm.consumer.dialog.showErrorTipDialogBySms
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.api.RealBean
import com.briledex.ecentm.consumer.model.pojo.ImgBean
import com.briledex.ecentm.consumer.utils.IdcardValidator
import com.briledex.ecentm.consumer.utils.loadImgUrlWithManager
import com.briledex.ecentm.consumer.utils.OSSUtil
import com.briledex.ecentm.consumer.utils.TakePhotoUtils
import com.briledex.ecentm.consumer.widget.dialog.dialog.widget.ActionSheetDialog
import kotlinx.android.synthetic.main.activity_new_real_user.*

class NewRealUserActivity : BaseActivity(), OSSUtil.OssUploadCallBack {
    // Built once, on first access, from the current user id. For user id 42 it gives
    // "img/consumer/42/" as the remote folder prefix, ending in a slash.
    private val imgPackgeName by lazy {
        "img" + "/consumer" + "/${UserRepertory.user.userId}" + "/"
    }

    // Slot for the next upload: 0 front of the ID card, 1 back, 2 holding photo. It is recorded
    // per local path when the upload is queued, and onSuccess uses that recorded slot.
    var mPosition: Int = 0

    // Maps each queued local path to its slot. Tapping another image before an earlier upload
    // finishes therefore cannot send the result to the wrong view.
    private val slotByPath = HashMap<String?, Int>()

    // Intent extra that selects the mode in initTitle: "see" is read-only, "CashoutRole" shows a
    // next button, and any other value, null included, shows a save button in the title bar.
    private var type: String? = null
    // Gathers the uploaded remote paths and, in toCheckInfo, the typed name and ID. This whole
    // object is what toNext submits.
    private var realBean: RealBean = RealBean()
    override fun getLayoutResource(): Int = R.layout.activity_new_real_user

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // OSS is set up before any upload can be queued and is released again in onDestroy.
        OSSUtil.instance().initOss(AppManager.instance!!)
        type = intent.getStringExtra("type")
        val user = UserRepertory.user
        // A record still under review cannot be edited. The user gets a toast and the activity is
        // asked to finish.
        if (user.realVerifyStatus == "P") {
            Terror("实名认证审核中")
            finish()
        }
        // A rejected record is fetched so the earlier photos and the rejection remark are shown
        // for correction.
        if (user.realVerifyStatus == "F") {
            initRealInfo()
        }
        initTitle()
    }

    private fun initTitle() {
        tab_tv.text = "实名认证"
        tab_back.setOnClickListener { finish() }
        // Only the two editable modes call initView, so in "see" mode no click listeners are
        // attached to the images.
        when (type) {
            "see" -> {
                img_take_photoA.visibility = View.INVISIBLE
                img_take_photoB.visibility = View.INVISIBLE
                img_take_photoC.visibility = View.INVISIBLE
                initRealInfo()
            }
            "CashoutRole" -> {
                to_next.visibility = View.VISIBLE
                to_next.setOnClickListener { toCheckInfo() }
                initView()

            }
            else -> {
                tab_other.text = "保存"
                tab_other.visibility = View.VISIBLE
                tab_other.setTextColor(Color.parseColor("#CFAF78"))
                tab_other.setOnClickListener { toCheckInfo() }
                initView()
            }
        }
    }

    private fun initView() {
        // Each image sets the target slot before opening the chooser. The slot is then captured by
        // path in onActivityResult.
        show_imgA.setOnClickListener {
            mPosition = 0
            toImg()
        }
        show_imgB.setOnClickListener {
            mPosition = 1
            toImg()
        }
        show_imgC.setOnClickListener {
            mPosition = 2
            toImg()
        }


    }

    private fun toImg() {
        // Both choices need both permissions. When either is missing, permission is requested,
        // with request code 0 for the camera and 1 for the gallery, and no picker is opened from
        // this tap.
        val perms = arrayOf("android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE")

        val items = arrayOf("拍照", "从手机相册选择")
        val dialog = ActionSheetDialog(this, items, null)
        dialog.isTitleShow(false).layoutAnimation(null).show()
        dialog.setOnOperItemClickL { parent, view, position, id ->
            when (position) {
                0 -> if (hasPermissions(this@NewRealUserActivity, *perms)) {
                    TakePhotoUtils.takePhoto(this)
                } else {
                    toRequestPermissions(this@NewRealUserActivity, perms, 0)
                }
                1 -> if (hasPermissions(this@NewRealUserActivity, *perms)) {
                    TakePhotoUtils.toPickPhoto(this, 1)
                } else {
                    toRequestPermissions(this@NewRealUserActivity, perms, 1)
                }
            }

            dialog.dismiss()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled camera or gallery result returns early, so no slot is recorded and nothing
        // is uploaded.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            // photo taken with the camera
            160 -> {
                // The captured file's path is read from TakePhotoUtils.mCurrentPhotoPath. This
                // assumes the last takePhoto call set it.
                TakePhotoUtils.galleryAddPic(this)
                val bean = ImgBean()
                bean.localPath = TakePhotoUtils.mCurrentPhotoPath
                slotByPath[bean.localPath] = mPosition
                bean.isUpdate = 0
                bean.packName = imgPackgeName
                bean.back = this@NewRealUserActivity
                OSSUtil.instance().addQueue(AppManager.instance!!, bean)
            }
            // photo picked from the gallery
            159 -> {
                if (data == null) return
                val mSelectPath = data!!.getStringArrayListExtra("SELECTED_PHOTOS")
                // Only the first selected photo is used. An empty or missing selection does
                // nothing.
                if (mSelectPath == null || mSelectPath.isEmpty()) return
                val bean = ImgBean()
                bean.localPath = mSelectPath!![0]
                slotByPath[bean.localPath] = mPosition
                bean.isUpdate = 0
                bean.packName = imgPackgeName
                bean.back = this@NewRealUserActivity
                OSSUtil.instance().addQueue(AppManager.instance!!, bean)
                // The callback is this activity, so the result comes back through onSuccess or
                // onFailure.
                Lerror(this, "TAG-------->" + bean.localPath)
            }
            else -> {
            }
        }
    }

    override fun onSuccess(bean: ImgBean) {
        Log.e("TAG", bean.toString())
        // Resolves the slot from the path recorded at queue time. It falls back to the current
        // mPosition when the path was not recorded, for example an upload queued before this map
        // had it. A slot outside 0..2 changes nothing.
        val slot = slotByPath.remove(bean.localPath) ?: mPosition
        // The view updates are posted through handler, so they run on that handler's looper and
        // not inside the upload callback.
        handler.post {
            when (slot) {
                0 -> {
                    img_take_photoA.visibility = View.INVISIBLE
                    // The preview loads from the local file, while realBean keeps the remote path
                    // (bean.path) that is submitted later.
                    show_imgA.loadImgUrlWithManager(Glide.with(this), bean.localPath)
                    realBean.idImgFront = bean.path
                }
                1 -> {
                    img_take_photoB.visibility = View.INVISIBLE
                    show_imgB.loadImgUrlWithManager(Glide.with(this), bean.localPath)
                    realBean.idImgBack = bean.path
                }
                2 -> {
                    img_take_photoC.visibility = View.INVISIBLE
                    show_imgC.loadImgUrlWithManager(Glide.with(this), bean.localPath)
                    realBean.holdImg = bean.path
                }
            }

        }
    }

    override fun onProgress(pro: Int) {
        Log.e("TAG", pro.toString() + "")
    }

    override fun onFailure(bean: ImgBean, err: String?) {
        // A failed upload leaves realBean unchanged, so toCheckInfo will still reject the missing
        // photo until an upload succeeds.
        Log.e("TAG", err)
        Log.e("TAG", bean.toString())
        val toast = Toast.makeText(this, "上传图片失败，请重新再试", Toast.LENGTH_SHORT)
        toast.show()
    }

    // Loads the stored verification record. Non-empty image paths are shown in their views, and
    // the rest of the form depends on the returned status.
    private fun initRealInfo() {
        ApiService.instance.seeReal()
                .enqueue(object : BaseCallBack<BaseRsps<RealBean>>() {
                    override fun onSuccess(baseRsps: BaseRsps<RealBean>?) {
                        // Replaces realBean as a whole, so any path uploaded before this response
                        // arrives is dropped. If data is null, nothing changes.
                        realBean = baseRsps?.data ?: return
                        if (!realBean.idImgFront.isNullOrEmpty())
                            show_imgA.loadImgUrlWithManager(Glide.with(this@NewRealUserActivity), realBean.idImgFront!!)
                        if (!realBean.idImgBack.isNullOrEmpty())
                            show_imgB.loadImgUrlWithManager(Glide.with(this@NewRealUserActivity), realBean.idImgBack!!)
                        if (!realBean.holdImg.isNullOrEmpty())
                            show_imgC.loadImgUrlWithManager(Glide.with(this@NewRealUserActivity), realBean.holdImg!!)
                        // When rejected, the remark is shown with literal backslash-n sequences
                        // turned into real line breaks, and the fields stay editable. In any other
                        // status the fields are filled and made non-focusable. Note that the ID
                        // comes from idCardNo in the rejected branch and from identity otherwise.
                        if (realBean.realVerifyStatus=="F") {
                            content.visibility=View.VISIBLE
                            if (realBean.realVerifyRemark.isNullOrEmpty()) content.text="审核失败，请重新上传"
                            else content.text=realBean.realVerifyRemark.toString().replace("\\n","\n")
                            user_psw.setText(realBean.name)
                            to_edit_q.setText(realBean.idCardNo)
                        } else {
                            user_psw.setText(realBean.name)
                            user_psw.isFocusable = false
                            to_edit_q.setText(realBean.identity)
                            to_edit_q.isFocusable = false
                        }
                    }

                    override fun onError(code: Int?, error: ErrorRsps?) {
                        showErrorTipDialogBySms(this,supportFragmentManager,error)
                    }
                })
    }

    // The checks run in a fixed order (front, back, holding photo, then name and ID), and only the
    // first failure is reported.
    private fun toCheckInfo() {
        if (realBean.idImgFront.isNullOrEmpty()) {
            Terror("请上传身份证正面照")
            return
        }
        if (realBean.idImgBack.isNullOrEmpty()) {
            Terror("请上传身份证背面照")
            return
        }
        if (realBean.holdImg.isNullOrEmpty()) {
            Terror("请上传手持身份证半身照")
            return
        }
        val name = user_psw.text.toString()
        val id = to_edit_q.text.toString()
        // The && means the ID field is checked only after the name passes. Both must pass before
        // the ID format validator runs.
        if (name.parityEmpty(this, resources.getString(R.string.error_real_name_empty)) &&
                id.parityEmpty(this, resources.getString(R.string.error_id_empty))) {
            if (IdcardValidator.isValidatedAllIdcard(id)) {
                // The typed values are written into realBean only once every check has passed.
                realBean.identity = id
                realBean.name = name
                toNext(realBean)
            } else {
                Terror(resources.getString(R.string.error_id_wrongful))
            }
        }

    }

    private fun toNext(real: RealBean) {
        // The progress dialog is dismissed on both success and error.
        showProgressDialog()
        ApiService.instance.realUser(real)
                .enqueue(object : BaseCallBack<BaseRsps<String>>() {
                    override fun onSuccess(baseRsps: BaseRsps<String>?) {
                        Tsuccess("实名认证提交成功")
                        // Only in the "CashoutRole" mode does success continue to the receivables
                        // card screen, passing the submitted name as "userName".
                        if (type=="CashoutRole") startActivity( Intent(this@NewRealUserActivity,ReceivablesCardActivity::class.java).putExtra("userName",real.name))
                        proDialogDismiss()
                        finish()
                    }

                    override fun onError(code: Int?, error: ErrorRsps?) {
                        // On error the activity stays open with its current data, so the user can
                        // correct the entries and submit again.
                        showErrorTipDialogBySms(this,supportFragmentManager,error)
                        proDialogDismiss()
                    }
                })
    }


    override fun onDestroy() {
        // Releases the OSS setup made in onCreate before the base class tears down the activity.
        OSSUtil.instance().finishOss()
        super.onDestroy()
    }
}
