/*
 * Shows a form for a real name and an identity number, checks both, and passes them to the
 * presenter's password bean before asking the presenter to check the identity and questions. The
 * presenter must be set before toNext runs. Otherwise the safe calls drop the entered values and
 * no check starts. When the check succeeds, the hosting activity is asked to add fragment 1. All
 * errors, whether from the presenter or from local checks, are written into the error_txt view.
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
import com.daotangbill.exlib.commons.utils.hideKeyboard
import com.daotangbill.exlib.commons.utils.parityEmpty
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.core.user.contract.FindPswContract
import com.briledex.ecentm.consumer.dialog.getErrorMsg
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.utils.IdcardValidator

//检验安全问题
@SuppressLint("MissingSuperCall")
class BUserFindPswFragmentC : DtBaseFragment(), FindPswContract.View {
    var presenter: FindPswContract.Presenter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.frag_b_findpsw_3, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.view!!.findViewById<LinearLayout>(R.id.root_layout).setOnClickListener {
            hideKeyboard(this)
        }

    }

    override fun toSuccess() {
        val activity = activity;
        // Nothing happens when the fragment is hosted by another activity, or when it is detached
        // and activity is null.
        if (activity is BUserFindPswActivity)
            activity.addFragment(1)
    }

    /**
     * The response is turned into text by getErrorMsg and shown through the private String
     * overload.
     */
    override fun showError(error: ErrorRsps?) {
        showError(getErrorMsg(this, error))
    }

    override fun setQuestions(list: List<String>) {
    }

    override fun checkSmsSuccess(isIdentity: Boolean) {

    }

    override fun getSmsError(error: ErrorRsps?) {

    }


    fun toNext() {
        val pswBean = presenter?.getPswBean()
        val name = view!!.findViewById<EditText>(R.id.real_name).text.toString()
        val id = view!!.findViewById<EditText>(R.id.real_id).text.toString()
        // Because && short-circuits, the id is checked only after the name check returns true.
        // Each check has its own error message callback.
        if (parityEmpty(name) { showError(getString(R.string.error_real_name_empty)) } && parityEmpty(
                id
            ) { showError(getString(R.string.error_id_empty)) }
        ) {
            // The bean gets the id and the name only after IdcardValidator accepts the id. A
            // rejected id leaves the bean unchanged.
            if (IdcardValidator.isValidatedAllIdcard(id)) {
                pswBean?.identity = id;
                pswBean?.name = name
                presenter?.toCheckIdAndqa(this)
            } else
                showError(getString(R.string.error_id_wrongful))
        }
    }

    /**
     * Because this uses view!!, calling it after the view is destroyed throws.
     */
    private fun showError(s: String?) {
        view!!.findViewById<TextView>(R.id.error_txt).text = s
    }
}
