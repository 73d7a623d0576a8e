/*
 * Runs the second step of password recovery: it reads the new password twice and, when the first
 * entry is non-empty and both entries match, stores it on the presenter's bean and asks the
 * presenter to submit it. On toSuccess it shows a success toast and sends the host activity to
 * login. The SMS and question callbacks of the contract do nothing here.
 */
package com.briledex.ecentm.consumer.core.user

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.daotangbill.exlib.base.DtBaseFragment
import com.daotangbill.exlib.commons.toast.Tsuccess
import com.daotangbill.exlib.commons.utils.hideKeyboard
import com.daotangbill.exlib.commons.utils.parityEmpty
import com.daotangbill.exlib.commons.utils.parityEquals
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.core.user.contract.FindPswContract
import com.briledex.ecentm.consumer.dialog.getErrorMsg
import com.briledex.ecentm.consumer.model.api.ErrorRsps

@SuppressLint("MissingSuperCall")
class BUserFindPswFragmentB :DtBaseFragment(), FindPswContract.View {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_b_findpsw_2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<LinearLayout>(R.id.root_layout).setOnClickListener{
            hideKeyboard()
        }
    }

    override fun toSuccess() {
        activity?.Tsuccess("密码修改成功")
        (activity as? BUserFindPswActivity)?.toLogin()
    }

    override fun showError(error: ErrorRsps?) {
        showError(getErrorMsg(error))
    }

    fun toNext(){
        val psw = requireView().findViewById<EditText>(R.id.user_psw).text.toString()
        val psw2 = requireView().findViewById<EditText>(R.id.user_psw_2).text.toString()
        // The checks run in order, each with its own message: first an empty password, then a
        // mismatch with the repeated entry. The request is sent only when both pass.
        if(parityEmpty(psw){
                showError(getString(R.string.error_psw_too_short))
            }){
            if(parityEquals(psw,psw2){
                    showError(getString(R.string.error_psw_input_differ))
                }){
                // pwd is set on the bean from getPswBean, the same call through which the first
                // step stored the SMS code.
                presenter?.getPswBean()?.pwd = psw
                presenter?.toFind(this)
            }
        }
    }

    private fun showError(str:String?){
        val toGetSms = requireView().findViewById<TextView>(R.id.error_txt)
        toGetSms.text = str
    }

    override fun checkSmsSuccess(isIdentity: Boolean) {

    }

    override fun getSmsError(error: ErrorRsps?) {

    }

    override fun setQuestions(list: List<String>) {

    }

    /**
     * Set from outside the fragment. While it is null, toNext validates the input but sends
     * nothing.
     */
    var presenter: FindPswContract.Presenter? = null
}
