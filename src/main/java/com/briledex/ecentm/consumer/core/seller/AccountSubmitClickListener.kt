/*
 * Validates the merchant bank-account form of a MerchantAccountInfoActivity when the submit view
 * is clicked, then copies the entered values into a Step1.Account, posts it through AppManager and
 * finishes the activity. Checks run in a fixed order and stop at the first failure. A failure
 * either reports a message through Terror or goes through parityEmpty or paritySize, with a
 * per-field action object or message. The activity is the shared state: its selection flags,
 * merchant type, image values and card fields are read directly.
 */
package com.briledex.ecentm.consumer.core.seller

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.daotangbill.exlib.commons.toast.Terror
import com.daotangbill.exlib.commons.utils.paritySize
import com.daotangbill.exlib.commons.utils.parityEmpty
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.core.seller.event.Step1

/**
 * ## 完成资料提交
 */
internal class AccountSubmitClickListener(
        val activity: MerchantAccountInfoActivity
) : View.OnClickListener {

    /**
     * Each early return leaves the form open and posts nothing; only a click that passes every
     * check reaches the post and finish at the end.
     */
    override fun onClick(view: View) {
        // This check comes first, so a missing account type is reported before any image or field
        // problem.
        if (activity.checked_account_type == "") {
            activity.Terror("请选择账户类型")
            return
        }
        // Only "company" requires imgA, and only "person" requires imgB and imgC; any other
        // merchantType value skips all the image checks.
        if (activity.merchantType == "company") {
            if (activity.imgA.isNullOrEmpty()) {
                activity.Terror("请上传开户许可证或者印鉴卡")
                return
            }
        }
        if (activity.merchantType == "person") {
            // A missing imgB and a missing imgC produce the same message, so the text does not say
            // which image is absent.
            if (activity.imgB.isNullOrEmpty()) {
                activity.Terror("请完善银行卡信息")
                return
            }
            if (activity.imgC.isNullOrEmpty()) {
                activity.Terror("请完善银行卡信息")
                return
            }
        }
        // 开户省份
        if (!activity.isChooseProvince) {
            activity.Terror("请选择开户银行省份")
            return
        }
        // 开户城市
        if (!activity.isChooseCity) {
            activity.Terror("请选择开户银行城市")
            return
        }
        // 银行卡类型
        if (!activity.isChooseCard) {
            activity.Terror("请选择开户银行卡类型")
            return
        }
        // 账户名称
        val accountNameView = activity.findViewById<EditText>(R.id.tv_accountName)
        // When parityEmpty returns false the listener stops; the action object, built with this
        // listener, is handed over for the field. Unlike later fields, the account name is checked
        // and stored without trim().
        if (!parityEmpty(accountNameView.text.toString(),
                        MissingAccountNameAction(this)))
            return
        // 开户银行
        val bankNameView = activity.findViewById<EditText>(R.id.txt_accountBankName)
        if (!parityEmpty(bankNameView.text.toString().trim(),
                        MissingAccountBankAction(this)))
            return
        // 开户城市
        val cityView = activity.findViewById<TextView>(R.id.tv_accountCity)
        // The city is checked twice: by isChooseCity above and here by the text shown in
        // tv_accountCity.
        if (!parityEmpty(cityView.text.toString().trim(),
                        MissingAccountCityAction(this)))
            return
        // 支行名称
        val branchBankNameView = activity.findViewById<EditText>(R.id.txt_accountBranchBankName)
        if (!parityEmpty(branchBankNameView.text.toString().trim(),
                        MissingBranchNameAction(this)))
            return
        // 开户姓名
        val personView = activity.findViewById<EditText>(R.id.txt_person)
        if (!parityEmpty(personView.text.toString().trim(),
                        MissingAccountHolderAction(this)))
            return
        // 身份证号
        val personCardView = activity.findViewById<EditText>(R.id.txt_person_card)
        if (!parityEmpty(personCardView.text.toString().trim(),
                        MissingHolderIdAction(this)))
            return
        // 银行账户
        val accountNoView = activity.findViewById<EditText>(R.id.txt_accountNo)
        if (!parityEmpty(accountNoView.text.toString().trim(),
                        MissingAccountNoAction(this)))
            return
        // This looks up the same txt_accountNo view again and passes its trimmed text to
        // paritySize with bounds 8 and 30. A 16-digit number lies inside that range.
        val accountNoCheckView = activity.findViewById<EditText>(R.id.txt_accountNo)
        if (!paritySize(accountNoCheckView.text.toString().trim(),
                        activity, 8, 30, "请填写正确开户账号"))
            return
        // 开户人手机
        val mobileView = activity.findViewById<EditText>(R.id.txt_accountPhone)
        // Both bounds are 11, the only length accepted for the trimmed phone text.
        if (!paritySize(mobileView.text.toString().trim(),
                        activity, 11, 11, "请填写正确手机号"))
            return
        // The views are read again rather than reusing the values checked above. Trimming matches
        // the checks, except for accountName and provinceName, which are stored as shown.
        val account = Step1.Account()
        account.accountType = activity.checked_account_type
        val accountNameInput = activity.findViewById<EditText>(R.id.tv_accountName)
        account.accountName = accountNameInput.text.toString()
        val bankNameInput = activity.findViewById<EditText>(R.id.txt_accountBankName)
        account.accountBankName = bankNameInput.text.toString().trim()
        val cityInput = activity.findViewById<TextView>(R.id.tv_accountCity)
        account.accountBankCity = cityInput.text.toString().trim()
        val branchInput = activity.findViewById<EditText>(R.id.txt_accountBranchBankName)
        account.accountBranchBankName = branchInput.text.toString().trim()
        val accountNoInput = activity.findViewById<EditText>(R.id.txt_accountNo)
        account.accountNo = accountNoInput.text.toString().trim()
        val personInput = activity.findViewById<EditText>(R.id.txt_person)
        account.accountHolder = personInput.text.toString().trim()
        val personCardInput = activity.findViewById<EditText>(R.id.txt_person_card)
        account.accountIdCard = personCardInput.text.toString().trim()
        val provinceView = activity.findViewById<TextView>(R.id.tv_accountProvince)
        account.provinceName = provinceView.text.toString()
        // cardType and cardName come from activity state, not from a view; isChooseCard is the
        // only check tied to them.
        account.bankCardType = activity.cardType
        account.bankCardName = activity.cardName
        val phoneInput = activity.findViewById<EditText>(R.id.txt_accountPhone)
        account.mobile = phoneInput.text.toString().trim()
        // Null images are stored as empty strings, so images not required for the merchant type
        // may be posted empty.
        account.imgA = activity.imgA ?: ""
        account.imgB = activity.imgB ?: ""
        account.imgC = activity.imgC ?: ""
        // The account is posted before finish(), while the activity is still open.
        AppManager.getInstance().postOnly(account)
        activity.finish()
    }

}
