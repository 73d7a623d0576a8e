/*
 * Collects a merchant's business licence photo, registration number and validity dates, then posts
 * them as a Step1.License event and closes. A sticky MerchantInfoBean event fills in the form.
 * Tapping the photo area opens a chooser, asks for camera and storage permissions if needed, and
 * starts capture or picking. onActivityResult queues the chosen file with OSSUtil. The OSS
 * callbacks store the remote path and switch the upload widgets through changeShow. The date
 * pickers keep start before end through selectedStartDate and selectedEndDate, and the finish
 * button checks every field before posting.
 */
package com.briledex.ecentm.consumer.core.seller

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.util.Log
import android.view.View

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bumptech.glide.Glide
import com.daotangbill.exlib.commons.logger.LoggerPrinter
import com.daotangbill.exlib.commons.permissions.PermissionCallbacks
import com.daotangbill.exlib.commons.permissions.PermissionsResult
import com.daotangbill.exlib.commons.permissions.hasPermissions
import com.daotangbill.exlib.commons.permissions.toRequestPermissions
import com.daotangbill.exlib.commons.toast.Terror
import com.daotangbill.exlib.commons.utils.parityEmpty
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.UserRepertory
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.core.seller.event.MerchantInfoBean
import com.briledex.ecentm.consumer.core.seller.event.Step1
import com.briledex.ecentm.consumer.model.pojo.ImgBean
import com.briledex.ecentm.consumer.utils.OSSUtil
import com.briledex.ecentm.consumer.utils.TakePhotoUtils
import com.briledex.ecentm.consumer.utils.loadImgUrlWithManager
import com.briledex.ecentm.consumer.widget.dialog.dialog.widget.ActionSheetDialog

import kotlinx.android.synthetic.main.act_merchant_license.*

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 商家上传营业执照照片，填写有效期等信息界面
 */
