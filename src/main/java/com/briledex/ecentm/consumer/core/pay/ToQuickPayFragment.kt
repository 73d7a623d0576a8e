/*
 * Runs the quick-pay (cashout) screen. The view shows a loading state until the presenter calls
 * initView with the index data. initView then wires the buttons, the amount filter, the debit-card
 * gate, the channel list and the bank card row. The pay button turns the typed amount into cents
 * and checks it against the selected channel's limitOnce. It then fills the presenter's
 * cashoutBean and calls addParams, and the presenter replies through paramsSuccess or paramsError.
 * The fragment and presenter share state through presenter.channel and presenter.bankCard: the
 * channel adapter writes the channel, and toPay reads both.
 */
package com.briledex.ecentm.consumer.core.pay

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import com.daotangbill.exlib.base.DtBaseFragment
import com.daotangbill.exlib.commons.logger.LoggerPrinter
import com.daotangbill.exlib.commons.toast.Terror
import com.daotangbill.exlib.commons.toast.Tnormal
import com.daotangbill.exlib.rx.bindview.bindClick
import com.daotangbill.exlib.ui.MultiStateView
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.Router
import com.briledex.ecentm.consumer.core.my.ModifyPayPswActivity
import com.briledex.ecentm.consumer.core.pay.adapter.PayCardListAdapter
import com.briledex.ecentm.consumer.core.pay.contract.PayContract
import com.briledex.ecentm.consumer.dialog.showErrorTipDialog
import com.briledex.ecentm.consumer.dialog.showErrorTipDialogBySms
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.pojo.BankBean
import com.briledex.ecentm.consumer.model.pojo.CashoutIndexBean
import com.briledex.ecentm.consumer.model.pojo.ChannelBean
import com.briledex.ecentm.consumer.model.pojo.CashoutStartBean
import com.briledex.ecentm.consumer.utils.getSplanString
import com.briledex.ecentm.consumer.utils.StringUtils

/**
 * Acts as the unionpay and channel view for PayContract and listens to the MultiStateView's state
 * changes.
 */
