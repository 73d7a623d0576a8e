/*
 * Builds focusable PopupWindow instances whose content is a RecyclerView showing the caller's
 * adapter in a vertical LinearLayoutManager. Each builder inflates its layout, attaches the
 * adapter, sets a background from a color resource and measures the content. It then returns the
 * popup unshown, so the caller positions and shows it. The variants differ in layout, size, bottom
 * padding, and whether the close button is visible.
 */
package com.briledex.ecentm.consumer.dialog

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.PopupWindow

import com.daotangbill.exlib.commons.utils.dip2px
import com.briledex.ecentm.consumer.R

object PopWindowUtils {

    /**
     * with and height default to WRAP_CONTENT. mab is a bottom padding in dp for the list, and 0
     * keeps the layout's own padding.
     */
    fun showPopListNarrower(
        context: Context,
        adapter: RecyclerView.Adapter<*>,
        backGround: Int = R.color.transparent_f,
        with: Int = WRAP_CONTENT,
        height: Int = WRAP_CONTENT,
        mab: Float = 0.0F
    ): PopupWindow {

        val view: View = LayoutInflater.from(context).inflate(R.layout.layout_pop_window_narrower, null)
        val rv: RecyclerView = view.findViewById(R.id.pop_list)
        rv.layoutManager = LinearLayoutManager(context)
        rv.adapter = adapter

        // The final true makes the popup focusable.
        val pop = PopupWindow(view, with, height, true)
        pop.isTouchable = true
        // Returning false leaves every touch to the popup's normal dispatch.
        pop.setTouchInterceptor { view, motionEvent ->
            return@setTouchInterceptor false
        }
        // The dp value is converted to pixels, e.g. mab 8F sets a bottom padding of dip2px(8F) and
        // sets the other three sides to zero.
        if (mab != 0F) {
            rv.setPadding(0, 0, 0, dip2px(mab))
        }

        pop.setBackgroundDrawable(context.resources.getDrawable(backGround))
        // measure(0, 0) passes unspecified specs, so contentView's measuredWidth and
        // measuredHeight hold its natural size for callers computing an offset before showing.
        pop.contentView.measure(0, 0)
        return pop
    }

    fun showPopList(context: Context, adapter: RecyclerView.Adapter<*>, backGround: Int = R.color.transparent_f): PopupWindow {

        val view: View = LayoutInflater.from(context).inflate(R.layout.layout_pop_window, null)
        val rv: RecyclerView = view.findViewById(R.id.pop_list)
        val btn: View = view.findViewById(R.id.btn_x)
        // The close button is hidden here; showPopListWithX returns the same layout with the
        // button visible.
        btn.visibility = View.GONE
        rv.layoutManager = LinearLayoutManager(context)
        rv.adapter = adapter

        val pop = PopupWindow(view, WRAP_CONTENT, WRAP_CONTENT, true)
        btn.setOnClickListener { pop.dismiss() }
        pop.isTouchable = true
        pop.setTouchInterceptor { view, motionEvent ->
            return@setTouchInterceptor false
        }

        pop.setBackgroundDrawable(context.resources.getDrawable(backGround))
        pop.contentView.measure(0, 0)
        return pop
    }

    fun showPopListWithX(context: Context, adapter: RecyclerView.Adapter<*>): PopupWindow {

        val view: View = LayoutInflater.from(context).inflate(R.layout.layout_pop_window, null)
        val rv: RecyclerView = view.findViewById(R.id.pop_list)
        val btn: View = view.findViewById(R.id.btn_x)
        rv.layoutManager = LinearLayoutManager(context)
        rv.adapter = adapter

        val pop = PopupWindow(view, WRAP_CONTENT, WRAP_CONTENT, true)
        // The visible close button dismisses the popup.
        btn.setOnClickListener { pop.dismiss() }
        pop.isTouchable = true
        pop.setTouchInterceptor { view, motionEvent ->
            return@setTouchInterceptor false
        }

        // The background is fixed to the transparent color resource rather than taken as a
        // parameter.
        pop.setBackgroundDrawable(context.resources.getDrawable(R.color.transparent_f))
        pop.contentView.measure(0, 0)
        return pop
    }
}
