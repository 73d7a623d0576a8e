/*
 * Holds wallet flags and cash, and judges whether an amount can be paid from them.
 */
package com.briledex.ecentm.consumer.model.pojo

class WalletStateBean {


    /**
     * cash : 269
     * isPaypwd : true
     * isActive : true
     * isReal : true
     */

    var cash: Int? = null
    var isPaypwd: Boolean? = null
    var isActive: Boolean? = null
    var isReal: Boolean? = null

    /**
     * True only if both numbers exist, both flags are true and cash covers value; cash 269, value
     * 300 gives false.
     */
    fun canUseWallet(value: Int?) : Boolean{
        return cash != null && value != null && isPaypwd == true && isReal == true && (cash ?: 0) >= value
    }


    /**
     * Adds one message per failed check; if cash or value is null, only the balance message
     * returns.
     */
    fun WalletMsg(value: Int?):String {
        var msg = ""
        if (cash != null && value != null) {
            if ((cash ?: 0) < value) {
                msg += ("余额不足\t ")
            }
            if (isReal != true) {
                msg += ("账户未实名\t ")
            }
            if (isPaypwd != true) {
                msg +=("没有支付密码")
            }
        }else{
            msg = "余额不足"
        }
        return msg
    }
}
