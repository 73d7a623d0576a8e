/*
 * Holds a level-up check result as two nullable strings.
 */
package com.briledex.ecentm.consumer.model.pojo

class CheckLevelUpBean {
	var nextLevel : String ?= null
	var isLevelUp : String ?=null
}
