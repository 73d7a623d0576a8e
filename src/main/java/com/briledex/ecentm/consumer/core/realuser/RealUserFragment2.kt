/*
 * Shows the real-name form as an editable screen with a title bar. It loads existing data through
 * the presenter, drives a MultiStateView between content, error and (on retry) loading, and saves
 * through the title bar's extra action. initRealInfo is requested as soon as the view is created,
 * so the presenter must already be set or no request is made. Name and ID values that come back
 * are written into their fields and locked against focus. Saving runs the same validation and
 * toReal call as the first-step form, and success shows a toast and finishes the activity.
 */
package com.briledex.ecentm.consumer.core.realuser

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.daotangbill.exlib.base.DtBaseFragment
import com.daotangbill.exlib.commons.toast.Terror
import com.daotangbill.exlib.commons.toast.Tsuccess
import com.daotangbill.exlib.commons.utils.hideKeyboard
import com.daotangbill.exlib.commons.utils.parityEmpty
import com.daotangbill.exlib.ui.MultiStateView
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.core.realuser.contract.RealUserContract
import com.briledex.ecentm.consumer.core.user.adapter.PopListAdapter
import com.briledex.ecentm.consumer.dialog.PopWindowUtils
import com.briledex.ecentm.consumer.dialog.showErrorTipDialogBySms
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.api.RealBean
import com.briledex.ecentm.consumer.utils.IdcardValidator

class RealUserFragment2 : DtBaseFragment(), RealUserContract.View{
    var mPresenter: RealUserContract.Presenter? = null
    /**
     * A reused bean that each save overwrites before passing it to the presenter.
     */
    private val real = RealBean()

    override fun setPresenter(bean: RealUserContract.Presenter?) {
        mPresenter = bean
    }


    override fun showError(error: ErrorRsps?) {
        showErrorTipDialogBySms(this@RealUserFragment2, childFragmentManager, error)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_real_user, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view!!.findViewById<ImageView>(R.id.tab_back).setOnClickListener {
            activity?.finish()
        }
        view!!.findViewById<TextView>(R.id.tab_tv).text = "实名认证"

        // The title bar's extra slot is made visible, recoloured and turned into the save action,
        // which submits the form through toNext.
        view!!.findViewById<TextView>(R.id.tab_other).text = "保存"
        view!!.findViewById<TextView>(R.id.tab_other).visibility = View.VISIBLE
        view!!.findViewById<TextView>(R.id.tab_other).setTextColor(ContextCompat.getColor(AppManager.getInstance(), R.color.colorMainGold))
        view!!.findViewById<TextView>(R.id.tab_other).setOnClickListener { toNext() }
        view!!.findViewById<TextView>(R.id.to_user_sex).setOnClickListener { showPop() }

        // The retry view lives inside the error state's layout. Because of the safe calls, no
        // listener is attached if that state or its retry view is absent. Pressing retry switches
        // to loading before asking the presenter again.
        view!!.findViewById<MultiStateView>(R.id.status_view).getView(MultiStateView.VIEW_STATE_ERROR)?.findViewById<View>(R.id.retry)
                ?.setOnClickListener {
                    view!!.findViewById<MultiStateView>(R.id.status_view).viewState = MultiStateView.VIEW_STATE_LOADING
                    mPresenter?.initRealInfo(this)
                }
        // This initial load happens here, so setPresenter must have been called before
        // onViewCreated; otherwise mPresenter is null and nothing is requested.
        mPresenter?.initRealInfo(this)

        view!!.findViewById<LinearLayout>(R.id.root_layout).setOnClickListener {
            hideKeyboard()
        }
    }

    /**
     * Switches to content, then fills only the fields that are non-null in the returned bean. A
     * filled name or ID field becomes non-focusable, so loaded values cannot be typed over. The
     * sex field is never set from the loaded data.
     */
    override fun initRealInfoSuccess(real: RealBean?) {
        view!!.findViewById<MultiStateView>(R.id.status_view).viewState = MultiStateView.VIEW_STATE_CONTENT
        real?.name?.let {
            view!!.findViewById<EditText>(R.id.user_psw).setText(it)
            view!!.findViewById<EditText>(R.id.user_psw).setFocusable(false)
        }
        real?.identity?.let {
            view!!.findViewById<EditText>(R.id.to_edit_q).setText(it)
            view!!.findViewById<EditText>(R.id.to_edit_q).setFocusable(false)
        }
    }

    /**
     * The error state shows the retry button wired in onViewCreated. The dialog appears only when
     * the error is non-null.
     */
    override fun initRealInfoError(error: ErrorRsps?) {
        view!!.findViewById<MultiStateView>(R.id.status_view).viewState = MultiStateView.VIEW_STATE_ERROR
        error?.let { showError(it) }
    }

    override fun toMain() {
        activity?.finish()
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
        adapter.setOnItemClickListener{val a=it
            view!!.findViewById<TextView>(R.id.to_user_sex).text = a
            p.dismiss()
        }
    }

     /**
      * Uses the same nested check order as the first-step form: name, sex, ID, then
      * IdcardValidator. Any failing check stops the save, and toReal is not called.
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
                        mPresenter?.toReal(this@RealUserFragment2, real)
                    } else {
                        activity?.Terror(resources.getString(R.string.error_id_wrongful))
                    }
                }
            }
        }
    }
}
