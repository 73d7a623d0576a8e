/*
 * Shows a fixed list of recharge record detail rows, each a label with a value read from the bean.
 * onCreateViewHolder inflates one shared row layout, and onBindViewHolder fills it by matching the
 * row's label to a bean field. Any value that comes out null is shown as "-", and the payment row
 * is built from every recognised channel in the bean's payment map.
 */
package com.briledex.ecentm.consumer.core.rechargepetro.adatper

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.daotangbill.exlib.commons.view.BaseRecyleHolder
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.model.pojo.PetroCardRechargeSteamBean
import com.briledex.ecentm.consumer.utils.StringUtils

class RechargeDetailAdapter(private var bean: PetroCardRechargeSteamBean.RechargeSteamData) : RecyclerView.Adapter<BaseRecyleHolder>() {
    private val payMethod = "付款方式"
    private val gasCardNo = "加油卡号"
    private val gasCardName = "持卡人姓名"
    private val crtTime = "创建时间"
    private val rechargeTime = "充值时间"
    private val ORDER_INFO = "订单号"
    private val BILL_ORDER = "商户订单号"


    /**
     * Row order and count come from this list, and the labels also act as the keys the when below
     * matches on, so each label must stay distinct.
     */
    val list = listOf(payMethod, gasCardNo, gasCardName, crtTime, rechargeTime, ORDER_INFO, BILL_ORDER)

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
        holder.setText(R.id.title, list[position])
        // The label at this position picks the bean field. A null field or an unmatched label
        // yields null, which is shown as "-" further down.
        val contentStr: String? = when (list[position]) {
            payMethod -> {
                var methodd = ""
                // Each recognised key appends its channel text and formatted amount, and other
                // keys are skipped. Entries are joined with no separator in the map's key order,
                // e.g. keys A and N give both pieces back to back.
                bean.payMethod?.keys?.forEach { key ->
                    if (key == "A") {
                        methodd += "支付宝支付" + StringUtils.formatPrice(bean.payMethod?.get(key)) + '元'
                    }
                    if (key == "W") {
                        methodd += "微信支付" + StringUtils.formatPrice(bean.payMethod?.get(key)) + '元'
                    }
                    if (key == "N") {
                        methodd += "余额支付" + StringUtils.formatPrice(bean.payMethod?.get(key)) + '元'
                    }
                }
                // A null map, or one with no recognised key, leaves the string blank, so it turns
                // into null and the row shows "-".
                if (methodd.isNotBlank()) methodd else null
            }

            gasCardNo -> bean.gasCardNo
            gasCardName -> bean.gasCardName
            crtTime -> bean.crtTime
            rechargeTime -> bean.rechargeTime
            ORDER_INFO -> bean.rechargeGasCardId
            BILL_ORDER -> bean.bmopBillId
            else -> null
        }
        holder.setText(cn.com.selledex.sdk_libray.R.id.content, contentStr ?: "-")
        // -1 as an ARGB colour int has every bit set, which is opaque white.
        holder.setBackgroundColor(R.id.layout_root, -1)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
        var view = LayoutInflater.from(parent.context).inflate(R.layout.layout_item_phone_detail, parent, false)
        return BaseRecyleHolder(view)
    }
}
