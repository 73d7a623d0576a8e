/*
 * Shows the details of one StreamGoldBean as label and value rows in the phone_detail layout.
 * Once, at construction, the bean's type picks which labels appear and in what order.
 * onBindViewHolder then maps each label back to a bean field and formats it. refresh swaps the
 * bean and redraws the rows but keeps the labels chosen for the first bean's type. Any value that
 * stays null shows as "-".
 */
package com.briledex.ecentm.consumer.core.wallet.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.daotangbill.exlib.commons.view.BaseRecyleHolder
import com.briledex.ecentm.consumer.C
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.model.pojo.StreamGoldBean
import com.briledex.ecentm.consumer.utils.StringUtils
import java.text.DecimalFormat

class StreamDetailAdapter(private var bean: StreamGoldBean) : RecyclerView.Adapter<BaseRecyleHolder>() {
    //晋升人
    private val LEVEL_UP_NAME = "晋升人："
    //晋升时间
    private val LEVEL_UP_TIME = "晋升时间："

    //等级变化
    private val LEVEL_UP_CHANGE = "等级变化"


    //刷卡金额
    private val RECOMEMENDED_GOLD = "刷卡金额："

    //刷卡等级
    private val RECOMEMENDED_LV = "刷卡等级："

    //刷卡时间
    private val RECOMEMENDED_TIME = "刷卡时间："


    //使用通道：
    private val CASHOUT_CHANNEL = "使用通道："

    //交易时间：
    private val CASHOUT_TIME = "交易时间："

    /**
     * These labels also act as keys: onBindViewHolder matches rows by string equality, so every
     * label must differ from all the others.
     */
    private val CASHOUT_RATE = "费率："
    private val CASHOUT_FEE = "单笔收费："
    private val CASHOUT_ALL_POUNDAGE = "共计手续费："
    private val CASHOUT_BULE_CARD_ID = "信用卡号："
    private val CASHOUT_DEBIT_CARD_ID = "结算卡号："
    private val CASHOUT_ID = "交易号："
    private val CASHOUT_STORE_ID = "商户订单号："
    private val CASHOUT_DESC = "备注："

    //分享注册名字
    private val SHARE_NAME = "注册人："


    //注册时间
    private val SHARE_TIME = "注册时间："
    //激活状态
    private val SHARE_ACTIVITY = "激活状态："
    //激活时间
    private val SHARE_ACTIVITY_TIME = "激活时间："

    //消费人
    private val PAY_BACK_NAME = "消费人："
    //消费时间
    private val PAY_BACK_TIME = "消费时间："
    //商品名称
    private val PAY_BACK_STORE = "商品名称："
    //实付金额
    private val PAY_BACK_ITEM_PRICE = "实际支付金额:"
    //商品面额
    private val PAY_BACK_ITEM_VALUE = "商品面额:"

    /**
     * Holds the row labels in display order, and its size is the row count.
     */
    private val list: MutableList<String> = mutableListOf()

    init {
        // An unknown or null type adds nothing, which leaves the adapter with zero rows. For
        // example, type "f" yields two rows: the card amount, then the time.
        when (bean.type) {
            "c" -> {
                //提现
                list.add(CASHOUT_CHANNEL)
                list.add(CASHOUT_TIME)
                list.add(CASHOUT_RATE)
                list.add(CASHOUT_ALL_POUNDAGE)
                list.add(CASHOUT_BULE_CARD_ID)
                list.add(CASHOUT_DEBIT_CARD_ID)
                list.add(CASHOUT_ID)
                list.add(CASHOUT_STORE_ID)
                list.add(CASHOUT_DESC)
            }
            "f" -> {
                //推荐
                list.add(RECOMEMENDED_GOLD)
                list.add(RECOMEMENDED_TIME)
            }
            "t" -> {
                //分享
                list.add(SHARE_NAME)
                list.add(SHARE_TIME)
                list.add(SHARE_ACTIVITY)
                list.add(SHARE_ACTIVITY_TIME)
            }
            "x" -> {
                //晋升
                list.add(LEVEL_UP_NAME)
                list.add(LEVEL_UP_TIME)
                list.add(LEVEL_UP_CHANGE)
            }
            "z" -> {
                //消费退款
                list.add(PAY_BACK_NAME)
                list.add(PAY_BACK_TIME)
                list.add(PAY_BACK_STORE)
                list.add(PAY_BACK_ITEM_PRICE)
                list.add(PAY_BACK_ITEM_VALUE)
            }
        }
    }

