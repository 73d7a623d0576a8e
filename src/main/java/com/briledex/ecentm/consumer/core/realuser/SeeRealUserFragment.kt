/*
 * Shows the user's saved real-name details read-only. On view creation it sets the status view to
 * loading and asks the presenter to fetch the info, passing itself as the view to call back. The
 * presenter answers through initRealInfoSuccess, which shows the content and fills and locks each
 * field the bean holds, or through initRealInfoError, which shows the error layout and a dialog.
 * setPresenter must run before onViewCreated. Otherwise the null-safe calls skip the request and
 * the loading state stays on screen.
 */
package com.briledex.ecentm.consumer.core.realuser

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.daotangbill.exlib.base.DtBaseFragment
import com.daotangbill.exlib.rx.bindview.bindClick
import com.daotangbill.exlib.ui.MultiStateView
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.core.realuser.contract.RealUserContract
import com.briledex.ecentm.consumer.dialog.showErrorTipDialogBySms
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.api.RealBean
import kotlinx.android.synthetic.main.frag_see_real_user.view.*

@SuppressLint("MissingSuperCall")
class SeeRealUserFragment : DtBaseFragment(), RealUserContract.View {

    // Null until setPresenter is called. Every call through it is null-safe, so a missing
    // presenter silently skips the load.
    var mPresenter: RealUserContract.Presenter? = null
    override fun setPresenter(bean: RealUserContract.Presenter?) {
        this.mPresenter = bean
    }

    override fun toMain() {
    }

    override fun toNext() {

    }

    override fun toSuccess() {
    }

    override fun showError(error: ErrorRsps?) {
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_see_real_user, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.status_view.viewState = MultiStateView.VIEW_STATE_LOADING
        // The retry button lives inside the error layout. If getView returns null, no retry
        // listener is attached.
        view.status_view.getView(MultiStateView.VIEW_STATE_ERROR)?.findViewById<View>(R.id.retry)?.setOnClickListener {
            // Switch back to loading before asking again, so the error layout is hidden while the
            // new request runs.
            view.status_view.viewState = MultiStateView.VIEW_STATE_LOADING
            mPresenter?.initRealInfo(this@SeeRealUserFragment)
        }
        mPresenter?.initRealInfo(this)

        view.tab_tv.text = "实名信息"
        view.tab_back.setOnClickListener {
            activity?.onBackPressed()
        }
        // Like the back arrow, to_next only leaves the screen, but it goes through bindClick with
        // the fragment passed as the third argument.
        view.to_next.bindClick({
            activity?.onBackPressed()
        }, 5, this)
    }

    override fun initRealInfoSuccess(real: RealBean?) {
        // Any answer, even a null bean, ends loading and shows the content.
        view!!.status_view.viewState = MultiStateView.VIEW_STATE_CONTENT
        // Each field is filled only when its value is non-null and then stops taking focus, so it
        // can't be typed into. A null value leaves that field empty and focusable.
        real?.name?.let {
            view!!.user_psw.setText(it)
            view!!.user_psw.setFocusable(false)
        }
        real?.identity?.let {
            view!!.to_edit_q.setText(it)
            view!!.to_edit_q.setFocusable(false)
        }
    }

    override fun initRealInfoError(error: ErrorRsps?) {
        view!!.status_view.viewState = MultiStateView.VIEW_STATE_ERROR
        // A null error still shows the error layout with retry, but no dialog.
        error?.let {
            showErrorTipDialogBySms(this, childFragmentManager, it)
        }

    }


}
