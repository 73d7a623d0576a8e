/*
 * Shows a message dialog with a title, body text, one button and an optional second button, all
 * read from its arguments. A newInstance overload fills the arguments, and onViewCreated binds
 * them to the views. It wires the buttons to two optional callbacks, which are set either through
 * the setter methods or through the dialogListener properties. The first button closes the dialog
 * itself only when no callback is set, and the second button is shown only when a label for it was
 * stored.
 */
package com.briledex.ecentm.consumer.dialog

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.daotangbill.exlib.base.DtBaseDialogFragment
import com.briledex.ecentm.consumer.R

class ErrorTipFragmentDialog : DtBaseDialogFragment() {
    private var listener: (() -> Unit)? = null
    private var listener2: (() -> Unit)? = null

    /**
     * Called only when contentGravityLeft is true: aligns the body text to the start edge and
     * removes its padding.
     */
    private fun setLeft() {
        requireView().findViewById<TextView>(R.id.content).gravity = Gravity.START
        requireView().findViewById<TextView>(R.id.content).setPadding(0, 0, 0, 0)
    }

    fun setDialogListener(listener: (() -> Unit)?) {
        this.listener = listener
    }

    fun setDialogListener2(listener: (() -> Unit)?) {
        this.listener2 = listener
    }

    var dialogListener: (() -> Unit)?
        get() = listener
        /**
         * The setter is renamed on the JVM because its default name would clash with the
         * setDialogListener method, which has the same signature.
         */
        @JvmName("dialogListenerWith") set(value) = setDialogListener(value)

    var dialogListener2: (() -> Unit)?
        get() = listener2
        @JvmName("dialogListener2With") set(value) = setDialogListener2(value)

    override fun onCreateView(
            layoutInflater: LayoutInflater,
            viewGroup: ViewGroup?,
            bundle: Bundle?
    ): View? {
        // 去除dialog 标题
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return layoutInflater.inflate(R.layout.dialog_error_tip, viewGroup, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without arguments no text is bound and no button gets a listener.
        val bundle = arguments ?: return

        requireView().findViewById<TextView>(R.id.tv_title).text =
                bundle.getString("title")

        requireView().findViewById<TextView>(R.id.content)
                .text = bundle.getString("content")

        if (bundle.getBoolean("contentGravityLeft", false))
            setLeft()

        requireView().findViewById<TextView>(R.id.btn).text =
                bundle.getString("btn")

        requireView().findViewById<TextView>(R.id.btn)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // invoke returns Unit, which is non-null, so dismissAllowingStateLoss runs
                        // only when no callback is set; a callback that is set must close the
                        // dialog itself.
                        listener?.invoke()
                                ?: dismissAllowingStateLoss()
                    }
                })

        // getString yields null when the key is missing or holds null, so the second button is
        // made visible and wired only when a label was passed.
        bundle.getString("btn2", null)?.let {
            requireView().findViewById<TextView>(R.id.btn2).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.btn2).text = it
            requireView().findViewById<TextView>(R.id.btn2)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            // Unlike the first button, this one has no dismiss fallback, so a
                            // click does nothing when listener2 is unset.
                            listener2?.invoke()
                        }
                    })
        }

    }

    public override fun onStart() {
        super.onStart()
        // safety check
        val dialog = dialog ?: return

        val displayMetrics = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
        // Width is 85% of the screen width, e.g. 1080 px gives 918 px.
        val width = (displayMetrics.widthPixels * 0.85).toInt()
        dialog.window!!.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    companion object {

        fun newInstance(
                title: String, content: String, btnStr: String, btnStr2: String? = null,
                contentGravityLeft: Boolean? = false
        ): ErrorTipFragmentDialog {
            val fragment = ErrorTipFragmentDialog()
            val bundle = Bundle().apply {
                putString("title", title)
                putString("content", content)
                putString("btn", btnStr)
                putString("btn2", btnStr2)
                // A null flag is stored as false, so body alignment is left unchanged.
                putBoolean("contentGravityLeft", contentGravityLeft ?: false)
            }
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Builds the same arguments as the first overload but with no btn2 key, so the second
         * button is never made visible or given a listener.
         */
        fun newInstance(
                title: String, content: String, btnStr: String,
                contentGravityLeft: Boolean? = false
        ): ErrorTipFragmentDialog {

            val fragment = ErrorTipFragmentDialog()
            val bundle = Bundle().apply {
                putString("title", title)
                putString("content", content)
                putString("btn", btnStr)
                putBoolean("contentGravityLeft", contentGravityLeft ?: false)
            }
            fragment.arguments = bundle
            return fragment
        }
    }
}
