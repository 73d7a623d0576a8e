/*
 * Binds a single wallet summary row inside a vlayout DelegateAdapter, showing the total balance,
 * available and credit balances, gold beans and today's earnings from a WalletBean. Callers
 * replace the bean through refreshData or refreshUser, and each call rebinds the whole row. Three
 * optional click callbacks can be registered; the bound row forwards taps to them. The caller
 * supplies the layout helper, which is handed back to the DelegateAdapter as given.
 */
package com.briledex.ecentm.consumer.core.wallet.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.daotangbill.exlib.commons.view.BaseRecyleHolder
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.model.pojo.WalletBean
import com.briledex.ecentm.consumer.utils.StringUtils

class WalletTitleAdapter(private var gold: Int?, private var bean: WalletBean, private val mLayoutHelper: LayoutHelper) : DelegateAdapter.Adapter<BaseRecyleHolder>() {

    fun refresh(gold: Int) {
        this.gold = gold
        notifyDataSetChanged()
    }

    fun refreshData(data: WalletBean) {
        bean = data
        notifyDataSetChanged()
    }

    /**
     * Each click callback stays null until it is set. A tap before registration does nothing
     * because the bound listeners call it with ?.invoke().
     */
    private var click: (() -> Unit)? = null

    private var serviceCicelick: (() -> Unit)? = null

    private var eBeanClick: (() -> Unit)? = null


    fun setOnClick(click: () -> Unit) {
        this.click = click
    }

    fun setOnServiceClick(click: () -> Unit) {
        this.serviceCicelick = click
    }

    fun setOnEBeanClick(click: () -> Unit) {
        this.eBeanClick = click
    }

    fun refreshUser(walletBean: WalletBean) {
        bean = walletBean
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
        // The total is the sum of credit, locked and usable gold, with each null counted as 0. For
        // example, credit 100, lock null and usable 250 gives formatPrice(350).
        holder.setText(R.id.balance_gold, StringUtils.formatPrice((bean.creditGold ?: 0) + (bean.lockGold
                ?: 0) + (bean.usebleGold ?: 0)))

        // Listeners are reattached on every bind but read the callback field only when tapped, so
        // a callback set after binding still takes effect.
        holder.setOnClickListener(R.id.to_draw_gold) {
            click?.invoke()
        }
        holder.setOnClickListener(R.id.to_service) {
            serviceCicelick?.invoke()
        }
        holder.setOnClickListener(R.id.ll_EBean) {
            eBeanClick?.invoke()
        }
        //可用余额
        holder.setText(R.id.can_use_gold, getGold(bean.usebleGold, "可用余额"))
        //信用余额
        holder.setText(R.id.cant_use_gold, getGold(bean.lockGold, "信用余额"))
        //金豆余额
        holder.setText(R.id.credit_gold, bean.goldBeans.toString())
        //收益
        holder.setText(R.id.income, StringUtils.formatPrice(bean.todayEarnings))
    }

    /**
     * Formats the amount, treating a null amount as 0.
     */
    private fun getGold(gold: Int?, string: String): String {

        return StringUtils.formatPrice(gold ?: 0)
    }


    override fun onCreateLayoutHelper(): LayoutHelper {
        return mLayoutHelper
    }

    /**
     * There is always exactly one item, so the layout helper hosts a single row and position is
     * always 0.
     */
    override fun getItemCount(): Int {
        return 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
        // attachToRoot is false because the RecyclerView attaches the item view itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_item_wallet_title, parent, false)
        return BaseRecyleHolder(view)
    }
}
