/*
 * Maps a circle's JSON, where logo, familyName, resume and familyNum become the image, name,
 * description and member count. The leader flag and the level-up flag default to false. It also
 * holds three optional Person references and an ad image, and toString prints every field.
 */
package com.briledex.ecentm.consumer.model.pojo

import com.google.gson.annotations.SerializedName

class CircleBean {
	@SerializedName("logo")
	var circleImg : String? =null//icon
	@SerializedName("familyName")
	var circleName : String? =null//名字
	@SerializedName("resume")
	var circleContent : String? =null//描述
	@SerializedName("familyNum")
	var circleManNum : Int? =null//人数
	var isleader : Boolean=false//是否owner
	var isLevelUp : Boolean=false
	var leader : Person?=null
	var p : Person?=null
	var p2 : Person?=null
	var adImg : String?=null
	override fun toString(): String {
		return "CircleBean(circleImg=$circleImg, circleName=$circleName, circleContent=$circleContent, circleManNum=$circleManNum, isleader=$isleader, isLevelUp=$isLevelUp, leader=$leader, p=$p, p2=$p2, adImg=$adImg)"
	}


}