    override fun getItemCount(): Int = list.size

    /**
     * The new bean only fills the values. The label list is not rebuilt, so a bean of another type
     * still shows the old type's rows.
     */
    fun refresh(bean: StreamGoldBean) {
        this.bean = bean
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
        holder.setText(R.id.title, list[position])
        // A branch that sets nothing leaves this null, and it later shows as "-".
        var value: String? = null
        when (list[position]) {
            LEVEL_UP_NAME -> {
                value = bean.consumerAlias
            }
            LEVEL_UP_TIME -> {
                value = bean.time
            }
            LEVEL_UP_CHANGE -> {
                // Both levels are looked up in C.User.LV_MAP, and any level missing from the map
                // becomes "-". If both the old and the new level are missing, the row shows "- -
                // -".
                value = "" + (C.User.LV_MAP[bean.levelOld] ?: "-") + " - " + (C.User.LV_MAP[bean.levelNew]
                        ?: "-")
            }
            RECOMEMENDED_GOLD -> {
                value = "￥ ${StringUtils.formatPrice(bean.cashoutAmount)}"
            }
            RECOMEMENDED_LV -> {
                value = bean.lv
            }
            RECOMEMENDED_TIME -> {
                value = bean.time
            }
            CASHOUT_CHANNEL -> {
                value = bean.channelName
            }

            CASHOUT_TIME -> {
                value = bean.time
            }

            CASHOUT_RATE -> {
                try {
                    // A null rate counts as 0. The rate is scaled to a percent with two decimals
                    // and the formatted fee is appended, so a rate of 0.006 gives "0.60%+"
                    // followed by the fee.
                    value = DecimalFormat("0.00").format((bean.rate ?: 0.0) * 100) + "%+" + StringUtils.formatPrice(bean.fee)
                } catch (e: NumberFormatException) {

                }
            }
            CASHOUT_ALL_POUNDAGE -> {
                value = StringUtils.formatPrice(bean.poundage)
            }
            CASHOUT_BULE_CARD_ID -> {
                value = "**** **** **** " + bean.creditCardNo
            }
            CASHOUT_DEBIT_CARD_ID -> {
                value = "**** **** **** " + bean.debitCardNo
            }
            CASHOUT_ID -> {
                value = bean.id
            }
            CASHOUT_STORE_ID -> {
                value = bean.cashoutTradeNo
            }

            SHARE_NAME -> {
                value = bean.consumerAlias
            }
            SHARE_TIME -> {
                value = bean.crtTime
            }
            SHARE_ACTIVITY -> {
                // Only an explicit true counts as activated, so false and null both show the
                // not-activated text.
                value = if (bean.activity == true) "已激活" else "未激活"
            }
            SHARE_ACTIVITY_TIME -> {
                // The activation time is shown only for activated entries. Other entries fall
                // through to "-".
                if (bean.activity == true)
                    value = bean.time
            }


            PAY_BACK_NAME -> {
                value = bean.consumerAlias
            }
            PAY_BACK_TIME -> {
                value = bean.time
            }
            PAY_BACK_STORE -> {
                value = bean.bmopItemName
            }
            PAY_BACK_ITEM_PRICE -> {
                value = "" + StringUtils.formatPrice(bean.itemPrice)
            }
            PAY_BACK_ITEM_VALUE -> {
                value = "" + StringUtils.formatPrice(bean.itemValue)
            }
            CASHOUT_DESC -> {
                value = bean.desc
            }

        }
        // The content id belongs to the SDK library's R class, so the phone_detail layout must
        // contain a view with that id.
        holder.setText(cn.com.selledex.sdk_libray.R.id.content, value ?: "-")
    }

    /**
     * Every row uses the same layout, because viewType is ignored.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
        val from = LayoutInflater.from(parent.context)
        val itemView = from.inflate(R.layout.layout_item_phone_detail, parent, false)
        return BaseRecyleHolder(itemView)
    }

}
