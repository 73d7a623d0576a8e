/*
 * Drives a card-collection screen. It reads fee settings and order state from the app server
 * through ApiService, sends user, card and order requests through the SDK wrapper in
 * AppManager.instance.flmWrap, and updates its views from both. Every wrapper answer arrives on
 * the ICallBackMsg methods, where callBackSuccess routes it by tag, so one answer often sends the
 * next request: authorization leads to a user query, the user query to a card-list query, and the
 * card list to a server check that can delete a card that no longer matches. checkMerchantPosInfo
 * fills the fee fields and showShopView swaps them; the amount watcher reads them to recompute the
 * shown costs on every edit. checkToPay validates the amount, goods type and debit status, fetches
 * an order number and hands the order to the wrapper.
 */
package com.briledex.ecentm.consumer.core.pospayfreemy

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.Spanned
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.com.selledex.butt.ICallBackMsg
import cn.com.selledex.data.PayType
import cn.com.selledex.data.T0
import cn.com.selledex.data.T0_JXSH
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.daotangbill.exlib.commons.logger.Lerror
import com.daotangbill.exlib.commons.logger.LoggerPrinter
import com.daotangbill.exlib.commons.toast.Terror
import com.daotangbill.exlib.commons.toast.Tnormal
import com.daotangbill.exlib.commons.utils.judgeNumber
import com.daotangbill.exlib.ui.suppertext.SuperButton
import com.google.gson.Gson
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.Router
import com.briledex.ecentm.consumer.UserRepertory
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.core.card.ReceivablesCardActivity
import com.briledex.ecentm.consumer.core.pospayfreemy.model.BankCard
import com.briledex.ecentm.consumer.core.pospayfreemy.model.UserInfoBean
import com.briledex.ecentm.consumer.core.realuser.NewRealUserActivity
import com.briledex.ecentm.consumer.core.wallet.GoldStreamActivity
import com.briledex.ecentm.consumer.dialog.showErrorTipDialog
import com.briledex.ecentm.consumer.dialog.showErrorTipDialogBySms
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.pojo.BannerBean
import com.briledex.ecentm.consumer.model.pojo.LklNewOrderBean
import com.briledex.ecentm.consumer.model.pojo.RoleCashoutBean
import com.briledex.ecentm.consumer.utils.StringUtils
import org.json.JSONObject
import java.io.Serializable
import java.math.BigDecimal
import java.text.DecimalFormat

/**
 * Passes itself as the callback on every wrapper request it makes, so results for all request
 * kinds arrive on the same three ICallBackMsg methods.
 */
class FLMMainActivity : BaseActivity(), ICallBackMsg {

    /**
     * When checkMerchantPosInfo reports this order status, refreshView opens FLMPacketTaskActivity
     * and closes this screen; any other status, including null, keeps the screen open.
     */
    private var posOrderStatus0 = 0
    private val posOrderStatus1 = 1

    /**
     * Last posOrderStatus copied from merchInfo in refreshView; it is null until a record with a
     * status has been loaded.
     */
    private var flmOrderStatus: Int? = posOrderStatus0

    /**
     * Server record from checkMerchantPosInfo. It holds both rate sets, flm* and flm2*, that
     * showShopView chooses between, and consumerStandard, which decides whether the fee rows are
     * shown.
     */
    private var merchInfo: LklNewOrderBean? = null

    private var flmUserInfo: UserInfoBean? = null

    /**
     * Cash-out role from getCashoutRoleInfo; its debit number is compared with flmCardNo to detect
     * a changed card.
     */
    private var roleBean: RoleCashoutBean? = null
    /**
     * Parameters for requestRemoteAuthorization, filled once in onCreate and reused on every
     * onResume.
     */
    private var bundle: Bundle = Bundle()
    /**
     * Goods type chosen in showOptionsView; checkToPay will not start an order while it is null.
     */
    private var transType: PayType? = null

    /**
     * Active fee set. Rates are fractions of the amount and fees are fixed amounts in fen:
     * refreshView shows a rate of 0.0055 as 0.55%, and the watcher adds the fee to the amount in
     * fen. flm_* is the user's own fee, upFlm_* feeds tv_up_fee, and base_* is the cost subtracted
     * from the amount to give the expected value.
     */
    private var flm_rate:Double? = 0.0
    private var flm_fee:Int? = 0
    private var upFlm_rate:Double? = 0.0
    private var upFlm_fee:Int? = 0
    private var base_rate:Double? = 0.0
    private var base_fee:Int? = 0
    /**
     * refreshView clears this once the order status is not posOrderStatus0, so later onStart calls
     * stop requesting the merchant record again.
     */
    private var needCheckPosStatus = true

    /**
     * Together with Opt_authenFlag (1) and Opt_cashCardFlag (2) further down, this value (0) tells
     * the UserInfoQuery answer which action started the query.
     */
    private var Opt_Query = 0

