/*
 * Runs a feedback screen where the user writes a description, optionally gives a phone number and
 * attaches images from the camera or the gallery. Each chosen image goes into imgList, which the
 * grid adapter also displays, and is queued with OSSUtil for upload right away. Upload callbacks
 * then refresh that image's cell. Before the picker opens, the add and replace listeners set isAdd
 * and mPosition, and onActivityResult and getNum read them back. Submitting builds a BackMsgBean,
 * is refused until every image reports isUpdate 100, and closes the screen once the feedback call
 * succeeds.
 */
package com.briledex.ecentm.consumer.core.my

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.daotangbill.exlib.commons.permissions.hasPermissions
import com.daotangbill.exlib.commons.permissions.toRequestPermissions
import com.daotangbill.exlib.commons.toast.Terror
import com.daotangbill.exlib.commons.toast.Tsuccess
import com.daotangbill.exlib.commons.utils.hideKeyboard
import com.daotangbill.exlib.commons.utils.parity
import com.daotangbill.exlib.commons.utils.parityMinSize
import com.daotangbill.exlib.rx.bindview.bindClick
import com.daotangbill.exlib.ui.ScrollRecycler
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.core.my.adapter.BackMsgImgListAdapter
import com.briledex.ecentm.consumer.dialog.showErrorTipDialogBySms
import com.briledex.ecentm.consumer.model.api.BackMsgBean
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.pojo.ImgBean
import com.briledex.ecentm.consumer.utils.OSSUtil
import com.briledex.ecentm.consumer.utils.TakePhotoUtils
import com.briledex.ecentm.consumer.widget.dialog.dialog.widget.ActionSheetDialog

/**
 * 意见反馈
 */
class BackMsgActivity : BaseActivity(), OSSUtil.OssUploadCallBack {
    /**
     * Built over imgList, so the grid shows the same list that this activity appends to and later
     * submits.
     */
    private var adapter: BackMsgImgListAdapter? = null
    /**
     * Decides what the next picker result does: true appends new images, false overwrites images
     * starting at mPosition.
     */
    private var isAdd: Boolean = false
    private val imgList: MutableList<ImgBean> = mutableListOf()
    /**
     * Index of the image being replaced, read only when isAdd is false; it stays -1 until a
     * replace is tapped.
     */
    private var mPosition = -1

    /**
     * Camera and gallery actions both check and request this same pair together.
     */
    private val perms = arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The upload client is set up here, before any image can be queued, and released in
        // onDestroy.
        OSSUtil.instance().initOss(AppManager.getInstance())

        findViewById<TextView>(R.id.tab_tv).text = getString(R.string.title_back_msg)
        findViewById<ImageView>(R.id.tab_back).setOnClickListener { onBackPressed() }

        findViewById<LinearLayout>(R.id.root_layout).setOnClickListener { hideKeyboard() }

        findViewById<ScrollRecycler>(R.id.back_img).layoutManager = GridLayoutManager(this, 3)
        adapter = BackMsgImgListAdapter(imgList, Glide.with(this))
        findViewById<ScrollRecycler>(R.id.back_img).adapter = adapter

        //更换
        adapter?.setOnItemReplaceListener { _, position ->
            mPosition = position
            // In replace mode the result overwrites from mPosition, and getNum limits a gallery
            // pick to one image.
            isAdd = false
            toImg()
        }

        //添加图片
        adapter?.setAddMoreListener {
            // In add mode the gallery may return as many images as there are free slots.
            isAdd = true
            toImg()
        }

        //删除
        adapter?.setOnItemDelClickListener { item, _ -> adapter?.removeData(item) }

        //重新上传
        adapter?.addTryAgainListener { item, _ ->
            item.isUpdate = 0
            // Resetting isUpdate to 0 marks the image as pending again, so toSave refuses to
            // submit until this retry reaches 100.
            OSSUtil.instance().addQueue(AppManager.getInstance(), item)
        }

