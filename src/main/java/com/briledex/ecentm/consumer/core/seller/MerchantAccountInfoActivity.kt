/*
 * Collects a merchant's settlement account details on one screen: account type, holder, bank,
 * branch, province, city, card type and three document photos. Bank, branch, city and prefilled
 * merchant data arrive as event-bus beans, and each subscriber writes both a display view and an
 * input field. Province and city lists are fetched from ApiService on demand; the city request
 * needs the province id that the province picker stores. For each photo slot, mPosition is set
 * first, then selectImg and the permission callbacks lead to a camera or gallery result. That
 * result is queued on OSSUtil and routed back by image name to onSuccess or onFailure, which
 * redraw the slot through changeShow.
 */
package com.briledex.ecentm.consumer.core.seller

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bumptech.glide.Glide
import com.daotangbill.exlib.commons.logger.LoggerPrinter
import com.daotangbill.exlib.commons.permissions.PermissionsResult
import com.daotangbill.exlib.commons.permissions.hasPermissions
import com.daotangbill.exlib.commons.permissions.toRequestPermissions
import com.daotangbill.exlib.commons.toast.Terror
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.core.seller.event.MerchantBanknameBean
import com.briledex.ecentm.consumer.core.seller.event.MerchantCitynameBean
import com.briledex.ecentm.consumer.core.seller.event.MerchantInfoBean
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.api.ProviceCityBean
import com.briledex.ecentm.consumer.model.pojo.ImgBean
import com.briledex.ecentm.consumer.model.pojo.LklBranchBankBean
import com.briledex.ecentm.consumer.utils.OSSUtil
import com.briledex.ecentm.consumer.utils.TakePhotoUtils
import com.briledex.ecentm.consumer.utils.ToastUtils
import com.briledex.ecentm.consumer.utils.loadImgUrlWithManager
import com.briledex.ecentm.consumer.widget.dialog.dialog.widget.ActionSheetDialog
import kotlinx.android.synthetic.main.act_merchant_account_info.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements OSSUtil.OssUploadCallBack because getImgBean sets each bean's back field to this
 * activity, so queued uploads report their outcome through onSuccess and onFailure below.
 */
class MerchantAccountInfoActivity : BaseActivity(),OSSUtil.OssUploadCallBack{
    override fun getLayoutResource() = R.layout.act_merchant_account_info

    /**
     * These three labels double as routing keys: getImgBean stores one as imgName, and the upload
     * callbacks match on it to find slot 0, 1 or 2.
     */
    private val ACCOUNT_LICENSE = "开户许可证"
    private val BANK_CARD_FRONT = "银行卡正面"
    private val BANK_CARD_BACK = "银行卡背面"
    /**
     * Device paths of the last photo uploaded per slot, written only in onSuccess.
     */
    private var imgALocal: String? = null
    private var imgBLocal: String? = null
    private var imgCLocal: String? = null
    /**
     * Remote paths per slot, taken either from prefilled MerchantInfoBean URLs or from the path
     * OSSUtil returns on success; each stays null until one of those happens.
     */
    var imgA:String?=null
    var imgB:String?=null
    var imgC:String?=null