    /**
     * Set by checkUserInfoOfFlm and read when the answer arrives; if a second query is sent before
     * the first answer, the latest value decides how both answers are handled.
     */
    private var currentOpt: Int = Opt_Query

    /**
     * Card from the last CashCardNoQuery answer that had code 0000 and data; its cardIdx and
     * cardNo are sent when a changed card is deleted.
     */
    var bankCard: BankCard? = null
    var isBindCard = false

    /**
     * Card number from the wrapper's card list, compared with the server's debit number in
     * getCashoutRoleInfo.
     */
    private var flmCardNo :String? = null
    /**
     * Chooses the message shown after a CashCardNoDelete answer: 1 shows the re-bind dialog, 2 a
     * success toast, any other value nothing.
     */
    var unbindCardType = 0
    /**
     * Index into shopValues: 0 selects the flm* rates and T0_JXSH pay types, any other value the
     * flm2* rates and T0 pay types. It is also sent with the order-number request.
     */
    private var shopType = 0
    /**
     * Last picked goods index, used to reopen the picker on the same row.
     */
    private var select1 = 0

    private val shopValues = mutableListOf<String>(
            "精选商户"
            ,"普通商户")

    /**
     * These three lists are matched by index: the picker shows payNames, and the picked index is
     * looked up in jxsh_payValues or ptsh_payValues. All three must keep the same order and
     * length.
     */
    private val payNames = mutableListOf<String>("超市电器类", "服装百货类", "酒店餐饮类", "珠宝娱乐类", "汽车消费类")
    private val jxsh_payValues = mutableListOf<PayType>(
            T0_JXSH.JXSH_PAYTYPE_SUPERMARKET,
            T0_JXSH.JXSH_PAYTYPE_CLOTHING,
            T0_JXSH.JXSH_PAYTYPE_HOTEL,
            T0_JXSH.JXSH_PAYTYPE_JEWELLERY,
            T0_JXSH.JXSH_PAYTYPE_CAR_CONSUME
    )

    private val ptsh_payValues = mutableListOf<PayType>(
            T0.PAYTYPE_SUPERMARKET,
            T0.PAYTYPE_DEPARTMENT,
            T0.PAYTYPE_DINING,
            T0.PAYTYPE_JEWELLERY,
            T0.PAYTYPE_CAR_CONSUME
    )

    /**
     * Sets up the title bar, fills the authorization bundle and wires the listeners. The wrapper
     * requests start in onResume and the merchant check in onStart.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<ImageView>(R.id.tab_back)!!.setOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.tab_tv)!!.text = "付临门收款"
        findViewById<TextView>(R.id.tab_other)!!.visibility = View.GONE

        bundle.putString("appKey", "YOUR_FLM_APP_KEY")
        bundle.putString("bundleId", "com.briledex.ecentm.consumer")

        initView()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // proDialogDismiss closes this dialog in the UserInfoQuery branch of callBackSuccess,
        // where the chain started by this authorization request ends, or in callBackMessage when
        // the wrapper reports a message instead.
        showProgressDialog("正在检查用户信息，请稍后")
        AppManager.instance.flmWrap?.requestRemoteAuthorization(bundle, this)

        // The authorization request has already been sent when this check runs. Both buttons
        // finish the screen, the confirm button after opening NewRealUserActivity, and
        // isCancelable false stops the dialog from being dismissed any other way.
        if (UserRepertory.userReal().not()) {
            val dialog = showErrorTipDialog(this,
                    "实名认证", "请您先完成实名认证", "取消", "确认")
            dialog?.setDialogListener {
                dialog.dismissAllowingStateLoss()
                finish()
            }
            dialog?.setDialogListener2 {
                dialog.dismissAllowingStateLoss()
                val intent = Intent(this, NewRealUserActivity::class.java)
                startActivity(intent)

                finish()
            }
            dialog?.isCancelable = false
        }
    }

    /**
     * onStart runs before onResume on each start, so the merchant record is requested again until
     * refreshView sees an order status other than posOrderStatus0.
     */
    override fun onStart() {
        super.onStart()
        if(needCheckPosStatus){
            checkMerchantPosInfo()
        }
    }

    /**
     * onRestart only runs after the screen was stopped, not on first launch, so the user is
     * refreshed only when the screen comes back.
     */
    override fun onRestart() {
        super.onRestart()
        UserRepertory.refreshUser()
    }

