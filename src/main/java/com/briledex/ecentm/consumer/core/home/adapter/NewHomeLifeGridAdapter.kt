/*
 * Shows each NewLifeBean as a grid cell holding an icon, a caption and a count badge, and reports
 * taps on a cell to the listener. Icons load through the shared Glide RequestManager.
 * onCreateViewHolder inflates the same cell layout for every position, and onBindViewHolder fills
 * it from list by position, so the item count always equals the list size.
 */
package com.briledex.ecentm.consumer.core.home.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.RequestManager
import com.daotangbill.exlib.commons.view.BaseRecyleHolder
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.core.home.bean.NewLifeBean
import com.briledex.ecentm.consumer.utils.loadImgUrlWithManager
import q.rorbin.badgeview.QBadgeView

class NewHomeLifeGridAdapter(private val list: List<NewLifeBean>, private val manager: RequestManager) : RecyclerView.Adapter<BaseRecyleHolder>() {


    private var mBadge: QBadgeView? = null

    /**
     * Read when a cell is tapped, not when it is bound, so replacing it also affects cells already
     * on screen.
     */
    var listener: ((NewLifeBean) -> Unit)? = null

    private var context: Context? = null

    override fun getItemCount(): Int {
        return list.size
    }

    fun setOnListener(listener: (NewLifeBean) -> Unit) {
        this.listener = listener
    }


    override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
        val bean = list[position]
        val iv = holder.getView(R.id.icon) as ImageView?
        holder.setText(R.id.icon_title, bean.name)
        iv?.loadImgUrlWithManager(manager, bean.imageUrl)
        // The whole cell root is the click target, and the bean is captured at each bind, so a
        // recycled holder reports the bean it currently shows.
        holder.setOnClickListener(R.id.layout_root, { listener?.invoke(bean) })
        val tvTotal = holder.getView(R.id.total_tips) as TextView?
        if (bean.totalTips < 1) {
            // A totalTips of 0 or below hides the badge; INVISIBLE keeps its space, so cells with
            // and without a badge line up.
            tvTotal?.visibility = View.INVISIBLE
        } else {
            tvTotal?.text = bean.totalTips.toString() + ""
            // Visibility is set in both branches because holders are recycled: a badge hidden for
            // one bean must reappear for the next. For example, totalTips 3 shows "3".
            tvTotal?.visibility = View.VISIBLE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
        if (context == null) {
            context = parent.context
        }
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_item_home_life_icon_v1, parent, false)
        val holder = BaseRecyleHolder(view)
        return holder
    }


}
