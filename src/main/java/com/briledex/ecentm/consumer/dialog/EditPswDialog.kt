/*
 * Shows a payment password dialog that displays a price and a bank name taken from its arguments.
 * newInstance stores both strings, and onViewCreated shows them. It also labels btn1 as cancel and
 * btn2 as confirm and routes both to the listener set through setDialogListener. Confirm reads the
 * result of the PswInputView and hands it to toPay, and onStart sizes the window.
 */
package com.briledex.ecentm.consumer.dialog

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.daotangbill.exlib.base.DtBaseDialogFragment
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.widget.PswInputView

class EditPswDialog : DtBaseDialogFragment() {
    private var listener: EditPswListener? = null

    fun setDialogListener(listener: EditPswListener?) {
        this.listener = listener
    }

    override fun onCreateView(
            layoutInflater: LayoutInflater,
            viewGroup: ViewGroup?,
            bundle: Bundle?
    ): View? {
        // 去除dialog 标题
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return layoutInflater.inflate(R.layout.dialog_to_psw, viewGroup, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without arguments the view stays as inflated, and neither button gets a click listener.
        if (arguments == null)
            return

        requireView().findViewById<TextView>(R.id.price).text =
                arguments?.getString("price")

        requireView().findViewById<TextView>(R.id.bank_name).text =
                arguments?.getString("bankName")

        requireView().findViewById<TextView>(R.id.btn1).text = "取消"
        requireView().findViewById<TextView>(R.id.btn2).text = "确定"

        requireView().findViewById<TextView>(R.id.btn1)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        listener?.cancle()
                    }

                })

        requireView().findViewById<TextView>(R.id.btn2)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // The password view is read only when a listener is set; otherwise the
                        // click does nothing.
                        listener?.run {
                            val psw = requireView().findViewById<PswInputView>(R.id.psw_edit).result
                            toPay(psw)
                        }
                    }

                })
    }

    public override fun onStart() {
        super.onStart()
        // safety check
        val dialog = dialog ?: return

        val displayMetrics = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
        // Same 75% width rule as the code dialog, e.g. 720 px gives 540 px.
        val width = (displayMetrics.widthPixels * 0.75).toInt()
        dialog.window!!.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    interface EditPswListener {
        fun toPay(psw: String)
        fun cancle()
    }

    companion object {

        fun newInstance(price: String?, bankName: String?): EditPswDialog {
            val bundle = Bundle().apply {
                // Null inputs are replaced, so the dialog shows 0.00 for a missing price and an
                // empty bank name.
                putString("price", price ?: "0.00")
                putString("bankName", bankName ?: "")
            }

            val fragment = EditPswDialog()
            fragment.arguments = bundle
            return fragment
        }
    }
}
