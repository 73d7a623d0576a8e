/*
 * Holds nullable direct and indirect counts, and toString prints both.
 */
package com.briledex.ecentm.consumer.model.pojo

class CircleNumBean {
	var direct_count : Int?=null
	var indirect_count : Int?=null

	override fun toString(): String {
		return "CircleNumBean(direct_count=$direct_count, indirect_count=$indirect_count)"
	}

}
