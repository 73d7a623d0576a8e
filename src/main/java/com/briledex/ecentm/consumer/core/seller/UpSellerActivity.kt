/*
 * Lets the user fill in and submit a merchant application form, prefilled from the server when the
 * current user already has a merchant id. onCreate either fetches the existing record through
 * getWebSeller, whose success runs initView and then initData, or shows an empty form through
 * initView alone. Picked or photographed images go into imgList or licenceImgList according to
 * changeImgType and isAddImg, and are queued on OSSUtil, whose callbacks refresh the grids. toSave
 * validates the form and accepts only images with isUpdate 100, and wantSave lets a finished
 * upload retry the save. Each network call sits in a field that blocks duplicate requests until
 * onEnd or onDestroy clears it.
 */
package com.briledex.ecentm.consumer.core.seller

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.View

import com.bumptech.glide.Glide
import com.daotangbill.exlib.commons.permissions.PermissionCallbacks
import com.daotangbill.exlib.commons.permissions.PermissionsResult
import com.daotangbill.exlib.commons.permissions.hasPermissions
import com.daotangbill.exlib.commons.permissions.toRequestPermissions
import com.daotangbill.exlib.commons.toast.Terror
import com.daotangbill.exlib.commons.toast.Tsuccess
import com.daotangbill.exlib.commons.utils.hideKeyboard
import com.daotangbill.exlib.commons.utils.parity
import com.daotangbill.exlib.commons.utils.parityEmpty
import com.daotangbill.exlib.rx.bindview.bindClick
import com.daotangbill.exlib.ui.MultiStateView
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.UserRepertory
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.core.my.adapter.BackMsgImgListAdapter
import com.briledex.ecentm.consumer.dialog.CalenderSingleDateDialog
import com.briledex.ecentm.consumer.dialog.showErrorTipDialog
import com.briledex.ecentm.consumer.dialog.showListDialog
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.pojo.ImgBean
import com.briledex.ecentm.consumer.model.pojo.UpSellerBean
import com.briledex.ecentm.consumer.model.pojo.UpSellerTypeBean
import com.briledex.ecentm.consumer.utils.OSSUtil
import com.briledex.ecentm.consumer.utils.TakePhotoUtils
import com.briledex.ecentm.consumer.widget.dialog.dialog.widget.ActionSheetDialog

import kotlinx.android.synthetic.main.act_up_seller.*

import retrofit2.Call

@SuppressLint("MissingSuperCall")
class UpSellerActivity : BaseActivity(), OSSUtil.OssUploadCallBack, PermissionCallbacks {


