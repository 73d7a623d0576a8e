/*
 * Collects identity-card photos, an authorization-letter photo for agents, a name, an ID number
 * and a validity date range for either a legal person or an agent, chosen by the "type" intent
 * extra. The user taps one of three image slots, picks camera or gallery, and the chosen file is
 * previewed and queued on OSSUtil; OSSUtil reports back through the OssUploadCallBack methods,
 * which record the resulting path and switch that slot's views via changeShow. The mPosition field
 * links a slot click to the later onActivityResult, and the imgName label set on each ImgBean
 * links an upload callback back to its slot. A sticky MerchantInfoBean event fills the form from
 * saved merchant data, and two date pickers keep the start date no later than the end date.
 */
package com.briledex.ecentm.consumer.core.seller

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.TextView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bumptech.glide.Glide
import com.daotangbill.exlib.commons.logger.LoggerPrinter
import com.daotangbill.exlib.commons.permissions.PermissionCallbacks
import com.daotangbill.exlib.commons.permissions.PermissionsResult
import com.daotangbill.exlib.commons.permissions.hasPermissions
import com.daotangbill.exlib.commons.permissions.toRequestPermissions
import com.daotangbill.exlib.commons.toast.Terror
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.core.seller.event.MerchantInfoBean
import com.briledex.ecentm.consumer.model.pojo.ImgBean
import com.briledex.ecentm.consumer.utils.OSSUtil
import com.briledex.ecentm.consumer.utils.TakePhotoUtils
import com.briledex.ecentm.consumer.utils.loadImgUrlWithManager
import com.briledex.ecentm.consumer.widget.dialog.dialog.listener.OnOperItemClickL
import com.briledex.ecentm.consumer.widget.dialog.dialog.widget.ActionSheetDialog
import kotlinx.android.synthetic.main.act_merchant_upload_idcard.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * Acts as its own upload callback and its own permission callback, so both OSSUtil results and
 * runtime-permission outcomes come back to the methods below.
 */
class MerchantUploadIDCardActivity : BaseActivity(), OSSUtil.OssUploadCallBack, PermissionCallbacks {

    /**
     * Progress is ignored, so a slot stays in its uploading look from changeShow(position, 0)
     * until onSuccess or onFailure arrives.
     */
    override fun onProgress(pro: Int) {

    }

    override fun onSuccess(bean: ImgBean) {
        // View and field updates are posted through handler, not done directly in the callback;
        // imgName decides the slot, and a bean whose name matches none of the three labels changes
        // nothing.
        handler.post {
            when (bean.imgName) {
                IDCARD_A -> {
                    LoggerPrinter.log(Log.ERROR, null, "======IDCARD_A path=" + bean.path)
                    LoggerPrinter.log(Log.ERROR, null, "======IDCARD_A localpath=" + bean.localPath)
                    // The uploaded path and the local file path are both kept; eventMerchantInfo
                    // uses the same pair, showing the uploaded image first and the local file only
                    // when there is no uploaded path.
                    imgA = bean.path
                    imgALocal = bean.localPath
                    changeShow(0, 100)
                }
                IDCARD_B -> {
                    LoggerPrinter.log(Log.ERROR, null, "======IDCARD_B path=" + bean.path)
                    LoggerPrinter.log(Log.ERROR, null, "======IDCARD_B localpath=" + bean.localPath)
                    imgB = bean.path
                    imgBLocal = bean.localPath
                    changeShow(1, 100)
                }
                AUTHOR_LETTER -> {
                    LoggerPrinter.log(Log.ERROR, null, "======AUTHOR_LETTER path=" + bean.path)
                    LoggerPrinter.log(Log.ERROR, null, "======AUTHOR_LETTER localpath=" + bean.localPath)
                    imgAUTH = bean.path
                    imgAUTHLocal = bean.localPath
                    changeShow(2, 100)
                }
            }
        }
    }

    /**
     * A failed upload leaves imgA, imgB and imgAUTH untouched, so any earlier value stays, and the
     * slot switches to the retry look whose button reopens the picker for that slot.
     */
    override fun onFailure(bean: ImgBean, err: String?) {
        LoggerPrinter.log(Log.ERROR, null, "" + err)
        handler.post {
            when (bean.imgName) {
                IDCARD_A -> {
                    changeShow(0, -100)
                }
                IDCARD_B -> {
                    changeShow(1, -100)
                }
                AUTHOR_LETTER -> {
                    changeShow(2, -100)
                }
            }
        }
    }

