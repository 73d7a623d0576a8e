/*
 * Shows a message dialog with a title image, an optional title, body text and one or two buttons,
 * at 85% of the screen width and wrapped in height. newInstance packs the texts into the
 * arguments, onViewCreated copies them into fields, and changeView fills and wires the views from
 * those fields. Button callbacks are read only when a button is tapped, so they can be set any
 * time before that.
 */
package com.briledex.ecentm.consumer.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.daotangbill.exlib.base.DtBaseDialogFragment
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.utils.loadImgUrlWithManager

class MsgFragmentDialog : DtBaseDialogFragment() {

    /**
     * These keep their defaults when there are no arguments, and in that case changeView is not
     * called.
     */
    private var res = 0
    private var title : String? = null
    private var tvContext : String? = null
    private var tvbtn1 : String? = null
    private var tvBtn2 : String? = null
    private var listener:(()->Unit)? = null
    private var listener2:(()->Unit)? = null

    companion object {
        /**
         * Leaving btnStr2 at its default of null gives a single-button dialog.
         */
        fun newInstance(titleImgRes: Int, title: String?, content: String, btnStr: String, btnStr2: String? = null): MsgFragmentDialog {
            val dg = MsgFragmentDialog()
            val b = Bundle()
            b.putInt("titleImgRes", titleImgRes)
            b.putString("title", title)
            b.putString("content", content)
            b.putString("btn", btnStr)
            b.putString("btn2", btnStr2)
            dg.arguments = b
            return dg
        }
    }

    fun setDialogListener(listener:(()->Unit)?){
        this.listener = listener
    }

    fun setDialogListener2(listener:(()->Unit)?){
        this.listener2 = listener
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // A transparent window background lets the layout's own background form the dialog's
        // visible shape.
        dialog.window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.dialog_msg_tip, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val b = arguments
        if (b != null) {
            res = b.getInt("titleImgRes")
            title = b.getString("title")
            tvContext = b.getString("content")
            tvbtn1 = b.getString("btn")
            tvBtn2 = b.getString("btn2", null)
            changeView()
        }
    }

    private fun changeView() {
        loadImgUrlWithManager(view!!.findViewById<ImageView>(R.id.img_title), Glide.with(this), res)
        // A null, empty or whitespace-only title hides the title view rather than showing blank
        // text.
        if (title.isNullOrBlank()) {
            view!!.findViewById<TextView>(R.id.tv_title).visibility = View.GONE
        } else {
            view!!.findViewById<TextView>(R.id.tv_title).text = title
        }
        view!!.findViewById<TextView>(R.id.content).text = tvContext
        view!!.findViewById<TextView>(R.id.btn_1).text = tvbtn1
        view!!.findViewById<TextView>(R.id.btn_1).setOnClickListener {
            // invoke() yields Unit when a listener is set and null when it is not, so the dialog
            // dismisses itself only when no listener is set; a set listener has to dismiss the
            // dialog itself.
            if (listener?.invoke() == null) {
                dismissAllowingStateLoss()
            }
        }
        if (null != tvBtn2 ){
            view!!.findViewById<TextView>(R.id.btn_2).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.btn_2).text = tvBtn2
            // The second button never dismisses the dialog; it only runs listener2 if one is set.
            view!!.findViewById<TextView>(R.id.btn_2).setOnClickListener {
                listener2?.invoke()
            }
        }
        // A blank second label passes the non-null check above and is shown, then hidden here; the
        // first button is then styled as the single gold button with white text.
        if(null == tvBtn2 || tvBtn2.isNullOrBlank()){
            view!!.findViewById<TextView>(R.id.btn_2).visibility = View.GONE
            view!!.findViewById<TextView>(R.id.btn_1).setTextColor(Color.WHITE)
            view!!.findViewById<TextView>(R.id.btn_1).setBackgroundResource(R.drawable.selector_btn_bg_gold_2)
        }
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            val outMetrics = DisplayMetrics()
            activity?.windowManager?.defaultDisplay?.getMetrics(outMetrics)

            // Width is 85% of the screen (1080 pixels gives 918), and the height wraps the
            // content.
            dialog.window.setLayout(
                (outMetrics.widthPixels * 0.85).toInt(),
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
    }
}
