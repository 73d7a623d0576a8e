/*
 * Plain RecyclerView version of HomeLifeAdapter with the same binding rules, used as the inner
 * grid of HomeLifeSingleAdapter. onCreateViewHolder captures the parent Context before any bind,
 * and the QBadgeView created during binding relies on it. Each bind sets the icon or clears it,
 * sets the title and its colour, installs a click handler and updates the badge from the item's
 * totalTips. Clicks on items whose status is not 0 are passed to the listener, which
 * HomeLifeSingleAdapter sets to forward them outward.
 */
package com.briledex.ecentm.consumer.core.home.adapter

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.bumptech.glide.RequestManager
import com.daotangbill.exlib.commons.view.BaseRecyleHolder
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.model.pojo.HomeLifeBean
import com.briledex.ecentm.consumer.utils.PropertyUtils
import com.briledex.ecentm.consumer.utils.loadImgUrlWithManager
import q.rorbin.badgeview.QBadgeView

class HomeLifeGridAdapter(private val list: List<HomeLifeBean>, private val manager: RequestManager)
    : RecyclerView.Adapter<BaseRecyleHolder>() {

    override fun getItemCount(): Int = list.size

    private var context: Context?= null

    private val TYPE_TITLE = 100
    private val TYPE_ICON = 900
    private val TYPE_ICON_REDPACKET = 907
    private var mBadge: QBadgeView? = null
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            // With eight or more items the eighth cell inflates a red-packet layout; a shorter
            // list only ever produces plain icon cells.
            7 -> TYPE_ICON_REDPACKET
            else -> TYPE_ICON
        }
    }

    var listener:((HomeLifeBean)-> Unit)?=null

    fun setOnListener(listener: ((HomeLifeBean) -> Unit)){
        this.listener = listener
    }

    override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
        val item = list[position]
        val img = holder.getView(R.id.icon_img) as ImageView?

        if (item.status == 0){
            // Clearing on status 0 matters because views are recycled: without it, a disabled cell
            // would show the icon and name of whatever it showed last.
            img?.setImageResource(0)
            holder.setText(R.id.icon_title,"")
        }else{
            // A null lifeImg falls back to the local drawable id, so every enabled item needs at
            // least one of the two.
            if (item.lifeImg != null){
                img?.loadImgUrlWithManager(manager,item.lifeImg)
            }else{
                img?.setImageResource(item.lifeImgLocal)
            }
            holder.setText(R.id.icon_title, item.lifeName)
        }

        if (item.status == 0){
            holder.setTextColor(R.id.icon_title, Color.parseColor("#999999"))
            // Overwrites any earlier handler on the recycled root view, so tapping a disabled cell
            // does nothing.
            holder.setOnClickListener(R.id.layout_root){
                //do nothing
            }
        }else{
            holder.setTextColor(R.id.icon_title, Color.parseColor("#111111"))
            holder.setOnClickListener(R.id.layout_root) {
                listener?.invoke(item)
            }
        }

        val view = holder.getView(R.id.layout_tagview) as LinearLayout ?
        if (view!=null){
            // The badge is kept in the container's tag, so each container view gets exactly one
            // QBadgeView across rebinds instead of a new one stacked on every bind; mBadge only
            // holds it for the current bind.
            mBadge = view.tag as? QBadgeView
            if (mBadge == null){
                // The context is non-null here because onCreateViewHolder always runs for a holder
                // before that holder is bound.
                mBadge = QBadgeView(context)
                mBadge?.bindTarget(view)
                view.tag = mBadge
                mBadge?.setBadgeGravity(Gravity.END or Gravity.TOP)
            }
            mBadge?.setBadgeNumber(item.totalTips)
            // The number is set first, then counts below 1 hide the badge while keeping its space;
            // e.g. totalTips 0 is invisible and 3 shows "3".
            if (item.totalTips<1){
                mBadge?.setVisibility(View.INVISIBLE)
            }else{
                mBadge?.setVisibility(View.VISIBLE)
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
        if (context==null){
            context = parent.context
        }
        return when (viewType) {
            TYPE_TITLE -> {
                BaseRecyleHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.layout_item_title,
                        parent,
                        false
                    )
                )
            }
            TYPE_ICON_REDPACKET -> {
                // The same "ui.version" switch as in HomeLifeAdapter, so both adapters show the
                // same red-packet variant.
                val item: BaseRecyleHolder = when (PropertyUtils.getPropertiesByName("ui.version")) {
                    "stable" -> { //老版本 V1
                        BaseRecyleHolder(
                            LayoutInflater.from(parent.context).inflate(
                                R.layout.layout_item_home_red_packet_icon_v1,
                                parent,
                                false
                            )
                        )
                    }

                    else -> {
                        BaseRecyleHolder(
                            LayoutInflater.from(parent.context).inflate(
                                R.layout.layout_item_home_red_packet_icon,
                                parent,
                                false
                            )
                        )
                    }
                }
                return item
            }
            else -> {
                BaseRecyleHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_item_home_life_icon_v1, parent, false))
            }
        }
    }

}
