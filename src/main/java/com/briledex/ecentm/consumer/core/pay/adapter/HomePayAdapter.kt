/*
 * A single-row vlayout DelegateAdapter that draws the home pay entry bar and forwards taps on
 * scan, income and red packet to the HomePay listener. packet_num is shown only when totalNum is
 * above zero, and toincome only when isMerchantStatus is true. refreshUser changes the count and
 * rebinds, and the layout comes from the helper passed in.
 */
package com.briledex.ecentm.consumer.core.pay.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.daotangbill.exlib.commons.view.BaseRecyleHolder
import com.briledex.ecentm.consumer.R

class HomePayAdapter(
        private var totalNum : Int,
        private var isMerchantStatus : Boolean,
        private val mLayoutHelper: LayoutHelper): DelegateAdapter.Adapter<BaseRecyleHolder>() {
    /**
     * While this is null, taps on the row are ignored.
     */
    var listener : HomePay? = null

    fun setOnListener(listener: HomePay){
        this.listener = listener
    }
    /**
     * For example, refreshUser(0) hides packet_num and refreshUser(3) shows it; the number itself
     * is not written to the view here.
     */
    fun refreshUser(num : Int){
        totalNum = num
        notifyDataSetChanged()
    }

    /**
     * The click listeners are set again on every bind, so a listener assigned later still takes
     * effect after the next refresh.
     */
    override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
        holder.setOnClickListener(R.id.toscan){
            listener?.toScan()
        }
        holder.setOnClickListener(R.id.toincome){
            listener?.toIncome()
        }
        holder.setOnClickListener(R.id.redpacket){
            listener?.toRed()
        }
        val num = holder.getView(R.id.packet_num) as? TextView
        if (totalNum > 0 ){
            num?.visibility = View.VISIBLE
        }else{
            num?.visibility = View.GONE
        }
        val income = holder.getView(R.id.toincome) as? TextView
        if (isMerchantStatus){
            income?.visibility = View.VISIBLE
        }else{
            income?.visibility = View.GONE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_item_home_pay,parent,false)
        val holder = BaseRecyleHolder(view)
        return holder
    }

    override fun onCreateLayoutHelper(): LayoutHelper {
        return mLayoutHelper
    }

    /**
     * There is always exactly one row, so position is never used in binding.
     */
    override fun getItemCount(): Int {
        return 1
    }

    /**
     * Every item uses the fixed type 200.
     */
    override fun getItemViewType(position: Int): Int {
        return 200
    }

    interface HomePay {
        fun toPay()
        fun toScan()
        fun toIncome()
        fun toRed()
    }
}
