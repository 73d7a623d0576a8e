/*
 * Shows one recharge record as a fixed list of label/value rows, one row per label. The record
 * decides which labels appear, because a data-plan record swaps the amount row for a data row.
 * Each bind sets the label as the row title and then picks the value by matching that same label,
 * so labels and values stay paired. A missing field shows "-".
 */
package com.briledex.ecentm.consumer.core.rechargephone.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.daotangbill.exlib.commons.view.BaseRecyleHolder
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.model.pojo.RechargeSteamBean
import com.briledex.ecentm.consumer.utils.StringUtils

class PhoneDetailAdapter(private var bean: RechargeSteamBean.RechargeSteamData) : RecyclerView.Adapter<BaseRecyleHolder>() {
    private val DESC = "充值说明"
    private val MOBILE = "充值号码"
    private val VALUE = "充值金额"
    private var FLOW = "充值流量"
    private val TYPE = "账单分类"
    private val CREATE_TIME = "创建时间"
    private val RECHARGE_TIME = "充值时间"
    private val ORDER_INFO = "订单号"
    private val BILL_ORDER = "商户订单号"

    /**
     * Built once from the record passed in; the list size (eight rows) is the item count, and each
     * label also selects its value in onBindViewHolder.
     */
    val list: List<String> = if (bean.appType == "流量") {
        listOf(DESC, MOBILE, FLOW, TYPE, CREATE_TIME, RECHARGE_TIME, ORDER_INFO, BILL_ORDER)
    } else {
        listOf(DESC, MOBILE, VALUE, TYPE, CREATE_TIME, RECHARGE_TIME, ORDER_INFO, BILL_ORDER)
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
        holder.setText(R.id.title, list[position])
        // Branches match on label text, so every label constant must be distinct, or the first
        // matching branch would take over the other's row.
        when (list[position]) {
            DESC -> {
                holder.setText(cn.com.selledex.sdk_libray.R.id.content, bean.name ?: "-")
            }
            MOBILE -> {
                // Prefers the mobile number, then the account, then "-".
                holder.setText(cn.com.selledex.sdk_libray.R.id.content, bean.mobile ?: bean.account ?: "-")
            }

            VALUE -> {
                // The "-" fallback shows only if formatPrice itself returns null.
                holder.setText(cn.com.selledex.sdk_libray.R.id.content, StringUtils.formatPrice(bean.itemValue) ?: "-")
            }
            FLOW -> {
                holder.setText(cn.com.selledex.sdk_libray.R.id.content, bean.itemFlow ?: "-")
            }
            TYPE -> {
                // Builds one string from the payment map, keeping only the keys "A", "W" and "N".
                // Each kept entry adds a label, the formatted amount and a unit, with no
                // separator, in the map's key order. Other keys are skipped.
                var content = ""
                bean.payMethod?.keys?.forEach {
                    if (it == "A") {
                        content += "支付宝支付" + StringUtils.formatPrice(bean.payMethod?.get(it)) + "元"
                    }
                    if (it == "W") {
                        content += "微信支付" + StringUtils.formatPrice(bean.payMethod?.get(it)) + "元"
                    }
                    if (it == "N") {
                        content += "余额支付" + StringUtils.formatPrice(bean.payMethod?.get(it)) + "元"
                    }
                }
                // No recognised key, or a null map, leaves content empty, so "-" is shown.
                if (!content.isNullOrBlank()) {
                    holder.setText(cn.com.selledex.sdk_libray.R.id.content, content)
                } else {
                    holder.setText(cn.com.selledex.sdk_libray.R.id.content, "-")
                }

            }
            CREATE_TIME -> {
                holder.setText(cn.com.selledex.sdk_libray.R.id.content, bean.crtTime ?: "-")
            }
            RECHARGE_TIME -> {
                holder.setText(cn.com.selledex.sdk_libray.R.id.content, bean.time ?: "-")
            }
            ORDER_INFO -> {
                holder.setText(cn.com.selledex.sdk_libray.R.id.content, bean.orderId ?: "-")
            }
            BILL_ORDER -> {
                holder.setText(cn.com.selledex.sdk_libray.R.id.content, bean.bmopBillId ?: "-")
            }
            else -> {
                holder.setText(cn.com.selledex.sdk_libray.R.id.content, "-")
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder = BaseRecyleHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_item_phone_detail, parent, false))

}