    override fun getLayoutResource(): Int = R.layout.act_merchant_upload_idcard

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<ImageView>(R.id.tab_back).setOnClickListener {
            onBackPressed()
        }

        // Falls back to the fixed heading when the caller passes no "title" extra.
        findViewById<TextView>(R.id.tab_tv).text = intent.getStringExtra("title") ?: "身份证信息"
        // PERSON_TYPE must be set before eventMerchantInfo runs, because that method branches on
        // it and does nothing for any other value.
        PERSON_TYPE = intent.getStringExtra("type") ?: ""
        when (PERSON_TYPE) {
            PERSON_LEGAL -> {
                //法人
                layout_agent.visibility = View.GONE
            }
            PERSON_AGENT -> {
                //代理人
                layout_agent.visibility = View.VISIBLE
            }
            else -> {
                // Any type other than "legal" or "agent" closes the screen; the early return also
                // skips OSS setup, initView and the AppManager registration below.
                Terror("未指定类型：法人或者代理人")
                finish()
                return
            }
        }

        // OSS is set up before any slot can be tapped, since initView wires the slot clicks that
        // lead to OSSUtil.addQueue.
        OSSUtil.instance().initOss(AppManager.getInstance())
        initView()

        btn_finish.setOnClickListener(FinishClickListener(this))

