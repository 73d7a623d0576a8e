package com.briledex.ecentm.consumer.widget.gesturelock.listener

interface GesturePasswordSettingListener {
    // 首次录入password后回调
    //  len: 此次录入的手势长度
    fun onFirstInputComplete(len: Int): Boolean

    // 此次手势已第二次确认
    // 开启并确认密码成功,回调
    fun onSuccess()

    // 回调：第二次密码与第一次密码不一致
    fun onFail()
}
