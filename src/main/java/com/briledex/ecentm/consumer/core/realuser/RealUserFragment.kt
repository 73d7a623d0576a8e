/*
 * Collects a real-name form (name, a sex picked from a two-item popup list, and an ID number),
 * checks it, and hands it to the presenter for submission. The presenter is stored through
 * setPresenter and must be set before "next" is pressed, because the safe call on mPresenter drops
 * the submission when it is null. The next and sex controls are wired with bindClick, passing this
 * fragment in. Back finishes the activity, and tapping the root layout hides the keyboard. When
 * the presenter reports success through toSuccess, a success toast is shown, MainActivity is
 * started and the current activity is finished.
 */
package com.briledex.ecentm.consumer.core.realuser

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import com.daotangbill.exlib.base.DtBaseFragment
import com.daotangbill.exlib.commons.toast.Terror
import com.daotangbill.exlib.commons.toast.Tsuccess
import com.daotangbill.exlib.commons.utils.hideKeyboard
import com.daotangbill.exlib.commons.utils.parityEmpty
import com.daotangbill.exlib.rx.bindview.bindClick
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.core.main.MainActivity
import com.briledex.ecentm.consumer.core.realuser.contract.RealUserContract
import com.briledex.ecentm.consumer.core.user.adapter.PopListAdapter
import com.briledex.ecentm.consumer.dialog.PopWindowUtils
import com.briledex.ecentm.consumer.dialog.showErrorTipDialogBySms
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.api.RealBean
import com.briledex.ecentm.consumer.utils.IdcardValidator

class RealUserFragment : DtBaseFragment(), RealUserContract.View {
    var mPresenter: RealUserContract.Presenter? = null
    /**
     * One RealBean is reused by every submission: toNext overwrites its sex, identity and name
     * each time, then passes the same instance to the presenter.
     */
    private val real = RealBean()
    override fun setPresenter(bean: RealUserContract.Presenter?) {
        mPresenter = bean
    }


    /**
     * The error dialog is built with this fragment and its childFragmentManager, so it is hosted
     * by the fragment and not directly by the activity.
     */
    override fun showError(error: ErrorRsps?) {
        showErrorTipDialogBySms(this@RealUserFragment, childFragmentManager, error)
    }

    override fun initRealInfoSuccess(real: RealBean?) {
    }

    override fun initRealInfoError(error: ErrorRsps?) {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_register_4, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
                    view!!.findViewById<TextView>(R.id.to_next).bindClick({
                        toNext()
                    }, 5L, this)
            view!!.findViewById<TextView>(R.id.toback).setOnClickListener{
                activity?.finish()
            }
                    view!!.findViewById<TextView>(R.id.to_user_sex).bindClick({
                        showPop()
                    }, 2L, this)
                    view!!.findViewById<RelativeLayout>(R.id.root_layout).setOnClickListener {
                        hideKeyboard()
                    }
    }

    override fun toMain() {
    startActivity(Intent(activity,MainActivity::class.java))
        activity?.finish()
    }

    override fun toSuccess() {
        activity?.Tsuccess("实名成功")
        toMain()
    }

    private fun showPop(){
        val items = mutableListOf("男","女")
        val adapter = PopListAdapter(items)
        val p = PopWindowUtils.showPopList(activity!!,adapter)
        p.showAsDropDown(view!!.findViewById<TextView>(R.id.to_user_sex))
        // Picking an entry writes its text into the sex field, which toNext later reads back as
        // the sex value. The popup is then dismissed.
        adapter.setOnItemClickListener{val a=it
            view!!.findViewById<TextView>(R.id.to_user_sex).text = a
            p.dismiss()
        }
    }

    /**
     * The checks run in order: name, then sex, then ID number, each with its own error string. A
     * later check runs only when the earlier one returns true. Only an ID that IdcardValidator
     * accepts fills the bean and calls toReal; a rejected ID shows the error_id_wrongful message
     * instead.
     */
    override fun toNext() {
        val name = view!!.findViewById<EditText>(R.id.user_psw).text.toString()
        val sex = view!!.findViewById<TextView>(R.id.to_user_sex).text.toString()
        val id = view!!.findViewById<EditText>(R.id.to_edit_q).text.toString()
        if (name.parityEmpty(activity, this.resources.getString(R.string.error_real_name_empty))) {
            if (sex.parityEmpty(activity, this.resources.getString(R.string.error_real_sex_empty))) {
                if (id.parityEmpty(activity, this.resources.getString(R.string.error_id_empty))) {
                    val b = IdcardValidator.isValidatedAllIdcard(id)
                    if (b) {
                        real.sex = sex
                        real.identity = id
                        real.name = name
                        mPresenter?.toReal(this@RealUserFragment, real)
                    } else {
                        activity?.Terror(resources.getString(R.string.error_id_wrongful))
                    }
                }
            }
        }
    }
}
