/*
 * Uploads local images to Alibaba Cloud OSS through one shared queue. addQueue puts an ImgBean on
 * a LinkedBlockingQueue and asks for an STS token when no client exists or the last token is over
 * ten minutes old. The first token builds the OSSClient and starts a background loop that takes
 * beans in order and uploads them; later tokens only swap the credentials on the same client. Each
 * upload compresses the image on a single-thread executor with a two-second limit and reports
 * through OssUploadCallBack. finishOss ends the loop by queueing a sentinel bean.
 */
package com.briledex.ecentm.consumer.utils

import android.content.Context
import android.graphics.Bitmap
import android.util.Log

import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.daotangbill.exlib.commons.logger.Logger
import com.daotangbill.exlib.commons.toast.Terror
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.pojo.ImgBean
import com.briledex.ecentm.consumer.model.pojo.OssToken

import id.zelory.compressor.Compressor

import java.io.File
import java.io.FileNotFoundException
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors
import java.util.concurrent.FutureTask
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.doAsync

/**
 * Singleton reached through instance(); the private constructor keeps every caller on the same
 * queue, client and token time.
 */
class OSSUtil private constructor() : AnkoLogger {

    private var conf: ClientConfiguration? = null
    private val BUCKET_NAME = PropertyUtils.getPropertiesByName("oss.bucket")
    private val res = PropertyUtils.getPropertiesByName("oss.res")
    private val endpoint: String = PropertyUtils.getPropertiesByName("oss.endpoint")
    var oss: OSSClient? = null
    /**
     * Stays null until initOss creates it and is set back to null by finishOss, so getQueueSize
     * and the puts in addQueue handle null.
     */
    private var queue: LinkedBlockingQueue<ImgBean>? = null
    private lateinit var mLatch: CountDownLatch
    /**
     * Time of the last token response that carried data; addQueue compares it with 600000 ms, ten
     * minutes, to decide on a refresh.
     */
    private var time = 0L

    /**
     * One worker thread, so compressions run strictly one after another.
     */
    private val executor = Executors.newSingleThreadExecutor()
    /**
     * Sentinel for the upload loop, matched by identity, so a real bean with the same empty fields
     * never stops the loop.
     */
    private val stopBean = ImgBean(null, "", null)
    /**
     * Scales images to at most 2048 by 1536 and re-encodes them as JPEG at quality 70.
     */
    private val compressor = Compressor.Builder(AppManager.getInstance())
        .setMaxWidth(2048f)
        .setMaxHeight(1536f)
        .setCompressFormat(Bitmap.CompressFormat.JPEG)
        .setBitmapConfig(Bitmap.Config.ARGB_8888)
        .setQuality(70)
        .build()

    companion object {
        private var mInstance:OSSUtil?=null
            get
            set
        @JvmStatic
        @Synchronized
        fun instance():OSSUtil{
            if(mInstance==null){
                mInstance= OSSUtil()
            }
            return mInstance!!
        }
    }

    fun initOss(context: Context) {
        // The queue exists before the token request returns, so beans added while waiting stay
        // queued until the loop starts.
        if (queue == null) {
            queue = LinkedBlockingQueue()
        }
        synchronized(this) {
            getOssToken(context)
        }
    }

    fun getQueueSize(): Int {
        // Returns -1 when no queue exists, before initOss or after finishOss.
        return queue?.size ?:-1
    }


    //获取阿里云token，初始化阿里云
    private fun getOssToken(context: Context) {
        ApiService.getInstance().getOssToken()
            .enqueue(object : BaseCallBack<BaseRsps<OssToken>>() {

                override fun onSuccess(baseRsps: BaseRsps<OssToken>?) {
                    val data = baseRsps?.data
                    if (data != null) {
                        // Set only when data is present; after an error time keeps its old value,
                        // so the next addQueue asks again.
                        time = System.currentTimeMillis()
                        // The first token creates the client and starts the loop; later tokens
                        // only refresh credentials, so no second loop starts.
                        if (oss == null) {
                            initOSSByToken(context, data)
                        } else {
                            updateOss(data)
                        }
                    }
                }

                override fun onError(code: Int?, s: ErrorRsps?) {
                    Terror(context, "申请图片上传失败，请检查网络连接")
                }
            })
    }

    private fun initOSSByToken(context: Context, token: OssToken) {
        if (oss != null) return
        val provider = OSSStsTokenCredentialProvider(
            token.accessKeyId
            , token.accessKeySecret
            , token.securityToken
        )
        conf = ClientConfiguration()
        // Connection and socket timeouts are 15 seconds; up to 9 requests run at once and each
        // failure is retried up to 5 times.
        conf!!.connectionTimeout = 15 * 1000
        conf!!.socketTimeout = 15 * 1000
        conf!!.maxConcurrentRequest = 9
        conf!!.maxErrorRetry = 5
        oss = OSSClient(context, endpoint, provider, conf)
        doAsync {
            // Keeps its own reference to the queue, so after finishOss nulls the field the loop
            // still reads the old queue and sees the sentinel.
            val q = queue ?: return@doAsync
            while (true) {
                // Blocks until a bean arrives.
                val bean = q.take()
                if (bean === stopBean) break
                // Waits only for compression, at most two seconds; the put itself is asynchronous,
                // so several uploads can be in flight at once.
                ossUploadBackNoQueue(bean)
            }
        }
    }

    private fun updateOss(token: OssToken) {
        oss?.updateCredentialProvider(
            OSSStsTokenCredentialProvider(
                token.accessKeyId
                , token.accessKeySecret
                , token.securityToken
            )
        )
    }