    /**
     * Non-null while the merchant detail request is in flight; getWebSeller returns early while it
     * is set.
     */
    private var call: Call<BaseRsps<UpSellerBean>>? = null
    private var imgAapter: BackMsgImgListAdapter? = null
    private var licenceImgAdapter: BackMsgImgListAdapter? = null
    private val imgList = mutableListOf<ImgBean>()
    private val licenceImgList = mutableListOf<ImgBean>()
    /**
     * Index of the image being replaced; read only when isAddImg is false.
     */
    private var mPosition = -1
    private val TYPE_IMG = 1
    private val TYPE_LICENCE = 2
    /**
     * Set to TYPE_IMG or TYPE_LICENCE just before toImg, and read by getNum and onActivityResult
     * to decide which list the new photo goes into.
     */
    private var changeImgType = 0
    private var sellerBean: UpSellerBean? = null
    private var typeCall: Call<BaseRsps<List<UpSellerTypeBean>>>? = null
    private val typeList = mutableListOf<UpSellerTypeBean>()
    private var typeBean: UpSellerTypeBean? = null
    /**
     * Selected child of typeBean; it is cleared whenever a different typeBean is picked, so it
     * always belongs to the current type.
     */
    var codeBean: UpSellerTypeBean? = null
    private var saveCall: Call<BaseRsps<String>>? = null
    private var calenderPop: CalenderSingleDateDialog? = null
    /**
     * True means photos are appended to the list; false means they overwrite the entry at
     * mPosition.
     */
    private var isAddImg = false
    /**
     * Set when toSave stops on an unfinished upload, so the next successful upload that empties
     * the OSS queue calls toSave again; toSave resets it first.
     */
    private var wantSave = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // OSS is initialised before any image can be queued, and finishOss in onDestroy pairs with
        // it.
        OSSUtil.instance().initOss(AppManager.instance)
        tab_tv.text = getString(R.string.title_up_seller)
        tab_back.setOnClickListener { onBackPressed() }
        root_layout.setOnClickListener {
            hideKeyboard()
        }
        val merchantId = UserRepertory.user.merchantId
        // With a merchant id the form waits in the loading state for the server record; without
        // one it opens empty, and initData never runs, so the type list is fetched only when the
        // type field is tapped.
        if (!merchantId.isNullOrBlank()) {
            getWebSeller(merchantId!!)
            status_view.viewState = MultiStateView.VIEW_STATE_LOADING
        } else {
            status_view.viewState = MultiStateView.VIEW_STATE_CONTENT
            initView()
        }


    }

    /**
     * Loads the existing merchant record; success fills the form, while an error only shows a tip
     * and leaves the view in its loading state.
     */
    private fun getWebSeller(id: String) {
        if (call != null) return
        call = ApiService.instance.getMerchantdetail(id)
        call?.enqueue(object : BaseCallBack<BaseRsps<UpSellerBean>>() {
            override fun onSuccess(t: BaseRsps<UpSellerBean>?) {
                sellerBean = t?.data
                if (sellerBean == null) {
                    showErrorTipDialog(this@UpSellerActivity, "没有获取到商户信息")
                }
                // getSellerBean creates an empty bean if the server returned none, so the id is
                // still stored; toSaveMerchant later uses this id to choose update over create.
                getSellerBean().merchantId = id
                status_view.viewState = MultiStateView.VIEW_STATE_CONTENT
                initView()
                initData()
            }

            override fun onError(i: Int?, s: ErrorRsps?) {
                showErrorTipDialog(this@UpSellerActivity, s)
            }

            override fun onEnd() {
                super.onEnd()
                call?.cancel()
                call = null
            }
        })
    }


    /**
     * Sets up both three-column image grids and the field click handlers; the replace, add and
     * delete callbacks of both adapters differ only in the TYPE value they set.
     */
    private fun initView() {
        seller_img.layoutManager = GridLayoutManager(this, 3)
        imgAapter = BackMsgImgListAdapter(imgList, Glide.with(this))
        seller_img.adapter = imgAapter
        seller_licence_img.layoutManager = GridLayoutManager(this, 3)
        licenceImgAdapter = BackMsgImgListAdapter(licenceImgList, Glide.with(this), 1)
        seller_licence_img.adapter = licenceImgAdapter
        imgAapter?.setOnItemReplaceListener { bean, position ->
            mPosition = position
            isAddImg = false
            changeImgType = TYPE_IMG
            toImg()
        }
        imgAapter?.setAddMoreListener {
            isAddImg = true
            changeImgType = TYPE_IMG
            toImg()
        }
        imgAapter?.setOnItemDelClickListener { bean, position ->
            imgAapter?.removeData(bean)
        }
        // Retry resets the upload state to 0 so toSave treats the image as pending again until OSS
        // reports success.
        imgAapter?.addTryAgainListener { bean, i ->
            bean.isUpdate = 0
            OSSUtil.instance().addQueue(AppManager.instance, bean)
        }


        licenceImgAdapter?.setOnItemReplaceListener { bean, position ->
            mPosition = position
            isAddImg = false
            changeImgType = TYPE_LICENCE
            toImg()
        }
        licenceImgAdapter?.setAddMoreListener {
            isAddImg = true
            changeImgType = TYPE_LICENCE
            toImg()
        }
        licenceImgAdapter?.setOnItemDelClickListener { bean, position ->
            licenceImgAdapter?.removeData(bean)
        }
        licenceImgAdapter?.addTryAgainListener { bean, i ->
            bean.isUpdate = 0
            OSSUtil.instance().addQueue(AppManager.instance, bean)
        }
        // Save is bound through bindClick with a 2L argument rather than a plain click listener.
        save.bindClick({
            toSave()
        }, 2L, this)
        seller_type.setOnClickListener {
            showType()
        }
        seller_code.setOnClickListener {
            showCode()
        }
        seller_time.setOnClickListener {
            showTime()
        }
    }

    /**
     * Fills the form from the loaded bean; statuses O and S hide the save button and pass false to
     * changeTouch, any other status shows it and passes true.
     */
    private fun initData() {
        val merchantStatus = UserRepertory.user.merchantStatus
        if (merchantStatus == "O" || merchantStatus == "S") {
            save.visibility = View.GONE
            intercept_layout.changeTouch(false)
        } else {
            save.visibility = View.VISIBLE
            intercept_layout.changeTouch(true)
        }

        // Passing false makes the fetched type list only match typeBean and codeBean to the bean's
        // stored names, without opening the dialog.
        initType(false)
        val sellerBean = getSellerBean()
        seller_type.text = sellerBean.merchantType
        seller_code.text = sellerBean.busType
        seller_name.setText(sellerBean.merchantName)
        seller_desc.setText(sellerBean.merchantInfo)
        seller_user.setText(sellerBean.linkMan)
        seller_user_phone.setText(sellerBean.linkTel)
        seller_user_e_mail.setText(sellerBean.linkEmail)
        seller_address.setText(sellerBean.addr)
        seller_licence_num.setText(sellerBean.busLicenseNo)
        seller_time.text = sellerBean.busTerm
        remark.text = sellerBean.remark
        // Server images are built with isUpdate 100 and path already set, so toSave accepts them
        // without uploading again.
        for (s in sellerBean.imgs) {
            val imgBean = ImgBean()
            imgBean.back = this
            imgBean.packName = "img/merchant/"
            imgBean.isUpdate = 100
            imgBean.path = s
            imgList.add(imgBean)
        }
        imgAapter?.notifyDataSetChanged()
        val licenceImg = sellerBean.busLicenseImg
        // The licence grid holds at most the single stored licence image.
        if (licenceImg != null) {
            val imgBean = ImgBean()
            imgBean.back = this
            imgBean.packName = "img/merchant/"
            imgBean.isUpdate = 100
            imgBean.path = licenceImg
            licenceImgList.add(imgBean)
        }
        licenceImgAdapter?.notifyDataSetChanged()
    }

    override fun getLayoutResource(): Int {
        return R.layout.act_up_seller
    }

    /**
     * Lazily creates the bean so callers never see null; every field edit and the save read this
     * same instance.
     */
    private fun getSellerBean(): UpSellerBean {
        if (sellerBean == null) {
            sellerBean = UpSellerBean()
        }
        return sellerBean!!
    }

    /**
     * With an empty typeList it only starts the fetch, and initType calls back here with the same
     * flag once data arrives. b false silently matches the stored names; b true opens the picker
     * dialog.
     */
    private fun showType(b: Boolean = true) {
        if (typeList.isEmpty()) {
            initType()
            return
        }
        if (!b) {
            typeBean = typeList.firstOrNull {
                it.name == getSellerBean().merchantType
            }
            codeBean = typeBean?.child?.firstOrNull {
                it.name == getSellerBean().busType
            }
            return
        }
        val dialog = showListDialog(supportFragmentManager, "选择商户大类", null)
        val adapter = UpSellerDialogAdapter(typeList, typeBean)
        dialog.setAdapter(adapter)
        adapter.setOnListener {
            val selected = adapter.getSelectBean()
            // Business categories are children of a type, so picking a different type clears the
            // chosen category and its text.
            if (selected != typeBean) {
                codeBean = null
                seller_code.text = ""
            }
            typeBean = selected
            seller_type.text = typeBean?.name
            dialog.dismiss()
        }
    }

    /**
     * Fetches the merchant type tree once per in-flight call; a missing data list shows a tip and
     * does not call showType.
     */
    private fun initType(b: Boolean = true) {
        if (typeCall != null) return
        showProgressDialog()
        typeCall = ApiService.instance.getMerchantMenu()
        typeCall?.enqueue(object : BaseCallBack<BaseRsps<List<UpSellerTypeBean>>>() {

            override fun onSuccess(t: BaseRsps<List<UpSellerTypeBean>>?) {
                val lists = t?.data
                if (lists != null) {
                    typeList.addAll(lists)
                    showType(b)
                } else {
                    showErrorTipDialog(this@UpSellerActivity, "没有信息可以展示")
                }
            }

            override fun onError(i: Int?, s: ErrorRsps?) {
                showErrorTipDialog(this@UpSellerActivity, s)
            }

            override fun onEnd() {
                super.onEnd()
                // The progress dialog is dismissed in onEnd, so it closes on both success and
                // error.
                proDialogDismiss()
                typeCall?.cancel()
                typeCall = null
            }
        })
    }

    /**
     * Does nothing until a type is chosen, because the category list is that type's child list.
     */
    private fun showCode() {
        if (typeBean == null) return
        typeBean?.let {
            val dialog = showListDialog(supportFragmentManager, "选择经营类别", null)
            val adapter = UpSellerDialogAdapter(it.child, codeBean)
            dialog.setAdapter(adapter)
            adapter.setOnListener {
                codeBean = adapter.getSelectBean()
                seller_code.text = codeBean?.name
                dialog.dismiss()
            }
        }
    }


    /**
     * The calendar dialog is built once and reused; later opens only reset its date to the bean's
     * current busTerm.
     */
    private fun showTime() {
        if (calenderPop == null) {
            calenderPop = CalenderSingleDateDialog.newInstance(getSellerBean().busTerm)
            calenderPop?.setDialogListener {
                calenderPop?.dismissAllowingStateLoss()
            }
            calenderPop?.setDialogListener2 {
                // busTerm is kept only in the bean, and toSave reads it from there rather than
                // from the view.
                getSellerBean().busTerm = it
                seller_time.text = it
                calenderPop?.dismissAllowingStateLoss()
            }
        } else {
            calenderPop?.setTime(getSellerBean().busTerm)
        }
        calenderPop?.show(supportFragmentManager, "calender")


    }

    /**
     * Validates the form, copies it into the bean and submits it. Kotlin's && stops at the first
     * check that returns false, so none of the later checks or their tip lambdas run. All fields
     * are checked before either image list.
     */
    private fun toSave() {
        wantSave = false
        val sellerBean = getSellerBean()
        val merchantName = seller_name.text.toString()
        val merchantInfo = seller_desc.text.toString()
        val linkMan = seller_user.text.toString()
        val linkTel = seller_user_phone.text.toString()
        val linkEmail = seller_user_e_mail.text.toString()
        val addr = seller_address.text.toString()
        val merchantType = typeBean?.name
        val busType = codeBean?.name
        val busLicenseNo = seller_licence_num.text.toString()
        val busTerm = sellerBean.busTerm
        val userId = UserRepertory.user.userId
        if (merchantName.parityEmpty {
                    showErrorTipDialog(this, "请填写店铺名称")
                } && merchantInfo.parityEmpty {
                    showErrorTipDialog(this, "请填写店铺简介")
                } && linkMan.parityEmpty {
                    showErrorTipDialog(this, "请填写商铺联系人")
                } && linkTel.parityEmpty {
                    showErrorTipDialog(this, "请填写商铺联系人电话")
                }) {
            if (linkEmail.parityEmpty {
                        showErrorTipDialog(this, "请填写商铺联系人邮箱")
                    } && linkEmail.parity(Email, {
                        showErrorTipDialog(this, "请填写正确的商铺联系人邮箱")
                    }) && addr.parityEmpty {
                        showErrorTipDialog(this, "请填写商铺位置")
                    } && merchantType.parityEmpty {
                        showErrorTipDialog(this, "请选择商户大类")
                    } && busType.parityEmpty {
                        showErrorTipDialog(this, "请选择经营类目")
                    } && busLicenseNo.parityEmpty {
                        showErrorTipDialog(this, "请填写营业执照注册号")
                    } && busTerm.parityEmpty {
                        showErrorTipDialog(this, "请选择营业期限")
                    } && userId.parityEmpty {
                        showErrorTipDialog(this, "没有获取到当前用户的信息，请重新登录")
                    }) {
                // Shop images must all be uploaded; the first pending one sets wantSave and stops,
                // so onSuccess can re-enter this method once the OSS queue is empty.
                if (imgList.isEmpty()) {
                    showErrorTipDialog(this, "请上传店铺图片")
                    return
                }
                if (imgList.isNotEmpty()) {
                    val strings = mutableListOf<String>()
                    for (imgBean in imgList) {
                        val update = imgBean.isUpdate
                        if (update == 100) {
                            strings.add(imgBean.path)
                        } else {
                            wantSave = true
                            showErrorTipDialog(this, "请等待图片上传结束")
                            return
                        }
                    }
                    // imgs is replaced with paths in list order; this happens before the licence
                    // checks, so it is stored even if those checks stop the save.
                    getSellerBean().imgs = strings
                }
                if (licenceImgList.isEmpty()) {
                    showErrorTipDialog(this, "请上传营业执照")
                    return
                }
                val strings = mutableListOf<String>()
                for (imgBean in licenceImgList) {
                    val update = imgBean.isUpdate
                    if (update == 100) {
                        strings.add(imgBean.path)
                    } else {
                        wantSave = true
                        showErrorTipDialog(this, "请等待图片上传结束")
                        return
                    }
                }
                // Only the first licence path is kept, matching the single busLicenseImg field.
                getSellerBean().busLicenseImg = strings.firstOrNull()
                sellerBean.merchantName = merchantName
                sellerBean.merchantInfo = merchantInfo
                sellerBean.linkMan = linkMan
                sellerBean.linkEmail = linkEmail
                sellerBean.linkTel = linkTel
                sellerBean.addr = addr
                sellerBean.merchantType = merchantType
                sellerBean.busType = busType
                sellerBean.busLicenseNo = busLicenseNo
                sellerBean.consumerId = userId
                toSaveMerchant()
            }
        }
    }

    /**
     * Submits the bean and finishes the activity on success. A second tap while saveCall is set
     * shows a toast instead of sending again.
     */
    private fun toSaveMerchant() {
        val sellerBean = getSellerBean()
        if (saveCall != null) {
            Terror("正在上传中请稍后……")
            return
        }
        // merchantId is set only in getWebSeller's success, so a user with no merchant id creates
        // a record through putSeller and everyone else updates one.
        if (sellerBean.merchantId == null) {
            saveCall = ApiService.instance.putSeller(sellerBean)
        } else {
            saveCall = ApiService.instance.updateSeller(sellerBean)
        }
        showProgressDialog()
        saveCall?.enqueue(object : BaseCallBack<BaseRsps<String>>() {
            override fun onSuccess(t: BaseRsps<String>?) {
                val msg = t?.msg
                // Shows msg[0] when the response carries a non-empty msg, otherwise a default
                // success text.
                if (msg != null && msg.isNotEmpty()) {
                    Tsuccess(msg[0])
                } else {
                    Tsuccess("提交申请成功，请等待审核")
                }
                finish()
            }

            override fun onError(i: Int?, s: ErrorRsps?) {
                showErrorTipDialog(this@UpSellerActivity, s)
            }

            override fun onEnd() {
                super.onEnd()
                proDialogDismiss()
                saveCall?.cancel()
                saveCall = null
            }
        })
    }

    /**
     * Both the camera and the picker require both permissions to be granted first.
     */
    private val perms = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    /**
     * Picker limit: 1 for the licence or a replacement, otherwise the room left of nine shop
     * images; with four shop images, adding allows 9 - 4 = 5.
     */
    private fun getNum() = if (changeImgType == TYPE_LICENCE) 1 else if (isAddImg) 9 - imgList.size else 1

    /**
     * Shows a two-entry sheet. Position 0 opens the camera and 1 the picker, and that position is
     * also used as the permission request code, so onPermissionsGranted can resume the chosen
     * action.
     */
    private fun toImg() {

        val strings = arrayOf("拍照", "从手机相册选择")
        val dialog = ActionSheetDialog(this, strings, null)
        dialog.isTitleShow(false).layoutAnimation(null)
                .show()
        dialog.setOnOperItemClickL { _, _, position, _ ->
            when (position) {
                0 -> {
                    if (hasPermissions(perms)) {
                        TakePhotoUtils.takePhoto(this)
                    } else {
                        this.toRequestPermissions(perms, 0)
                    }
                }
                1 -> {
                    if (hasPermissions(perms)) {
                        TakePhotoUtils.toPickPhoto(this, getNum())
                    } else {
                        this.toRequestPermissions(perms, 1)
                    }
                }
            }
            dialog.dismiss()
        }
    }

    /**
     * Ignores anything but RESULT_OK. Request 159 reads SELECTED_PHOTOS from the intent, and 160
     * takes TakePhotoUtils.mCurrentPhotoPath; every new or changed image gets isUpdate 0 and is
     * queued on OSS.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            159 -> {
                val selectedUris = data?.getStringArrayListExtra("SELECTED_PHOTOS")
                        ?: return
                if (selectedUris.isEmpty()) return
                if (isAddImg) {
                    for (uri in selectedUris) {
                        val imgBean = ImgBean(uri, "img/merchant/",this,0)
                        if (changeImgType == TYPE_LICENCE) {
                            imgBean.let { licenceImgList.add(it) }
                        } else {
                            imgBean.let { imgList.add(it) }
                        }
                        OSSUtil.instance().addQueue(AppManager.instance, imgBean)
                    }
                } else {
                    // Replacement writes over consecutive entries starting at mPosition and
                    // appends once past the end. With mPosition 2, a list of size 4 and three
                    // picks, entries 2 and 3 are replaced and the third pick is appended.
                    for (i in selectedUris.indices) {
                        val uri = selectedUris[i]
                        if (changeImgType == TYPE_LICENCE) {
                            if (mPosition + i >= licenceImgList.size) {
                                val imgBean = ImgBean(uri, "img/merchant/",this,0)
                                imgBean.let { licenceImgList.add(it) }
                                OSSUtil.instance().addQueue(AppManager.instance, imgBean)
                            } else {
                                val imgBean = licenceImgList[mPosition + i]
                                imgBean.localPath = uri
                                imgBean.isUpdate = 0
                                OSSUtil.instance().addQueue(AppManager.instance, imgBean)
                            }
                        } else {
                            if (mPosition + i >= imgList.size) {
                                val imgBean = ImgBean(uri, "img/merchant/",this,0)
                                imgBean.let { imgList.add(it) }
                                OSSUtil.instance().addQueue(AppManager.instance, imgBean)
                            } else {
                                val imgBean = imgList[mPosition + i]
                                imgBean.localPath = uri
                                imgBean.isUpdate = 0
                                OSSUtil.instance().addQueue(AppManager.instance, imgBean)
                            }
                        }
                    }
                }

                // Only the adapter of the list that changed is refreshed; upload progress is
                // reported later through onSuccess and onFailure.
                if (changeImgType == TYPE_LICENCE) {
                    licenceImgAdapter?.notifyDataSetChanged()
                } else {
                    imgAapter?.notifyDataSetChanged()
                }

            }
            160 -> {
                // The captured file is handed to galleryAddPic before it is used as the image's
                // local path.
                TakePhotoUtils.galleryAddPic(this)
                if (changeImgType == TYPE_LICENCE) {
                    if (isAddImg) {
                        val imgBean = ImgBean(TakePhotoUtils.mCurrentPhotoPath, "img/merchant/",this,0)
                        licenceImgList.add(imgBean)
                        OSSUtil.instance().addQueue(AppManager.instance, imgBean)
                    } else {
                        // Replacement here uses mPosition directly, since a camera result is
                        // always one photo.
                        val imgBean = licenceImgList[mPosition]
                        imgBean.localPath = TakePhotoUtils.mCurrentPhotoPath
                        imgBean.isUpdate = 0
                        OSSUtil.instance().addQueue(AppManager.instance, imgBean)
                    }
                    licenceImgAdapter?.notifyDataSetChanged()
                } else {
                    if (isAddImg) {
                        val imgBean = ImgBean(TakePhotoUtils.mCurrentPhotoPath, "img/merchant/",this,0)
                        imgList.add(imgBean)
                        OSSUtil.instance().addQueue(AppManager.instance, imgBean)
                    } else {
                        val imgBean = imgList[mPosition]
                        imgBean.localPath = TakePhotoUtils.mCurrentPhotoPath
                        imgBean.isUpdate = 0
                        OSSUtil.instance().addQueue(AppManager.instance, imgBean)
                    }
                    imgAapter?.notifyDataSetChanged()
                }

            }
        }
    }


    /**
     * The bean does not say which list it belongs to, so both adapters are asked to refresh it.
     * The work is posted through handler rather than run directly inside the callback.
     */
    override fun onSuccess(bean: ImgBean) {
        handler.post {
            imgAapter?.notifyItemChanged(bean)
            licenceImgAdapter?.notifyItemChanged(bean)
            // An empty queue together with wantSave means a save was waiting only on uploads, so
            // the whole validation runs again.
            if (OSSUtil.instance().getQueueSize() == 0 && wantSave) {
                toSave()
            }
        }

    }

    /**
     * A failed upload only refreshes its item, which leaves the save blocked until the retry
     * listener re-queues it.
     */
    override fun onFailure(bean: ImgBean, err: String?) {
        handler.post {
            imgAapter?.notifyItemChanged(bean)
            licenceImgAdapter?.notifyItemChanged(bean)
        }
    }

    override fun onProgress(pro: Int) {
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the result on to PermissionsResult together with this activity.
        PermissionsResult(this, requestCode, permissions, grantResults)
    }

    /**
     * The request codes match the sheet positions passed in toImg: 0 means camera, and anything
     * else opens the picker with the limit from getNum.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        when (requestCode) {
            0 -> TakePhotoUtils.takePhoto(this)
            else -> TakePhotoUtils.toPickPhoto(this, getNum())
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
    }

    private val Email = "^[a-zA-Z0-9_.+-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+\$"


    /**
     * Cancels all three calls so none of their callbacks touch the destroyed views; OSS is shut
     * down after super.onDestroy.
     */
    override fun onDestroy() {
        call?.cancel()
        call = null
        typeCall?.cancel()
        typeCall = null
        saveCall?.cancel()
        saveCall = null
        super.onDestroy()
        OSSUtil.instance().finishOss()
    }

}
