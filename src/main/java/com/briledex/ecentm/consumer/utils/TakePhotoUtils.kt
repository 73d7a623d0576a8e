/*
 * Lets an Activity get a photo either by camera capture or by gallery picking, chosen from a
 * two-item action sheet. Each choice first passes a permission check that requests any missing
 * camera or storage permission and returns false, so the action does not start. A capture writes
 * to a timestamped file in the public Pictures directory and stores its path in mCurrentPhotoPath,
 * which galleryAddPic later sends to the media scanner and which can be passed to
 * invokeSystemCrop. Results return through request codes 160 for capture, 161 for crop and 159 for
 * the picker. Paths are kept in fields of this singleton, so only the latest capture and crop
 * paths are remembered.
 */
package com.briledex.ecentm.consumer.utils

import android.Manifest
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.app.AppOpsManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.text.TextUtils
import android.util.Log
import com.daotangbill.exlib.commons.logger.LoggerPrinter
import com.daotangbill.exlib.commons.permissions.toRequestPermissions
import com.daotangbill.exlib.commons.toast.Terror
import com.daotangbill.exlib.commons.utils.BitmapUtils
import com.briledex.ecentm.consumer.widget.dialog.dialog.widget.ActionSheetDialog
import me.iwf.photopicker.PhotoPicker
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Properties

@SuppressLint("InlinedApi")
object TakePhotoUtils {

    /* 拍照时照片存储路径
     *
     */
    var mCurrentPhotoPath: String? = null

    private var mFile: String? = null

    /**
     * The file path the crop activity is told to write to. Each invokeSystemCrop call replaces it
     * with a new timestamped cache path.
     */
    var mCropPhototPath: String? = null

    /**
     * 显示弹出窗
     */
    fun showActionSheetDialog(context: Activity, maxPhotoNum: Int = 1) {
        // The item index is what the when below matches on: 0 means camera and 1 means gallery.
        val ss = arrayOf("拍照", "从手机相册选择")
        val dialog = ActionSheetDialog(context, ss, null)
        dialog.isTitleShow(false).layoutAnimation(null).show()
        // The position is also passed to checkPermission as the permission request code. The
        // dialog is dismissed whether or not permission was already granted.
        dialog.setOnOperItemClickL { _, _, position, _ ->
            when (position) {
                // When a permission is missing, checkPermission starts a request and returns
                // false, so nothing is launched here and this code does not retry the action.
                0 -> if (context.checkPermission(0))
                    context.takePhoto()

                1 -> if (context.checkPermission(1))
                    context.toPickPhoto(maxPhotoNum)
            }
            dialog.dismiss()

        }
    }

