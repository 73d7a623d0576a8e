/*
 * A RecyclerView adapter that lists device purchase orders as cards, or a single placeholder row
 * with a fixed message when the list is empty. Emptiness decides both the item count and the view
 * type, so creation and binding follow the same two branches. Binding turns the numeric order
 * state into a status label and shows "-" for a missing express number, express company or
 * consignee. Each card's copy and search buttons hand its order bean to listenerCopy or
 * listenerSearch, which are set through the infix setters.
 */
package com.briledex.ecentm.consumer.core.pospay.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.daotangbill.exlib.commons.view.BaseRecyleHolder
import com.daotangbill.exlib.ui.suppertext.SuperButton
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.model.pojo.LklDeviceOrderListBean

/**
 * @Description: (设备订单列表)
 */
class LklDeviceOrderAdapter(private val list: List<LklDeviceOrderListBean.OrderBean>) :
    RecyclerView.Adapter<BaseRecyleHolder>() {
    private val TYPE_EMPTY = 404
    private val TYPE_CONTENT = 100
    private var context: Context? = null

    /**
     * When empty, the count of 1 gives the placeholder row a position to bind.
     */
    override fun getItemCount(): Int = if (list.isEmpty()) 1 else list.size //如果数据源为空，返回一项用于显示【空数据】布局

    override fun getItemViewType(position: Int): Int = if (list.isEmpty()) TYPE_EMPTY else TYPE_CONTENT //传入不同的类型

    /**
     * Called with the order whose copy button was tapped; while null, taps are ignored.
     */
    var listenerCopy: ((LklDeviceOrderListBean.OrderBean) -> Unit)? = null
    infix fun setOnListenerCopy(listener: (LklDeviceOrderListBean.OrderBean) -> Unit) {
        this.listenerCopy = listener
    }

    /**
     * Called with the order whose search button was tapped; while null, taps are ignored.
     */
    var listenerSearch: ((LklDeviceOrderListBean.OrderBean) -> Unit)? = null
    infix fun setOnListenerSearch(listener: (LklDeviceOrderListBean.OrderBean) -> Unit) {
        this.listenerSearch = listener
    }

    private val timeMap = HashMap<String, Int>()
    override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
        if (list.isNotEmpty()) {
            val bean = list[position]
            // The title joins name and unit count, e.g. posName "A8" with count 2 gives "A8(2台)".
            holder.setText(R.id.tv_posName, "${bean.posName}(${bean.count}台)")
            // Only states 0 to 4 have labels; any other value leaves the status text empty.
            val orderState = when (bean.orderState) {
                0 -> "待支付"

                1 -> "待发货"

                2 -> "支付失败"

                3 -> "已发货"

                4 -> "已签收"

                else -> ""
            }
            holder.setText(R.id.tv_orderState, orderState)
            holder.setText(R.id.tv_tradeNo, bean.tradeNo)
            holder.setText(R.id.tv_createTime, bean.createTime)
            val express_no = bean.expressNo
            // A null express number is shown as "-", as are the two fields below.
            holder.setText(R.id.tv_expressNo, express_no ?: "-")
            val expresscompany = bean.expressCompany
            holder.setText(R.id.tv_expressCompany, expresscompany ?: "-")
            val consigneeName = bean.consigneeName
            holder.setText(R.id.tv_consigneeName, consigneeName ?: "-")

            // The click handlers are set again on every bind, so a recycled card reports its
            // current bean, not the one it showed before.
            val btn_copy = holder.getView(R.id.btn_copy) as SuperButton?
            btn_copy?.setOnClickListener {
                listenerCopy?.invoke(bean)
            }
            val btn_search = holder.getView(R.id.btn_search) as SuperButton?
            btn_search?.setOnClickListener {
                listenerSearch?.invoke(bean)
            }

        } else {
            // The placeholder message is the same for every empty list.
            val tv_empty = holder.getView(R.id.tv_empty) as TextView?
            tv_empty?.text = "您还没有购买记录"
        }
    }

    //创建ViewHolder，getItemViewType的返回参数是第二个参数
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
        var holder: BaseRecyleHolder
        if (context == null) {
            context = parent.context
        }
        // TYPE_EMPTY arrives only when the list is empty and selects the placeholder layout.
        if (viewType == TYPE_EMPTY) {//returns true when the list is empty
            val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_item_empty, parent, false)
            holder = BaseRecyleHolder(view)
        } else {//returns false when the list is not empty
            val view = LayoutInflater.from(parent.context).inflate(R.layout.act_skb_buy_device_orderinfo, parent, false)
            holder = BaseRecyleHolder(view)
        }
        return holder
    }
}
