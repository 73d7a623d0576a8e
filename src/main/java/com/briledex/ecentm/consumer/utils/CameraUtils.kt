/*
 * Bitmap and camera helpers cover overlaying bitmaps, rescaling to a fixed size, cropping by
 * screen-scaled margins, picking a camera picture size and decoding drawables at a chosen density.
 * The resource-id mergeBitmap decodes its overlay at the base bitmap's density. It then stretches
 * the overlay to the zoomImg default size and draws it at the origin.
 */
package com.briledex.ecentm.consumer.utils

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.hardware.Camera
import android.util.Log
import android.util.TypedValue

/**
 * 合并照片
 */
fun mergeBitmap(firstBitmap: Bitmap, secondBitmap: Bitmap): Bitmap {
  // The result takes the first bitmap's size and config, so any overflow of the second is clipped.
  val bitmap = Bitmap.createBitmap(firstBitmap.width,
          firstBitmap.height, firstBitmap.config)
  val canvas = Canvas(bitmap)
  canvas.drawBitmap(firstBitmap, Matrix(), null)
  canvas.drawBitmap(secondBitmap, 0f, 0f, null)
  return bitmap
}

fun mergeBitmap(firstBitmap: Bitmap, secondBitmapId: Int?, context: Context): Bitmap {

  if(secondBitmapId==null)return firstBitmap


  val bitmap = Bitmap.createBitmap(firstBitmap.width,
          firstBitmap.height, firstBitmap.config)
  val canvas = Canvas(bitmap)
  canvas.drawBitmap(firstBitmap, Matrix(), null)
  val resources=context.resources

  // 按第一张图的density解码，再缩放到默认尺寸
    val secondBitmap= zoomImg(decodeResourceByDensity(resources,secondBitmapId,firstBitmap.density))

    canvas.drawBitmap(secondBitmap, 0f, 0f, null)
  return bitmap
}


/**
 * 缩放图片到指定的宽和高
 * 默认 宽度2048，高度1536
 */

fun zoomImg(bm: Bitmap, newWidth: Int = 2048, newHeight: Int = 1536): Bitmap {
  // 获得图片的宽高
  val width = bm.width
  val height = bm.height
  // 计算缩放比例
  val scaleWidth = newWidth.toFloat()/ width
  val scaleHeight = newHeight.toFloat()/ height
  // 取得想要缩放的matrix参数
  val matrix = Matrix()
  matrix.postScale(scaleWidth, scaleHeight)
  // 得到新的图片
  return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true)
}

/**
 * 裁剪图片，边距按屏幕像素计算
 *
 * @param bitmap   bitmap
 * @param left     左边裁掉多长
 * @param top      上面裁掉多长
 * @param right    右边裁掉多长
 * @param bottom   下面裁掉多长
 */
fun ImageCrop(
        bitmap: Bitmap,
        left: Int, top: Int, right: Int, bottom: Int): Bitmap {
  val width = bitmap.width
  val height = bitmap.height
  val w = Resources.getSystem().displayMetrics.widthPixels
  val h = Resources.getSystem().displayMetrics.heightPixels

  // Margins in screen pixels map proportionally onto the bitmap with integer division: a 2048-wide
  // bitmap on a 1080-pixel screen with left 108 starts at x = 2048*108/1080 = 204.
  return Bitmap.createBitmap(bitmap, width * left / w, height * top / h, width * (w - left - right) / w, height * (h - top - bottom) / h, null, false)
}

/**
 * 设置相机的分辨率
 */
fun setPictureSize(camera: Camera, newWidth: Int? = 2048, newHeight: Int? = 1536) {
  val cameraParameters: Camera.Parameters? = camera.parameters
  val supportedPreviewSizes = cameraParameters!!.supportedPictureSizes
  // A null width falls back to the screen width, and only width is matched.
  val width = newWidth ?: Resources.getSystem().displayMetrics.widthPixels

  var index: Int? = null
  for (i in supportedPreviewSizes.indices) {
    Log.i("size", "$i=========w====${supportedPreviewSizes[i].width}==h==${supportedPreviewSizes[i].height}")
    if (Math.abs(width - supportedPreviewSizes[i].width) == 0) {
        index=i
      break
    }
  }

  // 没有匹配的宽度时取最大的尺寸
  var x = index ?: -1
  // With no exact match, only the first and last entries are compared, and the wider one is used.
  if (x == -1) {
    x = if (supportedPreviewSizes[0].width > supportedPreviewSizes.last().width)
      0
    else
      supportedPreviewSizes.lastIndex
  }
  Log.e("size", "$x===========")
  cameraParameters.setPictureSize(supportedPreviewSizes[x].width, supportedPreviewSizes[x].height)
  // Changes to the parameters object take effect only once it is assigned back to the camera.
  camera.parameters = cameraParameters
}

/**
 * 按资源本身的density解码，不做缩放
 */
fun decodeResourceNotScale(resources: Resources , id: Int): Bitmap {
  val value = TypedValue()
  // Opening the raw resource fills value with the resource's density, and the stream is closed at
  // once.
  resources.openRawResource(id, value).close()
  // 目标density设为资源本身的density
  val opts = BitmapFactory.Options()
  // decodeResource takes the source density from the resource, so an equal target density means no
  // scaling.
  opts.inTargetDensity = value.density
  val bitmap = BitmapFactory.decodeResource(resources,id,opts)
  return bitmap
}


/**
 * 按指定的density解码资源
 */
fun decodeResourceByDensity(resources: Resources, id: Int, density:Int): Bitmap {
  val value = TypedValue()
  resources.openRawResource(id, value).close()
  val opts = BitmapFactory.Options()
  opts.inTargetDensity=density
  val bitmap = BitmapFactory.decodeResource(resources,id,opts)
  return bitmap
}