    /**
     * Slot index of the photo being picked: 0, 1 or 2. It must be set before selectImg, because
     * onActivityResult reads it after the picker returns; the initial -1 matches no slot, so a
     * result arriving then is dropped by the else branches.
     */
    private var mPosition = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<ImageView>(R.id.tab_back).setOnClickListener{onBackPressed()}
        findViewById<TextView>(R.id.tab_tv).text="账户信息"
        // 商户类型：个人、公司
        merchantType = intent.getStringExtra("MerchantType")
        // OSS is set up here and released in onDestroy, so uploads queued from onActivityResult
        // run against an instance initialised for this activity's lifetime.
        OSSUtil.instance().initOss(AppManager.getInstance())
        initView()
        AppManager.getInstance().register(this)
    }
    override fun onDestroy() {
        // Tears down in the reverse order of onCreate: unregister first, then release OSS, then
        // let the base class finish.
        AppManager.getInstance().unregister(this)
        OSSUtil.instance().finishOss()
        super.onDestroy()
    }
    /**
     * Priority 5 with MAIN thread mode means EventBus delivers the bean on the main thread ahead
     * of lower-priority subscribers, so views can be written directly.
     */
    @Subscribe(priority = 5, threadMode = ThreadMode.MAIN)
    fun eventBank(bean: MerchantBanknameBean){
        // A different bank name invalidates the branch chosen under the previous bank, so both
        // branch views are emptied before the new name is shown; picking the same bank again keeps
        // the branch.
        if(tv_accountBankName.text!=bean.bankName){
            tv_accountBranchBankName.text = ""
            txt_accountBranchBankName.setText("")
        }
        tv_accountBankName.text = bean.bankName
        txt_accountBankName.setText(bean.bankName)
    }

    @Subscribe(priority = 5, threadMode = ThreadMode.MAIN)
    fun eventCity(bean: MerchantCitynameBean){
        // Writes simpleName into both city views, while showCityPickView writes
        // ProviceCityBean.name into tv_accountCity alone.
        tv_accountCity.text = bean.simpleName
        txt_accountCity.setText(bean.simpleName)
    }

    @Subscribe(priority = 5, threadMode = ThreadMode.MAIN)
    fun eventBranchBank(bean: LklBranchBankBean){
        // Only replaces the branch views; clearing them on a bank change is done by eventBank.
        tv_accountBranchBankName.text = bean.bankBranchName
        txt_accountBranchBankName.setText(bean.bankBranchName)
    }

    /**
     * Sticky subscription: when the subscriber registers, EventBus hands over the most recently
     * posted MerchantInfoBean, so data posted before this screen opened still fills the form.
     */
    @Subscribe(priority = 5, sticky = true, threadMode = ThreadMode.MAIN)
    fun eventMerchantInfo(bean: MerchantInfoBean){
        // Checks at most one radio: "public" checks radio_public and unchecks radio_private, and
        // any other value, null included, leaves both unchecked.
        checked_account_type = bean.accountType
        radio_public.isChecked = checked_account_type=="public"
        radio_private.isChecked = checked_account_type=="private"
        tv_accountName.setText(bean.accountName)
        tv_accountBankName.text = bean.bankName
        txt_accountBankName.setText(bean.bankName)
        tv_accountBranchBankName.text = bean.bankBranchName
        txt_accountBranchBankName.setText(bean.bankBranchName)
        txt_accountNo.setText(bean.cardNo)
        // A non-empty accountName intent extra takes precedence over the name carried by the bean.
        val str=intent.getStringExtra("accountName")
        if(str!=null&&str.isNotEmpty()){
            tv_accountName.setText(str)
        }
        txt_person.setText(bean.accountHolder)
        txt_person_card.setText(bean.accountIdCard)
        txt_accountPhone.setText(bean.mobile)
        // The choice flags are raised only when the bean carries a non-empty name; provinceId is
        // written only by showProvincePickView, and getCity checks both.
        if(!TextUtils.isEmpty(bean.provinceName)){
            tv_accountProvince.text = bean.provinceName
            isChooseProvince = true
        }
        if(!TextUtils.isEmpty(bean.cityName)){
            tv_accountCity.text = bean.cityName
            isChooseCity = true
        }
        // The stored card type is an id that is matched against goodsValues to restore its label.
        // For example, "unit" shows the third entry's name and sets cardType to "unit". An id not
        // in the list leaves tv_accountType and isChooseCard unchanged.
        if(!TextUtils.isEmpty(bean.bankCardType)){
            for (item in goodsValues) {
                if (item.bankAreaId == bean.bankCardType) {
                    tv_accountType.text = item.name
                    cardType = item.bankAreaId
                    cardName = item.name
                    isChooseCard = true
                }
            }
        }
        // Prefilled image URLs are shown and kept as imgA/imgB/imgC directly, without a new
        // upload, and changeShow is not called, so the slot keeps the state set by initImgView.
        if(!bean.accountOpeningLicenseImg.isNullOrEmpty()){
            show_imgA.loadImgUrlWithManager(Glide.with(this@MerchantAccountInfoActivity), bean.accountOpeningLicenseImg)
            imgA=bean.accountOpeningLicenseImg
        }
        if(!bean.bankCardFrontImg.isNullOrEmpty()){
            show_imgB.loadImgUrlWithManager(Glide.with(this@MerchantAccountInfoActivity), bean.bankCardFrontImg)
            imgB=bean.bankCardFrontImg
        }
        if(!bean.bankCardBackImg.isNullOrEmpty()){
            show_imgC.loadImgUrlWithManager(Glide.with(this@MerchantAccountInfoActivity), bean.bankCardBackImg)
            imgC=bean.bankCardBackImg
        }
    }
    /**
     * Holds "public" or "private", written by the radio group listener or by eventMerchantInfo; it
     * starts empty.
     */
    var checked_account_type: String? = ""
    /**
     * Wires every click handler; it needs merchantType already read from the intent, and on an
     * unknown type it finishes and returns before any listener is attached.
     */
    private fun initView() {

        when(merchantType){
            "person"->{
                //个人
                ll_type_person.visibility= View.VISIBLE
            }
            "company"->{
                //公司
                ll_type_company.visibility= View.VISIBLE
            }
            else->{
                ToastUtils.showToast( "未指定商户类型，请重新选择")
                finish()
                return
            }
        }

        // Maps the checked radio id to the same string values that eventMerchantInfo compares
        // against.
        radio_account_type.setOnCheckedChangeListener { group, checkedId ->
            when(checkedId){
                R.id.radio_private->checked_account_type="private"
                R.id.radio_public->checked_account_type="public"
            }

        }

        layout_bank.setOnClickListener { startActivity(Intent(this, SelectBankActivity::class.java)) }
        // Provinces are fetched only while listProvince is empty; later taps reuse the cached list
        // and open the picker directly.
        layout_account_province.setOnClickListener {
            if(listProvince.isNotEmpty()){
                showProvincePickView()
            }else{
                getProvince()
            }
        }

        // Cities are fetched on every tap because the list depends on the province currently
        // chosen.
        layout_account_city.setOnClickListener {
            getCity()
        }

        layout_branch_bank.setOnClickListener (BranchBankClickListener(this))
        layout_card_type.setOnClickListener { showAccountTypePickView() }

        //完成
        btn_finish.setOnClickListener ( FinishClickListener(this))

        initImgView()

    }

    /**
     * Overwritten in onCreate from the MerchantType intent extra before initView runs.
     */
    var merchantType: String = ""
    /**
     * isChooseCard, cardName and cardType change together, either in the card-type picker or in
     * eventMerchantInfo; cardType holds a goodsValues id such as "debit".
     */
    var isChooseCard: Boolean = false
    var cardName: String?=null
    var cardType: String? = null
    /**
     * Puts all three slots in their empty state, with only the take-photo icon visible. Every
     * take, change and retry button of slot A, B or C sets mPosition to 0, 1 or 2 and then calls
     * selectImg, so all three start the same pick flow.
     */
    private fun initImgView() {
        shadow_uploadingA.visibility = View.GONE
        tv_retryA.visibility = View.GONE
        tv_changeA.visibility = View.GONE
        img_take_photoA.visibility = View.VISIBLE
        img_take_photoA.setOnClickListener {
            mPosition = 0
            selectImg()
        }
        tv_changeA.setOnClickListener {
            mPosition = 0
            selectImg()
        }
        tv_retryA.setOnClickListener {
            mPosition = 0
            selectImg()
        }
        shadow_uploadingB.visibility = View.GONE
        tv_retryB.visibility = View.GONE
        tv_changeB.visibility = View.GONE
        img_take_photoB.visibility = View.VISIBLE
        img_take_photoB.setOnClickListener {
            mPosition = 1
            selectImg()
        }
        tv_changeB.setOnClickListener {
            mPosition = 1
            selectImg()
        }
        tv_retryB.setOnClickListener {
            mPosition = 1
            selectImg()
        }
        shadow_uploadingC.visibility = View.GONE
        tv_retryC.visibility = View.GONE
        tv_changeC.visibility = View.GONE
        img_take_photoC.visibility = View.VISIBLE
        img_take_photoC.setOnClickListener {
            mPosition = 2
            selectImg()
        }
        tv_changeC.setOnClickListener {
            mPosition = 2
            selectImg()
        }
        tv_retryC.setOnClickListener {
            mPosition = 2
            selectImg()
        }


    }

    /**
     * Forwards the result to the library helper, which then calls onPermissionsGranted or
     * onPermissionsDenied with the code given to toRequestPermissions.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionsResult(this, requestCode, permissions, grantResults)
    }

    /**
     * Resumes the option chosen before the prompt: code 0 comes from the camera item in selectImg,
     * and any other code opens the gallery. For example, choosing the album without permission
     * requests with code 1, and a grant then calls toPickPhoto.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        if (requestCode == 0) {
            TakePhotoUtils.takePhoto(this)
        } else {
            TakePhotoUtils.toPickPhoto(this, 1)
        }
    }

    /**
     * A denial does nothing, so the slot stays as it was.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
    }

    /**
     * Lazy, so the timestamp is taken at the first queued upload and reused afterwards; every
     * image queued from this activity instance gets the same packName.
     */
    private val imgPackgeName: String by lazy {
        "${System.currentTimeMillis()}"
    }


    /**
     * Builds the upload descriptor for a slot: the position picks the placeholder drawable and the
     * imgName routing key, and back = this sends OSS callbacks here. Any non-null path, ""
     * included, sets isUpdate to 100, which the callers in this file then overwrite with 0.
     * Position -1 yields drawable 0 and an empty name.
     */
    private fun getImgBean(path: String?, position: Int): ImgBean {
        val bean = ImgBean()
        bean.defaultImg = when (position) {
            0 -> R.drawable.b_ic_img_idcard_back
            1 -> R.drawable.b_ic_img_idcard_front
            2 -> R.drawable.b_ic_img_bankcard_front
            else -> 0
        }
        bean.imgName = when (position) {
            0 -> ACCOUNT_LICENSE
            1 -> BANK_CARD_FRONT
            2 -> BANK_CARD_BACK
            else -> ""
        }
        bean.path = path
        bean.back = this
        if (path != null) {
            bean.isUpdate = 100
        }
        return bean
    }

    /**
     * Shows a two-item sheet where item 0 means camera and item 1 means gallery. The item index is
     * reused as the permission request code, so onPermissionsGranted can resume the same action.
     * Both options require every permission in perms.
     */
    private fun selectImg() {
        val items = arrayOf("拍照", "从手机相册选择")
        val dialog = ActionSheetDialog(this, items, null)
        dialog.isTitleShow(false).layoutAnimation(null).show()
        dialog.setOnOperItemClickL { parent, view, position, id ->
            when (position) {
                0 -> {//照相
                    if (hasPermissions(this@MerchantAccountInfoActivity, perms)) {
                        TakePhotoUtils.takePhoto(this@MerchantAccountInfoActivity)
                    } else {
                        toRequestPermissions(this@MerchantAccountInfoActivity, perms, 0)
                    }
                }
                1 -> {//相册
                    if (hasPermissions(this@MerchantAccountInfoActivity, perms)) {
                        TakePhotoUtils.toPickPhoto(this@MerchantAccountInfoActivity, 1)
                    } else {
                        toRequestPermissions(this@MerchantAccountInfoActivity, perms, 1)
                    }
                }
            }
            dialog.dismiss()
        }
    }

    /**
     * Any result other than RESULT_OK is ignored. Both handled branches then follow the same
     * steps: show the image in the slot's view, set isUpdate to 0, apply the shared packName,
     * queue the bean on OSSUtil and redraw the slot as uploading.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (Activity.RESULT_OK != resultCode) {
            return
        }
        when (requestCode) {
            // Reads the chosen files from the SELECTED_PHOTOS extra and uses only the first one; a
            // null intent or an empty list returns before anything is queued.
            159 -> {
                if (data == null) {
                    return
                }
                val photos = data.getStringArrayListExtra("SELECTED_PHOTOS")
                if (photos == null || photos.isEmpty()) {
                    return
                }
                val imgBean = getImgBean("", mPosition)
                // An mPosition outside 0..2 returns here, before the bean is queued or any view
                // changes.
                when (mPosition) {
                    0 -> {
                        imgBean.imgName = ACCOUNT_LICENSE
                        show_imgA.loadImgUrlWithManager(Glide.with(this@MerchantAccountInfoActivity), photos[0])
                    }
                    1 -> {
                        imgBean.imgName = BANK_CARD_FRONT
                        show_imgB.loadImgUrlWithManager(Glide.with(this@MerchantAccountInfoActivity), photos[0])
                    }
                    2 -> {
                        imgBean.imgName = BANK_CARD_BACK
                        show_imgC.loadImgUrlWithManager(Glide.with(this@MerchantAccountInfoActivity), photos[0])
                    }
                    else -> return
                }
                imgBean.localPath = photos[0]
                imgBean.isUpdate = 0
                // Fills packName only when the bean has none, so queued images share the
                // imgPackgeName value.
                if (imgBean?.packName.isNullOrBlank())
                    imgBean?.packName = imgPackgeName

                OSSUtil.instance().addQueue(AppManager.getInstance(), imgBean)
                // Status 0 shows the uploading shadow, which stays until onSuccess or onFailure
                // redraws the slot.
                changeShow(mPosition, imgBean.isUpdate)
            }

            // Takes the captured file from TakePhotoUtils.mCurrentPhotoPath after galleryAddPic,
            // not from the result intent, so data is never read in this branch.
            160 -> {
                TakePhotoUtils.galleryAddPic(this)

                val imgBean = getImgBean("", mPosition)
                when (mPosition) {
                    0 -> {
                        imgBean.imgName = ACCOUNT_LICENSE
                        show_imgA.loadImgUrlWithManager(Glide.with(this@MerchantAccountInfoActivity), TakePhotoUtils.mCurrentPhotoPath)
                    }
                    1 -> {
                        imgBean.imgName = BANK_CARD_FRONT
                        show_imgB.loadImgUrlWithManager(Glide.with(this@MerchantAccountInfoActivity), TakePhotoUtils.mCurrentPhotoPath)
                    }
                    2 -> {
                        imgBean.imgName = BANK_CARD_BACK
                        show_imgC.loadImgUrlWithManager(Glide.with(this@MerchantAccountInfoActivity), TakePhotoUtils.mCurrentPhotoPath)
                    }
                    else -> return
                }
                imgBean.localPath = TakePhotoUtils.mCurrentPhotoPath
                imgBean.isUpdate = 0
                if (imgBean?.packName.isNullOrBlank())
                    imgBean?.packName = imgPackgeName

                OSSUtil.instance().addQueue(AppManager.getInstance(), imgBean)
                changeShow(mPosition, imgBean.isUpdate)
            }
        }
    }

    /**
     * Redraws one slot from an upload status. 100 shows the change button and a green tip, 0 shows
     * only the uploading shadow, -100 shows retry and a red tip, and any other value restores the
     * empty take-photo state. Positions other than 0..2 change nothing; for example, changeShow(1,
     * -100) makes tv_retryB visible.
     */
    private fun changeShow(position: Int, status: Int) {
        when (position) {
            0 -> {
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
                    0 -> {
                        shadow_uploadingA.visibility = View.VISIBLE
                        img_take_photoA.visibility = View.GONE
                        tv_retryA.visibility = View.GONE
                        tv_changeA.visibility = View.GONE

                        tv_upload_tipA.visibility = View.GONE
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
                    else -> {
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
                    100 -> {
                        shadow_uploadingB.visibility = View.GONE
                        img_take_photoB.visibility = View.GONE
                        tv_retryB.visibility = View.GONE
                        tv_changeB.visibility = View.VISIBLE
                        tv_upload_tipB.text = "上传完成"
                        tv_upload_tipB.visibility = View.VISIBLE
                        tv_upload_tipB.setTextColor(ContextCompat.getColor(AppManager.getInstance(), R.color.color_green))
                    }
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
                    100 -> {
                        shadow_uploadingC.visibility = View.GONE
                        img_take_photoC.visibility = View.GONE
                        tv_retryC.visibility = View.GONE
                        tv_changeC.visibility = View.VISIBLE
                        tv_upload_tipC.text = "上传完成"
                        tv_upload_tipC.visibility = View.VISIBLE
                        tv_upload_tipC.setTextColor(ContextCompat.getColor(AppManager.getInstance(), R.color.color_green))
                    }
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
                    else -> {
                        shadow_uploadingC.visibility = View.GONE
                        img_take_photoC.visibility = View.VISIBLE
                        tv_retryC.visibility = View.GONE
                        tv_changeC.visibility = View.GONE

                        tv_upload_tipC.visibility = View.GONE
                    }
                }
            }
        }
    }
    /**
     * Id of the province picked in showProvincePickView; getCity sends it as the parent id of the
     * second-level request.
     */
    private var provinceId=""
    /**
     * Raised by the pickers or by eventMerchantInfo; getCity tests isChooseProvince before
     * fetching cities.
     */
    var isChooseProvince=false
    var isChooseCity=false
    /**
     * A non-empty response replaces listProvince and opens the picker at once; null data, an empty
     * list or an error leaves the cache as it was and shows nothing.
     */
    private fun getProvince() {
        ApiService.getInstance().getProvinceCity("1","0")
                .enqueue(object : BaseCallBack<BaseRsps<List<ProviceCityBean>>>() {
                    override fun onSuccess(rsps: BaseRsps<List<ProviceCityBean>>?) {
                        rsps?.data?.let {
                            if(it.isNotEmpty()){
                                listProvince.clear()
                                listProvince.addAll(it)
                                showProvincePickView()
                            }
                        }
                    }

                    override fun onError(code: Int?, err: ErrorRsps?) {
                    }
                })
    }
    private var listProvince=ArrayList<ProviceCityBean>()
    private var listCity=ArrayList<ProviceCityBean>()

    /**
     * Fetches only when a province is flagged and provinceId is non-empty, and otherwise shows an
     * error toast; each non-empty response replaces listCity before the picker opens.
     */
    private fun getCity() {
        if(isChooseProvince&&!TextUtils.isEmpty(provinceId)){
            ApiService.getInstance().getProvinceCity("2",provinceId)
                    .enqueue(object : BaseCallBack<BaseRsps<List<ProviceCityBean>>>() {
                        override fun onSuccess(rsps: BaseRsps<List<ProviceCityBean>>?) {
                            rsps?.data?.let {
                                if(it.isNotEmpty()){
                                    listCity.clear()
                                    listCity.addAll(it)
                                    showCityPickView()
                                }
                            }
                        }
                        override fun onError(code: Int?, err: ErrorRsps?) {
                        }
                    })
        }else{
            Terror("请先选择省份")
        }

    }


    /**
     * Selecting an entry shows its name, stores its bankAreaId as provinceId for getCity and
     * raises isChooseProvince; the wheel starts on the first entry.
     */
    private fun showProvincePickView() {
        //省份选择器
        val pvProvince
                = OptionsPickerBuilder(this, object : OnOptionsSelectListener {
            override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, view: View?) {
                val bean=listProvince[options1]
                tv_accountProvince.text=bean.name
                provinceId=bean.bankAreaId
                isChooseProvince=true
            }
        })
                .setTitleText("选择省份").setDividerColor(Color.GRAY)//设置分割线的颜色
                .setTextColorCenter(Color.BLACK)//设置选中项的颜色
                .setContentTextSize(20)
                .build<ProviceCityBean>()
        pvProvince.setPicker(listProvince)
        pvProvince.setSelectOptions(0)

        pvProvince.show()
    }

    /**
     * Selecting an entry updates tv_accountCity and isChooseCity and nothing else; the wheel
     * starts on the first entry.
     */
    private fun showCityPickView() {
        //城市选择器
        val pvProvince
                = OptionsPickerBuilder(this, object : OnOptionsSelectListener {
            override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, view: View?) {
                val bean=listCity[options1]
                tv_accountCity.text=bean.name
                isChooseCity=true
            }
        })
                .setTitleText("选择城市").setDividerColor(Color.GRAY)//设置分割线的颜色
                .setTextColorCenter(Color.BLACK)//设置选中项的颜色
                .setContentTextSize(20)
                .build<ProviceCityBean>()
        pvProvince.setPicker(listCity)
        pvProvince.setSelectOptions(0)

        pvProvince.show()
    }

    /**
     * Card types in picker order, so the picker's options1 index maps straight into this list;
     * bankAreaId holds the id stored in cardType, and name holds the label shown.
     */
    private val goodsValues = mutableListOf<ProviceCityBean>(
            ProviceCityBean( "debit", "借记卡"),
            ProviceCityBean( "credit", "贷记卡"),
            ProviceCityBean( "unit", "单位结算卡")
    )

    /**
     * 顺序按照上面
     */
    private fun showAccountTypePickView() {
        //银行卡类型选择器
        val pvCustomOptions
        = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, option2, options3, view ->
            val opt1tx: String? = goodsValues[options1].name
            tv_accountType.text = opt1tx
            cardType = goodsValues[options1].bankAreaId
            cardName = goodsValues[options1].name
            isChooseCard = true
        }).setTitleText("银行卡类型").setDividerColor(Color.GRAY)//设置分割线的颜色
                .setTextColorCenter(Color.BLACK)//设置选中项的颜色
                .setContentTextSize(20)
                .build<ProviceCityBean>()

        pvCustomOptions.setPicker(goodsValues);//一级选择器
        pvCustomOptions.setSelectOptions(0)

        pvCustomOptions.show()
    }


    /*************************imgManager*************************/
    private val perms = arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)

    /**
     * Runs the update through handler.post, then routes by imgName: it stores the remote and local
     * paths for that slot and marks it done with status 100. A name matching none of the three
     * labels is ignored.
     */
    override fun onSuccess(bean: ImgBean) {
        handler.post {
            when (bean.imgName) {
                ACCOUNT_LICENSE -> {
                    LoggerPrinter.log(Log.ERROR, null, "======ACCOUNT_LICENSE path=${bean.path}")
                    LoggerPrinter.log(Log.ERROR, null, "======ACCOUNT_LICENSE localpath=${bean.localPath}")
                    imgA=bean.path
                    imgALocal = bean.localPath
                    changeShow(0, 100)
                }
                BANK_CARD_FRONT -> {
                    LoggerPrinter.log(Log.ERROR, null, "======BANK_CARD_FRONT path=${bean.path}")
                    LoggerPrinter.log(Log.ERROR, null, "======BANK_CARD_FRONT localpath=${bean.localPath}")
                    imgB=bean.path
                    imgBLocal = bean.localPath
                    changeShow(1, 100)
                }
                BANK_CARD_BACK -> {
                    LoggerPrinter.log(Log.ERROR, null, "======AUTHOR_LETTER path=${bean.path}")
                    LoggerPrinter.log(Log.ERROR, null, "======AUTHOR_LETTER localpath=${bean.localPath}")
                    imgC=bean.path
                    imgCLocal = bean.localPath
                    changeShow(2, 100)
                }
            }
        }
    }

    /**
     * Logs the error and routes by imgName to status -100, which shows the retry button; retry
     * goes through selectImg again, so a fresh image is picked.
     */
    override fun onFailure(bean: ImgBean, err: String?) {
        LoggerPrinter.log(Log.ERROR, null, "$err")
        handler.post {
            when (bean.imgName) {
                ACCOUNT_LICENSE -> {
                    changeShow(0, -100)
                }
                BANK_CARD_FRONT -> {
                    changeShow(1, -100)
                }
                BANK_CARD_BACK -> {
                    changeShow(2, -100)
                }
            }
        }
    }

    /**
     * Progress values are not used; the slot shows only the uploading shadow until the upload
     * succeeds or fails.
     */
    override fun onProgress(pro: Int) {
    }
}
