/*
 * Shows a mall page in a fragment: it inflates act_insurance_h5, sets a fixed title, and wires the
 * header controls once the view exists. The back icon defers to the host activity, a quick double
 * tap on the header passes loadUrl to Tinfo, and the status view is left in its loading state.
 * Registration with AppManager starts when the view is created and ends when it is destroyed, so
 * each view lifetime holds one registration.
 */
package com.briledex.ecentm.consumer.core.h5

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.daotangbill.exlib.base.DtBaseFragment
import com.daotangbill.exlib.commons.toast.Tinfo
import com.daotangbill.exlib.ui.MultiStateView
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.model.pojo.BannerBean
import com.tencent.smtt.sdk.ValueCallback

@SuppressLint("MissingSuperCall")
class ShoppingMallFrag : DtBaseFragment() {

    private var loadUrl: String? = ""

    private var mUploadMessage: ValueCallback<Uri>? = null
    private var mUploadCallbackAboveL: ValueCallback<Array<Uri>>? = null

    /**
     * Starts at construction time, so even the first header tap counts as a double tap if it lands
     * within 300 ms of that moment.
     */
    private var lastClickTime = System.currentTimeMillis()
    private var banner: BannerBean? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.act_insurance_h5, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val mTitle = this.view!!.findViewById<TextView>(R.id.tv_title)
        mTitle.text = "商城"
        initView()
        AppManager.getInstance().register(this)
    }

    private fun initView() {
        view!!.findViewById<ImageView>(R.id.img_back).setOnClickListener {
            activity?.onBackPressed()
        }
        view!!.findViewById<ImageView>(R.id.img_close).setOnClickListener {
        }
        // A second tap within 300 ms shows the current URL
        view!!.findViewById<RelativeLayout>(R.id.layout_header).setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - lastClickTime < 300) {
                activity?.let { it.Tinfo("" + loadUrl) }
            } else {
                // Only a slow tap moves the reference time: for taps at 0, 200 and 350 ms, loadUrl
                // is shown only at 200, and the tap at 350 becomes the new reference because it is
                // 350 ms after 0.
                lastClickTime = currentTimeMillis
            }
        }
        view!!.findViewById<MultiStateView>(R.id.status_view)
            .setViewState(MultiStateView.VIEW_STATE_LOADING)
    }

    override fun onDestroyView() {
        AppManager.getInstance().unregister(this)
        super.onDestroyView()
    }
}