    /**
     * 拍照
     */
    fun Activity.takePhoto() {
        // If no camera activity resolves, the intent comes back without an output file and
        // startActivityForResult throws ActivityNotFoundException. That exception, and an
        // IOException from file creation, are only printed.
        try {
            val takePictureIntent: Intent = dispatchTakePictureIntent(this)
            startActivityForResult(takePictureIntent, 160)
        } catch (ex: IOException) {
            ex.printStackTrace()
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }


    /**
     * 调用系统裁剪
     */
    fun invokeSystemCrop(activity: Activity, filePath: String?) {
        // A null path is logged and the method returns without starting a crop.
        filePath ?: run {
            LoggerPrinter.log(Log.ERROR, null, "裁剪图片错误：filePath 没有图片地址")
            return
        }
        val file = File(filePath)
        // The crop goes ahead when the file's parent directory exists.
        if (file.parentFile.exists()) {
            val intent = Intent("com.android.camera.action.CROP")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            var uri: Uri
            uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                FileProvider.getUriForFile(activity.applicationContext, activity.applicationInfo.packageName + ".provider", file)
            } else {
                Uri.fromFile(file)
            }
            intent.setDataAndType(uri, "image/*")
            intent.putExtra("crop", "true")
            intent.putExtra("scale",true)
            // The crop box has a 15:8 ratio; for example, a crop 1500 pixels wide is 800 pixels
            // tall.
            intent.putExtra("aspectX",15)
            intent.putExtra("aspectY",8)
            // With return-data false, the cropped image is written to the output file and not
            // returned as a bitmap in the result intent.
            intent.putExtra("return-data", false)
            intent.putExtra("noFaceDetection", true)

            //创建一个文件，保存裁剪之后的照片

            mCropPhototPath = BitmapUtils.getFileRoot(activity) + "/cache/temp" + System.currentTimeMillis() + ".jpg"
            // The path is the BitmapUtils file root plus "/cache/temp<current millis>.jpg". The
            // cache directory is created below if it is missing, so the crop activity has
            // somewhere to write.
            val cropFile = File(mCropPhototPath)
            if (!cropFile.parentFile.exists()) {
                cropFile.parentFile.mkdirs()
            }

            intent.putExtra("output", Uri.fromFile(cropFile))
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
            // The crop result returns under request code 161.
            try {
                activity.startActivityForResult(intent, 161)
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
        } else {
            LoggerPrinter.log(Log.ERROR, null, "裁剪图片错误：filePath 地址没有图片")
        }

    }

    @Throws(IOException::class)
    private fun dispatchTakePictureIntent(activity: Activity): Intent {
        // When no activity resolves, no file is created and the bare intent is returned.
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Ensure that there's a camera activity to handle the intent
        takePictureIntent.resolveActivity(activity.packageManager)?.also {
            // Create the File where the photo should go
            val photoFile: File = createImageFile()
            photoFile.also {
                // This uses the same "<package>.provider" authority as invokeSystemCrop. With
                // EXTRA_OUTPUT set, the camera writes the full image to this URI.
                val photoUri: Uri? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    FileProvider.getUriForFile(activity.applicationContext, activity.applicationInfo.packageName + ".provider", it)
                } else {
                    Uri.fromFile(it)
                }

                photoUri?.let {
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, it)
                }
            }
        }
        return takePictureIntent
    }

    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(Date())
        // The name has the form JPEG_yyyyMMdd_HHmmss.jpg. Two captures in the same second get the
        // same name. Locale.ENGLISH keeps the digits ASCII.
        val imageFileName = "JPEG_$timeStamp".plus(".jpg")
        val storageDir: File? = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        return File(storageDir, imageFileName).apply {
            // storageDir!! throws if the directory is null. mkdir creates only the last path
            // level. The path is recorded before the camera runs, so it is still set if the user
            // cancels. A failure throws IOException, which takePhoto catches.
            if (storageDir!!.exists() || storageDir.mkdir()) {
                mCurrentPhotoPath = absolutePath
            } else {
                Log.e("TAG", "Throwing Errors....")
                throw IOException()
            }
        }
    }

    /**
     * Broadcasts a media scan of the last capture so the image can be listed by gallery apps. If
     * no path is recorded, it returns without sending anything.
     */
    fun galleryAddPic(mContext: Activity) {
        Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).also { mediaScanIntent ->
            if (TextUtils.isEmpty(mCurrentPhotoPath)) return
            File(mCurrentPhotoPath).also {
                val contentUri: Uri = Uri.fromFile(it)
                mediaScanIntent.data = contentUri
                mContext.sendBroadcast(mediaScanIntent)
            }
        }
    }


    /**
     * 从相册选取照片
     */
    fun Activity.toPickPhoto(maxPhotoNum: Int) {
        // The picker opens only when external storage is mounted. Otherwise a toast is shown.
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            // Allows up to maxPhotoNum photos, has preview turned off, and returns under request
            // code 159.
            PhotoPicker.builder()
                    .setPhotoCount(maxPhotoNum)
                    .setShowCamera(true)
                    .setPreviewEnabled(false)
                    .setShowCamera(false)
                    .start(this, 159)
        } else {
            Terror("SDcard不可用")
        }
    }

    /** takePhoto and toPickPhoto, called with the activity as the first argument. */
    @JvmName("takePhotoWith")
    fun takePhoto(act: Activity) = act.takePhoto()

    /**
     * The extension functions in this object compile to JVM methods that take the Activity as
     * their first parameter. These wrappers therefore need distinct JVM names to avoid a signature
     * clash.
     */
    @JvmName("toPickPhotoWith")
    fun toPickPhoto(act: Activity, maxPhotoNum: Int) = act.toPickPhoto(maxPhotoNum)


    /**
     * Both actions check CAMERA and WRITE_EXTERNAL_STORAGE, so the gallery also asks for camera.
     * It returns true only when both pass. Otherwise it requests the missing ones with pos as the
     * request code.
     */
    internal fun Activity.checkPermission(pos: Int): Boolean {
        val needRequestPermissionList = mutableListOf<String>()

        // On MIUI the app-op mode is checked instead of the runtime grant. isMIUI reads build.prop
        // again on each call.
        if (PermissionUtils.isMIUI()) {
            if (!PermissionUtils.checkOpsPermission(this, Manifest.permission.CAMERA))
                needRequestPermissionList.add(Manifest.permission.CAMERA)
        } else {
            if (!PermissionUtils.has(this, Manifest.permission.CAMERA))
                needRequestPermissionList.add(Manifest.permission.CAMERA)
        }

        if (PermissionUtils.isMIUI()) {
            if (!PermissionUtils.checkOpsPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                needRequestPermissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        } else {
            if (!PermissionUtils.has(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                needRequestPermissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }

        if (!needRequestPermissionList.isEmpty()) {
            val permissions = needRequestPermissionList.toTypedArray()
            toRequestPermissions(permissions, pos)
            return false
        } else {
            return true
        }
    }


    object PermissionUtils {
        /**
         * The constant KEY_MIUI_VERSION_CODE.
         */
        private val KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code"
        /**
         * The constant KEY_MIUI_VERSION_NAME.
         */
        private val KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name"
        /**
         * The constant KEY_MIUI_INTERNAL_STORAGE.
         */
        private val KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage"

        /**
         * 判断是否是MIUI
         *
         * @return the boolean
         */
        @SuppressLint("DefaultLocale")
        fun isMIUI(): Boolean {
            // The device counts as MIUI only when the manufacturer is exactly "Xiaomi"
            // (case-sensitive) and /system/build.prop holds at least one of the three MIUI keys.
            // If the file cannot be read, the result is false and the standard permission check is
            // used.
            val manufacturer = Build.MANUFACTURER
            println("Build.MANUFACTURER = $manufacturer")
            //这个字符串可以自己定义,例如判断华为就填写huawei
            if (manufacturer == "Xiaomi") {
                println("this is a xiaomi device")
            } else {
                return false
            }
            val prop = Properties()
            try {
                FileInputStream(File(Environment.getRootDirectory(), "build.prop")).use { prop.load(it) }
            } catch (e: IOException) {
                e.printStackTrace()
                return false
            }

            return prop.getProperty(KEY_MIUI_VERSION_CODE, null) != null || prop.getProperty(KEY_MIUI_VERSION_NAME, null) != null || prop.getProperty(KEY_MIUI_INTERNAL_STORAGE, null) != null
        }

        fun has(context: Context, permission: String): Boolean {
            // Below Android M permissions are granted at install, so the result is true without
            // checking.
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
        }

        /**
         * Returns false only when the permission maps to an app op whose mode is not MODE_ALLOWED.
         * A permission with no op, or any exception, including a failed cast, gives true.
         */
        @TargetApi(Build.VERSION_CODES.M)
        fun checkOpsPermission(context: Context, permission: String): Boolean {
            try {
                val systemService: Any? = context.getSystemService(Context.APP_OPS_SERVICE)
                val manager: AppOpsManager = systemService as AppOpsManager
                val op = AppOpsManager.permissionToOp(permission)
                if (op == null) {
                    return true
                }
                val mode = manager.checkOpNoThrow(op, android.os.Process.myUid(), context.packageName)
                return mode == AppOpsManager.MODE_ALLOWED
            } catch (e: Exception) {
                return true
            }
        }
    }
}
