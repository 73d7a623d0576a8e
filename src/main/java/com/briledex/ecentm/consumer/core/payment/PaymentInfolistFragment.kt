/*
 * Lists the payment channels with the price and a pay button, and marks one channel as the
 * selection stored on the payment info object. The fragment resets that selection to the first
 * channel, then either reuses an adapter kept on the info object or builds a ListAdapter whose row
 * taps call toSelectBean. The adapter reads its rows straight from the info's funList and writes
 * selectBean when a row is tapped. While binding, it disables the wallet row and moves the
 * selection to the second channel when the wallet cannot cover the price or has no state.
 */
package com.briledex.ecentm.consumer.core.payment

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.daotangbill.exlib.base.DtBaseFragment
import com.daotangbill.exlib.commons.view.BaseRecyleHolder
import com.daotangbill.exlib.ui.suppertext.SuperTextView
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.model.event.PayMentEvent
import com.briledex.ecentm.consumer.model.pojo.ChannelBean
import com.briledex.ecentm.consumer.utils.StringUtils

@SuppressLint("MissingSuperCall")
class PaymentInfolistFragment : DtBaseFragment() {

    private val payment = PaymentManager.getPaymentManager()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_payment_infolist, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val info = payment.info
        // Unlike the info screen, this always overwrites any earlier selection with the first
        // channel each time the view is created.
        info?.selectBean = info?.funList?.firstOrNull()

        view.findViewById<TextView>(R.id.payment_price).text = StringUtils.formatPrice(info?.price)
        view.findViewById<TextView>(R.id.btn).setOnClickListener {
            info?.toPay?.invoke(info?.selectBean)
        }
        view.findViewById<ImageView>(R.id.del)?.apply {
            setOnClickListener {
                activity?.finish()
            }
        }


        view.findViewById<RecyclerView>(R.id.payment_list).apply {
            layoutManager = LinearLayoutManager(activity)
            // A stored adapter keeps its own selection and listener. Only a newly built one gets
            // the toSelectBean listener, which ignores the tapped bean.
            if (info?.listAdapter == null) {
                val newAdapter = ListAdapter(info)
                newAdapter.setOnListener {
                    info?.toSelectBean?.invoke()
                }
                adapter = newAdapter
            } else adapter = info.listAdapter
        }

    }


    /**
     * Rows come from paymentInfo.funList rather than the list parameter. selectPos is the row
     * index drawn as selected, and it must stay below funList's size for getSelect to work.
     */
    class ListAdapter(
        private var paymentInfo: PayMentEvent?,
        private val list: List<ChannelBean>? = null,
        private var selectPos: Int = 0///当前选中的
    ) : RecyclerView.Adapter<BaseRecyleHolder>() {

        override fun getItemCount(): Int {
            return if (paymentInfo?.funList != null)
                paymentInfo?.funList?.size ?: 0
            else 0
        }

        /**
         * Returns funList[selectPos], or null when funList is absent.
         */
        fun getSelect() = if (paymentInfo?.funList != null)
            paymentInfo?.funList?.get(selectPos)
        else null

        var listener: ((ChannelBean) -> Unit)? = null
        fun setOnListener(listener: ((ChannelBean) -> Unit)?) {
            this.listener = listener
        }

        /**
         * Binding can change selectPos and selectBean, so the selection shown depends on which
         * rows have already been bound.
         */
        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
            val data = paymentInfo?.funList?.get(position)
            data ?: return
            holder.setVisible(R.id.title, data.title != null).setText(R.id.title, data.title)

            val content = holder.getView<SuperTextView>(R.id.content)
            content?.setCenterString(data.channelName)
            content?.setLeftIcon(data.channelImg ?: 0)

            // Stores the tapped row as the selection, then redraws every row so the highlight
            // moves off the old row before the listener runs.
            content?.setOnClickListener {
                selectPos = position
                paymentInfo?.selectBean = data
                notifyDataSetChanged()
                listener?.invoke(data)

            }

            //是否有钱包信息
            if (data.channelId == "wallet") {
                val info = PaymentManager.getPaymentManager().info

                if (info?.walletState != null) {

                    val money = info.price
                    // Example: funList is [wallet, card] and the wallet cannot cover the price.
                    // Binding row 0 sets selectPos to 1 and selectBean to card. The selection
                    // check at the end then draws row 0 unselected and row 1 with the tick.
                    val canUseMoney = info.walletState?.canUseWallet(money) ?: false

                    //如果钱包不可用，切换选中为第二个
                    if (selectPos == 0 && !canUseMoney && itemCount > 1) {
                        selectPos = 1
                        if (itemCount > 1) paymentInfo?.selectBean = paymentInfo?.funList?.get(1)
                    }

                    // A disabled row does not run its click listener, so an unusable wallet cannot
                    // be chosen by tapping.
                    content?.isEnabled = canUseMoney//控制是否可以点击

                    if (canUseMoney) {
                        content?.setCenterTextColor(
                            ContextCompat.getColor(
                                AppManager.getInstance(),
                                R.color.txt_black
                            )
                        )
                    } else {
                        content?.setCenterTextColor(
                            ContextCompat.getColor(
                                AppManager.getInstance(),
                                R.color.txt_tip
                            )
                        )//灰色
                    }
                    //余额
                    val text =
                        "(￥${StringUtils.formatPrice(PaymentManager.getPaymentManager().info?.walletState?.cash ?: 0)})"
                    // Appends the wallet cash in parentheses after the channel name; the cash is
                    // read again from the manager and defaults to 0.
                    content?.setCenterString(data.channelName + text)
                    content?.setCenterBottomString(info.walletState?.WalletMsg(info.price))
                } else {
                    // Without wallet info the row is disabled, and a first-row selection moves to the second channel.
                    content?.isEnabled = false
                    content?.setCenterBottomString("没有钱包信息")
                    if (position == 0 && selectPos == 0 && itemCount > 1) {
                        selectPos = 1
                        paymentInfo?.selectBean = paymentInfo?.funList?.get(1)
                    }
                }
            } else {
                // Row views are recycled, so non-wallet rows must undo the disabled state, grey
                // text and bottom message that a wallet row may have left.
                content?.isEnabled = true
                content?.setCenterTextColor(
                    ContextCompat.getColor(
                        AppManager.getInstance(),
                        R.color.txt_black
                    )
                )
                content?.setCenterBottomString("")
            }
            //选中
            if (selectPos == position) {
                // The selected row gets a grey background and a tick icon; other rows get white
                // and icon 0, which again clears what a recycled view carried.
                holder.setBackgroundColor(R.id.root_layout, Color.parseColor("#F1F1F1"))

                content?.setRightIcon(R.drawable.b_ic_payment_ok)
            } else {//未选中
                holder.setBackgroundColor(R.id.root_layout, Color.parseColor("#FFFFFF"))
                content?.setRightIcon(0)
            }

        }

        private var context: Context? = null
        /**
         * Keeps the first parent context it sees and inflates the same item layout for every view
         * type.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
            if (context == null) {
                context = parent.context
            }
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_item_payment_list, parent, false)
            return BaseRecyleHolder(view)
        }
    }
}
