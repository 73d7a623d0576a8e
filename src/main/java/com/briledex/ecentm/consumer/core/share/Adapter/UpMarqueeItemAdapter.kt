/*
 * Shows a vertical list of referral records two to a row. Each entry shows a user name, a
 * direct-referral count and a reward amount. The row count is half the list size, rounded up. Row
 * position p reads list entries 2p and 2p+1, and hides the second slot when the list has an odd
 * length and p is the last row.
 */
package com.briledex.ecentm.consumer.core.share.Adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bumptech.glide.RequestManager
import com.daotangbill.exlib.commons.view.BaseRecyleHolder
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.core.share.View.UPMarqueeViewData
import com.briledex.ecentm.consumer.model.pojo.ShareListBean

class UpMarqueeItemAdapter(private val list: List<UPMarqueeViewData>,private val manager:RequestManager):RecyclerView.Adapter<BaseRecyleHolder>() {

    private var context:Context?=null
    private var listener:((ShareListBean.ItemData,Int)->Unit)?=null

    fun setOnListener(listener:(ShareListBean.ItemData,Int)->Unit){
        this.listener = listener
    }

    override fun getItemViewType(position: Int): Int {
        return 100
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
        if (context==null){
            context = parent.context
        }
        return BaseRecyleHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_item_up_marquee, parent, false))
    }

    // each row shows two entries of the list
    override fun getItemCount(): Int {
       // Example: 5 entries give 5/2 + 5%2 = 2 + 1 = 3 rows, and an empty list gives 0 rows.
       return list.size/2+list.size%2
    }

    override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
        // The first slot of row p is list entry 2p, which is always within bounds because the row
        // count is rounded up.
        val data = list[position*2]
        // Both slot click handlers are empty, and the stored listener is never called.
        holder.getView(R.id.layout_1)?.setOnClickListener(View.OnClickListener {

        })
        (holder.getView(R.id.tv_user_name1) as TextView).text = data.userName
        (holder.getView(R.id.tv_share_num1) as TextView).text = "直推 +${data.shareNum}人"
        (holder.getView(R.id.tv_get_money1) as TextView).text = "奖励：${data.money}元"
        // Example: with 5 entries, row 2 uses entry 4; entry 5 would equal the size, so the second
        // slot is hidden.
        if (position*2+1<list.size){
            holder.getView(R.id.layout_2)?.visibility = View.VISIBLE
            holder.getView(R.id.layout_2)?.setOnClickListener(View.OnClickListener {

            })
            holder.setText(R.id.tv_user_name2,list[position*2+1].userName)
            holder.setText(R.id.tv_share_num2,"直推 +${list[position*2+1].shareNum}人")
            holder.setText(R.id.tv_get_money2,"奖励：${list[position*2+1].money}元")
        }else{
           // INVISIBLE keeps the slot's space in the layout, so the first slot stays in the same
           // place. Recycled rows are made VISIBLE again in the branch above.
           holder.getView(R.id.layout_2)?.visibility = View.INVISIBLE
        }
    }
}