        // Registration comes last, after the type and the views are ready, so anything it triggers
        // finds PERSON_TYPE and the listeners in place.
        AppManager.getInstance().register(this)
    }

    override fun onDestroy() {
        // Teardown runs in reverse of onCreate: unregister first, then finishOss, then the
        // framework's own onDestroy.
        AppManager.getInstance().unregister(this)
        OSSUtil.instance().finishOss()
        super.onDestroy()
    }

    /**
     * 根据商户信息更新UI
     */
    @Subscribe(priority = 5, sticky = true, threadMode = ThreadMode.MAIN)
    fun eventMerchantInfo(bean: MerchantInfoBean) {

        // Only the fields for the current person type are read from the bean; the agent branch
        // also loads the authorization letter, while the legal branch leaves slot C as it is.
        // Neither branch calls changeShow or fills selectedStartDate and selectedEndDate, so the
        // status views keep their initial look and the pickers do not start from the loaded dates.
        when (PERSON_TYPE) {
            PERSON_LEGAL -> {
                txt_Name.setText(bean.legalPersonName)
                txt_No.setText(bean.legalPersonIdNumber)

                imgA = bean.legalIdImgFront
                imgALocal = bean.imgALocalOfLegal
                // Uploaded path wins over local path; when both are null or empty, the image view
                // keeps whatever it already shows.
                if (imgA.isNullOrEmpty().not()) {
                    show_imgA.loadImgUrlWithManager(Glide.with(this@MerchantUploadIDCardActivity), imgA)
                } else if (imgALocal.isNullOrEmpty().not()) {
                    show_imgA.loadImgUrlWithManager(Glide.with(this@MerchantUploadIDCardActivity), imgALocal)
                }

                imgB = bean.legalIdImgBack
                imgBLocal = bean.imgBLocalOfLegal
                if (imgB.isNullOrEmpty().not()) {
                    show_imgB.loadImgUrlWithManager(Glide.with(this@MerchantUploadIDCardActivity), imgB)
                } else if (imgBLocal.isNullOrEmpty().not()) {
                    show_imgB.loadImgUrlWithManager(Glide.with(this@MerchantUploadIDCardActivity), imgBLocal)
                }

                startTime = bean.legalIdStartTime
                stopTime = bean.legalIdStopTime
                btn_date_start.text = startTime
                // An end date beginning with "2100" is shown as long-term: the box is ticked, the
                // end button is disabled and blanked. This matches "2100-01-01", the value the
                // checkbox listener in initView stores. Ticking the box in code here also fires
                // that listener, which sets stopTime to "2100-01-01" again or to the end button's
                // text.
                if (stopTime != null && stopTime!!.startsWith("2100")) {
                    btn_date_end.isEnabled = false
                    cb_longTime.isChecked = true
                    btn_date_end.text = ""
                } else {
                    btn_date_end.isEnabled = true
                    cb_longTime.isChecked = false
                    btn_date_end.text = stopTime
                }
            }
            PERSON_AGENT -> {
                txt_Name.setText(bean.proxyPersonName)
                txt_No.setText(bean.proxyPersonIdNumber)

                imgA = bean.proxyIdImgFront
                imgALocal = bean.imgALocalOfAgent
                if (imgA.isNullOrEmpty().not()) {
                    show_imgA.loadImgUrlWithManager(Glide.with(this@MerchantUploadIDCardActivity), imgA)
                } else if (imgALocal.isNullOrEmpty().not()) {
                    show_imgA.loadImgUrlWithManager(Glide.with(this@MerchantUploadIDCardActivity), imgALocal)
                }

                imgB = bean.proxyIdImgBack
                imgBLocal = bean.imgBLocalOfAgent
                if (imgB.isNullOrEmpty().not()) {
                    show_imgB.loadImgUrlWithManager(Glide.with(this@MerchantUploadIDCardActivity), imgB)
                } else if (imgBLocal.isNullOrEmpty().not()) {
                    show_imgB.loadImgUrlWithManager(Glide.with(this@MerchantUploadIDCardActivity), imgBLocal)
                }

                imgAUTH = bean.authImg
                imgAUTHLocal = bean.imgAUTHLocalOfAgent
                if (imgAUTH.isNullOrEmpty().not()) {
                    show_imgC.loadImgUrlWithManager(Glide.with(this@MerchantUploadIDCardActivity), imgAUTH)
                } else if (imgAUTHLocal.isNullOrEmpty().not()) {
                    show_imgC.loadImgUrlWithManager(Glide.with(this@MerchantUploadIDCardActivity), imgAUTHLocal)
                }

                startTime = bean.proxyIdStartTime
                stopTime = bean.proxyIdStopTime
                btn_date_start.text = startTime
                // Same long-term rule as the legal branch, applied to the agent's dates; for
                // example "2100-01-01" ticks the box, while "2030-06-30" leaves it unticked and
                // shows that text.
                if (stopTime != null && stopTime!!.startsWith("2100")) {
                    btn_date_end.isEnabled = false
                    cb_longTime.isChecked = true
                    btn_date_end.text = ""
                } else {
                    btn_date_end.isEnabled = true
                    cb_longTime.isChecked = false
                    btn_date_end.text = stopTime
                }
            }
        }
    }

    /**
     * These labels double as upload keys: getImgBean and onActivityResult put one into
     * ImgBean.imgName, and onSuccess and onFailure match on it to find slot 0, 1 or 2.
     */
    private val IDCARD_A = "身份证国徽面"
    private val IDCARD_B = "身份证人头像面"
    private val AUTHOR_LETTER = "委托书"

    /**
     * Holds "legal" or "agent" after a successful onCreate and stays empty otherwise.
     */
    var PERSON_TYPE: String = ""
    val PERSON_LEGAL = "legal"
    val PERSON_AGENT = "agent"

    /**
     * Uploaded paths filled by onSuccess or eventMerchantInfo; the *Local fields beside them hold
     * the on-device files used for previews.
     */
    var imgA: String? = null
    var imgB: String? = null
    var imgAUTH: String? = null
    var imgALocal: String? = null
    var imgBLocal: String? = null
    var imgAUTHLocal: String? = null

    /**
     * Puts every slot in its not-uploaded look. The take-photo, retry and change views of a slot
     * all run the same steps: remember the slot index in mPosition, then open the picker.
     */
    private fun initView() {
        //A
        shadow_uploadingA.visibility = View.GONE
        tv_retryA.visibility = View.GONE
        tv_changeA.visibility = View.GONE
        img_take_photoA.visibility = View.VISIBLE
        img_take_photoA.setOnClickListener {
            mPosition = 0
            selectImg()
        }
        tv_retryA.setOnClickListener {
            mPosition = 0
            selectImg()
        }
        tv_changeA.setOnClickListener {
            mPosition = 0
            selectImg()
        }

        //B
        shadow_uploadingB.visibility = View.GONE
        tv_retryB.visibility = View.GONE
        tv_changeB.visibility = View.GONE
        img_take_photoB.visibility = View.VISIBLE
        img_take_photoB.setOnClickListener {
            mPosition = 1
            selectImg()
        }
        tv_retryB.setOnClickListener {
            mPosition = 1
            selectImg()
        }
        tv_changeB.setOnClickListener {
            mPosition = 1
            selectImg()
        }

        //C
        shadow_uploadingC.visibility = View.GONE
        tv_retryC.visibility = View.GONE
        tv_changeC.visibility = View.GONE
        img_take_photoC.visibility = View.VISIBLE
        img_take_photoC.setOnClickListener {
            mPosition = 2
            selectImg()
        }
        tv_retryC.setOnClickListener {
            mPosition = 2
            selectImg()
        }
        tv_changeC.setOnClickListener {
            mPosition = 2
            selectImg()
        }

        btn_date_start.setOnClickListener { showPickerDateView(DATE_START) }
        btn_date_end.setOnClickListener { showPickerDateView(DATE_END) }
        // Ticking the box disables the end button and stores the fixed long-term date. Unticking
        // copies the end button's text back into stopTime, which is empty when eventMerchantInfo
        // had blanked it for a long-term date.
        cb_longTime.setOnCheckedChangeListener { _, isChecked ->
            btn_date_end.isEnabled = !isChecked
            stopTime = if (isChecked) {
                "2100-01-01"
            } else {
                btn_date_end.text.toString()
            }
        }
    }

    /**
     * position picks slot A, B or C (0, 1 or 2). status 0 shows the uploading shadow, -100 shows
     * retry with a red tip, 100 shows change with a green tip, and any other value restores the
     * take-photo view. A position outside 0..2 changes nothing.
     */
    private fun changeShow(position: Int, status: Int) {
        when (position) {
            0 -> {
                when (status) {
                    0 -> {//上传中
                        shadow_uploadingA.visibility = View.VISIBLE
                        img_take_photoA.visibility = View.GONE
                        tv_retryA.visibility = View.GONE
                        tv_changeA.visibility = View.GONE
                        tv_upload_tipA.visibility = View.GONE
                    }
                    -100 -> {//上传失败
                        shadow_uploadingA.visibility = View.GONE
                        img_take_photoA.visibility = View.GONE
                        tv_retryA.visibility = View.VISIBLE
                        tv_changeA.visibility = View.GONE
                        tv_upload_tipA.text = "上传失败,请重试"
                        tv_upload_tipA.visibility = View.VISIBLE
                        tv_upload_tipA.setTextColor(ContextCompat.getColor(AppManager.getInstance(), R.color.color_red))
                    }

                    100 -> {//上传成功
                        shadow_uploadingA.visibility = View.GONE
                        img_take_photoA.visibility = View.GONE
                        tv_retryA.visibility = View.GONE
                        tv_changeA.visibility = View.VISIBLE
                        tv_upload_tipA.text = "上传完成"
                        tv_upload_tipA.visibility = View.VISIBLE
                        tv_upload_tipA.setTextColor(ContextCompat.getColor(AppManager.getInstance(), R.color.color_green))
                    }
                    else -> {//未上传
                        shadow_uploadingA.visibility = View.GONE
                        img_take_photoA.visibility = View.VISIBLE
                        tv_retryA.visibility = View.GONE
                        tv_changeA.visibility = View.GONE
                        tv_upload_tipA.visibility = View.GONE
                    }
                }
            }
            1 -> {
                when (status) {
                    0 -> {
                        shadow_uploadingB.visibility = View.VISIBLE
                        img_take_photoB.visibility = View.GONE
                        tv_retryB.visibility = View.GONE
                        tv_changeB.visibility = View.GONE
                        tv_upload_tipB.visibility = View.GONE
                    }
                    -100 -> {
                        shadow_uploadingB.visibility = View.GONE
                        img_take_photoB.visibility = View.GONE
                        tv_retryB.visibility = View.VISIBLE
                        tv_changeB.visibility = View.GONE
                        tv_upload_tipB.text = "上传失败,请重试"
                        tv_upload_tipB.visibility = View.VISIBLE
                        tv_upload_tipB.setTextColor(ContextCompat.getColor(AppManager.getInstance(), R.color.color_red))
                    }

                    100 -> {
                        shadow_uploadingB.visibility = View.GONE
                        img_take_photoB.visibility = View.GONE
                        tv_retryB.visibility = View.GONE
                        tv_changeB.visibility = View.VISIBLE
                        tv_upload_tipB.text = "上传完成"
                        tv_upload_tipB.visibility = View.VISIBLE
                        tv_upload_tipB.setTextColor(ContextCompat.getColor(AppManager.getInstance(), R.color.color_green))
                    }
                    else -> {
                        shadow_uploadingB.visibility = View.GONE
                        img_take_photoB.visibility = View.VISIBLE
                        tv_retryB.visibility = View.GONE
                        tv_changeB.visibility = View.GONE
                        tv_upload_tipB.visibility = View.GONE
                    }
                }
            }
            2 -> {
                when (status) {
                    0 -> {
                        shadow_uploadingC.visibility = View.VISIBLE
                        img_take_photoC.visibility = View.GONE
                        tv_retryC.visibility = View.GONE
                        tv_changeC.visibility = View.GONE
                        tv_upload_tipC.visibility = View.GONE
                    }
                    -100 -> {
                        shadow_uploadingC.visibility = View.GONE
                        img_take_photoC.visibility = View.GONE
                        tv_retryC.visibility = View.VISIBLE
                        tv_changeC.visibility = View.GONE
                        tv_upload_tipC.text = "上传失败,请重试"
                        tv_upload_tipC.visibility = View.VISIBLE
                        tv_upload_tipC.setTextColor(ContextCompat.getColor(AppManager.getInstance(), R.color.color_red))
                    }
                    100 -> {
                        shadow_uploadingC.visibility = View.GONE
                        img_take_photoC.visibility = View.GONE
                        tv_retryC.visibility = View.GONE
                        tv_changeC.visibility = View.VISIBLE
                        tv_upload_tipC.text = "上传完成"
                        tv_upload_tipC.visibility = View.VISIBLE
                        tv_upload_tipC.setTextColor(ContextCompat.getColor(AppManager.getInstance(), R.color.color_green))
                    }
                    else -> {
                        shadow_uploadingC.visibility = View.GONE
                        img_take_photoC.visibility = View.VISIBLE
                        tv_retryC.visibility = View.GONE
                        tv_changeC.visibility = View.GONE
                        tv_upload_tipC.visibility = View.GONE
                    }
                }
            }
            else -> {

            }
        }
    }

    /**
     * Fills defaultImg and imgName from the slot index and returns a new bean; any index other
     * than 0..2 gives drawable 0 and an empty name.
     */
    private fun getImgBean(path: String?, position: Int): ImgBean {
        val imgBean = ImgBean()
        imgBean.defaultImg = when (position) {
            0 -> {
                R.drawable.b_ic_img_idcard_back
            }
            1 -> {
                R.drawable.b_ic_img_idcard_front
            }
            2 -> {
                R.drawable.b_ic_img_bankcard_front
            }
            else -> {
                0
            }
        }
        imgBean.imgName = when (position) {
            0 -> {
                IDCARD_A
            }
            1 -> {
                IDCARD_B
            }
            2 -> {
                AUTHOR_LETTER
            }
            else -> {
                ""
            }
        }
        imgBean.path = path
        // The bean carries this activity, the OssUploadCallBack implementer, so the upload outcome
        // can come back to onSuccess or onFailure.
        imgBean.back = this
        // Any non-null path, even "", marks the bean as 100; onActivityResult passes "" and then
        // overwrites isUpdate with 0, so this value never reaches the queue from there.
        if (path != null) {
            imgBean.isUpdate = 100
        }
        return imgBean
    }

    /**
     * -1 until a slot is tapped; onActivityResult returns without uploading while it is outside
     * 0..2.
     */
    private var mPosition: Int = -1

    /**
     * The chosen dialog row index is reused as the permission request code (0 camera, 1 gallery),
     * which is how onPermissionsGranted knows which action to resume after the user grants access.
     */
    private fun selectImg() {
        //弹出选择图片dialog
        val mStringItems = arrayOf("拍照", "从手机相册选择")
        val dialog = ActionSheetDialog(this, mStringItems, null)
        dialog.isTitleShow(false).layoutAnimation(null).show()
        dialog.setOnOperItemClickL(object : OnOperItemClickL {
            override fun onOperItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                when (position) {
                    0 -> {
                        // Both camera and storage permissions are required for either option, so a
                        // user who only grants one cannot pick from the gallery either.
                        if (hasPermissions(this@MerchantUploadIDCardActivity, *perms)) {
                            TakePhotoUtils.takePhoto(this@MerchantUploadIDCardActivity)
                        } else {
                            toRequestPermissions(this@MerchantUploadIDCardActivity, perms, 0)
                        }
                    }
                    1 -> {
                        if (hasPermissions(this@MerchantUploadIDCardActivity, *perms)) {
                            TakePhotoUtils.toPickPhoto(this@MerchantUploadIDCardActivity, 1)
                        } else {
                            toRequestPermissions(this@MerchantUploadIDCardActivity, perms, 1)
                        }
                    }
                }
                // The sheet is dismissed after every row click, whether the action started or a
                // permission request was shown.
                dialog.dismiss()
            }
        })
    }

    /**
     * Checked as a group by hasPermissions and requested as a group by toRequestPermissions.
     */
    private val perms = arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // The raw result goes to the library's PermissionsResult together with this activity, the
        // PermissionCallbacks implementer that receives onPermissionsGranted and
        // onPermissionsDenied.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 设置权限申请结果处理类
        PermissionsResult(this, requestCode, permissions, grantResults)
    }

    /**
     * Any request code other than 0 opens the gallery, matching the codes selectImg passes.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        if (requestCode == 0) {
            TakePhotoUtils.takePhoto(this)
        } else {
            TakePhotoUtils.toPickPhoto(this, 1)
        }
    }

    /**
     * On denial nothing happens; the slot keeps its current look and the user can tap it again.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
    }


    /**
     * Only RESULT_OK is handled, so a cancelled camera or gallery screen leaves the slot
     * unchanged. Example: tapping tv_retryB sets mPosition to 1, the gallery returns ["x.jpg"],
     * slot B previews x.jpg, a bean named with the IDCARD_B label is queued and slot B shows
     * uploading; a later onSuccess for that name stores imgB and shows change.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            Activity.RESULT_OK ->
                when (requestCode) {
                    159 -> {
                        if (data == null) return
                        // Only the first entry of SELECTED_PHOTOS is used; a missing or empty list
                        // ends the handler before any bean is queued or view changed.
                        val result = data.getStringArrayListExtra("SELECTED_PHOTOS")
                        if (result == null || result.isEmpty()) return

                        val imgBean = getImgBean("", mPosition)
                        when (mPosition) {
                            0 -> {
                                imgBean.imgName = IDCARD_A
                                show_imgA.loadImgUrlWithManager(Glide.with(this), result[0])
                            }
                            1 -> {
                                imgBean.imgName = IDCARD_B
                                show_imgB.loadImgUrlWithManager(Glide.with(this), result[0])
                            }
                            2 -> {
                                imgBean.imgName = AUTHOR_LETTER
                                show_imgC.loadImgUrlWithManager(Glide.with(this), result[0])
                            }
                            else -> return
                        }
                        imgBean.localPath = result[0]
                        // Status 0 both marks the queued bean as uploading and, through changeShow
                        // below, shows the uploading shadow for the same slot.
                        imgBean.isUpdate = 0//上传中
                        // Beans arrive without a packName from getImgBean, so this sets the lazy
                        // default before OSSUtil receives the bean.
                        if (imgBean.packName.isNullOrBlank()) {
                            imgBean.packName = imgPackgeName
                        }
                        OSSUtil.instance().addQueue(AppManager.getInstance(), imgBean)
                        changeShow(mPosition, imgBean.isUpdate)
                    }
                    160     //相机照片
                    -> {
                        // The camera result is read from TakePhotoUtils.mCurrentPhotoPath, not
                        // from the Intent, so it relies on the path saved when
                        // TakePhotoUtils.takePhoto started the camera.
                        TakePhotoUtils.galleryAddPic(this)

                        val imgBean = getImgBean("", mPosition)
                        when (mPosition) {
                            0 -> {
                                imgBean.imgName = IDCARD_A
                                show_imgA.loadImgUrlWithManager(Glide.with(this), TakePhotoUtils.mCurrentPhotoPath)
                            }
                            1 -> {
                                imgBean.imgName = IDCARD_B
                                show_imgB.loadImgUrlWithManager(Glide.with(this), TakePhotoUtils.mCurrentPhotoPath)
                            }
                            2 -> {
                                imgBean.imgName = AUTHOR_LETTER
                                show_imgC.loadImgUrlWithManager(Glide.with(this), TakePhotoUtils.mCurrentPhotoPath)
                            }
                            else -> return
                        }
                        imgBean.localPath = TakePhotoUtils.mCurrentPhotoPath
                        imgBean.isUpdate = 0//上传中
                        if (imgBean.packName.isNullOrBlank()) {
                            imgBean.packName = imgPackgeName
                        }
                        OSSUtil.instance().addQueue(AppManager.getInstance(), imgBean)
                        changeShow(mPosition, imgBean.isUpdate)
                    }
                }
        }
    }


    /**
     * 提交数据
     */
    var startTime: String? = null
    /**
     * Dates are kept as yyyy-MM-dd text from getTime, or "2100-01-01" for long-term;
     * selectedStartDate and selectedEndDate hold the same picks as Calendars for the order checks.
     */
    var stopTime: String? = null
    private val DATE_START = 0
    private val DATE_END = 1
    private var selectedStartDate: Calendar? = null
    private var selectedEndDate: Calendar? = null

    /**
     * Builds a new formatter on each call using the default locale; for example 1 March 2021 gives
     * "2021-03-01".
     */
    private fun getTime(date: Date): String {//可根据需要自行截取数据显示
        val format = SimpleDateFormat("yyyy-MM-dd")
        return format.format(date)
    }

    /**
     * Picker range runs from 1980-01-01 to 2100-01-01, since Calendar months count from 0. For the
     * end picker, the lower bound moves up to the chosen start date when there is one. The picker
     * opens on the previous choice for that button, or on today.
     */
    private fun showPickerDateView(dateTag: Int = DATE_START) {
        var startDate = Calendar.getInstance()
        startDate.set(1980, 0, 1)
        val endDate = Calendar.getInstance()
        endDate.set(2100, 0, 1)
        //时间选择器
        val date = when (dateTag) {
            DATE_START -> selectedStartDate ?: Calendar.getInstance()
            DATE_END -> {
                startDate = selectedStartDate ?: startDate
                selectedEndDate ?: Calendar.getInstance()
            }
            else -> Calendar.getInstance()
        }
        val pvTime = TimePickerBuilder(this,
            OnTimeSelectListener { date, _ ->//选中事件回调
                when (dateTag) {
                    DATE_START -> {
                        //将通过 OnTimeSelectListener 拿到的时间也设置给 selectedStartDate
                        if (selectedEndDate != null && date.after(selectedEndDate!!.time)) {
                            Terror("开始时间不能大于结束时间")
                            return@OnTimeSelectListener
                        }
                        if (null == selectedStartDate) {
                            selectedStartDate = Calendar.getInstance()
                        }
                        // The Calendar is created once and then reused, so later pickers and order
                        // checks see the newest choice.
                        selectedStartDate!!.time = date
                        btn_date_start.text = getTime(date)
                        startTime = getTime(date)
                    }
                    DATE_END -> {
                        // Rejects an end before the chosen start; for example start 2020-05-01 and
                        // end 2019-01-01 shows the toast and keeps the old end.
                        if (selectedStartDate != null && date.before(selectedStartDate!!.time)) {
                            Terror("结束时间不能小于开始时间")
                            return@OnTimeSelectListener
                        }
                        if (selectedEndDate == null) {
                            selectedEndDate = Calendar.getInstance()
                        }
                        selectedEndDate!!.time = date
                        btn_date_end.text = getTime(date)
                        stopTime = getTime(date)
                    }
                }
            }).setDate(date)
            .setRangDate(startDate, endDate)
            .build()
        pvTime.show()
    }

    /**
     * Default packName for queued images, used only when a bean has none.
     */
    private val imgPackgeName: String by lazy { "consumer" }
}