    fun addQueue(context: Context, string: String?, packName: String, back: OssUploadCallBack?) {
        val imgBean =
            ImgBean(string, packName, back)
        // Requests a token when no client exists yet; initOss creates the queue first, so the
        // bean waits in it until the client and loop are running.
        if ((oss ==null||System.currentTimeMillis() - time > 600000) ) {
            initOss(context)
        }
        queue?.put(imgBean)
    }

    fun addQueue(context: Context, imgBean: ImgBean) {
        if ((oss==null||System.currentTimeMillis() - time > 600000) ) {
            initOss(context)
        }
        queue?.put(imgBean)
    }


    /**
     * Uploads one bean; the loop started in initOSSByToken takes each bean from the queue and
     * calls this method, so one background thread handles the whole queue in order.
     */
    private fun ossUploadBackNoQueue(imgBean: ImgBean?) {
        val path = imgBean?.localPath
        val back = imgBean?.back
        val packName = imgBean?.packName
        Logger.d("ossupload====" + imgBean?.toString())
        var request: PutObjectRequest? = null
        // A bean with no local path fails at once, without compression or a request.
        if (path == null) {
            imgBean?.setErrorMsg("图片地址为空")
            if (back != null && imgBean != null)
                back.onFailure(imgBean, "图片地址为空")
            return
        }
        var oss_img_name: String? = null
        try {
            val localPath = compressorPathByFuture(path)
            if (localPath == null) {
                imgBean?.setErrorMsg("图片压缩失败")
                if (back != null && imgBean != null)
                    back.onFailure(imgBean, "图片压缩失败")
            }else{
                // The name comes from packName plus the MD5 of the original path, so the same file
                // under the same packName always gets the same key. The stored key adds the res
                // prefix, but the bean later gets the name without it.
                oss_img_name = packName + StringUtils.str2MD5(path) + ".jpg"
                Logger.d("图片上传====oss_img_name===$oss_img_name")
                request = PutObjectRequest(BUCKET_NAME, res + oss_img_name, localPath)
            }

            // Stays unset when compression failed and no request was built.
            request?.progressCallback = OSSProgressCallback { _, currentSize, totalSize ->
                Logger.d("图片上传==currentSize: " + currentSize + " totalSize: " + totalSize)
                if (back != null)
                    // Reports the share of bytes sent as a whole percentage from 0 to 100.
                    back.onProgress((currentSize * 100 / totalSize).toInt())
            }
            oss?.asyncPutObject(request, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                override fun onSuccess(request: PutObjectRequest, result: PutObjectResult) {
                    // The bean's path is set only here, after OSS confirms the put.
                    imgBean?.path = oss_img_name
                    Logger.i("图片上传===成功===path==" + imgBean?.path)
                    if (back != null && imgBean != null)
                        back.onSuccess(imgBean)
                }

                // A service error and a client error both give the callback the same message; only
                // the bean's error message tells them apart.
                override fun onFailure(
                    request: PutObjectRequest,
                    clientExcepion: ClientException?,
                    serviceException: ServiceException?
                ) {
                    clientExcepion?.printStackTrace()
                    if (serviceException != null) {
                        imgBean?.setErrorMsg("服务器异常")
                        Log.e("ErrorCode", serviceException.errorCode)
                        Log.e("RequestId", serviceException.requestId)
                        Log.e("HostId", serviceException.hostId)
                        Log.e("RawMessage", serviceException.rawMessage)
                    }else{
                        imgBean?.setErrorMsg("上传失败")
                    }
                    if (back != null&&imgBean!=null)
                        back.onFailure(imgBean, "上传失败")
                }
            })
        } catch (fe: FileNotFoundException) {
            imgBean?.setErrorMsg("图片地址错误")
            if (back != null && imgBean != null)
                back.onFailure(imgBean, "图片地址错误")
        } catch (e: InterruptedException) {
            imgBean?.setErrorMsg("InterruptedException")
            if (back != null && imgBean != null)
                back.onFailure(imgBean, "InterruptedException")
        } catch (e: ExecutionException) {
            imgBean?.setErrorMsg("ExecutionException")
            if (back != null && imgBean != null)
                back.onFailure(imgBean, "ExecutionException")
        } catch (e1: TimeoutException) {
            imgBean?.setErrorMsg("图片上传超时")
            if (back != null && imgBean != null)
                back.onFailure(imgBean, "图片上传超时")
        } catch (e: Exception) {
            imgBean?.setErrorMsg("未知异常")
            if (back != null && imgBean != null)
                back.onFailure(imgBean, "未知异常")
        }
    }


    /**
     * Clears pending beans before the sentinel so the loop exits on its next take; the next
     * addQueue sees a null client, creates a new queue and client, and starts a new loop.
     */
    fun finishOss() {
        oss = null
        queue?.clear()
        queue?.put(stopBean)
        queue = null
    }


    /**
     * Implemented by callers to receive progress from 0 to 100, the finished bean with its key in
     * path, or the bean with an error text.
     */
    interface OssUploadCallBack {
        fun onFailure(bean: ImgBean, err: String?)

        fun onProgress(pro: Int)

        fun onSuccess(bean: ImgBean)
    }



    //自动压缩图片
    private fun compressorPath(path: String): String {

        return compressor.compressToFile(File(path)).path
    }

    /**
     * Runs compression on the executor and blocks the caller for up to two seconds, throwing
     * TimeoutException past that and ExecutionException if compression throws.
     */
    private fun compressorPathByFuture(path: String): String {
        val futureTask = FutureTask<String>(object : Callable<String> {
            override fun call(): String {
                return compressor.compressToFile(File(path)).path
            }
        })
        executor.execute(futureTask)
        return futureTask.get(2, TimeUnit.SECONDS)
    }
}