class MerchantUploadLicenseActivity : BaseActivity(), OSSUtil.OssUploadCallBack,
    PermissionCallbacks {
    //包名
    private val imgPackgeName: String by lazy { "img/consumer/" + UserRepertory.user.userId + "/" }

    override fun getLayoutResource() = R.layout.act_merchant_license

    /**
     * Remote path of the uploaded photo, set by onSuccess or by the prefill event; the finish
     * button requires it, so a photo that was picked but never uploaded cannot be submitted.
     */
    var busLicenseImg: String? = null
    /**
     * Local file path of the same photo, kept with the licence and used as the preview when no
     * remote path exists.
     */
    var busLicenseImgLocal: String? = null

    /**
     * OSS is initialised and AppManager registration happens here; onDestroy undoes both, so the
     * upload callbacks and event delivery only live as long as the screen.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tab_back.setOnClickListener { onBackPressed() }
        tab_tv.text = "上传营业执照"
        initView()
        OSSUtil.instance().initOss(AppManager.getInstance())
        AppManager.getInstance().register(this)
    }

    /**
     * Tear-down mirrors onCreate, with super.onDestroy called last after OSS is finished and the
     * activity is unregistered.
     */
    override fun onDestroy() {
        OSSUtil.instance().finishOss()
        AppManager.getInstance().unregister(this)
        super.onDestroy()
    }

    /**
     * Both hold "yyyy-MM-dd" text when set by the picker through getTime; stopTime becomes
     * "2100-01-01" when the long-term box is checked.
     */
    var startTime: String? = null
    var stopTime: String? = null

    //接收执照的相关内容
    @Subscribe(sticky = true, priority = 5, threadMode = ThreadMode.MAIN)
    fun eventMerchantInfo(bean: MerchantInfoBean) {
        LoggerPrinter.log(Log.ERROR, null, "busLicenseNo=${bean.busLicenseNo},busLicenseImg=${bean.busLicenseImg},busLicenseImgLocal=${bean.busLicenseImgLocal}")
        txt_busLicenseNo.setText(bean.busLicenseNo)
        startTime = bean.busLicenseStartTime
        stopTime = bean.busLicenseStopTime
        btn_date_start.text = startTime
        // A stop date starting with 2100 is the same marker the long-term checkbox writes. For
        // example, "2100-01-01" shows as a checked box with an empty, disabled end button instead
        // of a date.
        if (stopTime?.startsWith("2100") == true) {
            btn_date_end.isEnabled = false
            cb_longTime.isChecked = true
            btn_date_end.text = ""
        } else {
            btn_date_end.isEnabled = true
            cb_longTime.isChecked = false
            btn_date_end.text = stopTime
        }

        busLicenseImg = bean.busLicenseImg
        busLicenseImgLocal = bean.busLicenseImgLocal

        // The remote image wins; the local path is only loaded when there is no remote one, and
        // with neither the preview is left as it was.
        if (busLicenseImg.isNullOrEmpty()) {
            if (!busLicenseImgLocal.isNullOrEmpty()) {
                show_imgA.loadImgUrlWithManager(Glide.with(this), bean.busLicenseImgLocal)
            }
        } else {
            show_imgA.loadImgUrlWithManager(Glide.with(this), bean.busLicenseImg)
        }
    }

    private fun initView() {
        // Same widget state as the else branch of changeShow: only the take-photo button is
        // visible.
        shadow_uploadingA.visibility = View.GONE
        tv_retryA.visibility = View.GONE
        tv_changeA.visibility = View.GONE
        img_take_photoA.visibility = View.VISIBLE
        img_take_photoA.setOnClickListener {
            selectImg()
        }
        // Take photo, change and retry all open the same chooser, so a new pick always starts a
        // new upload.
        tv_changeA.setOnClickListener { selectImg() }
        tv_retryA.setOnClickListener { selectImg() }
        btn_date_start.setOnClickListener { showPickerDateView(DATE_START) }
        btn_date_end.setOnClickListener { showPickerDateView(DATE_END) }

        // Checking disables the end button and writes the 2100 marker; unchecking takes stopTime
        // back from whatever text the end button shows.
        cb_longTime.setOnCheckedChangeListener { button, b ->
            btn_date_end.isEnabled = !b
            stopTime = if (b) "2100-01-01" else btn_date_end.text.toString()
        }

        // Checks run in order photo, number, start date, end date. The first one whose parityEmpty
        // returns false shows its message through the lambda and ends the handler. Only when all
        // pass is the License built with the trimmed number, posted through postOnly, and the
        // screen finished.
        btn_finish.setOnClickListener {
            if (!busLicenseImg.parityEmpty { Terror("请上传照片") }) return@setOnClickListener
            if (!txt_busLicenseNo.text.toString().trim().parityEmpty { Terror("请填写营业执照注册号") }) return@setOnClickListener
            if (!startTime.parityEmpty { Terror("请选择起始日期") }) return@setOnClickListener
            if (!stopTime.parityEmpty { Terror("请选择截止日期") }) return@setOnClickListener

            val license = Step1.License()
            license.busLicenseNo = txt_busLicenseNo.text.toString().trim()
            license.busLicenseImg = busLicenseImg
            license.busLicenseImgLocal = busLicenseImgLocal
            license.busLicenseStartTime = startTime
            license.busLicenseStopTime = stopTime
            AppManager.getInstance().postOnly(license)
            finish()
        }
    }

    /**
     * status：100 上传完成，-100 上传失败，0 上传中
     */
    private fun changeShow(position: Int = 0, status: Int) {
        // Only position 0 is handled; any other position changes nothing. Status 100 shows the
        // change button and a green tip, -100 shows retry and a red tip, 0 shows the uploading
        // shadow, and any other value restores the initial take-photo state.
        if (position == 0) {
            when (status) {
                100 -> {
                    shadow_uploadingA.visibility = View.GONE
                    img_take_photoA.visibility = View.GONE
                    tv_retryA.visibility = View.GONE
                    tv_changeA.visibility = View.VISIBLE
                    tv_upload_tipA.text = "上传完成"
                    tv_upload_tipA.visibility = View.VISIBLE
                    tv_upload_tipA.setTextColor(ContextCompat.getColor(AppManager.getInstance(), R.color.color_green))
                }
                -100 -> {
                    shadow_uploadingA.visibility = View.GONE
                    img_take_photoA.visibility = View.GONE
                    tv_retryA.visibility = View.VISIBLE
                    tv_changeA.visibility = View.GONE
                    tv_upload_tipA.text = "上传失败,请重试"
                    tv_upload_tipA.visibility = View.VISIBLE
                    tv_upload_tipA.setTextColor(ContextCompat.getColor(AppManager.getInstance(), R.color.color_red))
                }
                0 -> {
                    shadow_uploadingA.visibility = View.VISIBLE
                    img_take_photoA.visibility = View.GONE
                    tv_retryA.visibility = View.GONE
                    tv_changeA.visibility = View.GONE
                    tv_upload_tipA.visibility = View.GONE
                }
                else -> {
                    shadow_uploadingA.visibility = View.GONE
                    img_take_photoA.visibility = View.VISIBLE
                    tv_retryA.visibility = View.GONE
                    tv_changeA.visibility = View.GONE
                    tv_upload_tipA.visibility = View.GONE
                }
            }
        }
    }

    override fun onSuccess(bean: ImgBean) {
        // The field updates and view changes are posted to handler instead of being run directly
        // inside the OSS callback.
        handler.post {
            LoggerPrinter.log(Log.ERROR, null, "======busLicenseImg path=" + bean.path)
            LoggerPrinter.log(Log.ERROR, null, "======busLicenseImg localpath=" + bean.localPath)

            busLicenseImg = bean.path
            busLicenseImgLocal = bean.localPath
            changeShow(0, 100)
        }
    }

    /**
     * Progress is ignored, so the uploading shadow stays until onSuccess or onFailure.
     */
    override fun onProgress(pro: Int) {}

    /**
     * A failure leaves busLicenseImg untouched, so the path from an earlier successful upload
     * still satisfies the finish check.
     */
    override fun onFailure(bean: ImgBean, err: String?) {
        LoggerPrinter.log(Log.ERROR, null, "" + err)
        handler.post { changeShow(0, -100) }
    }

    /**
     * 照片 or 相册
     */
    private val perms = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    /**
     * Item 0 is the camera and item 1 the gallery. Both need the same two permissions, and the
     * request code passed is the item position, which lets onPermissionsGranted resume the right
     * action. The sheet is dismissed after any item.
     */
    private fun selectImg() {
        val ss = arrayOf("拍照", "从手机相册选择")
        val dialog = ActionSheetDialog(this, ss, null)
        dialog.isTitleShow(false).layoutAnimation(null).show()
        dialog.setOnOperItemClickL { parent, view, position, id ->
            when (position) {
                0 -> {//拍照
                    if (hasPermissions(this, perms))
                        TakePhotoUtils.takePhoto(this)
                    else
                        toRequestPermissions(this, perms, 0)
                }
                1 -> { //相册选择
                    if (hasPermissions(this, perms))
                        TakePhotoUtils.toPickPhoto(this, 1)
                    else
                        toRequestPermissions(this, perms, 1)
                }
                else -> {
                }
            }
            dialog.dismiss()
        }
    }


    /**
     * The result goes to the library's PermissionsResult together with this activity as the
     * PermissionCallbacks receiver.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionsResult(this, requestCode, permissions, grantResults)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        // Request code 0 resumes the camera; every other code opens the gallery with a count of 1.
        if (requestCode == 0)
            TakePhotoUtils.takePhoto(this)
        else
            TakePhotoUtils.toPickPhoto(this, 1)
    }

    /**
     * Denial does nothing; the chooser has already been dismissed, so the user must tap again.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored, so no upload starts and the widgets keep their
        // state.
        if (resultCode != RESULT_OK) {
            return
        }
        val bean = ImgBean()
        // Setting back to this activity lets the queued upload report to onSuccess and onFailure
        // here.
        bean.back = this


        when (requestCode) {
            160 -> {//拍照
                TakePhotoUtils.galleryAddPic(this)
                show_imgA.loadImgUrlWithManager(Glide.with(this), TakePhotoUtils.mCurrentPhotoPath)
                bean.localPath = TakePhotoUtils.mCurrentPhotoPath
            }

            159 -> {//相册选择
                // A gallery result without an Intent or with an empty SELECTED_PHOTOS list returns
                // before anything is queued. Otherwise only the first photo is previewed and
                // uploaded.
                data ?: return
                val photos = data.getStringArrayListExtra("SELECTED_PHOTOS")

                if (photos != null && photos.isNotEmpty()) {
                    show_imgA.loadImgUrlWithManager(Glide.with(this), photos[0])
                    bean.localPath = photos[0]
                } else {
                    return
                }
            }
        }
        // isUpdate 0 is also passed to changeShow below, which puts the widgets into the uploading
        // state. An empty packName falls back to the per-user folder; for example, userId 42 gives
        // "img/consumer/42/".
        bean.isUpdate = 0
        if (bean.packName.isNullOrBlank()) {
            bean.packName = imgPackgeName
        }
        OSSUtil.instance().addQueue(AppManager.getInstance(), bean)
        changeShow(0, bean.isUpdate)


    }


    /**
     * Tags passed to showPickerDateView to tell the start picker from the end picker.
     */
    private val DATE_START = 0
    private val DATE_END = 1

    /**
     * A new formatter is made on every call. For example, 5 March 2020 becomes "2020-03-05".
     */
    private fun getTime(date: Date): String {//可根据需要自行截取数据显示
        val format = SimpleDateFormat("yyyy-MM-dd")
        return format.format(date)
    }

    private var selectedStartDate: Calendar? = null
    private var selectedEndDate: Calendar? = null

    /**
     * 选择执照起止日期
     */
    private fun showPickerDateView(dateTag: Int = 0) {
        //控制时间范围
        var stDate = Calendar.getInstance()
        // Month 0 is January, so the range runs from 1 January 1980 to 1 January 2100.
        // Calendar.set leaves the current time of day in place.
        stDate.set(1980, 0, 1)
        val enDate = Calendar.getInstance()
        enDate.set(2100, 0, 1)

        var pickerDate = Calendar.getInstance()

        if (dateTag == DATE_START) {
            pickerDate = selectedStartDate ?: Calendar.getInstance()

        } else if (dateTag == DATE_END) {
            // For the end picker the lower bound is raised to the chosen start date, and each
            // picker opens on its last chosen date or on today.
            selectedStartDate?.let { stDate = it }
            pickerDate = selectedEndDate ?: Calendar.getInstance()
        }

        val pvTime = TimePickerBuilder(
            this,
            OnTimeSelectListener { date, _ ->
                if (dateTag == DATE_START) {
                    // A start after the chosen end, or an end before the chosen start, only shows
                    // a message and changes nothing. Valid picks update the lazily created
                    // Calendar, the button text and the string field together.
                    selectedEndDate?.let { endDate ->
                        if (date.after(endDate.time)) {
                            Terror("开始时间不能大于结束时间")
                            return@OnTimeSelectListener
                        }
                    }
                    if (selectedStartDate == null) {
                        selectedStartDate = Calendar.getInstance()
                    }
                    selectedStartDate?.time = date
                    btn_date_start.text = getTime(date)
                    startTime = getTime(date)
                } else if (dateTag == DATE_END) {
                    selectedStartDate?.let {
                        if (date.before(it.time)) {
                            Terror("结束时间不能小于开始时间")
                            return@OnTimeSelectListener
                        }
                    }
                    if (selectedEndDate == null) {
                        selectedEndDate = Calendar.getInstance()
                    }
                    selectedEndDate?.time = date
                    btn_date_end.text = getTime(date)
                    stopTime = getTime(date)
                }
            })
            .setDate(pickerDate)
            .setRangDate(stDate, enDate)
            .build()
        pvTime.show()
    }


}
