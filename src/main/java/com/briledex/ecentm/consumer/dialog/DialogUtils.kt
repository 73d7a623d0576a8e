/*
 * Builds and shows tip, message, level-up and list dialogs through extension functions on Any, so
 * any object can call them; the receiver itself is never read. The Fragment and FragmentActivity
 * overloads return null and show nothing when the fragment is null or not added, or when the
 * activity is null. Otherwise they show the dialog in the fragment's child manager or in the
 * activity's support manager. Overloads taking an ErrorRsps skip the dialog for codes E03 and R,
 * log the code and message, and get their text from getErrorMsg.
 */
package com.briledex.ecentm.consumer.dialog

import android.support.annotation.StringRes
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager

import com.daotangbill.exlib.commons.logger.LoggerPrinter
import com.briledex.ecentm.consumer.model.api.ErrorRsps

/**
 * --------------全局错误dialog--------------
 * 不传参数，默认为"提示"+"继续"
 * @param frag
 * @param content
 */
fun Any.showErrorTipDialog(frag: Fragment?, content: String) =
    if (null != frag && frag.isAdded)
        /**
         * The child manager ties the dialog to this fragment, not to its activity.
         */
        showErrorTipDialog(frag.childFragmentManager, "提示", content, "继续")
    else null

fun Any.showErrorTipDialog(act: FragmentActivity?, content: String) =
    if (null != act)
        showErrorTipDialog(act.supportFragmentManager, "提示", content, "继续")
    else null

/** The same two, called with the receiver as the first argument. */
@JvmName("showErrorTipDialogWith")
fun showErrorTipDialog(any: Any, frag: Fragment?, content: String) = any.showErrorTipDialog(frag, content)

@JvmName("showErrorTipDialogWith")
fun showErrorTipDialog(any: Any, act: FragmentActivity?, content: String) = any.showErrorTipDialog(act, content)

/**
 * Fills in the default title and button. The ErrorRsps overloads reach it by passing content as a
 * named argument, because the other private overload needs title and btn.
 */
private fun Any.showErrorTipDialog(fragmentManager: FragmentManager, content: String) =
    showErrorTipDialog(fragmentManager, "提示", content, "继续")

/**
 * 不传参数，默认为"提示"+"继续"
 * @param frag
 * @param contentRes
 */
fun Any.showErrorTipDialog(frag: Fragment?, @StringRes contentRes: Int) =
    if (null != frag && frag.isAdded)
        /**
         * frag.getString throws when the fragment is not attached, and the isAdded check before it
         * rules that out.
         */
        showErrorTipDialog(frag.childFragmentManager, "提示", frag.getString(contentRes), "继续")
    else null

fun Any.showErrorTipDialog(act: FragmentActivity?, @StringRes contentRes: Int) =
    if (null != act)
        showErrorTipDialog(act.supportFragmentManager, "提示", act.getString(contentRes), "继续")
    else null

fun Any.showErrorTipDialog(
    frag: Fragment?,
    title: String,
    content: String,
    btn: String,
    btn2: String? = null
): ErrorTipFragmentDialog? {
    return if (null != frag && frag.isAdded) {
        val dialog = ErrorTipFragmentDialog.newInstance(title, content, btn, btn2)
        // Error and message dialogs all use the tag error, so the tag alone does not tell them
        // apart.
        dialog.show(frag.childFragmentManager, "error")
        dialog
    } else null
}

fun Any.showErrorTipDialog(
    act: FragmentActivity?,
    title: String, content: String,
    btn: String, btn2: String? = null, isError: Boolean = false
): ErrorTipFragmentDialog? {
    return if (null != act) {
        // Only this activity overload forwards isError; the fragment overload and the default-text
        // paths call newInstance without it.
        val dialog = ErrorTipFragmentDialog.newInstance(title, content, btn, btn2, isError)
        dialog.show(act.supportFragmentManager, "error")
        dialog
    } else null
}

fun Any.showMsgDialog(
    act: FragmentActivity?,
    titleImgRes: Int, title: String?,
    content: String, btnStr: String, btnStr2: String? = null
): MsgFragmentDialog? {
    return if (null != act) {
        val dialog = MsgFragmentDialog.newInstance(titleImgRes, title, content, btnStr, btnStr2)
        dialog.show(act.supportFragmentManager, "error")
        dialog
    } else null
}

@JvmName("showErrorTipDialogWith")
fun showErrorTipDialog(any: Any, act: FragmentActivity?, bean: ErrorRsps?) = any.showErrorTipDialog(act, bean)

@JvmName("showErrorTipDialogWith")
fun showErrorTipDialog(any: Any, frag: Fragment?, title: String, content: String, btn: String, btn2: String? = null) =
    any.showErrorTipDialog(frag, title, content, btn, btn2)

@JvmName("showErrorTipDialogWith")
fun showErrorTipDialog(any: Any, act: FragmentActivity?, title: String, content: String, btn: String, btn2: String? = null) =
    any.showErrorTipDialog(act, title, content, btn, btn2)

/** The same, called with the receiver as the first argument. */
@JvmName("showMsgDialogWith")
fun showMsgDialog(any: Any, act: FragmentActivity?, titleImgRes: Int, title: String? = null, msg: String, okMsg: String) =
    any.showMsgDialog(act, titleImgRes, title, msg, okMsg)

