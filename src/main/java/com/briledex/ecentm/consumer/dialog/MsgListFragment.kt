/*
 * Shows a list of notices one at a time in a dialog with a title image, a title, body text and one
 * or two buttons. newInstance stores the image resource in the arguments, and onViewCreated reads
 * it and binds the views. The caller then passes notices to change, which copies them and renders
 * the current one after a short delay. The shared index position, with the flags hasLast and
 * hasNext derived from it, decides both the button labels and what each click does, so notifyView
 * must run after every change to position. listener runs when the list is empty or the only notice
 * is dismissed, and listener2 runs from the last of several notices.
 */
package com.briledex.ecentm.consumer.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.daotangbill.exlib.base.DtBaseDialogFragment
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.model.pojo.NoticeBean
import com.briledex.ecentm.consumer.utils.loadImgUrlWithManager

class MsgListFragment : DtBaseDialogFragment() {

    /**
     * Called when change gets a null or empty list, or when the first button is clicked while
     * there is neither a previous nor a next notice.
     */
    private var listener: (() -> Unit)? = null
    /**
     * Called when the second button is clicked on the last notice of a list with more than one
     * entry.
     */
    private var listener2: (() -> Unit)? = null


    fun setDialogListener(listenner: (() -> Unit)?) {
        this.listener = listenner
    }

    fun setDialogListener2(listenner: (() -> Unit)?) {
        this.listener2 = listenner
    }

    private var img_title: ImageView? = null

    private var tv_title: TextView? = null

    private var content: TextView? = null

    private var btn_1: TextView? = null

    private var btn_2: TextView? = null

    /**
     * Drawable resource for the title image, read from the titleImgRes argument.
     */
    private var res: Int = 0
    private var tvbtn1: String? = null
    private var tvBtn2: String? = null
    private var title: String? = null
    private var tvContext: String? = null

    companion object {
        fun newInstance(titleImgRes: Int): MsgListFragment {
            val fragment = MsgListFragment()
            Bundle().also {
                it.putInt("titleImgRes", titleImgRes)
            }.let {
                fragment.arguments = it
            }
            return fragment
        }
    }

    /**
     * The fragment's own copy of the notices, refilled by change, so later edits to the caller's
     * list do not alter what is shown.
     */
    private val list: MutableList<NoticeBean> = arrayListOf()

    /**
     * Count of notices, set alongside list by change and used by notifyView to decide whether a
     * next notice exists.
     */
    private var size = 0

    private var handler = Handler()

    /**
     * A null or empty list triggers listener instead of rendering; otherwise rendering is posted
     * to run 250 ms later on the looper of the thread that created handler.
     */
    fun change(list: List<NoticeBean>?) {
        if (list.isNullOrEmpty()) {
            listener?.invoke()
            return
        }

        this.list.clear()
        this.list.addAll(list)

        size = list.size
        handler.postDelayed({
            notifyView()
        }, 250)
    }

    private fun notifyView() {
        // With 3 notices, position 0 gives hasLast false and hasNext true (3 > 1), and position 2
        // gives hasLast true and hasNext false (3 > 3 fails).
        hasLast = position - 1 >= 0
        hasNext = size > position + 1
        val notice = list.get(position)

        // Button labels depend on whether there is a previous and/or next notice
        if (!hasLast && !hasNext) {
            tvbtn1 = "我知道了"
            tvBtn2 = null
        } else if (hasLast && hasNext) {
            tvbtn1 = "上一条"
            tvBtn2 = "下一条"
        } else if (!hasLast && hasNext) {
            tvbtn1 = "下一条"
            tvBtn2 = null
        } else if (hasLast && !hasNext) {
            tvbtn1 = "上一条"
            tvBtn2 = "我知道了"
        }

        title = notice.title
        tvContext = notice.notice

        if (title.isNullOrBlank()) {
            tv_title?.visibility = View.GONE
        } else {
            tv_title?.visibility = View.VISIBLE
            tv_title?.text = title
        }

        // A second label means two buttons side by side, so the first takes the left-hand gold
        // background and gold text; with one button it takes the full gold background and white
        // text.
        content?.text = tvContext

        btn_1?.text = tvbtn1
        if (tvBtn2 != null) {
            btn_2?.visibility = View.VISIBLE
            btn_2?.text = tvBtn2
            btn_1?.setBackgroundResource(R.drawable.selector_btn_bg_gold_left)
            btn_1?.setTextColor(Color.parseColor("#CFAF78"))
        } else {
            btn_2?.visibility = View.GONE
            btn_1?.setTextColor(Color.WHITE)
            btn_1?.setBackgroundResource(R.drawable.selector_btn_bg_gold_2)
        }

    }


    /**
     * Index of the notice on screen; only the button clicks change it, and each click is followed
     * by notifyView.
     */
    private var position = 0

    private var hasLast: Boolean = false
    private var hasNext: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Drops the title bar and makes the window background transparent, so only the inflated
        // layout is drawn.
        dialog.requestWindowFeature(STYLE_NO_TITLE)
        dialog.window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        return inflater.inflate(R.layout.dialog_msg_tip, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // initView, and with it every click handler, is set up only when arguments exist, which
        // newInstance always supplies.
        arguments?.let {
            res = it.getInt("titleImgRes")
            title = it.getString("title")
            tvContext = it.getString("content")
            tvbtn1 = it.getString("btn")
            tvBtn2 = it.getString("btn2", null)
            initView(view)
        }

    }

    private fun initView(view: View?) {
        img_title = view?.findViewById(R.id.img_title)
        tv_title = view?.findViewById(R.id.tv_title)
        content = view?.findViewById(R.id.content)
        btn_1 = view?.findViewById(R.id.btn_1)
        btn_2 = view?.findViewById(R.id.btn_2)

        img_title.loadImgUrlWithManager(Glide.with(this), res)

        // With both neighbours the first button steps back, and with only a next notice it steps
        // forward, matching the labels notifyView set.
        btn_1?.setOnClickListener {
            when {
                !hasLast && !hasNext -> listener?.invoke()
                hasLast && hasNext -> { position--; notifyView() }
                !hasLast && hasNext -> { position++; notifyView() }
                hasLast && !hasNext -> { position--; notifyView() }
            }

        }

        // Only two cases act here: step forward when both neighbours exist, or call listener2 on
        // the last notice; in the other cases notifyView has hidden this button.
        btn_2?.setOnClickListener {

            if (!hasLast && !hasNext) {
            } else if (hasLast && hasNext) {
                position++
                notifyView()
            } else if (!hasLast && hasNext) {
            } else if (hasLast && !hasNext) {
                listener2?.invoke()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.apply {
            val wh = DisplayMetrics().also {
                activity?.windowManager?.defaultDisplay?.getMetrics(it)
            }
            // Width is 85% of the display width, e.g. 1080 px becomes 918 px, and the height wraps
            // the content.
            window.setLayout((wh.widthPixels * 0.85).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }
}
