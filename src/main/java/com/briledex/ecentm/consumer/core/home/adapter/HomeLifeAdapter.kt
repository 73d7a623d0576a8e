/*
 * Renders a list of HomeLifeBean entries as icon cells inside a vlayout DelegateAdapter section,
 * which is placed by the LayoutHelper the caller supplies. onCreateViewHolder first records the
 * parent Context and inflates a cell layout for the view type. onBindViewHolder then fills that
 * cell from the item at its position: icon, title, text colour, click handling and tip badge.
 * Clicks on items whose status is not 0 go to the listener set through setOnListener.
 */
package com.briledex.ecentm.consumer.core.home.adapter

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.bumptech.glide.RequestManager
import com.daotangbill.exlib.commons.view.BaseRecyleHolder
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.model.pojo.HomeLifeBean
import com.briledex.ecentm.consumer.utils.PropertyUtils
import com.briledex.ecentm.consumer.utils.loadImgUrlWithManager
import q.rorbin.badgeview.QBadgeView

class HomeLifeAdapter(private val list: List<HomeLifeBean>, private val manager: RequestManager, private val mLayoutHelper: LayoutHelper) : DelegateAdapter.Adapter<BaseRecyleHolder>() {

    override fun getItemCount(): Int =  list.size

    private var context: Context? =null
    private val TYPE_TITLE = 100
    private val TYPE_ICON = 900
    private val TYPE_ICON_REDPACKET = 907
    private var mBadge: QBadgeView? = null
    /**
     * Only the eighth cell (position 7) gets the red-packet type; every other position gets the
     * plain icon type.
     */
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            7 -> TYPE_ICON_REDPACKET
            else -> TYPE_ICON
        }
    }

    /**
     * The click lambda reads this property when the click happens, not when the cell is bound, so
     * a listener set after binding still receives clicks.
     */
    var listener:((HomeLifeBean)->Unit)?=null

    fun setOnListener(listener: ((HomeLifeBean) -> Unit)) {
        this.listener = listener
    }

    override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
        val item = list[position]
        val img = holder.getView(R.id.icon_img) as ImageView?
        if (item.status==0){
            img?.setImageResource(0)
            holder.setText(R.id.icon_title,"")
        }else{
            // A remote lifeImg URL takes precedence and is loaded through the shared Glide
            // RequestManager; otherwise the bundled drawable id lifeImgLocal is shown.
            if (item.lifeImg!=null){
                img?.loadImgUrlWithManager(manager,item.lifeImg)
            }else{
                img?.setImageResource(item.lifeImgLocal)
            }
            holder.setText(R.id.icon_title,item.lifeName)
        }

        if (item.status == 0){
            holder.setTextColor(R.id.icon_title, Color.parseColor("#999999"))
            // A no-op listener is still installed so that a recycled holder drops the click
            // handler of the item it showed before.
            holder.setOnClickListener(R.id.layout_root){
                //do nothing
            }
        }else{
            holder.setTextColor(R.id.icon_title, Color.parseColor("#111111"))
            holder.setOnClickListener(R.id.layout_root) {
                listener?.invoke(item)
            }
        }

        val view = holder.getView(R.id.layout_tagview) as LinearLayout?
        if (view!=null){
            mBadge = view.tag as? QBadgeView
            if (mBadge == null) {
                mBadge = QBadgeView(context)
                mBadge?.bindTarget(view)
                mBadge?.setBadgeGravity(Gravity.END or Gravity.TOP)
                view.tag = mBadge
            }
            mBadge?.setBadgeNumber(item.totalTips)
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
                BaseRecyleHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_item_title, parent, false))
            }
            TYPE_ICON_REDPACKET->{
                // The "ui.version" property chooses the red-packet layout: "stable" inflates the
                // v1 variant, and any other value inflates the current one.
                val item:BaseRecyleHolder = when(PropertyUtils.getPropertiesByName("ui.version")){
                    "stable"->{ //老版本 V1
                        BaseRecyleHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_item_home_red_packet_icon_v1, parent, false))}
                    else->{
                       BaseRecyleHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_item_home_red_packet_icon, parent, false))
                    }
                }
                return item
            }
            else -> {
                       BaseRecyleHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_item_home_life_icon_v1, parent, false))
            }
        }
    }

    /**
     * Returns the helper passed to the constructor, so the DelegateAdapter lays this section out
     * exactly as the caller configured it.
     */
    override fun onCreateLayoutHelper(): LayoutHelper = mLayoutHelper
}
