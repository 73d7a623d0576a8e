/*
 * Edits the signed-in user's profile: avatar, name, signature, sex and location. A sticky UserBean
 * event fills the form and the ChangeUserBean request body, and the pickers and image callbacks
 * then update that same body. Saving a new avatar takes two passes: the first uploads the local
 * file through OSSUtil, and the upload callback stores the returned path and calls save again,
 * which then sends changeUserInfo. Province and city data load on first use. A worker thread fills
 * the option lists, and PersonActivityHandler receives its result messages.
 */
package com.briledex.ecentm.consumer.core.my

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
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
import com.daotangbill.exlib.ui.circleimageview.CircleImageView
import com.google.gson.Gson
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.UserRepertory
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.core.pospay.GetJsonDataUtil
import com.briledex.ecentm.consumer.core.pospay.JsonBean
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
import com.briledex.ecentm.consumer.widget.dialog.dialog.listener.OnOperItemClickL
import com.briledex.ecentm.consumer.widget.dialog.dialog.widget.ActionSheetDialog

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray

/**
 * 个人资料页面
 */
@SuppressLint("MissingSuperCall")
class PersonActivity : BaseActivity(), OSSUtil.OssUploadCallBack, PermissionCallbacks {
    /**
     * Upload progress is ignored; only onSuccess and onFailure move the save forward.
     */
    override fun onProgress(pro: Int) {
    }

    /**
     * Request body sent by changeUserInfo. initView, the two pickers, the upload callback and save
     * each write fields into this one instance.
     */
    private val bean = ChangeUserBean()


    override fun getLayoutResource(): Int {
        return R.layout.act_my_person_info
    }

    /**
     * The handler sets this to true after the province data is parsed. Until then, tapping the
     * city field starts the load instead of opening the picker.
     */
    var isLoaded = false
    /**
     * Province names. Entry i pairs with the city list at options2Items[i], and the two-level
     * picker depends on that index match.
     */
    private var options1Items = ArrayList<String>()
    private var options2Items = java.util.ArrayList<java.util.ArrayList<String>>()
    /**
     * Message codes that PersonActivityHandler switches on.
     */
    val MSG_LOAD_DATA = 0x0001
    val MSG_LOAD_SUCCESS = 0x0002
    val MSG_LOAD_FAILED = 0x0003
    /**
     * Worker thread that runs initJsonData. While it is non-null the handler will not start
     * another one, and a parse failure resets it to null so a later tap can retry.
     */
    var thread: Thread? = null

    @SuppressLint("HandlerLeak")
    private val mHandler = PersonActivityHandler(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        OSSUtil.instance().initOss(AppManager.instance)
        findViewById<TextView>(R.id.tab_tv).text = getString(R.string.title_setting)
        findViewById<ImageView>(R.id.tab_back).setOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.save).bindClick(this::save, 2, this)

        AppManager.instance.register(this)

