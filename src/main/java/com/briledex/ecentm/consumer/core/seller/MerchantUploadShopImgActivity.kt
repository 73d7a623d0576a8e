/*
 * Lets a merchant pick three shop photos from the camera or the gallery, uploads each through
 * OSSUtil and hands the results back as a Step2.companyImg event. Tapping a slot stores its index
 * in mPosition, and selectImg offers camera or gallery behind a permission check. onActivityResult
 * then previews the chosen file, queues an ImgBean in OSSUtil and marks the slot as uploading.
 * OSSUtil reports back through onSuccess or onFailure, which find the slot by comparing the bean's
 * name with IMG_NAME_A, B and C and store the remote and local paths. A sticky MerchantInfoBean
 * can relabel the slots and preload earlier paths, and the finish button posts all six paths once
 * the three remote-path checks pass.
 */
package com.briledex.ecentm.consumer.core.seller

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.daotangbill.exlib.commons.logger.LoggerPrinter
import com.daotangbill.exlib.commons.permissions.PermissionCallbacks
import com.daotangbill.exlib.commons.permissions.PermissionsResult
import com.daotangbill.exlib.commons.permissions.hasPermissions
import com.daotangbill.exlib.commons.permissions.toRequestPermissions
import com.daotangbill.exlib.commons.toast.Terror
import com.daotangbill.exlib.commons.utils.parityEmpty
import com.daotangbill.exlib.ui.suppertext.SuperButton
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.UserRepertory
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.core.seller.event.MerchantInfoBean
import com.briledex.ecentm.consumer.core.seller.event.Step2
import com.briledex.ecentm.consumer.model.pojo.ImgBean
import com.briledex.ecentm.consumer.utils.OSSUtil
import com.briledex.ecentm.consumer.utils.TakePhotoUtils
import com.briledex.ecentm.consumer.utils.loadImgUrlWithManager
import com.briledex.ecentm.consumer.widget.dialog.dialog.widget.ActionSheetDialog

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as its own upload callback and permission callback, so OSSUtil and the permission helpers
 * both call back into this instance; mPosition, the three name fields and the six path fields are
 * the state those callbacks share.
 */
class MerchantUploadShopImgActivity : BaseActivity(), OSSUtil.OssUploadCallBack, PermissionCallbacks {

