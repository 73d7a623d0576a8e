package com.briledex.ecentm.consumer.utils

import com.briledex.ecentm.consumer.model.pojo.StreamDateBean
import java.util.Calendar

object StreamTimeUtils {

    /**
     * The current month and the eleven before it, newest first; months are 1–12.
     */
    fun getMyStreamDate(): List<StreamDateBean> {
        val calendar = Calendar.getInstance()
        val list = mutableListOf<StreamDateBean>()
        repeat(12) {
            list.add(StreamDateBean(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1))
            calendar.add(Calendar.MONTH, -1)
        }
        return list
    }
}