        findViewById<LinearLayout>(R.id.root_layout).setOnClickListener {
            hideKeyboard()
        }
        findViewById<TextView>(R.id.tv_sex).setOnClickListener {
            showSexPickView()
        }
        findViewById<TextView>(R.id.tv_city).setOnClickListener {
            // On the first tap this only requests a load; the picker opens from the handler once
            // the lists are filled.
            if (isLoaded) {
                showPickerView()
            } else {
                mHandler.sendEmptyMessage(MSG_LOAD_DATA)
            }
        }

    }

    /**
     * Both permissions are checked together before either the camera or the gallery opens.
     */
    private val perms = arrayOf(
            Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE
    )

    /**
     * Runs on the main thread. Because it is sticky, it also receives a UserBean that was posted
     * before the subscriber registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true, priority = 5)
    @SuppressLint("SetTextI18n")
    fun initView(bean: UserBean) {
        this.bean.head = bean.userImg
        this.bean.alias = bean.userName
        findViewById<CircleImageView>(R.id.my_img).loadImgUrlWithManager(Glide.with(this), bean.userImg, ImgOption.userOption)
        findViewById<LinearLayout>(R.id.layout_1)
                .bindClick({ changeImg() }, 2, this)
        val phone = PreUtils.getString("phone")
        // Only an 11-character number is masked, e.g. "12345678901" shows as "123****8901"; any
        // other value shows "****".
        if (phone.isNotEmpty() && phone.length == 11) {
            findViewById<TextView>(R.id.my_id).text = "${phone.substring(0, 3)}****${phone.substring(7, 11)}"
        } else {
            findViewById<TextView>(R.id.my_id).text = "****"
        }
        // A null sex or location shows the placeholder text and is still copied into bean as null.
        findViewById<TextView>(R.id.tv_sex).text = bean.sex ?: "请选择"
        this.bean.sex = bean.sex
        findViewById<EditText>(R.id.txt_name).setText(bean.userName)
        findViewById<EditText>(R.id.txt_signature).setText(bean.psign)
        findViewById<TextView>(R.id.tv_city).text = bean.location ?: "请选择"
        this.bean.location = bean.location
    }

    private fun changeImg() {
        val ss = arrayOf("拍照", "从手机相册选择")
        val dialog = ActionSheetDialog(this, ss, null)
        dialog.isTitleShow(false).layoutAnimation(null).show()
        dialog.setOnOperItemClickL(object : OnOperItemClickL {
            override fun onOperItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Position 0 opens the camera and 1 the gallery. The same numbers are used as
                // permission request codes, so onPermissionsGranted can resume the chosen action.
                when (position) {
                    0 -> {
                        if (hasPermissions(this@PersonActivity, perms)) {
                            TakePhotoUtils.takePhoto(this@PersonActivity)
                        } else {
                            toRequestPermissions(this@PersonActivity, perms, 0)
                        }
                    }
                    1 -> {
                        if (hasPermissions(this@PersonActivity, perms)) {
                            TakePhotoUtils.toPickPhoto(this@PersonActivity, 1)
                        } else {
                            toRequestPermissions(this@PersonActivity, perms, 1)
                        }
                    }
                }
                dialog.dismiss()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            // For 159, the chosen paths come in the SELECTED_PHOTOS extra and only the first is
            // used. For 160, the path that TakePhotoUtils stored for the camera shot is used.
            when (requestCode) {
                159 -> {
                    val images = data?.getStringArrayListExtra("SELECTED_PHOTOS") ?: return
                    if (images.isEmpty()) {
                        return
                    }
                    // A non-null localString tells save to upload this file before sending the
                    // profile.
                    localString = images[0]
                    findViewById<CircleImageView>(R.id.my_img).loadImgUrlWithManager(Glide.with(this), images[0])
                }
                160 -> {
                    TakePhotoUtils.galleryAddPic(this@PersonActivity)
                    localString = TakePhotoUtils.mCurrentPhotoPath
                    findViewById<CircleImageView>(R.id.my_img).loadImgUrlWithManager(Glide.with(this), TakePhotoUtils.mCurrentPhotoPath)
                }
            }
        }
    }

    /**
     * Local path of an avatar that is not yet uploaded. It is cleared by either upload callback.
     */
    private var localString: String? = null
    /**
     * The name must pass parityEmpty before anything is sent. With a pending local image, this
     * call only starts the upload, and onSuccess calls save again to send the request.
     */
    private fun save() {
        LoggerPrinter.log(Log.DEBUG, null, "开始保存了")
        val name = findViewById<EditText>(R.id.txt_name).text.toString()
        if (!parityEmpty(name, this, getString(R.string.error_user_name_empty))) return
        showProgressDialog("正在更新个人资料中……")
        // Returning here defers the API call; the progress dialog stays open until an upload
        // callback or onEnd dismisses it.
        if (localString != null) {
            OSSUtil.instance().addQueue(AppManager.instance, localString!!, "img/consumer/", this)
            return
        }

        // A missing head is sent as an empty string rather than null.
        if (bean.head == null) {
            bean.head = ""
        }
        bean.alias = name
        bean.pSign = findViewById<EditText>(R.id.txt_signature).text.toString()
        ApiService.instance
                .changeUserInfo(bean)
                .enqueue(object : BaseCallBack<BaseRsps<String>>() {
                    override fun onSuccess(baseRsps: BaseRsps<String>?) {
                        Tsuccess(this@PersonActivity, getString(R.string.tip_save_success))
                        // Refreshes the stored user before the screen closes after a successful
                        // save.
                        UserRepertory.refreshUser()
                        finish()
                    }

                    override fun onError(code: Int?, s: ErrorRsps?) {
                        showErrorTipDialogBySms(this, supportFragmentManager, s)
                    }

                    // Called after both success and error, so the progress dialog closes either
                    // way.
                    override fun onEnd() {
                        proDialogDismiss()
                    }
                })
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionsResult(this, requestCode, permissions, grantResults)
    }

    /**
     * Any code other than 0 opens the gallery.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        if (requestCode == 0) {
            TakePhotoUtils.takePhoto(this@PersonActivity)
        } else {
            TakePhotoUtils.toPickPhoto(this@PersonActivity, 1)
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
    }

    /**
     * Posted to the main thread. Clearing localString means the next save skips the upload unless
     * a new picture is chosen.
     */
    override fun onFailure(bean: ImgBean, err: String?) {
        LoggerPrinter.log(Log.ERROR, null, "$err")
        handler.post {
            localString = null
            Terror(this@PersonActivity, err ?: "图片上传失败")
            proDialogDismiss()
        }
    }

    /**
     * Second pass of a save: with localString cleared and head set to the uploaded path, save now
     * goes straight to changeUserInfo.
     */
    override fun onSuccess(bean: ImgBean) {
        handler.post {
            localString = null
            this.bean.head = bean.path
            save()
        }
    }


    /**
     * The picker's first index selects from this list, so the order of entries decides the stored
     * value.
     */
    private val sexValues = mutableListOf("男", "女")
    fun showSexPickView() {
        val pvOptions = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, option2, options3, v ->
            //返回的分别是三个级别的选中位置
            bean.sex = sexValues[options1]
            findViewById<TextView>(R.id.tv_sex).text = bean.sex ?: "请选择"
        })
                .setTitleText("选择性别")
                .setDividerColor(Color.GRAY)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20)
                .build<String>()

        pvOptions.setPicker(sexValues)
        pvOptions.show()
    }


    /**
     * Needs options1Items and options2Items filled, which the isLoaded check in onCreate and the
     * handler's success message ensure.
     */
    internal fun showPickerView() {// 弹出选择器

        val pvOptions = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, option2, options3, v ->
            //返回的分别是三个级别的选中位置
            val tx = options1Items[options1] +
                    options2Items[options1][option2]
            bean.location = tx
            findViewById<TextView>(R.id.tv_city).text = tx
        })
                .setTitleText("所在地区")
                .setDividerColor(Color.GRAY)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20)
                .build<String>()

        pvOptions.setPicker(options1Items, options2Items)//二级选择器
        pvOptions.show()
    }

    /**
     * Runs on the worker thread and appends to the option lists, so the handler's thread check
     * keeps it from running twice and duplicating entries.
     */
    internal fun initJsonData() {//解析数据

        val JsonData = GetJsonDataUtil().getJson(this, "province.json")//获取province.json文件数据

        val jsonBean = parseData(JsonData)//用Gson 转成实体

        for (i in jsonBean.indices) {
            // 省份
            options1Items.add(jsonBean[i].name)
            val cityNames = ArrayList<String>()
            // 各城市的区数据
            val areaLists = ArrayList<ArrayList<String>>()
            for (c in jsonBean[i].cityList.indices) {
                val city = jsonBean[i].cityList[c]
                cityNames.add(city.name)
                val areas = ArrayList<String>()
                // An absent or empty area list becomes a single empty entry.
                val area = city.area
                if (area != null) {
                    if (area.size != 0) {
                        areas.addAll(area)
                    } else {
                        areas.add("")
                    }
                } else {
                    areas.add("")
                }
                areaLists.add(areas)
            }
            options2Items.add(cityNames)
        }

        // The handler receives this on the main thread, marks the data loaded and opens the
        // picker.
        mHandler.sendEmptyMessage(MSG_LOAD_SUCCESS)

    }

    /**
     * Each array element is converted to a JsonBean with Gson. On an exception, it returns the
     * entities parsed so far.
     */
    private fun parseData(result: String): ArrayList<JsonBean> {//Gson 解析
        val detail = ArrayList<JsonBean>()
        try {
            val data = JSONArray(result)
            val gson = Gson()
            for (i in 0 until data.length()) {
                val entity = gson.fromJson(data.optJSONObject(i).toString(), JsonBean::class.java)
                detail.add(entity)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Lets the handler reset the thread so a later tap can try loading again.
            mHandler.sendEmptyMessage(MSG_LOAD_FAILED)

        }

        return detail
    }


    override fun onDestroy() {
        super.onDestroy()
        OSSUtil.instance().finishOss()
        // Drops pending load messages so the handler does not touch this activity after it is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null)
        AppManager.instance.unregister(this)
    }
}
