/*
 * Lets the user attach one certificate photo and its validity dates for one of three certificate
 * kinds, chosen by the "certType" intent extra. Values entered earlier arrive through a
 * MerchantInfoBean event and fill the photo and date views. A new photo flows from the action
 * sheet to the camera or gallery, then to onActivityResult, then into the OSS upload queue. The
 * upload callbacks onSuccess and onFailure store the paths and switch the status views through
 * changeShow. The finish button checks the photo and both dates, posts a Step3.QualifyCert through
 * AppManager and closes the screen.
 */
package com.briledex.ecentm.consumer.core.seller

import android.Manifest.permission
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.support.v4.content.ContextCompat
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
import com.briledex.ecentm.consumer.core.seller.event.Step3
import com.briledex.ecentm.consumer.model.pojo.ImgBean
import com.briledex.ecentm.consumer.utils.OSSUtil
import com.briledex.ecentm.consumer.utils.TakePhotoUtils
import com.briledex.ecentm.consumer.utils.loadImgUrlWithManager
import com.briledex.ecentm.consumer.widget.dialog.dialog.widget.ActionSheetDialog
import kotlinx.android.synthetic.main.act_merchant_cert.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class MerchantUploadQualifyCertActivity : BaseActivity(), OSSUtil.OssUploadCallBack,
    PermissionCallbacks {

    /**
     * DATE_START and DATE_END tag which button opened the date picker; showPickerDateView and its
     * select listener both branch on these values.
     */
    private val DATE_END = 1
    private var DATE_START = 0
    /**
     * Both stay null until the user picks a date in the picker. eventMerchantInfo only fills the
     * startTime and stopTime strings, so dates loaded from the event do not bound the picker.
     */
    private var selectedStartDate: Calendar? = null
    private var selectedEndDate: Calendar? = null
    /**
     * The same pair is checked and requested for both the camera and the gallery choice.
     */
    private val perms =
        arrayOf(permission.CAMERA, permission.READ_EXTERNAL_STORAGE)
    /**
     * Lazy, so the user id is read on first use, when onActivityResult gives the image bean an
     * empty package name. With userId 42 the value is "img/consumer/42/".
     */
    private val imgPackgeName: String by lazy { "img/consumer/${UserRepertory.user.userId}/" }
    /**
     * imgPath is the remote path from a successful upload or the event; imgPathLocal is the file
     * on the device. The finish button requires only imgPath.
     */
    var imgPath: String? = null
    var imgPathLocal: String? = null
    /**
     * Both hold "yyyy-MM-dd" strings from getTime or the event. A stopTime of "2100-01-01" marks
     * the certificate as long-term valid.
     */
    var startTime: String? = null
    var stopTime: String? = null
    /**
     * The tab titles link 1 to the trademark certificate, 2 to the agent authorization and 3 to
     * the qualification license. The value is 1 when the extra is missing.
     */
    var certType = 1
    override fun getLayoutResource(): Int = R.layout.act_merchant_cert

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        certType = intent.getIntExtra("certType", 1)
        findViewById<ImageView>(R.id.tab_back).setOnClickListener { onBackPressed() }
        // A certType outside 1..3 leaves the title as the layout defines it.
        when (certType) {
            1 -> {
                findViewById<TextView>(R.id.tab_tv).text = "商标注册证/商标注册申请受理书"
            }
            2 -> {
                findViewById<TextView>(R.id.tab_tv).text = "代理商授权委托证明"
            }
            3 -> {
                findViewById<TextView>(R.id.tab_tv).text = "上传资质许可证"
            }
        }

        initView()
        // OSS is set up before any photo can be chosen, because onActivityResult queues uploads on
        // it; onDestroy tears it down.
        OSSUtil.instance().initOss(AppManager.instance)
        // Registration comes after certType is read and initView runs. eventMerchantInfo reads
        // certType and writes to the views, so an event delivered during registration finds them
        // ready.
        AppManager.instance.register(this)
    }

    override fun onDestroy() {
        AppManager.instance.unregister(this)
        OSSUtil.instance().finishOss()
        super.onDestroy()
    }


    /**
     * 处理基本信息
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN, priority = 5)
    fun eventMerchantInfo(bean: MerchantInfoBean) {
        // Copies only the field group that matches certType. For any other certType the four
        // fields keep their earlier values.
        when (certType) {
            1 -> {
                imgPath = bean.tradeMarklicence
                imgPathLocal = bean.tradeMarkImgLocal
                startTime = bean.tradeMarkStartTime
                stopTime = bean.tradeMarkStopTime
            }
            2 -> {
                imgPath = bean.agentAuthorization
                imgPathLocal = bean.agentAuthImgLocal
                startTime = bean.agentAuthStartTime
                stopTime = bean.agentAuthEndTime
            }
            3 -> {
                imgPath = bean.intelligenceImg
                imgPathLocal = bean.intelligenceImgLocal
                startTime = bean.intelligenceStartTime
                stopTime = bean.intelligenceStopTime
            }
        }
        // A remote path wins over a local one; with neither, the image view is left as it was.
        if (!imgPath.isNullOrEmpty()) {
            //有线上photo地址则加载展示,否则加载本地图片
            this.show_imgA.loadImgUrlWithManager(Glide.with(this), imgPath)
        } else if (!imgPathLocal.isNullOrEmpty()) {
            this.show_imgA.loadImgUrlWithManager(Glide.with(this), imgPathLocal)
        }
        btn_date_start.text = startTime
        // A stop date in year 2100 counts as long-term: the end button is cleared and disabled.
        // Changing the checkbox state here also runs its listener from initView, which rewrites
        // stopTime.
        if (stopTime?.startsWith("2100") == true) {
            //长期有效
            btn_date_end.isEnabled = false
            cb_longTime.isChecked = true
            btn_date_end.text = ""
        } else {
            btn_date_end.isEnabled = true
            cb_longTime.isChecked = false
            btn_date_end.text = stopTime
        }
        //默认是1;2,代理商授权证书
    }

    private fun initView() {
        shadow_uploadingA.visibility = View.GONE
        tv_retryA.visibility = View.GONE
        tv_changeA.visibility = View.GONE
        img_take_photoA.visibility = View.VISIBLE
        img_take_photoA.setOnClickListener { selectImg() }
        tv_changeA.setOnClickListener { selectImg() }
        tv_retryA.setOnClickListener { selectImg() }
        btn_date_start.setOnClickListener { showPickerDateView(DATE_START) }
        btn_date_end.setOnClickListener { showPickerDateView(DATE_END) }
        // Checking the box sets the long-term marker. Unchecking it takes stopTime back from the
        // end button's text, which is empty if the box had been checked when loaded.
        cb_longTime.setOnCheckedChangeListener { _, isChecked ->
            btn_date_end.isEnabled = !isChecked
            stopTime = if (isChecked) {
                "2100-01-01"
            } else {
                btn_date_end.text.toString()
            }
        }

        this.btn_finish.setOnClickListener {
            // Each parityEmpty call gets the toast for its own field. Because of &&, a later field
            // is checked only if the earlier call returned true.
            if (imgPath.parityEmpty { Terror(this, "请上传照片") }
                && startTime.parityEmpty { Terror(this, "请选择起始日期") }
                && stopTime.parityEmpty { Terror(this, "请选择截止日期") }) {
                // The intelligence* fields carry the data for every cert type; certType tells the
                // receiver which certificate it is.
                val qualifyCert = Step3.QualifyCert()
                qualifyCert.let {
                    it.intelligenceImg = imgPath
                    it.intelligenceImgLocal = imgPathLocal
                    it.intelligenceStartTime = startTime
                    it.intelligenceStopTime = stopTime
                    it.certType = certType
                }
                // The result is posted before finish(), so the receiving screen gets it as this
                // one closes.
                AppManager.instance.postOnly(qualifyCert)
                finish()
            }
        }
    }

    override fun onProgress(pro: Int) {
    }

    /**
     * State codes are 100 for done, 0 for uploading and -100 for failed; any other value resets to
     * the take-photo button. Only position 0 has views; other positions do nothing.
     */
    private fun changeShow(position: Int = 0, state: Int) {
        when (position) {
            0 -> {
                when (state) {
                    100 -> {
                        this.shadow_uploadingA.visibility = View.GONE
                        this.img_take_photoA.visibility = View.GONE
                        this.tv_retryA.visibility = View.GONE
                        this.tv_changeA.visibility = View.VISIBLE
                        this.tv_upload_tipA.text = "上传完成"
                        this.tv_upload_tipA.visibility = View.VISIBLE
                        this.tv_upload_tipA.setTextColor(
                            ContextCompat.getColor(
                                AppManager.instance,
                                R.color.color_green
                            )
                        )
                    }
                    0 -> {
                        //正在提交
                        this.shadow_uploadingA.visibility = View.VISIBLE
                        this.img_take_photoA.visibility = View.GONE
                        this.tv_retryA.visibility = View.GONE
                        this.tv_changeA.visibility = View.GONE
                        this.tv_upload_tipA.visibility = View.GONE
                    }
                    -100 -> {
                        //失败
                        this.shadow_uploadingA.visibility = View.GONE
                        this.img_take_photoA.visibility = View.GONE
                        this.tv_retryA.visibility = View.VISIBLE
                        this.tv_changeA.visibility = View.GONE
                        this.tv_upload_tipA.text = "上传失败,请重试"
                        this.tv_upload_tipA.visibility = View.VISIBLE
                        this.tv_upload_tipA.setTextColor(
                            ContextCompat.getColor(
                                AppManager.instance,
                                R.color.color_red
                            )
                        )
                    }
                    else -> {
                        //重置
                        this.shadow_uploadingA.visibility = View.GONE
                        this.img_take_photoA.visibility = View.VISIBLE
                        this.tv_retryA.visibility = View.GONE
                        this.tv_changeA.visibility = View.GONE
                        this.tv_upload_tipA.visibility = View.GONE
                    }
                }
            }
        }
    }

    override fun onSuccess(bean: ImgBean) {
        // Posted to the handler because the view updates must run on the main thread.
        handler.post {
            //必须用主线程
            LoggerPrinter.log(
                Log.ERROR,
                null,
                "======busLicenseImg path=${bean.path}"
            )
            LoggerPrinter.log(
                Log.ERROR,
                null,
                "======busLicenseImg localpath=${bean.localPath}"
            )
            // Only a successful upload replaces imgPath; a failed upload keeps the previous value.
            imgPath = bean.path
            imgPathLocal = bean.localPath
            changeShow(position = 0, state = 100)
        }
    }

    override fun onFailure(bean: ImgBean, err: String?) {
        LoggerPrinter.log(
            Log.ERROR,
            null,
            "$err"
        )

        // The log line runs on the calling thread; only the view change is posted to the main
        // thread.
        handler.post {
            changeShow(0, -100)
        }

    }

    /**
     * The chosen row index doubles as the permission request code: 0 for the camera, 1 for the
     * gallery. onPermissionsGranted uses that code to resume the right action.
     */
    private fun selectImg(){
        val ss = arrayOf("拍照", "从手机相册选择")
        val dialog = ActionSheetDialog(this, ss, null)
        dialog.isTitleShow(false).layoutAnimation(null).show()
        dialog.setOnOperItemClickL { _, _, position, _ ->
            when (position) {
                0 -> //相机
                {

                    if (hasPermissions(this, perms)) {
                        TakePhotoUtils.takePhoto(this)
                    } else {
                        toRequestPermissions(
                            this,
                            perms,
                            0
                        )
                    }
                }
                1 -> {
                    if (hasPermissions(this, perms)) {
                        TakePhotoUtils.toPickPhoto(this, 1)
                    } else {
                        toRequestPermissions(
                            this,
                            perms,
                            1
                        )
                    }
                }
            }
            dialog.dismiss()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the raw results on, with this activity as the PermissionCallbacks target.
        PermissionsResult(this, requestCode, permissions, grantResults)
    }

    /**
     * A denial does nothing; the action sheet is already closed, so the user must open it again.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        // Any request code other than 0 opens the gallery.
        if (requestCode == 0) {
            TakePhotoUtils.takePhoto(this)
        } else {
            TakePhotoUtils.toPickPhoto(this, 1)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed pick leaves the current photo, the paths and the status views
        // unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        val imgBean = ImgBean()
        // back points at this activity, which implements OssUploadCallBack, so the upload reports
        // to onSuccess and onFailure.
        imgBean.back = this
        when (requestCode) {
            selectPhoto -> {
                if (data == null) {
                    return
                }
                // Only the first selected photo is used; an empty or missing list ends the method
                // with nothing queued.
                val photoList = data.getStringArrayListExtra("SELECTED_PHOTOS")
                if (photoList.isNullOrEmpty()) {
                    return
                }
                val photoPath = photoList[0]
                this.show_imgA.loadImgUrlWithManager(Glide.with(this), photoPath)
                imgBean.localPath = photoPath
            }

            // The camera's file path comes from the path TakePhotoUtils.takePhoto stored in
            // mCurrentPhotoPath, not from the result intent.
            takePhotoCode -> {
                TakePhotoUtils.galleryAddPic(this)  //如不设置,在图库不会及时更新
                this.show_imgA.loadImgUrlWithManager(
                    Glide.with(this),
                    TakePhotoUtils.mCurrentPhotoPath
                )
                imgBean.localPath = TakePhotoUtils.mCurrentPhotoPath
            }
            else -> {
            }
        }
        // isUpdate starts at 0, so the changeShow call below shows the uploading state until a
        // callback replaces it.
        imgBean.isUpdate = 0
        if (imgBean.packName.isNullOrBlank()) {
            imgBean.packName = imgPackgeName
        }
        // Queued against the application context, so the upload does not hold a reference to this
        // activity through the context.
        OSSUtil.instance().addQueue(AppManager.instance, imgBean)
        changeShow(position = 0, state = imgBean.isUpdate)
    }

    companion object {
        private const val takePhotoCode = 160
        private const val selectPhoto = 159
    }


    /**
     * 设置起始时间
     * dateTag ==0 开始。 =1 结束
     */
    private fun showPickerDateView(dateTag: Int = 0) {
        //可选范围 1980-01-01 至 2100-01-01
        var startDate: Calendar = Calendar.getInstance()
        // Calendar months count from 0, so (1980, 0, 1) is January 1st; the upper bound matches
        // the long-term marker year.
        startDate.set(1980, 0, 1)
        val endDate = Calendar.getInstance()
        endDate.set(2100, 0, 1)

        val selectedDate: Calendar = when (dateTag) {
            DATE_START -> {
                selectedStartDate ?: Calendar.getInstance()
            }
            DATE_END -> {
                // For the end date, the lower bound becomes the chosen start date if there is one,
                // so the wheel cannot go below it.
                startDate = selectedStartDate ?: startDate
                selectedEndDate ?: Calendar.getInstance()
            }
            else -> {
                Calendar.getInstance()
            }
        }
        //时间选择器
        val pvTime = TimePickerBuilder(
            this, OnTimeSelectListener { date, _ ->
                when (dateTag) {
                    DATE_START -> {
                        // The order checks apply only when the other date has been picked in this
                        // screen; the rejected date is dropped and the dialog shows a toast.
                        if (selectedEndDate != null && date!!.after(selectedEndDate?.time)) {
                            Terror(this@MerchantUploadQualifyCertActivity, "开始时间不能大于结束时间")
                            return@OnTimeSelectListener
                        }
                        if (selectedStartDate == null) {
                            selectedStartDate = Calendar.getInstance()
                        }
                        // The Calendar object is created on the first pick and then reused; later
                        // picks only replace its time.
                        selectedStartDate?.time = date
                        btn_date_start.text = getTime(date)
                        startTime = getTime(date)
                    }
                    DATE_END -> {
                        if (selectedStartDate != null && date!!.before(selectedStartDate?.time)) {
                            Terror(this@MerchantUploadQualifyCertActivity, "结束时间不能小于开始时间")
                            return@OnTimeSelectListener
                        }
                        if (selectedEndDate == null) {
                            selectedEndDate = Calendar.getInstance()
                        }
                        selectedEndDate?.time = date
                        btn_date_end.text = getTime(date)
                        stopTime = getTime(date)
                    }
                    else -> {

                    }
                }

            })
            .setDate(selectedDate)// 如果不设置的话，默认是系统时间
            .setRangDate(startDate, endDate)//起始终止年月日设定
            .build()
        pvTime.show()
    }

    private fun getTime(date: Date): String { //可根据需要自行截取数据显示
        // The format pads each part with zeros; it gives the same "yyyy-MM-dd" shape that the
        // long-term check and the "2100-01-01" marker use.
        val format = SimpleDateFormat("yyyy-MM-dd")
        return format.format(date)
    }
}
