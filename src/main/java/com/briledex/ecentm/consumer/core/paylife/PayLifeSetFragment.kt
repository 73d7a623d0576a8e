/*
 * Drives the set-up step of a life-payment flow: the user picks a project with a radio button,
 * reaches a firm picker through the host activity, and types an account number. Every choice is
 * written into the LifePayBean returned by the presenter's info(), so that bean is the state
 * shared with the other screens. Changing the project wipes the bean and both fields before
 * recording the new projectId. The confirm button needs both an account and a firm id, stores the
 * account, then asks PayLifeActivity to add fragment 300.
 */
package com.briledex.ecentm.consumer.core.paylife

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView

import com.daotangbill.exlib.base.DtBaseFragment
import com.daotangbill.exlib.commons.utils.parityEmpty
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.core.paylife.contract.PayLifeContract.PayLifePresenter
import com.briledex.ecentm.consumer.core.paylife.contract.PayLifeContract.PayLifeSetView
import com.briledex.ecentm.consumer.dialog.showErrorTipDialog

@SuppressLint("MissingSuperCall")
class PayLifeSetFragment :DtBaseFragment(), PayLifeSetView{

    /**
     * Every use goes through ?. so, until setPresenter runs, the listeners only clear the views.
     */
    private var presenter: PayLifePresenter? = null

    override fun setPresenter(presenter: PayLifePresenter?) {
        this.presenter = presenter
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        val createView = inflater?.inflate(R.layout.frag_pay_life_set, container, false)
        return createView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getView()!!.apply {
            // The bean is cleared before projectId is set, so the new project survives the reset;
            // an id other than the three radios leaves projectId null.
            findViewById<RadioGroup>(R.id.group).setOnCheckedChangeListener { _, checkedId ->
                presenter?.info()?.clear()
                clearView()
                presenter?.info()?.projectId=
                        when (checkedId) {
                            R.id.radio1 -> "c2670"
                            R.id.radio2 -> "c2680"
                            R.id.radio3 -> "c2681"
                            else -> null
                        }
            }


            // Only a PayLifeActivity host can open the firm picker (fragment 200); any other host
            // ignores the click.
            findViewById<LinearLayout>(R.id.to_set_firm).setOnClickListener {
                when (activity) {
                    is PayLifeActivity -> (activity as PayLifeActivity).addFragment(200)
                    else -> {
                    }
                }
            }


            findViewById<TextView>(R.id.btn).setOnClickListener {
                // The account is read at click time, so edits after an earlier failed attempt are
                // used.
                val text: String = getView()!!.findViewById<EditText>(R.id.set_num_id).text.toString()
                // The firm id comes from the shared bean rather than from this view, so it holds
                // whatever another screen stored there.
                val id: String? = presenter?.info()?.itemRechargLifeId
                // The account is checked before the firm id; the first false result from
                // parityEmpty ends the click, and nothing is written to the bean.
                if (!text.parityEmpty {
                            showErrorTipDialog(this@PayLifeSetFragment, this@PayLifeSetFragment, "请输入用户编号")
                        })
                    return@setOnClickListener
                if (!id.parityEmpty {
                            showErrorTipDialog(this@PayLifeSetFragment, this@PayLifeSetFragment, "请输入缴费单位")
                        })
                    return@setOnClickListener

                // The account is written only after both checks pass, just before moving to
                // fragment 300.
                presenter?.info()?.account = text
                when (activity) {
                    is PayLifeActivity -> (activity as PayLifeActivity).addFragment(300)
                    else -> {
                    }
                }
            }
        }
    }


    /**
     * view!! throws if called after the fragment's view is destroyed.
     */
    private fun clearView() {
        view!!.findViewById<TextView>(R.id.firm_name).text = null
        view!!.findViewById<EditText>(R.id.set_num_id).text = null
    }

     /**
      * Resets both the shared bean and the visible fields, the same reset a project change does.
      */
     fun backView() {
        presenter?.info()?.clear()
        clearView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Runs on both hide and show, replacing the firm label with the bean's firmName each time,
        // or null when no presenter is set.
        view!!.findViewById<TextView>(R.id.firm_name).text = presenter?.info()?.firmName
    }

}
