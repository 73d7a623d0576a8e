/*
 * Shows the payment channels of the current PaymentManager session and lets the user pick one.
 * onViewCreated reuses the session's listAdapter when it has one, and otherwise builds a
 * ListAdapter over funList. Tapping a row stores the chosen ChannelBean in info.selectBean and
 * calls PaymentManager.toInfoPager; the back arrow calls toInfoPager too. ListAdapter keeps the
 * picked row in selectPos and highlights it, and it enables the wallet row only when the session's
 * wallet state allows paying the price.
 */
package com.briledex.ecentm.consumer.core.payment

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.daotangbill.exlib.base.DtBaseFragment
import com.daotangbill.exlib.commons.view.BaseRecyleHolder
import com.daotangbill.exlib.ui.suppertext.SuperTextView
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.model.pojo.ChannelBean
import com.briledex.ecentm.consumer.utils.StringUtils

@SuppressLint("MissingSuperCall")
class PaymentListFragment : DtBaseFragment() {

    /**
     * Read when the fragment is constructed, so the fragment must be created after
     * PaymentManager.startPayment or getPaymentManager throws.
     */
    private val payment = PaymentManager.getPaymentManager()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_payement_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val info = payment.info
        requireView().findViewById<RecyclerView>(R.id.payment_list).run {
            layoutManager = LinearLayoutManager(activity)
            if (info?.listAdapter == null) {
                // Needs info and funList to be non-null here. The tap handler writes the selection
                // into the shared info before switching page, so the next page can read it.
                adapter = ListAdapter(info?.funList!!).apply {
                    setOnListener {
                        info?.selectBean = it
                        PaymentManager.toInfoPager()
                    }
                }
            } else {
                adapter = info?.listAdapter
            }
        }
        requireView().findViewById<ImageView>(R.id.turn_back).setOnClickListener {
            PaymentManager.toInfoPager()
        }
    }

    /**
     * selectPos starts at 0, so the first row is drawn as selected until the user taps another.
     */
    class ListAdapter(private val list: List<ChannelBean>, private var selectPos: Int = -0) : RecyclerView.Adapter<BaseRecyleHolder>() {


        private var context: Context? = null
        var listener: ((ChannelBean) -> Unit)? = null
        override fun getItemCount(): Int {
            return list.size
        }

        fun setOnListener(listenner: ((ChannelBean) -> Unit)?) {
            listener = listenner
        }

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
            val channel = list[position]
            holder.setVisible(R.id.title, channel.title != null)
                    .setText(R.id.title, channel.title)
            val content = holder.getView<SuperTextView>(cn.com.selledex.sdk_libray.R.id.content)
            content?.setCenterString(channel.channelName)
            content?.setLeftIcon(channel.channelImg ?: 0)
            // position is captured at bind time. notifyDataSetChanged rebinds every row, which
            // clears the old highlight and shows the new one, and then the listener gets the
            // channel.
            content?.setOnClickListener {
                selectPos = position
                notifyDataSetChanged()
                listener?.invoke(channel)
            }
            // The wallet row is enabled only when walletState.canUseWallet(price) returns true,
            // and its name gets the formatted cash balance in parentheses. With no wallet state
            // the row is disabled and shows a fixed notice.
            if (channel.channelId == "wallet") {
                val info = PaymentManager.getPaymentManager().info
                if (info?.walletState != null) {
                    content?.setEnabled(info.walletState?.canUseWallet(info.price) ?: false)
                    val s = "(￥${StringUtils.formatPrice(info.walletState?.cash
                            ?: 0)})"
                    content?.setCenterString(channel.channelName + s)
                    content?.setCenterBottomString(info.walletState?.WalletMsg(info.price))

                } else {
                    content?.setEnabled(false)
                    content?.setCenterBottomString("没有钱包信息")
                }
            } else {
                // Every branch sets the enabled state and the bottom text because holders are
                // recycled and may still carry the wallet row's values.
                content?.setEnabled(true)
                content?.setCenterBottomString("")
            }

            // Both branches set the background and the right icon for the same recycling reason.
            // The selected row gets a grey background and the ok icon; every other row gets white
            // and no icon.
            if (selectPos == position) {
                holder.setBackgroundColor(com.m7.imkfsdk.R.id.root_layout, Color.parseColor("#F1F1F1"))
                content?.setRightIcon(R.drawable.b_ic_payment_ok)
            } else {
                holder.setBackgroundColor(com.m7.imkfsdk.R.id.root_layout, Color.parseColor("#FFFFFF"))
                content?.setRightIcon(0)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
            if (context == null)
                context = parent.context
            return BaseRecyleHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_item_payment_list, parent, false))
        }
    }

}