private fun Any.showErrorTipDialog(
    fragmentManager: FragmentManager,
    title: String, content: String, btn: String, btn2: String? = null
): ErrorTipFragmentDialog {
    val dialog = ErrorTipFragmentDialog.newInstance(title, content, btn, btn2)
    dialog.show(fragmentManager, "error")
    return dialog
}

/**
 * --------------全局错误dialog,包含短信发送处理异常--------------
 *
 * @param fragmentManager
 * @param bean
 */
fun Any.showErrorTipDialogBySms(fragmentManager: FragmentManager, bean: ErrorRsps?): ErrorTipFragmentDialog? {
    // A null bean or a null rc falls through to the else branch, so a missing response still shows
    // the fallback text.
    return if ("E03" == bean?.rc || "R" == bean?.rc) {
        null
    } else {
        val error = getErrorMsg(bean)
        LoggerPrinter.e("code==${bean?.rc}====msg===${bean?.msg}")
        showErrorTipDialog(fragmentManager, content = error ?: "当前操作存在错误，请联系管理员或者稍后重试")
    }
}

/** The same, called with the receiver as the first argument. */
@JvmName("showErrorTipDialogBySmsWith")
fun showErrorTipDialogBySms(any: Any, fragmentManager: FragmentManager, bean: ErrorRsps?) =
    any.showErrorTipDialogBySms(fragmentManager, bean)

fun Any.showErrorTipDialog(act: FragmentActivity?, bean: ErrorRsps?): ErrorTipFragmentDialog? {
    var fragment: ErrorTipFragmentDialog? = null
    // Returns null both for the skipped codes and for a null activity, so the result alone does
    // not tell these cases apart.
    if ("E03" != bean?.rc && "R" != bean?.rc && null != act) {
        val error = getErrorMsg(bean)
        LoggerPrinter.e("code==${bean?.rc}====msg===${bean?.msg}")
        fragment =
            showErrorTipDialog(act.supportFragmentManager, content = error ?: "当前操作存在错误，请联系管理员或者稍后重试")
    }
    return fragment
}

fun Any.showErrorTipDialog(frag: Fragment?, bean: ErrorRsps?): ErrorTipFragmentDialog? {
    var fragment: ErrorTipFragmentDialog? = null
    if ("E03" != bean?.rc && "R" != bean?.rc && null != frag && frag.isAdded) {
        val error = getErrorMsg(bean)
        LoggerPrinter.e("code==${bean?.rc}====msg===${bean?.msg}")
        fragment =
            showErrorTipDialog(frag.childFragmentManager, content = error ?: "当前操作存在错误，请联系管理员或者稍后重试")
    }
    return fragment
}

fun Any.showLevelUpDialog(fragmentManager: FragmentManager, content: String): LevelUpFragmentDialog {
    val dialog = LevelUpFragmentDialog.newInstance("用户升级说明", content)
    dialog.show(fragmentManager, "levelUp")
    return dialog
}

fun Any.showListDialog(fragmentManager: FragmentManager, title: String?, btnStr: String?): ChangeListDialog {
    val dialog = ChangeListDialog.newInstance(title, btnStr)
    // show commits a transaction, so the dialog's view does not exist yet when this returns;
    // setAdapter may still be called at once, because the adapter is stored for onViewCreated.
    dialog.show(fragmentManager, "List")
    return dialog
}

/** 根据返回码获取错误信息，"E03"、"R" 返回 null */

/** The same, called with the receiver as the first argument. */
@JvmName("getErrorMsgWith")
fun getErrorMsg(any: Any, bean: ErrorRsps?) = any.getErrorMsg(bean)

/**
 * Chooses text by rc. C gives the first msg entry or a fixed mismatch text, A maps the first entry
 * to a fixed SMS text, and any other code, or a null rc, uses the first entry if there is one. The
 * result is null only for E03 and R; every other path ends in the fallback text when nothing was
 * found.
 */
fun Any.getErrorMsg(bean: ErrorRsps?): String? {
    var error: String? = null
    val rc: String? = bean?.rc
    if (bean != null && rc != null) {
        when (rc) {
            "E03" -> return null
            "R" -> return null
            "C" -> error = if (bean.msg?.isNotEmpty() == true) {
                bean.msg?.get(0)
            } else {
                "信息不匹配"
            }
            "A" -> {
                error = if (bean.msg?.isNotEmpty() == true) {
                    bean.msg?.get(0)
                } else {
                    null
                }
                // For example, an msg of [isv.BUSINESS_LIMIT_CONTROL] gives 发送次数超限, while an
                // unknown key or an empty msg gives 短信发送失败.
                when (error) {
                    "isv.BLACK_KEY_CONTROL_LIMIT" -> error = "该号码被列为黑名单"
                    "isv.BUSINESS_LIMIT_CONTROL" -> error = "发送次数超限"
                    else -> error = "短信发送失败"
                }
            }
            else -> if (bean != null && bean.msg?.isNotEmpty() == true) {
                error = bean.msg[0]
            }
        }
    } else {
        // With rc X and an empty msg, error stays null here and the fallback on the return line
        // replaces it.
        if (bean != null && bean.msg?.isNotEmpty() == true) {
            error = bean.msg[0]
        }
    }
    return error ?: "当前操作存在错误，请联系管理员或者稍后重试"
}
