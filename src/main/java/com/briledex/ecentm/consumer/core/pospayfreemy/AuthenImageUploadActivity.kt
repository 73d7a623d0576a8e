/*
 * Collects three identity photos and the user's real-name details and submits them to a remote
 * authorization service reached through an IWrap. onCreate requests authorization, and every
 * service reply comes back into callBackSuccess keyed by a tag. Authorization triggers a user
 * query; the submit button sends a user save, whose reply leads to a compressed image upload and,
 * on a success reply, a report to the app's own server before the screen closes. Separately,
 * getUserInfo_ecentm fills `real` and the name fields from the app API and, when not already
 * authorized, downloads previously stored photos to local paths. Camera results and these
 * downloads both write the three local path fields, and the finish button is enabled only while
 * all three are non-empty.
 */
package com.briledex.ecentm.consumer.core.pospayfreemy

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.com.selledex.butt.ICallBackMsg
import cn.com.selledex.butt.IWrap

import com.bumptech.glide.Glide
import com.daotangbill.exlib.commons.logger.LoggerPrinter
import com.daotangbill.exlib.commons.permissions.PermissionCallbacks
import com.daotangbill.exlib.commons.permissions.PermissionsResult
import com.daotangbill.exlib.commons.permissions.hasPermissions
import com.daotangbill.exlib.commons.permissions.toRequestPermissions
import com.daotangbill.exlib.commons.toast.Tinfo
import com.daotangbill.exlib.commons.toast.Terror
import com.daotangbill.exlib.commons.utils.parityEmpty
import com.daotangbill.exlib.ui.suppertext.SuperButton
import com.google.gson.Gson
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.UserRepertory
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.core.pospayfreemy.model.UserInfoBean
import com.briledex.ecentm.consumer.core.realuser.NewRealUserActivity
import com.briledex.ecentm.consumer.core.share.View.BitmapHelper
import com.briledex.ecentm.consumer.dialog.showErrorTipDialog
import com.briledex.ecentm.consumer.dialog.showErrorTipDialogBySms
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.api.RealBean
import com.briledex.ecentm.consumer.model.pojo.ImgBean
import com.briledex.ecentm.consumer.model.pojo.RoleCashoutBean
import com.briledex.ecentm.consumer.utils.OSSUtil
import com.briledex.ecentm.consumer.utils.PropertyUtils
import com.briledex.ecentm.consumer.utils.TakePhotoUtils
import com.briledex.ecentm.consumer.utils.loadImgUrlWithManager

import retrofit2.Call