    /**
     * Only wires listeners and the amount watcher; nothing here reads the fee fields until the
     * user types.
     */
    private fun initView() {
        findViewById<LinearLayout>(R.id.layout_poster)?.let {
            it.visibility = View.GONE
        }
        findViewById<TextView>(R.id.btn_pay)?.let {
            it.text = fromHtml("<u>我有设备,直接刷卡</u>")
        }
        findViewById<TextView>(R.id.btn_pay)?.setOnClickListener {
        }
        findViewById<ImageButton>(R.id.btn_buyPos)?.setOnClickListener {
            startActivity(Intent(this, BuyDeviceActivity::class.java))
        }
        findViewById<TextView>(R.id.tv_levelUp)?.setOnClickListener {
            val bean = BannerBean(
                    R.drawable.a_bg_home_ad,
                    "E微贷",
                    "APP://circle-promote")
            Router.skipBanner(this, bean)
        }
        findViewById<EditText>(R.id.txt_amount)?.let {
            it.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                // Recomputes the fee rows on every change. Amounts are worked in fen: the text is
                // multiplied by 100, so 100.00 becomes 10000.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    val maxInteger = 5
                    val maxFract = 2

                    // judgeNumber limits the text to 5 integer and 2 fraction digits. When it
                    // returns something different, the setText below fires this listener again
                    // with the cleaned text, and the calculations run only on that second pass.
                    var newStr = s.judgeNumber(maxInteger, maxFract)
                    if (newStr != s.toString()) {
                        findViewById<EditText>(R.id.txt_amount)?.setText(newStr)
                    } else {
                        findViewById<EditText>(R.id.txt_amount)?.setSelection(newStr.length)

                        // A blank field, a lone 0, or a debit status other than S shows dashes,
                        // and the fee fields are not read.
                        if (newStr.isEmpty() || newStr  == "0" || UserRepertory.getUser().debitCardStatus != "S") {
                            findViewById<TextView>(R.id.tv_expect_value)?.setText("-")
                            findViewById<TextView>(R.id.tv_my_fee)?.setText("-")
                            findViewById<TextView>(R.id.tv_up_fee)?.setText("-")
                            return
                        }

                        try {
                            val strAmount = findViewById<EditText>(R.id.txt_amount)?.text.toString()

                            val amount = BigDecimal(strAmount).multiply(BigDecimal("100"))
                            // The base cost is rounded half up, while the user's own fee is
                            // rounded up. For 100.00 with base_rate 0.006, base_fee 300, flm_rate
                            // 0.0055 and flm_fee 200: cost = 60 + 300 = 360, fee = 55 + 200 = 255,
                            // and the expected value is 10000 − 360 = 9640 fen.
                            val calculateCost = amount.multiply(BigDecimal(base_rate!!.toString())).setScale(0, BigDecimal.ROUND_HALF_UP).add(BigDecimal(base_fee!!.toString()))

                            val calculateFee = amount.multiply(BigDecimal(flm_rate!!.toString())).setScale(0,BigDecimal.ROUND_UP).add(BigDecimal(flm_fee!!.toString()))

                            findViewById<TextView>(R.id.tv_my_fee)?.setText(StringUtils.formatPrice( calculateFee.toInt()) + "元")
                            val calculateAmt = amount.subtract(calculateCost)
                            LoggerPrinter.log(Log.ERROR, null,"amount="+amount.toString()+",lklFee="+calculateCost.toString()+", amount-lklFee="+(amount.subtract(calculateCost)))
                            findViewById<TextView>(R.id.tv_expect_value)?.setText(StringUtils.formatPrice(calculateAmt.toInt()) + "元")

                            // When the base cost exceeds the user's fee, the expected value also
                            // shows the difference as a rebate. The rebate uses the unrounded
                            // products and truncates only the difference: with the numbers above
                            // it is 360 − 255 = 105 fen, and products of 60.4 and 55.5 would give
                            // 4.9, shown as 4.
                            if (calculateCost.let { it > calculateFee }) {
                                val calculatePt = amount.multiply(BigDecimal(base_rate!!.toString())).add(BigDecimal(base_fee!!.toString()))
                                val calculateMy = amount.multiply(BigDecimal(flm_rate!!.toString())).add(BigDecimal(flm_fee!!.toString()))
                                val text2 = "${StringUtils.formatPrice(calculateAmt.toInt())}元 +返佣${StringUtils.formatPrice(calculatePt.subtract(calculateMy).setScale(0, BigDecimal.ROUND_DOWN).toInt())}元"
                                findViewById<TextView>(R.id.tv_expect_value)?.text = text2
                                LoggerPrinter.log(Log.ERROR, null,"a="+calculatePt.toString()+",b="+calculateMy.toString()+", a-b="+(calculatePt.subtract(calculateMy)))
                            }

                            // A missing or zero upline rate leaves the row blank; otherwise the
                            // figure is rounded up, like the user's fee.
                            if (upFlm_rate == null || (upFlm_rate == 0.0) ) {
                                findViewById<TextView>(R.id.tv_up_fee)?.setText(" ")
                            } else {
                                val calculateUp = amount.multiply(BigDecimal(upFlm_rate!!.toString())).setScale(0, BigDecimal.ROUND_UP).add(BigDecimal(upFlm_fee!!.toString()))
                                findViewById<TextView>(R.id.tv_up_fee)?.setText(StringUtils.formatPrice( calculateUp.toInt()) + "元")
                            }
                        } catch (e: NumberFormatException) {
                            // Any failure in the block, including a null rate or fee reaching !!,
                            // is only printed; rows not yet written keep their previous text.
                            e.printStackTrace()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                }
            })
        }
        findViewById<SuperButton>(R.id.btn_next)?.let {
            it.setOnClickListener {
                checkToPay()
            }
        }
        findViewById<LinearLayout>(R.id.layout_real_user)?.let {
            it.setOnClickListener {
                // Starts a user query whose answer is handled by the Opt_authenFlag branch of
                // callBackSuccess.
                checkUserInfoOfFlm(Opt_authenFlag)
            }
        }
        // BindCardClickListener receives this activity; because checkUserInfoOfFlm and
        // Opt_cashCardFlag are internal, code outside this class in the same module can start the
        // card-bind query.
        findViewById<LinearLayout>(R.id.layout_bing_card)?.setOnClickListener(BindCardClickListener(this))

