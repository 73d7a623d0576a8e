/*
 * Describes a payment or withdrawal channel with its display name, images, id, limits and two fee
 * schedules. The fee schedules arrive as JSON strings under "levelRate" and "parentLevelRate".
 * rateBean and pRateBean parse them with Gson on first read and cache the result. The companion
 * builds the three fixed channels used by PayMentEvent.
 */
package com.briledex.ecentm.consumer.model.pojo

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.briledex.ecentm.consumer.R

class ChannelBean {
	var channelId : String ?=null
	var channelName : String ?=null
	var channelImg : Int ?=null
	var channelImgf : Int ?=null
	var code : String ?=null
	var title : String?=null
	var cardNum : String ?=null
	var availableTime : String ?=null
	@SerializedName("levelRate")
	var rate : String ?=null
		get() {
			if (field==null)return null
			else return field
		}
		set(value) {
			field = value
		}
	var rateBean : RateBean ?=null
		get() {
			// Parses only while nothing is cached. Once parsed, a later change to rate is not
			// reflected here. A parse failure is swallowed, so the getter returns null and tries
			// again on the next read.
			if (field==null&&rate!=null){
				try {
					field=Gson().fromJson(rate,RateBean::class.java)
				}catch (e: Exception){}
			}
			return field
		}
		set(value) {
			field = value
		}
	@SerializedName("parentLevelRate")
	var pRate : String ?=null
		get() {
			if (field==null)return null
			else return field
		}
		set(value) {
			field = value
		}
	var pRateBean : RateBean ?=null
		get() {
			// Same lazy parse and cache as rateBean, using pRate.
			if (field==null&&pRate!=null){
				try {
					field=Gson().fromJson(pRate,RateBean::class.java)
				}catch (e: Exception){}
			}
			return field
		}
		set(value) {
			field = value
		}
	var remind : String ?=null
	var stepType : Int ?=null
	var limitDaily : Int ?=null
	var limitOnce : Int ?=null
	var leastOnce : Int ?=null//单次最低提现
	var lastLevel : Boolean ?=null
	
	constructor(channelName:String?,channelImg:Int?,channelImgf:Int?, channelId : String, rate : String?){
		this.channelName=channelName
		this.channelImg=channelImg
		this.channelImgf=channelImgf
		this.channelId=channelId
		this.rate=rate
	}
	constructor(channelName:String?,channelImg:Int?,channelImgf:Int?, channelId : String?){
		this.channelName=channelName
		this.channelImg=channelImg
		this.channelImgf=channelImgf
		this.channelId=channelId
	}
	constructor(title:String?,channelName:String?,channelImg:Int?, channelId : String?){
		this.channelName=channelName
		this.channelImg=channelImg
		this.channelId=channelId
		this.title=title
	}
	/**
	 * Parsed form of a rate string; both values default to zero when the JSON omits them.
	 */
	inner class RateBean{
		var rate : Double ? =0.0
		var fee : Int ?=0
	}
	companion object {
		fun CreateAliPay():ChannelBean{
			// The named arguments select the title-first constructor, so channelImgf stays null;
			// the channel id is "ali".
			return ChannelBean(title = null, channelName = "支付宝 ", channelImg = R.drawable.b_ic_payment_ali, channelId = "ali")
		}
		
		fun CreateWXPay():ChannelBean{
			return ChannelBean(title = null, channelName = "微信", channelImg = R.drawable.b_ic_payment_wechat, channelId = "wechat")
		}
		
		fun CreateCashPay():ChannelBean {
			return ChannelBean(title = null, channelName = "可提现余额", channelImg = R.drawable.b_ic_payment_wallet, channelId = "wallet")
		}
	}
}