class AuthenImageUploadActivity : BaseActivity(), ICallBackMsg, OSSUtil.OssUploadCallBack,
    PermissionCallbacks {
    /**
     * Upload progress reported through the OSS callback is ignored.
     */
    override fun onProgress(pro: Int) {

    }

    /**
     * Used only for the authorization request; the other remote calls build fresh bundles.
     */
    private val bundle: Bundle = Bundle()

    /**
     * Set in onCreate from the app-wide holder; every remote call goes through a safe call, so a
     * null value turns those calls into no-ops.
     */
    var wrap: IWrap? = null

    /**
     * These three labels also act as keys: onSuccess matches ImgBean.imgName against them, so
     * changing one text changes which slot a result fills.
     */
    var IMG_NAME_A = "身份证国徽面"
    var IMG_NAME_B = "身份证人头像面"
    var IMG_NAME_C = "手持身份证照"
    /**
     * Remote paths reported by the OSS callback in onSuccess.
     */
    private var imgA: String? = null
    private var imgB: String? = null
    private var imgC: String? = null
    /**
     * Local file paths for the emblem side, the portrait side and the hand-held photo; filled from
     * the camera or from downloaded copies, and all must be non-empty before submitting.
     */
    var imgALocal: String? = null
    var imgBLocal: String? = null
    var imgCLocal: String? = null
    /**
     * Held so that a repeated load can cancel the earlier role-info request; cleared again in
     * onEnd.
     */
    var infoCall: Call<BaseRsps<RoleCashoutBean>>? = null
    /**
     * Built on first use from the current user id, e.g. user id 42 gives img/consumer/42/.
     */
    private val imgPackgeName by lazy { "img/consumer/" + UserRepertory.getUser().userId + "/" }
    /**
     * Real-name data from the app API; the submit click refuses to continue while it is null.
     */
    var real: RealBean? = null
    var roleBean: RoleCashoutBean? = null
    /**
     * Read from the launching intent; when false, getUserInfo_ecentm also fetches the stored
     * photos.
     */
    private var isAuthorization: Boolean = false//是否已顺利授权

    /**
     * Both permissions must be held before the camera is opened.
     */
    private val perms = arrayOf<String>(Manifest.permission.CAMERA, Manifest
            .permission.READ_EXTERNAL_STORAGE)
    //当前选择的图片位置
    private var mPosition = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<ImageView>(R.id.tab_back).setOnClickListener { onBackPressed() }//返回
        findViewById<TextView>(R.id.tab_tv).text = "付临门收款-实名认证"//标题

        isAuthorization = intent.getBooleanExtra("isAuthorization", false)

        // The app key and bundle id identify this app in the authorization request; the reply
        // arrives in callBackSuccess under an Authorization tag.
        bundle.putString("appKey", "YOUR_APP_KEY")
        bundle.putString("bundleId", "com.briledex.ecentm.consumer")
        //调用授权SDk,获取SDK中的manager类
        wrap = AppManager.instance.flmWrap
        wrap?.requestRemoteAuthorization(bundle, this)
        //初始化阿里云oss
        OSSUtil.instance().initOss(AppManager.instance)

        if (!UserRepertory.userReal()) {//未经过实名认证、弹出提示
            // The dialog cannot be dismissed by the user, so they must either leave (first
            // listener) or go to real-name verification (second listener); both paths close this
            // screen.
            val dialog = showErrorTipDialog(
                this,
                "实名认证",
                "请您先完成实名认证",
                "取消",
                "确认"
            )
            dialog?.setDialogListener {
                dialog.dismissAllowingStateLoss()//取消退出当前界面
                finish()
            }
            dialog?.setDialogListener2 {
                dialog.dismissAllowingStateLoss()//去实名
                startActivity(Intent(this, NewRealUserActivity::class.java))
                finish()
            }
            dialog?.isCancelable = false
        } else {
            // Only verified users load their details and stored photos.
            getUserInfo_ecentm()
        }
        // Starts disabled and is enabled only once all three local paths are non-empty, either
        // after the downloads or after camera results.
        findViewById<SuperButton>(R.id.btn_finish).isEnabled = false
        findViewById<SuperButton>(R.id.btn_finish)?.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                // Kotlin's && stops at the first check that returns false, so the later checks are
                // skipped once one fails, in the order A, B, C.
                if (parityEmpty(imgALocal, {
                        Terror("请上传$IMG_NAME_A")
                    }) && parityEmpty(imgBLocal, {
                        Terror("请上传$IMG_NAME_B")
                    }) && parityEmpty(imgCLocal, {
                        Terror("请上传$IMG_NAME_C")
                    })
                ) {
                    LoggerPrinter.log(Log.ERROR, null, "upload imgALocal = $imgALocal")
                    LoggerPrinter.log(Log.ERROR, null, "upload imgBLocal = $imgBLocal")
                    LoggerPrinter.log(Log.ERROR, null, "upload imgCLocal = $imgCLocal")
                    // The save request carries the phone, name and id number from real; its reply
                    // comes back tagged UserInfoSave and drives the image upload.
                    if (real != null) {
                        val bundle = Bundle()
                        bundle.putString("mobileNo", real?.mobile)
                        bundle.putString("realName", real?.name)
                        bundle.putString("certPid", real?.idCardNo)
                        wrap?.requestRemoteUserSave(bundle, this@AuthenImageUploadActivity)
                    } else {
                        Terror("未获取到用户的实名信息,请返回重试")
                    }
                }
            }
        })
        // Each thumbnail records its slot (0 emblem side, 1 portrait side, 2 hand-held) before
        // opening the camera; onActivityResult reads that slot back.
        findViewById<ImageView>(R.id.img_take_photoA).setOnClickListener {
            mPosition = 0
            selectImg()
        }
        findViewById<ImageView>(R.id.img_take_photoB).setOnClickListener {
            mPosition = 1
            selectImg()
        }
        findViewById<ImageView>(R.id.img_take_photoC).setOnClickListener {
            mPosition = 2
            selectImg()
        }
    }

    override fun getLayoutResource(): Int {
        return R.layout.act_flm_save_user_info
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the OSS client that onCreate set up.
        OSSUtil.instance().finishOss()

    }

    /**
     * Two independent requests: one fills real and the name, id and phone fields; the other, made
     * only when not authorized, loads the stored photos. Their callbacks can arrive in either
     * order.
     */
    private fun getUserInfo_ecentm() {
        ApiService.instance.seeReal().enqueue(object : BaseCallBack<BaseRsps<RealBean>>() {
            override fun onSuccess(any: BaseRsps<RealBean>?) {
                real = any?.data
                any?.data?.let {
                    findViewById<TextView>(R.id.tv_name)?.text = it.name
                    findViewById<TextView>(R.id.tv_idcard)?.text = it.identity
                    findViewById<TextView>(R.id.tv_phone)?.text = real?.mobile
                }
            }

            override fun onError(code: Int?, str: ErrorRsps?) {

            }
        })
        // Cancels any earlier role-info request so that only one is in flight.
        if (infoCall != null) {
            infoCall?.cancel()
            infoCall = null
        }

        if (!isAuthorization) {//授权失败
            showProgressDialog("正在获取用户信息...")
            infoCall = ApiService.instance.getCashoutRoleInfo()
            infoCall?.enqueue(object : BaseCallBack<BaseRsps<RoleCashoutBean>>() {
                override fun onSuccess(baseRsps: BaseRsps<RoleCashoutBean>?) {
                    roleBean = baseRsps?.data
                    roleBean?.let {
                        // Slot A shows the card back, B the card front and C the debit record's
                        // hand-held photo, matching the IMG_NAME_A to C order.
                        findViewById<ImageView>(R.id.show_imgA).loadImgUrlWithManager(
                            Glide.with(this@AuthenImageUploadActivity),
                            roleBean?.real?.imgBack
                        )
                        findViewById<ImageView>(R.id.show_imgB).loadImgUrlWithManager(
                            Glide.with(this@AuthenImageUploadActivity),
                            roleBean?.real?.imgFront
                        )
                        findViewById<ImageView>(R.id.show_imgC).loadImgUrlWithManager(
                            Glide.with(this@AuthenImageUploadActivity),
                            roleBean?.debit?.bankHand
                        )

                        showProgressDialog("正在获取用户信息...")
                        // Resolving the stored images to local files runs off the main thread;
                        // each path is the configured oss.url base followed by the stored relative
                        // path.
                        Thread(object : Runnable {
                            override fun run() {
                                val propertiesByName =
                                    PropertyUtils.getPropertiesByName("oss.url")
                                imgALocal = BitmapHelper.getImagePath(
                                    this@AuthenImageUploadActivity,
                                    propertiesByName + roleBean?.real?.imgBack
                                )
                                imgBLocal = BitmapHelper.getImagePath(
                                    this@AuthenImageUploadActivity,
                                    propertiesByName + roleBean?.real?.imgFront
                                )
                                imgCLocal = BitmapHelper.getImagePath(
                                    this@AuthenImageUploadActivity,
                                    propertiesByName + roleBean?.debit?.bankHand
                                )
                                LoggerPrinter.log(Log.ERROR, null, "imgALocal = $imgALocal")
                                LoggerPrinter.log(Log.ERROR, null, "imgBLocal = $imgBLocal")
                                LoggerPrinter.log(Log.ERROR, null, "imgCLocal = $imgCLocal")

                                // UI work is posted back through handler; the button is enabled
                                // only if all three resolved paths are non-empty.
                                handler.post {
                                    proDialogDismiss()
                                    findViewById<SuperButton>(R.id.btn_finish).isEnabled =
                                        !(imgALocal.isNullOrEmpty() or imgBLocal.isNullOrEmpty()
                                                or imgCLocal.isNullOrEmpty())
                                }
                            }
                        }).start()
                    }
                }

                override fun onError(code: Int?, msg: ErrorRsps?) {
                    // An error on the role-info request is shown in a tip dialog built from the
                    // error response.
                    showErrorTipDialogBySms(this, supportFragmentManager, msg)
                }

                // Clears the stored call and the progress dialog once the request ends.
                override fun onEnd() {
                    super.onEnd()
                    infoCall?.cancel()
                    infoCall = null
                    proDialogDismiss()
                }
            })
        }


    }

    /**
     * 压缩图片
     */
    private fun createImageThumbnail(filePath: String): Bitmap {
        val options = BitmapFactory.Options()
        // The first decode only reads the image dimensions, so no pixels are allocated; the second
        // decode uses the computed sample size.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(filePath, options)
        options.inSampleSize = calculateInSampleSize(options, 600, 600)
        options.inJustDecodeBounds = false
        val bitmap1 = BitmapFactory.decodeFile(filePath, options)
        return bitmap1
    }

    /**
     * Picks a subsampling factor from the larger requested side. For example, a 3000x4000 photo
     * with a 600x600 target gives reqSize 600, heightRatio round(6.67)=7 and widthRatio
     * round(5.0)=5, so 7 is returned. An image no larger than 600 on either side returns 1, and a
     * 650x700 image also returns 1 because both ratios round to 1.
     */
    private fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1

        if (height > reqHeight || width > reqWidth) {
            // 按目标宽高中较大的一边计算缩放比例
            val reqSize = (if (reqHeight > reqWidth) reqHeight else reqWidth).toFloat()
            val heightRatio = Math.round(height / reqSize)
            val widthRatio = Math.round(width / reqSize)
            inSampleSize = if (heightRatio < widthRatio) widthRatio else heightRatio
        }
        return inSampleSize
    }

    /**
     * 检测个人信息
     */
    private fun checkUserInfoOfFlm(justCheck: Boolean = true) {
        // The query is keyed by the stored phone number; its reply arrives under the UserInfoQuery
        // tag.
        val bundle = Bundle()
        bundle.putString("mobileNo", UserRepertory.userPhone)
        wrap?.requestRemoteUserQuery(bundle, this)
    }

    /**
     * Holds the last reply parsed from a query or a save; the save reply's authenFlag decides the
     * next step.
     */
    private var userInfo: UserInfoBean? = null
    /**
     * Compressed copies of the three photos, kept for the upload bundle.
     */
    private var myBitmap1: Bitmap? = null
    private var myBitmap2: Bitmap? = null
    private var myBitmap3: Bitmap? = null

    /**
     * Every reply from the remote service lands here. The tag names the request, both with and
     * without a .Req suffix: authorization leads to a query, and a save leads to the upload and
     * then the server report.
     */
    override fun callBackSuccess(data: String?, tag: String?) {
        LoggerPrinter.log(Log.ERROR, null, "1 callBackSuccess:data=$data,tag=$tag")
        when (tag) {
            "Authorization", "Authorization.Req" -> { //授权

                // A successful authorization is followed by a user query.
                checkUserInfoOfFlm()

            }

            "UserInfoQuery.Req", "UserInfoQuery" -> { //获取用户信息

                // The query result is only parsed and logged here.
                userInfo = Gson().fromJson(data, UserInfoBean::class.java)
                val tip = "UserInfoQuery 当前用户信息：${userInfo?.user?.toString()}"
                LoggerPrinter.log(Log.ERROR, null, tip)
            }

            "UserInfoSave", "UserInfoSave.Req" -> { //保存用户信息

                userInfo = Gson().fromJson(
                    data,
                    UserInfoBean::class.java
                )
                val tip = "UserInfoSave 当前用户信息：${userInfo?.user?.toString()}"
                LoggerPrinter.log(Log.ERROR, null, tip)
                // A null or unlisted flag does nothing.
                when (userInfo?.user?.authenFlag) {
                    null -> {
                    }
                    "1" -> { //未提交
                        // Each photo is downsampled with a 600x600 target before it is put into
                        // the upload bundle.
                        myBitmap1 = createImageThumbnail(imgALocal!!)
                        myBitmap2 = createImageThumbnail(imgBLocal!!)
                        myBitmap3 = createImageThumbnail(imgCLocal!!)

                        if (myBitmap1 != null && myBitmap2 != null && myBitmap3 != null) {
                            val bundle = Bundle()
                            bundle.putString("mobileNo", UserRepertory.userPhone)
                            // The bundle keys map the hand-held photo to pic, the portrait side to
                            // pidImg and the emblem side to pidAntiImg.
                            bundle.putParcelable("pic", myBitmap3)
                            bundle.putParcelable("pidImg", myBitmap2)
                            bundle.putParcelable("pidAntiImg", myBitmap1)
                            wrap?.requestRemoteAuthImgUpload(bundle, this)
                        } else {
                            Terror("个人资料不全")
                        }
                    }
                    "2", "3", "4" -> { //已提交、通过、失败
                        // These statuses only show a toast; no upload is sent.
                        val ret: String
                        if (userInfo?.user?.authenFlag == "2") {
                            ret = "已提交付临门实名认证"
                        } else if (userInfo?.user?.authenFlag == "3") {
                            ret = "付临门实名认证通过"
                        } else {
                            ret = "付临门实名认证失败"
                        }
                        Tinfo(ret)
                    }
                    else -> {
                    }
                }

            }


            "UserSignatureUpload.Req", "UserSignatureUpload" -> { //照片上传

                // A 0000 reply counts as success; any other data is shown as an error and the
                // screen stays open.
                if (data == "0000") {
                    Tinfo("付临门实名认证照片已提交")
                    //向服务器反馈上传结果
                    ApiService.instance.pullFlmData().enqueue(object :
                        BaseCallBack<BaseRsps<String>>() {
                        override fun onSuccess(any: BaseRsps<String>?) {
                            LoggerPrinter.log(Log.ERROR, null, "向服务器反馈上传信息成功")
                        }

                        override fun onError(code: Int?, str: ErrorRsps?) {

                        }
                    })
                    // The screen closes without waiting for the server report, whose error
                    // callback is empty.
                    finish()
                    return
                }
                Terror("$data")
            }

            else -> {
            }
        }
    }

    /**
     * This overload and callBackMessage only log what they receive.
     */
    override fun callBackSuccess(data: String?) {
        LoggerPrinter.log(Log.ERROR, null, "2 callBackSuccess:data=$data")
    }

    override fun callBackMessage(data: String?) {
        LoggerPrinter.log(Log.ERROR, null, "3 callBackMessage:data=$data")
    }

    /**
     * Builds a descriptor for a slot. Position 0 gets the card-back placeholder and position 1 the
     * card-front one, while 2 and any other position get 0 as the drawable; only positions 0 to 2
     * get a name. A non-null path, even an empty one, sets isUpdate to 100.
     */
    private fun getImgBean(path: String?, position: Int): ImgBean {
        var tpath = ""
        val bean = ImgBean()
        val defaultImg = when (position) {
            0 -> {
                tpath = IMG_NAME_A
                R.drawable.b_ic_img_idcard_back
            }
            1 -> {
                tpath = IMG_NAME_B
                R.drawable.b_ic_img_idcard_front
            }
            2 -> {
                tpath = IMG_NAME_C
                0
            }
            else -> 0
        }

        bean.defaultImg = defaultImg
        bean.imgName = tpath
        bean.path = path
        bean.back = this
        if (path != null) {
            bean.isUpdate = 100
        }
        return bean
    }

    /**
     * OSS results are applied on the main thread through handler; the bean's imgName chooses the
     * slot, and a name matching none of the three is ignored.
     */
    override fun onSuccess(bean: ImgBean) {
        handler.post {
            bean.run {
                when (imgName) {
                    IMG_NAME_A -> {
                        LoggerPrinter.log(Log.ERROR, null, "======IMG_NAME_A path=" + path)
                        LoggerPrinter.log(Log.ERROR, null, "======IMG_NAME_A localpath=" + bean.localPath)
                        imgA = path
                        imgALocal = bean.localPath
                    }
                    IMG_NAME_B -> {
                        LoggerPrinter.log(Log.ERROR, null, "======IMG_NAME_B path=" + path)
                        LoggerPrinter.log(Log.ERROR, null, "======IMG_NAME_B localpath=" + bean.localPath)
                        imgB = path
                        imgBLocal = bean.localPath
                    }
                    IMG_NAME_C -> {
                        LoggerPrinter.log(Log.ERROR, null, "======IMG_NAME_C path=" + path)
                        LoggerPrinter.log(Log.ERROR, null, "======IMG_NAME_C localpath=" + bean.localPath)
                        imgC = path
                        imgCLocal = bean.localPath
                    }
                }
            }
        }
    }

    /**
     * Failures are only logged, so the slot keeps its earlier paths.
     */
    override fun onFailure(bean: ImgBean, err: String?) {
        LoggerPrinter.log(Log.ERROR, null, "$err")
    }


    /**
     * Opens the camera directly when both permissions are held; otherwise it requests them with
     * code 0, which onPermissionsGranted answers by opening the camera.
     */
    private fun selectImg() {
        if (hasPermissions(this, *perms)) {
            TakePhotoUtils.takePhoto(this)
        } else {
            toRequestPermissions(this, perms, 0)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the result to the permission library together with this callback object.
        PermissionsResult(this, requestCode, permissions, grantResults)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String?>) {
        if (requestCode == 0) {
            TakePhotoUtils.takePhoto(this)
        }
    }

    /**
     * A denial leaves the screen unchanged; the user can tap a slot again.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: List<String?>) {}

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored, leaving earlier photos in place.
        if (resultCode != Activity.RESULT_OK)
            return;
        // Only request code 160 is handled as a camera return; the new photo's path is read from
        // TakePhotoUtils.mCurrentPhotoPath.
        if (requestCode == 160) {
            //保存图片到本地
            TakePhotoUtils.galleryAddPic(this)
            // An empty path still counts as non-null in getImgBean; isUpdate is reset to 0 below.
            val imgBean = getImgBean("", mPosition)
            when (mPosition) {
                0 -> {
                    imgBean.imgName = IMG_NAME_A
                    findViewById<ImageView>(R.id.show_imgA).loadImgUrlWithManager(
                        Glide.with(this),
                        TakePhotoUtils.mCurrentPhotoPath
                    )
                    imgALocal = TakePhotoUtils.mCurrentPhotoPath
                }
                1 -> {
                    imgBean.imgName = IMG_NAME_B
                    findViewById<ImageView>(R.id.show_imgB).loadImgUrlWithManager(
                        Glide.with(this),
                        TakePhotoUtils.mCurrentPhotoPath
                    )
                    imgBLocal = TakePhotoUtils.mCurrentPhotoPath
                }
                2 -> {
                    imgBean.imgName = IMG_NAME_C
                    findViewById<ImageView>(R.id.show_imgC).loadImgUrlWithManager(
                        Glide.with(this),
                        TakePhotoUtils.mCurrentPhotoPath
                    )
                    imgCLocal = TakePhotoUtils.mCurrentPhotoPath
                }
                else -> {
                    // No slot was chosen (mPosition is still -1), so the photo is not assigned.
                    return
                }
            }
            imgBean.localPath = TakePhotoUtils.mCurrentPhotoPath
            imgBean.isUpdate = 0
            // Fills in the OSS folder only when the bean has none.
            if (imgBean.packName.isNullOrBlank()) {
                imgBean.packName = imgPackgeName
            }
            // Re-evaluated after every photo, so the button turns on once the last of the three
            // slots is filled.
            findViewById<SuperButton>(R.id.btn_finish).isEnabled =
                !(imgALocal.isNullOrEmpty() or imgBLocal.isNullOrEmpty() or imgCLocal.isNullOrEmpty())
        }
    }

}