@SuppressLint("MissingSuperCall")
class ToQuickPayFragment : DtBaseFragment(), PayContract.UnionpayView, PayContract.ChannelView,
    MultiStateView.StateListener {
    /**
     * Set through setPresenter. Every use goes through ?. so, while this is null, card loading,
     * channel selection and payment are skipped without error.
     */
    private var presenter: PayContract.Presenter? = null
    /**
     * The adapter is built over this same list instance, so initView clears and refills it in
     * place and only needs notifyDataSetChanged afterwards.
     */
    private var cardList: MutableList<ChannelBean> = arrayListOf()
    /**
     * Refilled from presenter.bankCardList when the card name is tapped.
     */
    private val bankList: MutableList<BankBean> = arrayListOf()

    private var adapter: PayCardListAdapter? = null

    /**
     * The error state shows the retry view wired in onViewCreated.
     */
    override fun netError() {
        view!!.findViewById<MultiStateView>(R.id.multi_state_view)?.viewState = MultiStateView.VIEW_STATE_ERROR
    }

    override fun noPayPsw() {
    }

    override fun setPresenter(bean: PayContract.Presenter?) {
        this.presenter = bean
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_quick_pay, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<MultiStateView>(R.id.multi_state_view).setStateListener(this)
        // Retry shows the loading state again and re-requests the card data; initView switches the
        // view back to content when the data arrives.
        view.findViewById<MultiStateView>(R.id.multi_state_view).getView(MultiStateView.VIEW_STATE_ERROR)?.findViewById<View>(R.id.retry)?.setOnClickListener {
            view.findViewById<MultiStateView>(R.id.multi_state_view).viewState = MultiStateView.VIEW_STATE_LOADING
            presenter?.initCard(this)
        }
        view.findViewById<MultiStateView>(R.id.multi_state_view).viewState = MultiStateView.VIEW_STATE_LOADING
    }

    override fun startPay() {
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so returning from the bind-card or password screens reloads the
        // cards and the index data.
        presenter?.initCard(this)
    }

    /**
     * Presenter callback with the index data; it can run again after each initCard, and each run
     * resets the view from the new bean.
     */
    override fun initView(bean: CashoutIndexBean?) {
        LoggerPrinter.log(Log.ERROR, null, "rootlayout====${view!!.findViewById<MultiStateView>(R.id.multi_state_view)}=====")
        view!!.findViewById<MultiStateView>(R.id.multi_state_view).viewState = MultiStateView.VIEW_STATE_CONTENT
        view!!.findViewById<TextView>(R.id.card_name).setOnClickListener {
            toShowCard()
        }
        view!!.findViewById<TextView>(R.id.to_pay).bindClick({
            toPay()
        }, 2L, this)
        view!!.findViewById<TextView>(R.id.back_main).bindClick({
            activity?.finish()
        }, 2L, this)

        view!!.findViewById<EditText>(R.id.to_edit_gold).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // Filters the amount to at most 5 integer digits and 2 decimals. A changed result is
            // written back with setText, which fires this watcher again; that pass matches and
            // only moves the cursor to the end. A null result (for example "." typed first) clears
            // the field.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val judg = mjudgeNumber(s as Editable?, 5, 2)
                if (judg != s.toString()) {
                    view!!.findViewById<EditText>(R.id.to_edit_gold).setText(judg)
                } else {
                    view!!.findViewById<EditText>(R.id.to_edit_gold).setSelection(judg.length)
                }
            }

        })
        // A missing flag counts as no debit card, which disables the pay button.
        isDebitCard(bean?.is_debit ?: false)
        // Without channels in the bean, the previous list and adapter stay as they were.
        if (bean?.cashout_channe != null) {
            cardList.clear()
            cardList.addAll(bean.cashout_channe)
            initChannel()
        }
        initBank()
    }

    /**
     * The first call builds the adapter and the layout manager; later calls only refresh. Tapping
     * a channel stores it in presenter.channel, which toPay reads for the limit and the channel
     * id.
     */
    private fun initChannel() {
        view!!.findViewById<TextView>(R.id.card_canal_name).text = "银联通道"
        val manager = LinearLayoutManager(activity)
        if (adapter == null) {
            view!!.findViewById<RecyclerView>(R.id.card_list).layoutManager = manager
            adapter = PayCardListAdapter(cardList)
            adapter?.setOnListener {
                presenter?.channel = it
            }
            view!!.findViewById<RecyclerView>(R.id.card_list).adapter = adapter
        } else {
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * The pay button is enabled only when a debit card exists; otherwise the no_debit panel
     * appears with a link to bind one.
     */
    private fun isDebitCard(b: Boolean) {
        view!!.findViewById<TextView>(R.id.to_pay).isEnabled = b
        if (b) {
            view!!.findViewById<LinearLayout>(R.id.no_debit).visibility = View.GONE
            view!!.findViewById<TextView>(R.id.to_pay).setBackgroundResource(R.color.btn_bg)
            view!!.findViewById<TextView>(R.id.to_pay).setTextColor(resources.getColor(R.color.txt_gold))
        } else {
            view!!.findViewById<LinearLayout>(R.id.no_debit).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.to_bind_debit).setOnClickListener {
                toBindDebitCard()
            }
            view!!.findViewById<TextView>(R.id.to_pay).setTextColor(Color.parseColor("#BBBBBB"))
            view!!.findViewById<TextView>(R.id.to_pay).setBackgroundResource(R.color.txt_ash)
        }
    }

    /**
     * Without a presenter bank card the add-card row replaces the card name; with one, the name
     * shows the bank and card number.
     */
    private fun initBank() {
        val bank = presenter?.bankCard
        if (bank == null) {
            view!!.findViewById<LinearLayout>(R.id.to_add_blue_card).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.card_name).visibility = View.GONE
            view!!.findViewById<LinearLayout>(R.id.to_add_blue_card).setOnClickListener {
                toAddCard()
            }
        } else {
            view!!.findViewById<LinearLayout>(R.id.to_add_blue_card).visibility = View.GONE
            view!!.findViewById<TextView>(R.id.card_name).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.card_name).text = setCardName(bank.bankName, bank.cardNo)
        }
    }

    /**
     * Converts yuan text to integer cents, e.g. "12.34" gives 12.34*100 = 1234.0, rounded to 1234.
     * Empty or non-numeric text throws NumberFormatException and shows the enter-amount toast.
     */
    private fun toPay() {
        val gold = view!!.findViewById<EditText>(R.id.to_edit_gold)
        val goldStr = gold.text.toString()
        try {
            val price: Int = Math.round(goldStr.toDouble() * 100).toInt()
            // With no channel selected the limit is Int.MAX_VALUE, so this check passes and the id
            // check below stops the payment.
            val limit = presenter?.channel?.limitOnce ?: Int.MAX_VALUE
            if (price > limit) {
                // Integer division: a limitOnce of 150050 cents is shown as 1500.
                val priceStr = StringUtils.formatPrice2(limit / 100)
                val tip = String.format(resources.getString(R.string.tip_cashout_gold_large), priceStr)
                showErrorTipDialog(this@ToQuickPayFragment, this@ToQuickPayFragment, tip)
                return
            }
            // Both the channel id and the bank card id are needed before the request is built.
            if (presenter?.channel?.channelId == null || presenter?.bankCard?.bankCardId == null) {
                activity?.let { it.Terror(getString(R.string.error_cashout_channel_empty)) }
                return
            }

            // The presenter's own cashoutBean is filled in place, with the price as a cents
            // string, before addParams is called. If cashoutBean is null these assignments are
            // skipped but addParams still runs.
            val cashoutBean = presenter?.cashoutBean
            cashoutBean?.bankCardId = presenter?.bankCard?.bankCardId
            cashoutBean?.channelId = presenter?.channel?.channelId
            cashoutBean?.price = price.toString()
            presenter?.addParams(this@ToQuickPayFragment)

        } catch (e: NumberFormatException) {
            activity?.let { it.Tnormal("请输入金额") }
            e.printStackTrace()
        }
    }

    /**
     * Acts only when the host is BPayActivityV2. Code "hsb2" jumps to PAY_END; otherwise isFirst
     * true opens PAY_FIRST, and anything else, including a null response, opens PAY_AGAIN.
     */
    override fun paramsSuccess(back: CashoutStartBean?) {
        val act = activity
        if (act is BPayActivityV2) {
            if (back?.code == "hsb2") {
                act.addFragments(BPayActivityV2.PAY_END, back.code)
            } else {

                if (back?.isFirst == true) {
                    act.addFragments(BPayActivityV2.PAY_FIRST, back.code)
                } else act.addFragments(BPayActivityV2.PAY_AGAIN, back?.code)
            }
        }
    }

    override fun paramsError(s: ErrorRsps?) {
        // rc "20" offers to set a pay password: the first button just closes the dialog, and the
        // second also opens ModifyPayPswActivity. Other errors go to error().
        if (s?.rc == "20") {
            val dialog = showErrorTipDialog(
                this, "提示", resources.getString(R.string.error_psw_pay_empty_to_pay), "暂不设置", "前往设置"
            )
            dialog?.setDialogListener {
                dialog.dismissAllowingStateLoss()
            }
            dialog?.setDialogListener2 {
                dialog.dismissAllowingStateLoss()
                startActivity(Intent(activity, ModifyPayPswActivity::class.java))
            }
        } else error(s)

    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
    }

    override fun error(s: ErrorRsps?) {
        showErrorTipDialogBySms(this@ToQuickPayFragment, childFragmentManager, s)
    }

    /**
     * With both values present, it builds bank name and card number at scale 1.25 around a
     * 0.8-scaled label. If either value is null, it returns the 1.25-scaled add-credit-card text
     * instead.
     */
    private fun setCardName(bankName: String?, cardNo: String?): CharSequence {
        if (bankName != null && cardNo != null) {
            val builder = SpannableStringBuilder("")
            val bank = getSplanString(bankName, 1.25f)
            val skfbank = getSplanString("信用卡 尾号", 0.8f)
            val bankNum = getSplanString(cardNo, 1.25f)
            val more = getSplanString("", 0.8f, "#000000")
            builder.append(bank)
            builder.append(skfbank)
            builder.append(bankNum)
            builder.append(more)
            return builder
        }
        return getSplanString("添加信用卡", 1.25f)
    }

    private fun toAddCard() {
        Router.skipToBindCard(activity!!)
    }

    private fun toBindDebitCard() {
        // Same bind-card route as toAddCard, with true passed for the debit-card case.
        Router.skipToBindCard(activity!!, true)
    }

    private fun toShowCard() {
        val list = presenter?.bankCardList
        // A null list leaves the previous contents of bankList in place.
        if (list != null) {
            bankList.clear()
            bankList.addAll(list)
        }
    }

    /**
     * Builds a focusable popup with the current card as its header and the given adapter as the
     * list. The interceptor returns false, so touches go on to the popup's views. Measuring with
     * UNSPECIFIED sets the content's measured size before the popup is shown.
     */
    private fun showBankPopList(context: Context, adapter: RecyclerView.Adapter<*>): PopupWindow {

        val inflater = LayoutInflater.from(context)
        val contentView = inflater.inflate(R.layout.layout_pop_window_bank, null)
        val recyclerView = contentView.findViewById<RecyclerView>(R.id.pop_list)
        val bankCard = presenter?.bankCard
        contentView.findViewById<TextView>(R.id.card_name).text = setCardName(bankCard?.bankName, bankCard?.cardNo)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        val popupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)

        popupWindow.isTouchable = true
        popupWindow.setTouchInterceptor { _, _ -> false }
        popupWindow.setBackgroundDrawable(context.resources.getDrawable(R.color.transparent_f))
        popupWindow.contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        return popupWindow
    }

    /**
     * Works on the live Editable: each trim branch deletes one character from it in place and
     * returns the result.
     */
    fun mjudgeNumber(st: Editable?, intNum: Int, decimalNum: Int): String? {

        val str: Editable = st ?: return null
        val s: String = str.toString()
        val intStr = intNum + 1 // 小数点前保留位数
        val pointStr = decimalNum + 1 // 小数点后保留位数

        // A leading dot returns null, which the watcher turns into an empty field.
        if (str.startsWith(".")) {
            return null
        }

        // A leading zero not followed by a dot collapses to "0", e.g. "07" becomes "0".
        if (str.startsWith("0") && !str.startsWith("0.")) {
            return "0"
        }

        // The first dot's index; it is never 0 here because a leading dot has already returned.
        val is_int = s.indexOf(".")
        if (is_int > 0) {
            // A second dot is removed, e.g. "1.2." becomes "1.2".
            if (s.indexOf(".", is_int + 1) >= 0) {
                str.delete(s.indexOf(".", is_int + 1), s.indexOf(".", is_int + 1) + 1)
                return str.toString()
            }

            // More than decimalNum decimals removes the character at is_int + pointStr, e.g.
            // "1.234" (dot at 1) loses index 4 and becomes "1.23".
            if (s.length - is_int - 1 > decimalNum) {
                str.delete(is_int + pointStr, is_int + pointStr + 1)
                return str.toString()
            }
        } else {
            // With no dot, more than intNum digits removes the character at index intNum, e.g.
            // "123456" becomes "12345".
            if (s.length > intNum) {
                str.delete(intStr - 1, intStr)
                return str.toString()
            }
        }

        return str.toString()

    }
}