    /**
     * Remote folder prefix for uploads, built on first use from the current user id; for example,
     * userId 42 gives "img/consumer/42/". It is applied only to beans whose packName is null or
     * blank.
     */
    private val imgPackgeName by lazy {
        "img/consumer/" + UserRepertory.user.userId + "/"
    }
    /**
     * Both permissions are checked and requested together for either action; the request code sent
     * with them, 0 or 1, later tells onPermissionsGranted whether to open the camera or the
     * gallery.
     */
    private val perms = arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)

    /**
     * Remote paths of the three slots, written by onSuccess or copied from a MerchantInfoBean; the
     * finish button checks all three before posting.
     */
    var imgA : String? = null
    var imgB : String? = null
    var imgC : String? = null
    /**
     * Local file paths of the same slots, kept beside the remote ones so both travel in the finish
     * event and both can be read back by eventMerchantInfo.
     */
    var imgALocal : String? = null
    var imgBLocal : String? = null
    var imgCLocal : String? = null
    /**
     * Display names of the three slots, also used as the keys onSuccess and onFailure match a
     * bean's imgName against; a bean whose imgName equals none of the current values updates no
     * slot.
     */
    var IMG_NAME_A = "照片1"
    var IMG_NAME_B = "照片2"
    var IMG_NAME_C = "照片3"


    override fun getLayoutResource() = R.layout.act_merchant_upload_shopimg

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<ImageView>(R.id.tab_back).setOnClickListener {
            onBackPressed()
        }
        // Default title, replaced by eventMerchantInfo when the merchant type is known.
        findViewById<TextView>(R.id.tab_tv).text = "公司/门店照片"
        // OSSUtil is started here and stopped in onDestroy, so queued uploads are tied to this
        // activity's lifetime.
        OSSUtil.instance().initOss(AppManager.instance)
        // initView runs before this activity registers with AppManager, so a MerchantInfoBean
        // delivered after registration finds every slot already wired and in its empty state.
        initView()
        findViewById<SuperButton>(R.id.btn_finish).setOnClickListener {

            // The three checks are joined by &&, so B is checked only after A passes and C only
            // after B; each check carries its own Terror message built from the slot's current
            // name, so names set by a MerchantInfoBean appear in it.
            if (imgA.parityEmpty { Terror("请上传$IMG_NAME_A") }
                    && imgB.parityEmpty { Terror("请上传$IMG_NAME_B") }
                    && imgC.parityEmpty { Terror("请上传$IMG_NAME_C") }) {
                // Both remote and local paths go into the event, the same six values
                // eventMerchantInfo reads from a MerchantInfoBean.
                val img = Step2.companyImg()
                img.companyImgs1 = imgA
                img.companyImgs2 = imgB
                img.companyImgs3 = imgC
                img.companyImgs1Local = imgALocal
                img.companyImgs2Local = imgBLocal
                img.companyImgs3Local = imgCLocal

                AppManager.instance.postOnly(img)
                // The screen closes right after posting, so nothing on it changes once the event
                // has been sent.
                finish()
            }
        }
        AppManager.instance.register(this)
    }

    /**
     * Undoes the registration and the OSSUtil start made in onCreate, both before the base class's
     * own teardown.
     */
    override fun onDestroy() {
        AppManager.instance.unregister(this)
        OSSUtil.instance().finishOss()
        super.onDestroy()
    }


    /**
     * Being sticky, this handler can receive a MerchantInfoBean that was posted before the screen
     * opened; priority 5 places it among other subscribers of the same event type.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN, priority = 5)
    fun eventMerchantInfo(bean: MerchantInfoBean) {
        // Only "company" and "person" change the title and slot names; any other value keeps the
        // defaults from the field initialisers and onCreate.
        when(bean.merchantShopBelong){
            "company" -> {
                findViewById<TextView>(R.id.tab_tv).text = "公司照片"
                IMG_NAME_A = "公司门头照"
                IMG_NAME_B = "公司内部设施1"
                IMG_NAME_C = "公司内部设施2"
            }
            "person" -> {
                findViewById<TextView>(R.id.tab_tv).text = "个体店铺照片"
                IMG_NAME_A = "个体门头照"
                IMG_NAME_B = "收银台照片"
                IMG_NAME_C = "店面内部照片"
            }
        }

        // Labels are set after the branch, so they always show the current names, whether changed
        // or default.
        findViewById<TextView>(R.id.tv_img1).text = IMG_NAME_A
        findViewById<TextView>(R.id.tv_img2).text = IMG_NAME_B
        findViewById<TextView>(R.id.tv_img3).text = IMG_NAME_C

        // For each slot, the remote path wins over the local one for the preview, and with both
        // null or empty the ImageView is left untouched; the fields are assigned unconditionally,
        // so null values in the bean clear whatever the slot held before.
        imgA = bean.companyImgs1
        imgALocal = bean.companyImgs1Local
        if (!imgA.isNullOrEmpty()){
            findViewById<ImageView>(R.id.show_imgA).loadImgUrlWithManager(Glide.with(this),imgA)
        }else{
            if (!imgALocal.isNullOrEmpty()){
                findViewById<ImageView>(R.id.show_imgA).loadImgUrlWithManager(Glide.with(this),imgALocal)
            }
        }

        imgB = bean.companyImgs2
        imgBLocal = bean.companyImgs2Local
        if (!imgB.isNullOrEmpty()){
            findViewById<ImageView>(R.id.show_imgB).loadImgUrlWithManager(Glide.with(this),imgB)
        }else{
            if (!imgBLocal.isNullOrEmpty()){
                findViewById<ImageView>(R.id.show_imgB).loadImgUrlWithManager(Glide.with(this),imgBLocal)
            }
        }

        imgC = bean.companyImgs3
        imgCLocal = bean.companyImgs3Local
        if (!imgC.isNullOrEmpty()){
            findViewById<ImageView>(R.id.show_imgC).loadImgUrlWithManager(Glide.with(this),imgC)
        }else{
            if (!imgCLocal.isNullOrEmpty()){
                findViewById<ImageView>(R.id.show_imgC).loadImgUrlWithManager(Glide.with(this),imgCLocal)
            }
        }
    }


    /**
     * 初始化图片控件
     */
    private fun initView(){
        // Puts every slot in its empty state, with only the take-photo icon visible. The
        // take-photo, change and retry controls of a slot all store the same index (0 for A, 1 for
        // B, 2 for C) in mPosition and open the picker, because onActivityResult reads mPosition
        // to know which slot the photo is for.
        findViewById<TextView>(R.id.shadow_uploadingA).visibility = View.GONE
        findViewById<TextView>(R.id.tv_retryA).visibility = View.GONE
        findViewById<TextView>(R.id.tv_changeA).visibility = View.GONE
        findViewById<ImageView>(R.id.img_take_photoA).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.img_take_photoA).setOnClickListener {
            mPosition = 0
            selectImg()
        }
        findViewById<TextView>(R.id.tv_changeA).setOnClickListener {
            mPosition = 0
            selectImg()
        }
        findViewById<TextView>(R.id.tv_retryA).setOnClickListener {
            mPosition = 0
            selectImg()
        }

        findViewById<TextView>(R.id.shadow_uploadingB).visibility = View.GONE
        findViewById<TextView>(R.id.tv_retryB).visibility = View.GONE
        findViewById<TextView>(R.id.tv_changeB).visibility = View.GONE
        findViewById<ImageView>(R.id.img_take_photoB).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.img_take_photoB).setOnClickListener {
            mPosition = 1
            selectImg()
        }
        findViewById<TextView>(R.id.tv_changeB).setOnClickListener {
            mPosition = 1
            selectImg()
        }
        findViewById<TextView>(R.id.tv_retryB).setOnClickListener {
            mPosition = 1
            selectImg()
        }

        findViewById<TextView>(R.id.shadow_uploadingC).visibility = View.GONE
        findViewById<TextView>(R.id.tv_retryC).visibility = View.GONE
        findViewById<TextView>(R.id.tv_changeC).visibility = View.GONE
        findViewById<ImageView>(R.id.img_take_photoC).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.img_take_photoC).setOnClickListener {
            mPosition = 2
            selectImg()
        }
        findViewById<TextView>(R.id.tv_changeC).setOnClickListener {
            mPosition = 2
            selectImg()
        }
        findViewById<TextView>(R.id.tv_retryC).setOnClickListener {
            mPosition = 2
            selectImg()
        }
    }

    /**
     * 改变上传图片状态显示
     */
    private fun changeShow(position:Int,status:Int){
        // status uses the same values as ImgBean.isUpdate in this class: -100 shows retry and a
        // red failure tip, 0 shows only the uploading shadow, 100 shows change and a green done
        // tip, and any other value restores the empty take-photo state. A position other than 0, 1
        // or 2 changes nothing.
        when(position){
            0 -> {
                when(status){
                    -100 ->{
                        findViewById<TextView>(R.id.shadow_uploadingA).visibility = View.GONE
                        findViewById<ImageView>(R.id.img_take_photoA).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_retryA).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_changeA).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_upload_tipA).text = "上传失败,请重试"
                        findViewById<TextView>(R.id.tv_upload_tipA).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_upload_tipA).setTextColor(ContextCompat.getColor(AppManager.instance,R.color.color_red))
                    }
                    0 ->{
                        findViewById<TextView>(R.id.shadow_uploadingA).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.img_take_photoA).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_retryA).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_changeA).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_upload_tipA).visibility = View.GONE
                    }
                    100 ->{
                        findViewById<TextView>(R.id.shadow_uploadingA).visibility = View.GONE
                        findViewById<ImageView>(R.id.img_take_photoA).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_retryA).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_changeA).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_upload_tipA).text = "上传完成"
                        findViewById<TextView>(R.id.tv_upload_tipA).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_upload_tipA).setTextColor(ContextCompat.getColor(AppManager.instance,R.color.color_green))
                    }
                    else -> {
                        findViewById<TextView>(R.id.shadow_uploadingA).visibility = View.GONE
                        findViewById<ImageView>(R.id.img_take_photoA).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_retryA).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_changeA).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_upload_tipA).visibility = View.GONE
                    }
                }
            }
            1 -> {
                when(status){
                    -100 ->{
                        findViewById<TextView>(R.id.shadow_uploadingB).visibility = View.GONE
                        findViewById<ImageView>(R.id.img_take_photoB).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_retryB).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_changeB).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_upload_tipB).text = "上传失败,请重试"
                        findViewById<TextView>(R.id.tv_upload_tipB).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_upload_tipB).setTextColor(ContextCompat.getColor(AppManager.instance,R.color.color_red))
                    }
                    0 ->{
                        findViewById<TextView>(R.id.shadow_uploadingB).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.img_take_photoB).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_retryB).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_changeB).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_upload_tipB).visibility = View.GONE
                    }
                    100 ->{
                        findViewById<TextView>(R.id.shadow_uploadingB).visibility = View.GONE
                        findViewById<ImageView>(R.id.img_take_photoB).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_retryB).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_changeB).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_upload_tipB).text = "上传完成"
                        findViewById<TextView>(R.id.tv_upload_tipB).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_upload_tipB).setTextColor(ContextCompat.getColor(AppManager.instance,R.color.color_green))
                    }
                    else -> {
                        findViewById<TextView>(R.id.shadow_uploadingB).visibility = View.GONE
                        findViewById<ImageView>(R.id.img_take_photoB).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_retryB).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_changeB).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_upload_tipB).visibility = View.GONE
                    }
                }
            }
            2 -> {
                when(status){
                    -100 ->{
                        findViewById<TextView>(R.id.shadow_uploadingC).visibility = View.GONE
                        findViewById<ImageView>(R.id.img_take_photoC).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_retryC).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_changeC).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_upload_tipC).text = "上传失败,请重试"
                        findViewById<TextView>(R.id.tv_upload_tipC).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_upload_tipC).setTextColor(ContextCompat.getColor(AppManager.instance,R.color.color_red))
                    }
                    0 ->{
                        findViewById<TextView>(R.id.shadow_uploadingC).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.img_take_photoC).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_retryC).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_changeC).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_upload_tipC).visibility = View.GONE
                    }
                    100 ->{
                        findViewById<TextView>(R.id.shadow_uploadingC).visibility = View.GONE
                        findViewById<ImageView>(R.id.img_take_photoC).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_retryC).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_changeC).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_upload_tipC).text = "上传完成"
                        findViewById<TextView>(R.id.tv_upload_tipC).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_upload_tipC).setTextColor(ContextCompat.getColor(AppManager.instance,R.color.color_green))
                    }
                    else -> {
                        findViewById<TextView>(R.id.shadow_uploadingC).visibility = View.GONE
                        findViewById<ImageView>(R.id.img_take_photoC).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_retryC).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_changeC).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_upload_tipC).visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * 获取上传队列所需的 bean
     */
    private fun getImgBean(path : String?,position: Int) : ImgBean{
        // Builds the upload bean for a slot, choosing a placeholder drawable and a name by
        // position, with 0 and an empty name for any other position. Callers here pass an empty
        // string, which is not null, so isUpdate is set to 100 at this point and then reset to 0
        // by onActivityResult before queueing.
        val bean = ImgBean()
        bean.defaultImg = when(position){
            0-> R.drawable.b_ic_img_idcard_back
            1-> R.drawable.b_ic_img_idcard_front
            2-> R.drawable.b_ic_img_bankcard_front
            else -> 0
        }
        bean.imgName = when(position){
            0-> IMG_NAME_A
            1-> IMG_NAME_B
            2-> IMG_NAME_C
            else -> ""
        }
        bean.path = path
        // Hands this activity, an OssUploadCallBack, to the bean.
        bean.back = this
        if (path != null) {
            bean.isUpdate = 100
        }
        return bean
    }

    /**
     * 上传成功回调
     */
    override fun onSuccess(bean: ImgBean) {
        // The work is posted through handler rather than run directly inside the callback. The
        // slot is chosen by the bean's imgName, and both its remote and local paths replace the
        // slot's earlier values before the slot is shown as done.
        handler.post {
            when(bean.imgName){
                IMG_NAME_A -> {
                    LoggerPrinter.log(Log.ERROR, null, "======IMG_NAME_A path=" + bean.path)
                    LoggerPrinter.log(Log.ERROR, null, "======IMG_NAME_A localpath=" + bean.localPath)
                    imgA = bean.path
                    imgALocal = bean.localPath
                    changeShow(0,100)
                }
                IMG_NAME_B -> {
                    LoggerPrinter.log(Log.ERROR, null, "======IMG_NAME_B path=" + bean.path)
                    LoggerPrinter.log(Log.ERROR, null, "======IMG_NAME_B localpath=" + bean.localPath)
                    imgB = bean.path
                    imgBLocal = bean.localPath
                    changeShow(1,100)
                }
                IMG_NAME_C -> {
                    LoggerPrinter.log(Log.ERROR, null, "======IMG_NAME_C path=" + bean.path)
                    LoggerPrinter.log(Log.ERROR, null, "======IMG_NAME_C localpath=" + bean.localPath)
                    imgC = bean.path
                    imgCLocal = bean.localPath
                    changeShow(2,100)
                }
            }
        }
    }


    /**
     * Progress is ignored, so a slot shows only the uploading, done or failed state.
     */
    override fun onProgress(pro: Int) {
    }

    /**
     * 上传失败回调
     */
    override fun onFailure(bean: ImgBean, err: String?) {
        // Only the slot's display changes on failure; imgA, imgB or imgC keep whatever remote path
        // they held, so a failed replacement of an already uploaded photo still passes the finish
        // check with the old path.
        LoggerPrinter.log(Log.ERROR,null,"" + err)
        handler.post {
            when(bean.imgName){
                IMG_NAME_A ->{
                    changeShow(0,-100)
                }
                IMG_NAME_B ->{
                    changeShow(1,-100)
                }
                IMG_NAME_C ->{
                    changeShow(2,-100)
                }
            }
        }
    }


    /**
     * Slot index 0, 1 or 2, set by a slot's controls just before selectImg; it stays -1 until a
     * slot is tapped, and onActivityResult drops results while it lies outside 0 to 2.
     */
    private var mPosition = -1
    private fun selectImg() {
        // Entry 0 takes a photo and entry 1 opens the gallery; without both permissions, the same
        // index becomes the permission request code so onPermissionsGranted can resume the chosen
        // action.
        val menu = arrayOf("拍照", "从手机相册选择")
        val dialog = ActionSheetDialog(this, menu, null)
        dialog.isTitleShow(false).layoutAnimation(null).show()
        // Only the third lambda argument, the index of the tapped entry, is used.
        dialog.setOnOperItemClickL { _, _, position, _ ->
            when (position) {
                0 -> {
                    if (this.hasPermissions(*perms))
                        TakePhotoUtils.takePhoto(this)
                    else
                        toRequestPermissions(perms, 0)
                }
                1 -> {
                    if (this.hasPermissions(*perms))
                        TakePhotoUtils.toPickPhoto(this, 1)
                    else
                        toRequestPermissions(perms, 1)
                }
            }
            // The sheet closes after any entry, whether an action started or permissions were
            // requested.
            dialog.dismiss()
        }


    }

    /**
     * Passes the system result, together with this activity as the PermissionCallbacks, to
     * PermissionsResult.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionsResult(this, requestCode, permissions, grantResults)
    }

    /**
     * Request code 0 comes from the camera entry and resumes taking a photo; any other code, which
     * here can only be 1 from the gallery entry, opens the gallery with the same argument
     * selectImg uses.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        if (requestCode == 0) {
            TakePhotoUtils.takePhoto(this)
        } else {
            TakePhotoUtils.toPickPhoto(this, 1)
        }
    }

    /**
     * Denial does nothing: the slot keeps its current state and the user can tap it again.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results return before anything changes, so the slot keeps its
        // previous preview, state and paths.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            // The gallery result carries paths under SELECTED_PHOTOS; only the first entry is
            // used, and a missing Intent, missing list or empty list ends handling here.
            159 -> {
                // 相册
                if (data == null) return
                val photos = data.getStringArrayListExtra("SELECTED_PHOTOS")
                if (photos == null || photos.isEmpty()) return
                // For a position outside 0 to 2, the else branch returns before anything is
                // previewed or queued.
                val imgBean = getImgBean("",mPosition)
                when(mPosition){
                    0 ->{
                        imgBean.imgName = IMG_NAME_A
                        findViewById<ImageView>(R.id.show_imgA).loadImgUrlWithManager(Glide.with(this),photos[0])
                    }
                    1 ->{
                        imgBean.imgName = IMG_NAME_B
                        findViewById<ImageView>(R.id.show_imgB).loadImgUrlWithManager(Glide.with(this),photos[0])
                    }
                    2 ->{
                        imgBean.imgName = IMG_NAME_C
                        findViewById<ImageView>(R.id.show_imgC).loadImgUrlWithManager(Glide.with(this),photos[0])
                    }
                    else -> return
                }
                // isUpdate 0 is passed straight to changeShow below, which shows the uploading
                // shadow for the slot.
                imgBean.localPath = photos[0]
                imgBean.isUpdate = 0
                // Fills in the per-user folder from imgPackgeName only when no folder is set yet.
                if (imgBean.packName.isNullOrBlank()){
                    imgBean.packName = imgPackgeName
                }
                // The outcome arrives later through onSuccess or onFailure, matched to the slot by
                // the imgName set above.
                OSSUtil.instance().addQueue(AppManager.instance,imgBean)
                changeShow(mPosition,imgBean.isUpdate)
            }
            160 -> {
                // 拍照
                TakePhotoUtils.galleryAddPic(this)
                // The camera branch takes its file from TakePhotoUtils.mCurrentPhotoPath instead
                // of the Intent data, which this branch never reads.
                val imgBean = getImgBean("",mPosition)
                when(mPosition){
                    0 ->{
                        imgBean.imgName = IMG_NAME_A
                        findViewById<ImageView>(R.id.show_imgA).loadImgUrlWithManager(Glide.with(this),TakePhotoUtils.mCurrentPhotoPath)
                    }
                    1 ->{
                        imgBean.imgName = IMG_NAME_B
                        findViewById<ImageView>(R.id.show_imgB).loadImgUrlWithManager(Glide.with(this),TakePhotoUtils.mCurrentPhotoPath)
                    }
                    2 ->{
                        imgBean.imgName = IMG_NAME_C
                        findViewById<ImageView>(R.id.show_imgC).loadImgUrlWithManager(Glide.with(this),TakePhotoUtils.mCurrentPhotoPath)
                    }
                    else -> return
                }
                // Apart from where the path comes from, this branch previews, queues and marks the
                // slot exactly as the gallery branch does.
                imgBean.localPath = TakePhotoUtils.mCurrentPhotoPath
                imgBean.isUpdate = 0
                if (imgBean.packName.isNullOrBlank()){
                    imgBean.packName = imgPackgeName
                }
                OSSUtil.instance().addQueue(AppManager.instance,imgBean)
                changeShow(mPosition,imgBean.isUpdate)
            }

        }

    }




}
