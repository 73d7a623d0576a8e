/*
 * Declares the callback contracts between the payment screens and their presenters: a container
 * screen, one large Presenter, and small view interfaces that each report one step of the flow.
 * Most step views pair a success method with an error method that takes a nullable ErrorRsps, so a
 * failure can arrive without details. The QR payment pair is separate. QrPayView receives its
 * presenter through setPresenter, and QrPayPresenter.toPay passes a PayManager.PayCallBack along,
 * so payment results reach the caller through that callback rather than through these view
 * methods.
 */
package com.briledex.ecentm.consumer.core.pay.contract

import android.support.v4.app.Fragment
import com.daotangbill.exlib.base.DtBasePresenter
import com.daotangbill.exlib.base.DtBaseView
import com.briledex.ecentm.consumer.model.api.CashoutBean
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.pojo.BankBean
import com.briledex.ecentm.consumer.model.pojo.CashoutIndexBean
import com.briledex.ecentm.consumer.model.pojo.ChannelBean
import com.briledex.ecentm.consumer.model.pojo.CashoutStartBean
import com.briledex.ecentm.consumer.model.pojo.UserBean

interface PayContract {

    /**
     * Implemented by the hosting screen and handed to the Presenter through setAct, which accepts
     * null.
     */
    interface PayContainer {
        fun noChannel()
        fun showChannel(success: Boolean, error: ErrorRsps?)
        fun channelAvailable(available: Boolean, error: ErrorRsps?)
        fun setCard(bankBean: BankBean?)
        fun setChannel(channelBean: ChannelBean?)
    }


    /**
     * Extending PayResultPresenter means every Presenter also exposes a nullable failure value
     * alongside its own state.
     */
    interface Presenter : DtBasePresenter, PayResultPresenter {
        fun setAct(view: PayContainer?)
        var  channel: ChannelBean?
        var bankCard: BankBean?
        fun addParams(view: ChannelView?)
        fun register(act: Fragment?)
        fun getUser(): UserBean?
        fun setUser(userBean: UserBean)
        fun checkChannel()
        val cashoutBean: CashoutBean
        val channelList: List<ChannelBean>
        fun getUserChannels(bankCardId: String, price: Int)
        val checkBack: CashoutStartBean?
        fun initCard(view: ChannelView?)//提现
        fun initCard(view: BankCardsView?) //获取银行卡
        val bankCardList: List<BankBean>

        /**
         * 首次使用 银行卡
         */
        fun toFirstInitCard(view: FirstUseCardView?)

        /**
         * 首次添加 发送验证码
         */
        fun toSendSms(view: SmsView?)

        /**
         * 首次添加 检查验证码
         */
        fun toCheckSms(view: SmsView?)

        /**
         * Both inputs are nullable and the text is passed as a mutable StringBuffer; the outcome
         * comes back through PayWebView's success or error method.
         */
        fun getWebContent(view: PayWebView?,stringBuffer: StringBuffer?)
        fun toPayCashout(view: PswView?,psw:StringBuffer)
    }


    interface PayResultPresenter {
        val failure: ErrorRsps?
    }

    interface SmsView {
        //发送短信
        fun smsSuccess()

        fun smsError(error: ErrorRsps?)

        //验证
        fun checkSmsSuccess()

        fun checkSmsError(error: ErrorRsps?)
    }

    interface FirstUseCardView {
        fun firstAddSuccess()

        fun firstAddError(error: ErrorRsps?)
    }

    interface ChannelView {
        /**
         * 找不到账号 或没有支付密码
         */
        fun noPayPsw()

        /**
         * 开始支付
         */
        fun startPay()

        /**
         * 初始化参数 如 几点费用啥的
         */
        fun paramsSuccess(back: CashoutStartBean?)

        fun paramsError(error: ErrorRsps?)

        /**
         * 显示银行卡
         */
        fun initView(bean: CashoutIndexBean?)
    }

    /**
     * Unlike the other step views, this one is bound to the Presenter type through DtBaseView.
     */
    interface UnionpayView: DtBaseView<Presenter>{
        fun error(error: ErrorRsps?)
        fun netError()
    }

    interface BankCardsView {
        fun initBankCards()
    }

    interface PayWebView {
        fun getWebContentSuccess(content:String?)

        fun getWebContentError(error: ErrorRsps?)
    }

    interface PswView{
        fun pswSuccess()
        fun pswError(error: ErrorRsps?)
        fun netError()
    }

    interface QrPayView {
        fun showError(error: ErrorRsps?)
        fun setChannelList(channels: List<ChannelBean>?)
        fun setPresenter(presenter: QrPayPresenter?)
        fun paySuccess(message: String)
        fun payError(message: String)
    }

    interface QrPayPresenter {
        fun  getChannel()
        fun  setView(qrPayView: QrPayView)
        fun  setChannel(channelBean: ChannelBean)
        /**
         * The amount arrives as a String in num, and the chosen channel is passed again here even
         * though setChannel exists.
         */
        fun  toPay(payCallBack: PayManager.PayCallBack, num: String,channelBean: ChannelBean)
    }

}
