/*
 * Glide loads go into an ImageView, with checkUrl turning relative paths into full URLs using a
 * configured base address and a resize suffix that processImg builds from the view's size. The
 * nullable-receiver extensions assert the view non-null at into, and view-first wrappers expose
 * the same loads.
 */
package com.briledex.ecentm.consumer.utils

import android.widget.ImageView

import com.bumptech.glide.RequestManager
import com.bumptech.glide.request.RequestOptions
import com.daotangbill.exlib.commons.logger.LoggerPrinter

import jp.wasabeef.glide.transformations.BlurTransformation

/**
 * 使用默认option加载imageView
 */
fun ImageView?.loadImgUrlWithManager(glide: RequestManager, url: String?, shouldProcess: Boolean = false) {
  // Unlike the option-taking overload, this one skips the resize suffix by default.
  this.loadImgUrlWithManager(glide, url, ImgOption.defaultOption, shouldProcess)
}

fun ImageView?.loadImgWithBlur(glide: RequestManager, url: String?,radius:Int) {
  // Blurred loads always use the fixed 250-pixel-width suffix, whatever the view's size.
  glide.load(url.checkUrl(processImg()))
          .apply(RequestOptions.bitmapTransform(BlurTransformation(radius)))
          .into(this!!)
}

fun ImageView?.loadImgUrlWithManager(glide: RequestManager, url: Int?) {
  this.loadImgUrlWithManager(glide, url, ImgOption.defaultOption)
}

/** The same loads, called with the view as the first argument. */
@JvmName("loadImgUrlWithManagerInto")
fun loadImgUrlWithManager(view: ImageView?, glide: RequestManager, url: String?) = view.loadImgUrlWithManager(glide, url)

/**
 * Both view-first overloads share this JVM name, and the String versus Int parameter keeps their
 * signatures distinct.
 */
@JvmName("loadImgUrlWithManagerInto")
fun loadImgUrlWithManager(view: ImageView?, glide: RequestManager, url: Int?) = view.loadImgUrlWithManager(glide, url)

@JvmName("loadImgWithBlurInto")
fun loadImgWithBlur(view: ImageView?, glide: RequestManager, url: String?, radius: Int) = view.loadImgWithBlur(glide, url, radius)

/**
 * 根据options加载imageView
 */
fun ImageView?.loadImgUrlWithManager(glide: RequestManager, url: String?, option: RequestOptions, shouldProcess: Boolean = true) {
  // The suffix reads the view's current width and height, so a view not yet laid out (0x0) gets
  // none.
  glide.load(url.checkUrl(processImg(this, shouldProcess)))
          .apply(option)
          .into(this!!)
}

/**
 * 根据options加载imageView
 */
fun ImageView?.loadImgUrlWithManager(glide: RequestManager, url: Int?, option: RequestOptions) {
  glide.load(url)
          .apply(option)
          .into(this!!)
}

/**
 * 根据options加载imageView，先显示缩略图
 */
fun ImageView?.loadImgUrlWithThumbnail(glide: RequestManager, thumb: String?, url: String?, option: RequestOptions, shouldProcess: Boolean = true) {
  val realUrl = url.checkUrl(processImg(this, shouldProcess))
  // The thumbnail URL goes to Glide as given, without checkUrl or a suffix.
  val thumbReq = glide.load(thumb)
  glide.load(realUrl)
          .apply(option)
          .thumbnail(thumbReq)
          .into(this!!)
}

/**
 * 检查当前的url
 */
fun String?.checkUrl(process: String = ""): String? {
  val check = when {
    this == null -> null
    // Absolute URLs and unmatched strings pass through unchanged, and only img/ and res/ paths get
    // the base URL and the suffix.
    this.startsWith("http") -> this
    this.startsWith("img/") -> (PropertyUtils.getPropertiesByName("oss.url") + this + process)
    this.startsWith("res/") -> (PropertyUtils.getPropertiesByName("oss.url") + this + process)
    else -> this
  }
  LoggerPrinter.i("${check}")
  return check
}

/**
 * 压缩图片
 */
private fun processImg(img: ImageView?, shouldProcess: Boolean): String {
  if (!shouldProcess) {
    return ""
  }
  if (img == null) {
    return ""
  }
  val width = img.width
  val height = img.height
  // Only sizes above 1 count, and with both present the larger side is used, so 400x300 gives
  // w_400 and 300x400 gives h_400.
  return if (width > 1 && height > 1) {
    (if (width >= height) "?x-oss-process=image/resize,w_${width}" else "?x-oss-process=image/resize,h_${height}")
  } else if (width > 1 && height <= 1) {
    "?x-oss-process=image/resize,w_${width}"
  } else if (height > 1 && width <= 1) {
    "?x-oss-process=image/resize,h_${height}"
  } else {
    ""
  }
}

/**
 * 压缩图片
 */
private fun processImg(): String {
  return "?x-oss-process=image/resize,w_250"
}