        findViewById<TextView>(R.id.save).bindClick({
            toSave()
        }, 2, this)
    }

    /**
     * 提交
     */
    private fun toSave() {
        val bbean = BackMsgBean()
        //问题描述
        val msg = findViewById<EditText>(R.id.back_msg).text.toString()
        // The description must have at least 10 characters; parityMinSize shows the error itself,
        // so a failed check just returns.
        if (!msg.parityMinSize(this, 10, getString(R.string.error_back_msg_too_short)))
            return
        bbean.content = msg

        //联系方式
        val mobile = findViewById<EditText>(R.id.to_content).text.toString()
        // The contact number is optional; when given, it must be 1 followed by ten digits, so an
        // 11-digit number starting with 1 passes.
        if (mobile.isNotBlank()) {
            if (!mobile.parity(this, "^$|^1\\d{10}$", getString(R.string.error_phone_input)))
                return
            bbean.mobile = mobile
        }

        //图片
        if (imgList.isNotEmpty()) {
            // Every image must report isUpdate 100 before submitting; a single other value aborts
            // the whole submit with a toast. The uploaded path, not localPath, is what gets sent.
            val imgs = ArrayList<String>()
            for (item in imgList) {
                if (item.isUpdate == 100) imgs.add(item.path)
                else {
                    Terror("请等待图片上传结束")
                    return
                }
            }
            bbean.imgs = imgs
        }
        // On error the screen stays open with its input intact, so the user can submit again.
        ApiService.getInstance().feedback(bbean).enqueue(object : BaseCallBack<BaseRsps<String>>() {
            override fun onSuccess(rsps: BaseRsps<String>?) {
                this@BackMsgActivity.Tsuccess("反馈已提交，谢谢您的支持")
                finish()
            }

            override fun onError(code: Int?, error: ErrorRsps?) {
                this.showErrorTipDialogBySms(supportFragmentManager, error)
            }

        })
    }

    override fun getLayoutResource(): Int {
        return R.layout.act_back_msg
    }

    /**
     * Gallery pick limit: in add mode it is nine minus the attached count, so 4 attached gives 5;
     * in replace mode it is 1.
     */
    private fun getNum() = if (isAdd) (9 - imgList.size) else 1

    private fun toImg() {
        val dialog = ActionSheetDialog(this, arrayOf("拍照", "从手机相册选择"), null)
        dialog.isTitleShow(false)
                .layoutAnimation(null)
                .show()

        //选照片
        dialog.setOnOperItemClickL { _, _, position, _ ->
            when (position) {
                0 -> {
                    // Without permission, the request code (0 for camera, 1 for gallery) tells
                    // onPermissionsGranted which action to resume.
                    if (hasPermissions(perms))
                        TakePhotoUtils.takePhoto(this)
                    else {
                        toRequestPermissions(perms, 0)
                    }
                }
                1 -> {
                    if (hasPermissions(perms))
                        TakePhotoUtils.toPickPhoto(this, getNum())
                    else {
                        toRequestPermissions(perms, 1)
                    }
                }
            }
            dialog.dismiss()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled or failed results leave the list and the grid unchanged.
        if (resultCode != RESULT_OK) return
        when (requestCode) {
            159 -> {
                if (data == null) return
                // An empty selection returns early without touching imgList.
                data.getStringArrayListExtra("SELECTED_PHOTOS")?.apply { if (isEmpty()) return }?.run {
                    if (isAdd) {
                        forEach {
                            val imgBean = ImgBean(it, "img/feedback/", this@BackMsgActivity, 0)
                            imgList.add(imgBean)
                            OSSUtil.instance().addQueue(AppManager.getInstance(), imgBean)
                        }
                    } else {
                        // Overwrites consecutive images from mPosition and appends any paths that
                        // run past the end. With mPosition 2, size 3 and two paths, item 2 is
                        // replaced and the second path is appended.
                        forEachIndexed { index, s ->
                            if (mPosition + index >= imgList.size) {
                                val imgBean = ImgBean(s, "img/feedback/", this@BackMsgActivity, 0)
                                imgList.add(imgBean)
                                OSSUtil.instance().addQueue(AppManager.getInstance(), imgBean)
                            } else {
                                val imgBean = imgList[mPosition + index]
                                imgBean.localPath = s
                                // Setting isUpdate to 0 marks the replaced image as pending until
                                // its new upload finishes.
                                imgBean.isUpdate = 0
                                OSSUtil.instance().addQueue(AppManager.getInstance(), imgBean)
                            }
                        }
                    }
                    adapter?.notifyDataSetChanged()
                }
            }
            160 -> {
                // Uses the photo path that TakePhotoUtils stored when the shot was started, after
                // adding that photo to the gallery.
                TakePhotoUtils.galleryAddPic(this)
                if (isAdd) {
                    val imgBean = ImgBean(TakePhotoUtils.mCurrentPhotoPath, "img/feedback/", this, 0)
                    imgList.add(imgBean)
                    OSSUtil.instance().addQueue(AppManager.getInstance(), imgBean)
                } else {
                    // The replaced image keeps its slot but takes the new local path and is queued
                    // for upload again.
                    val imgBean = imgList[mPosition]
                    imgBean.localPath = TakePhotoUtils.mCurrentPhotoPath
                    imgBean.isUpdate = 0
                    OSSUtil.instance().addQueue(AppManager.getInstance(), imgBean)
                }

                adapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * When an upload finishes, only that image's cell is refreshed, and the refresh is posted
     * through handler rather than run inside the callback.
     */
    override fun onSuccess(bean: ImgBean) {
        handler.post { adapter?.notifyItemChanged(bean) }
    }

    override fun onProgress(pro: Int) {

    }

    /**
     * Resumes the action chosen before the prompt: code 0 takes a photo, and any other code opens
     * the gallery with the current getNum limit.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        if (requestCode == 0) {
            TakePhotoUtils.takePhoto(this)
        } else
            TakePhotoUtils.toPickPhoto(this, getNum())
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {

    }

    /**
     * A failed upload also refreshes its cell; the retry listener can queue it again.
     */
    override fun onFailure(bean: ImgBean, err: String?) {
        handler.post { adapter?.notifyItemChanged(bean) }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the upload client that was set up in onCreate.
        OSSUtil.instance().finishOss()
    }
}
