package com.briledex.ecentm.consumer.utils

import com.bumptech.glide.request.RequestOptions
import com.briledex.ecentm.consumer.R

/**
 * 本地option，当做constant使用
 */
object ImgOption {

  /**
   * 用户头像选项
   */
  val userOption: RequestOptions = RequestOptions()
          .placeholder(R.drawable.a_ic_default_user)

  /**
   * 银行卡和票据
   */
  val cardOption: RequestOptions = RequestOptions()
          .placeholder(R.drawable.a_ic_pay_card_f)

  /**
   * 默认选项
   */
  val defaultOption = RequestOptions()
}