        findViewById<LinearLayout>(R.id.layout_goods_type)?.let {
            it.setOnClickListener {
                showOptionsView()
            }
        }
        findViewById<LinearLayout>(R.id.layout_shop_type)?.let {
            it.setOnClickListener {
            }
        }
    }

    /**
     * Sends a user query for the logged-in phone number. The result arrives in callBackSuccess
     * under the UserInfoQuery tags, where currentOpt picks the branch; the default opt only
     * refreshes the labels.
     */
    internal fun checkUserInfoOfFlm(opt: Int = Opt_Query) {
        currentOpt = opt
        val bundle = Bundle()
        bundle.putString("mobileNo", UserRepertory.userPhone)
        AppManager.instance.flmWrap?.requestRemoteUserQuery(bundle, this)
    }

    private fun getCashoutRoleInfo() {
        ApiService.instance
                .getCashoutRoleInfo()
                .enqueue(object : BaseCallBack<BaseRsps<RoleCashoutBean>>() {
                    override fun onSuccess(data: BaseRsps<RoleCashoutBean>?) {
                        roleBean = data?.data

                        //如果服务器返回的银行卡号有值 并且与本地不相同
                        if (!roleBean?.debit?.debitNo.isNullOrEmpty()
                                && roleBean?.debit?.debitNo != flmCardNo
                        ) {
                            LoggerPrinter.log(Log.ERROR, null, "===============已换卡,请重新绑定:旧" + flmCardNo + "---->新" + roleBean?.debit?.debitNo)
                            findViewById<TextView>(R.id.tv_bind_card)?.text = "已换卡,请重新绑定"
                            val bundle = Bundle()
                            // The card deleted is the one stored from the last CashCardNoQuery
                            // answer, identified by its cardIdx and cardNo.
                            bundle.putString("cardIdx", bankCard?.cardIdx)
                            bundle.putString("cardNo", bankCard?.cardNo)
                            bundle.putString("mobileNo", UserRepertory.userPhone)

                            // Set before the delete request so that the CashCardNoDelete answer
                            // shows the re-bind dialog rather than a toast.
                            unbindCardType = 1

                            AppManager.instance.flmWrap?.requestRemoteCashCardNoDelete(bundle, this@FLMMainActivity)
                        }
                    }

                    override fun onError(code: Int?, error: ErrorRsps?) {
                        showErrorTipDialogBySms(supportFragmentManager, error)
                    }

                    override fun onEnd() {
                        super.onEnd()
                    }

                })
    }

    /**
     * Loads the merchant record and copies its flm* rate set into the active fee fields, matching
     * the default shopType of 0, then redraws through refreshView. A failure only shows an error
     * dialog and leaves the fee fields as they were.
     */
    private fun checkMerchantPosInfo() {
        ApiService.instance.lklCheckMerchantPosInfo("flm")
                .enqueue(object : BaseCallBack<BaseRsps<LklNewOrderBean>>() {
                    override fun onSuccess(data: BaseRsps<LklNewOrderBean>?) {
                        merchInfo = data?.data
                        flm_rate = merchInfo?.flmRate
                        flm_fee = merchInfo?.flmFee
                        upFlm_rate = merchInfo?.flmUpRate
                        upFlm_fee = merchInfo?.flmUpFee
                        base_fee = merchInfo?.flmBaseFee
                        base_rate = merchInfo?.flmBaseRate

                        refreshView()
                    }

                    override fun onError(code: Int?, error: ErrorRsps?) {
                        showErrorTipDialogBySms(supportFragmentManager, error)
                    }

                    override fun onEnd() {
                        super.onEnd()
                    }

                })
    }

    /**
     * Either leaves the screen or readies it for taking payments, then redraws the level-specific
     * labels and the rate summary from the active fee fields.
     */
    private fun refreshView() {
        flmOrderStatus = merchInfo?.posOrderStatus
        // Status posOrderStatus0 opens FLMPacketTaskActivity and finishes, and the rest of this
        // method still runs after finish(). A null status takes the else branch, so it stops the
        // merchant re-check just like any other status.
        if (flmOrderStatus != null && flmOrderStatus == posOrderStatus0) {
            startActivity(Intent(this, FLMPacketTaskActivity::class.java))
            finish()
        } else {
            findViewById<LinearLayout>(R.id.layout_poster)?.let {
                it.visibility = View.GONE
            }

            needCheckPosStatus = false
            findViewById<TextView>(R.id.tab_other)?.let {
                it.text = "收款记录"
                it.visibility = View.VISIBLE

                // The records tab opens GoldStreamActivity with type flm.
                findViewById<TextView>(R.id.tab_other)!!.setOnClickListener {
                    startActivity(Intent(this, GoldStreamActivity::class.java).apply {
                        putExtra("type", "flm")
                    })
                }
            }
        }

        // Level A hides the upline row and the level-up link. B, C and D only relabel the upline
        // row, and other levels change nothing here.
        UserRepertory.getUser()?.userLv?.let {
            when(it) {
                "A" -> {
                    findViewById<TextView>(R.id.tv_up)?.visibility = View.INVISIBLE
                    findViewById<TextView>(R.id.tv_up_fee)?.text = " "
                    findViewById<TextView>(R.id.tv_up_fee)?.visibility = View.INVISIBLE
                    findViewById<TextView>(R.id.tv_levelUp)?.visibility = View.INVISIBLE
                }

                "B" -> findViewById<TextView>(R.id.tv_up)!!.text = "城市服务商手续费:"
                "C" -> findViewById<TextView>(R.id.tv_up)!!.text = "运营商手续费:"
                "D" -> findViewById<TextView>(R.id.tv_up)!!.text = "主管手续费:"
            }
        }

        // A null flm_rate is logged and shown as 0.00%; a rate of 0.0055 becomes 0.55, which the
        // two-decimal format prints as 0.55%.
        val rate: Double? = try {
            if(flm_rate == null){
                LoggerPrinter.log(Log.ERROR, null, "======merchInfo?.rate为null"   )
            }
            (flm_rate?.toDouble() ?: 0.0) * 100
        } catch (e: NumberFormatException) {
            e.printStackTrace()
            null
        }

        val rateStr = if (rate != null) (DecimalFormat("0.00").format(rate) + "%") else ""

        if(flm_fee == null){
            LoggerPrinter.log(Log.ERROR, null, "======merchInfo?.fee"   )
        }
        // A null fee leaves the fee part empty, so the label shows only the rate followed by the
        // plus sign.
        val feeStr = flm_fee?.let { StringUtils.formatPrice3(it) + "元手续费" } ?: ""

        findViewById<TextView>(R.id.tv_fee_value)?.let {
            it.text = "$rateStr + $feeStr"
        }

        // consumerStandard 1 shows the fee and expected-value rows, and the upline pair stays
        // hidden for level A so the level branch above is not undone. Any other value, including
        // null, hides all eight views.
        if (merchInfo?.consumerStandard == 1) {
            findViewById<TextView>(R.id.tv_expect_text)?.let {
                it.visibility = View.VISIBLE
            }
            findViewById<TextView>(R.id.tv_expect_value)?.let {
                it.visibility = View.VISIBLE
            }
            findViewById<TextView>(R.id.tv_fee_text)?.let {
                it.visibility = View.VISIBLE
            }
            findViewById<TextView>(R.id.tv_fee_value)?.let {
                it.visibility = View.VISIBLE
            }
            findViewById<TextView>(R.id.tv_my)?.let {
                it.visibility = View.VISIBLE
            }
            findViewById<TextView>(R.id.tv_my_fee)?.let {
                it.visibility = View.VISIBLE
            }
            if (UserRepertory.getUser()?.userLv != "A") {
                findViewById<TextView>(R.id.tv_up)?.let {
                    it.visibility = View.VISIBLE
                }
                findViewById<TextView>(R.id.tv_up_fee)?.let {
                    it.visibility = View.VISIBLE
                }
            }
        } else {
            findViewById<TextView>(R.id.tv_expect_text)?.let {
                it.visibility = View.INVISIBLE
            }
            findViewById<TextView>(R.id.tv_expect_value)?.let {
                it.visibility = View.INVISIBLE
            }
            findViewById<TextView>(R.id.tv_fee_text)?.let {
                it.visibility = View.INVISIBLE
            }
            findViewById<TextView>(R.id.tv_fee_value)?.let {
                it.visibility = View.INVISIBLE
            }
            findViewById<TextView>(R.id.tv_my)?.let {
                it.visibility = View.INVISIBLE
            }
            findViewById<TextView>(R.id.tv_my_fee)?.let {
                it.visibility = View.INVISIBLE
            }
            findViewById<TextView>(R.id.tv_up)?.let {
                it.visibility = View.INVISIBLE
            }
            findViewById<TextView>(R.id.tv_up_fee)?.let {
                it.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Checks the entered amount, goods type and debit status in that order, stopping at the first
     * failure with a message. It then fetches an order number from the server and passes the order
     * to the wrapper.
     */
    private fun checkToPay() {
        val orderAmt: String = findViewById<EditText>(R.id.txt_amount)?.text.toString()
        val amount: Int
        if (orderAmt.isEmpty()) {
            Terror("请输入金额")
            return
        }

        // Rounded to the nearest fen, the amount the SDK's order is made for.
        amount = Math.round(findViewById<EditText>(R.id.txt_amount)?.text.toString().toDouble() * 100).toInt()
        // An input such as 0.004 rounds to 0 fen and is treated like an empty field.
        if (amount == 0) {
            Terror("请输入金额")
            return
        }

        // Limits are in fen: amounts below 1000 (10 yuan) or above 5000000 (50,000 yuan) are
        // refused, and both end values are accepted.
        if (amount < 1000) {
            Terror("交易金额不能小于10元")
            return
        }

        if (amount > 5000000) {
            Terror("交易金额不能大于5万元")
            return
        }

        if (transType == null) {
            Terror("请选择商品类型")
            return
        }

        // O and P stop the order while it is under review, and S continues. Every other status,
        // including empty and F, opens a dialog whose confirm button leads to
        // ReceivablesCardActivity; F only changes the wording.
        when (UserRepertory.getUser().debitCardStatus) {
            "O", "P" -> {
                showErrorTipDialog(this, "您提交的收款权限目前正在审核中，请稍后再试")
                return
            }
            "S" -> {

            }
            else -> {
                val msg = when (UserRepertory.getUser().debitCardStatus) {
                    //""-待完善，F-审核失败，S-审核通过，O-提交审核，P-处理中
                    "F" -> "您提交的收款权限审核失败，请重新提交"
                    else -> "请您先完善收款权限"
                }

                val dialog = showErrorTipDialog(this,
                        "收款权限", msg, "取消", "确认")
                dialog?.setDialogListener {
                    dialog.dismissAllowingStateLoss()
                }
                dialog?.setDialogListener2 {
                    dialog.dismissAllowingStateLoss()
                    val intent = Intent(this, ReceivablesCardActivity::class.java)
                    startActivity(intent)
                }
                dialog?.isCancelable = false
                return
            }
        }

        // The dialog stays up until onEnd, whether the server answers or fails.
        showProgressDialog()
        // The order number is requested for the amount in fen and the current shopType. The
        // wrapper request is only made when a non-empty number comes back; otherwise nothing more
        // happens.
        ApiService.instance.flmGetPayOrderNo(amount,shopType)
                .enqueue(object : BaseCallBack<BaseRsps<String>>() {
                    override fun onSuccess(baseRsps: BaseRsps<String>?) {
                        val data = baseRsps?.data

                        if (!data.isNullOrEmpty()) {
                            val bundle = Bundle()
                            // orderAmt is sent as the text typed, in yuan, not as the rounded fen
                            // value sent to the server, and the server's order number travels as
                            // orderRemark.
                            bundle.putString("orderAmt", findViewById<EditText>(R.id.txt_amount).text.toString())
                            bundle.putString("toUserPhone", UserRepertory.userPhone)
                            bundle.putString("orderRemark", data)
                            // transType is non-null here because checkToPay returned earlier when
                            // it was null, and showOptionsView only assigns values from the lists.
                            bundle.putSerializable("transType", transType as Serializable)

                            AppManager.instance.flmWrap?.requestRemoteRequestOrder(bundle, this@FLMMainActivity)
                        }
                    }

                    override fun onError(code: Int?, error: ErrorRsps?) {
                        showErrorTipDialogBySms(supportFragmentManager, error)
                    }

                    override fun onEnd() {
                        super.onEnd()
                        proDialogDismiss()
                    }
                })
    }

    /**
     * Routes wrapper answers by tag, accepting each answer under both the plain tag and its .Req
     * form. Unknown tags are ignored.
     */
    override fun callBackSuccess(data: String?, tag: String?) {
        LoggerPrinter.log(Log.ERROR, null, "1 callBackSuccess:data=$data,tag=$tag")
        when(tag){
            "UserInfoQuery.Req" , "UserInfoQuery"-> {
                proDialogDismiss()
                flmUserInfo = Gson().fromJson(data, UserInfoBean::class.java)

                LoggerPrinter.log(Log.ERROR, null, "当前用户信息：${flmUserInfo?.user?.toString()}")

                // Query mode only updates the labels. authenFlag 2, 3 and 4 map to under review,
                // verified and failed, and anything else, including null, maps to not verified;
                // cashCardFlag 0 means no card is bound.
                if (currentOpt == Opt_Query) {
                    when(flmUserInfo?.user?.authenFlag) {
                        "2" -> findViewById<TextView>(R.id.tv_real_user).text = "审核中"
                        "3" -> findViewById<TextView>(R.id.tv_real_user).text = "已认证"
                        "4" -> findViewById<TextView>(R.id.tv_real_user).text = "认证失败"
                        else -> findViewById<TextView>(R.id.tv_real_user).text = "未认证"
                    }

                    if (flmUserInfo?.user?.cashCardFlag == "0") {
                        findViewById<TextView>(R.id.tv_bind_card).text = "未绑定"
                    } else {
                        findViewById<TextView>(R.id.tv_bind_card).text = "已绑定"
                        AppManager.instance.flmWrap?.requestRemoteBindedBankCardList(null, this)
                    }
                } else if (currentOpt == Opt_authenFlag) {
                    // Flags "0", "1" and "4" go to the upload screen once checkFlm answers; an
                    // error from checkFlm is shown in a dialog.
                    when(flmUserInfo?.user?.authenFlag) {
                        "0", "1", "4" -> {
                            ApiService.instance.checkFlm()
                                    .enqueue(object : BaseCallBack<BaseRsps<Boolean>>() {
                                        override fun onSuccess(data: BaseRsps<Boolean>?) {

                                            val isAuthorization: Boolean? = data?.data

                                            val intent = Intent(this@FLMMainActivity, AuthenImageUploadActivity::class.java)
                                            intent.putExtra("isAuthorization", isAuthorization as Serializable?)
                                            startActivity(intent)
                                        }
                                        override fun onError(code: Int?, error: ErrorRsps?) {
                                            showErrorTipDialogBySms(supportFragmentManager, error)
                                        }
                                    })

                        }

                        "2" -> {
                            showErrorTipDialog(this, "您提交的实名认证信息正在审核中，请稍后再试")
                        }

                        "3" -> {
                            showErrorTipDialog(this, "您提交的实名认证信息已通过，无需再操作")
                        }

                        "5" -> {
                            showErrorTipDialog(this, "您提交的实名认证信息正在上传中")
                        }

                        else -> showErrorTipDialog(this, "当前实名认证信息未知,请重试")
                    }
                } else if (currentOpt == Opt_cashCardFlag) {
                    // Card binding only opens when authenFlag is 3; any other flag shows a toast
                    // asking the user to finish verification first.
                    when(flmUserInfo?.user?.authenFlag) {
                        "3" -> startActivity(Intent(this, CashCardBindActivity::class.java))
                        else -> Terror("请先完成付临门实名认证,再进行此操作")
                    }
                }



                // The card list is requested after every user-query answer, whichever branch ran,
                // so the card label and bankCard are refreshed each time.
                AppManager.instance.flmWrap?.requestRemoteBindedBankCardList(null, this)
            }

            "CashCardNoDelete.Req" , "CashCardNoDelete" -> {
                when(unbindCardType){
                    1 -> showErrorTipDialog(this, "提示","您的收款卡已改变\n请重新绑定","确定")
                    2 -> Tnormal("解绑成功")
                }

            }

            "CashCardNoQuery.Req" , "CashCardNoQuery" -> {
                // The answer is parsed as JSON, and only code 0000 changes anything. With data
                // present, the card is stored and shown as bank name and number; without data, the
                // label reads as unbound. Other codes leave the label unchanged.
                val jsonObjectMain = JSONObject(data)
                Lerror("CashCardNoQuery=$jsonObjectMain")

                if (jsonObjectMain.getString("code") == "0000") {
                    if (jsonObjectMain.has("data")) {
                        bankCard = BankCard()

                        val jsonObject = jsonObjectMain.getJSONObject("data")
                        findViewById<TextView>(R.id.tv_bind_card).text = jsonObject.getString("bankName") + "\n" + jsonObject.getString("cardNo")
                        isBindCard = true
                        bankCard?.cardNo = jsonObject.getString("cardNo")
                        bankCard?.bankId = jsonObject.getString("bankBranchId")
                        bankCard?.cardIdx = jsonObject.getString("cardIdx")
                        bankCard?.bankName = jsonObject.getString("bankBranchName")
                        flmCardNo = jsonObject.getString("cardNo") //pos机内卡号

                        LoggerPrinter.log(Log.ERROR, null,"===============flmCardNo="+flmCardNo)
                        LoggerPrinter.log(Log.ERROR, null,
                                "===============获取收款权限的卡号是否改变"
                        )

                        // Runs only after flmCardNo has been set just above, because the role
                        // check compares the server's card against it.
                        getCashoutRoleInfo()
                    } else {
                        findViewById<TextView>(R.id.tv_bind_card).text = "未绑定"
                    }
                }
            }

            "Authorization","Authorization.Req"-> {
                // Authorization has finished, so a plain Opt_Query user query follows; its answer
                // is what closes the progress dialog opened in onResume.
                checkUserInfoOfFlm()
            }

        }
    }

    override fun callBackSuccess(data: String?) {
        LoggerPrinter.log(Log.ERROR, null, "2 callBackSuccess:data=$data")

    }

    /**
     * The progress dialog closes first. A message starting with the empty-phone prefix is ignored,
     * one containing the bind-card phrase opens CashCardBindActivity, and any other message is
     * shown in a dialog.
     */
    override fun callBackMessage(data: String?) {
        proDialogDismiss()

        LoggerPrinter.log(Log.ERROR, null, "3 callBackMessage:data=$data")

        if (data?.startsWith("获取用户的手机号为空")==true) {
            // nothing to do when the phone number is missing
        } else {
            if(data!!.indexOf("去绑卡") > -1){
                startActivity(Intent(this, CashCardBindActivity::class.java))
            }else{
                showErrorTipDialog(this, "" + data)
            }

        }
    }


    /**
     * Declared after the other fields, but only methods read these values, and methods run after
     * construction, so all three option values are set by then.
     */
    private val Opt_authenFlag   : Int = 1
    internal  val Opt_cashCardFlag: Int = 2

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only requestCode 1 with resultCode 2 is looked at, and only the payResult extra is
        // logged.
        if (requestCode == 1 && resultCode == 2) {
            if (data != null) {
                LoggerPrinter.log(Log.ERROR, null,"onActivityResult: " + data.getStringExtra("payResult"))
            }
        }
    }

    private fun fromHtml(html: String): Spanned {
        // API 24 and later take the flags argument, and older versions use the one-argument form.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(html)
        }
    }

    override fun getLayoutResource() = R.layout.act_flm_main

    /**
     * Shows the goods-type picker. The choice is taken from the list that matches the current
     * shopType, so the same row maps to a different PayType for each shop type.
     */
    private fun showOptionsView() {
        val pvOptions = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, _, _, _ ->
            //返回的分别是三个级别的选中位置

            select1 = options1

            // shopType 0 uses the T0_JXSH values, and any other value uses the T0 values.
            if(shopType == 0){
                transType = jxsh_payValues[options1]
            }else{
                transType = ptsh_payValues[options1]
            }

            findViewById<TextView>(R.id.tv_goods_type)?.text = payNames[options1]

            LoggerPrinter.log(Log.ERROR, null, "transType:" + transType.toString())
        })
                .setTitleText("选择商品类型")
                .setDividerColor(Color.GRAY)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(20)
                .build<String>()

        pvOptions.setPicker(payNames)
        // Reopens on the previous choice; select1 starts at row 0.
        pvOptions.setSelectOptions(select1)
        pvOptions.show()
    }

    /**
     * Switches the active fee fields between the two rate sets of merchInfo, clears the amount and
     * redraws the rate summary. If merchInfo is still null, every fee field becomes null.
     */
    private fun showShopView() {
        val pvOptions = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, _, _, _ ->
            //返回的分别是三个级别的选中位置

            shopType = options1

            if(shopType == 0){
                flm_rate = merchInfo?.flmRate
                flm_fee = merchInfo?.flmFee
                upFlm_rate = merchInfo?.flmUpRate
                upFlm_fee = merchInfo?.flmUpFee
                base_fee = merchInfo?.flmBaseFee
                base_rate = merchInfo?.flmBaseRate
            }else{
                flm_rate = merchInfo?.flm2Rate
                flm_fee = merchInfo?.flm2Fee
                upFlm_rate = merchInfo?.flm2UpRate
                upFlm_fee = merchInfo?.flm2UpFee
                base_fee = merchInfo?.flm2BaseFee
                base_rate = merchInfo?.flm2BaseRate
            }

            // Clearing the text fires onTextChanged with the new rates already in place, so no
            // figures computed from the old rates remain.
            findViewById<EditText>(R.id.txt_amount)?.setText(null)
            // refreshView also re-evaluates the order status and leaves the screen if it is
            // posOrderStatus0.
            refreshView()

            findViewById<TextView>(R.id.tv_shop_type)?.text = shopValues[options1]

            LoggerPrinter.log(Log.ERROR, null, "shopType:" + shopType.toString())
        })
                .setTitleText("选择商户类型")
                .setDividerColor(Color.GRAY)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(20)
                .build<String>()

        pvOptions.setPicker(shopValues)
        // Always opens on row 0, whatever shop type is active.
        pvOptions.setSelectOptions(0)
        pvOptions.show()
    }

    fun dd() {
    }

}
