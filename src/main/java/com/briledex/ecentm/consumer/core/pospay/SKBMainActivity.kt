/*
 * Runs a card-payment screen that takes an amount and hands an encrypted order to the
 * FenvetixPayment cashier SDK. Each time the screen starts, it fetches merchant device info into
 * merchInfo, then shows either a device-purchase poster with a banner and rules, or the payment
 * form with its fee rates. As the amount is typed, the TextWatcher works out fees in fen from
 * merchInfo's rates. The next-step button checks the user's debit-card status, then the server's
 * device and merchant status, and only then requests encrypted order data for the SDK.
 * needCheckPosStatus is shared across these paths: it is cleared once a device is confirmed, so
 * onStart stops refetching.
 */
package com.briledex.ecentm.consumer.core.pospay

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.Html
import android.text.Spanned
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.daotangbill.exlib.commons.logger.Lerror
import com.daotangbill.exlib.commons.logger.LoggerPrinter
import com.daotangbill.exlib.commons.toast.Terror
import com.daotangbill.exlib.commons.utils.judgeNumber
import com.daotangbill.exlib.ui.suppertext.SuperButton
import com.fenvetix.cashier.ui.core.BusinessCode
import com.fenvetix.cashier.ui.core.BusinessListener
import com.fenvetix.cashier.ui.core.FenvetixPayment
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.Router
import com.briledex.ecentm.consumer.UserRepertory
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.api.BaseNoErrorCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.core.card.ReceivablesCardActivity
import com.briledex.ecentm.consumer.core.wallet.GoldStreamActivity
import com.briledex.ecentm.consumer.dialog.showErrorTipDialog
import com.briledex.ecentm.consumer.dialog.showErrorTipDialogBySms
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.api.ToLklCashoutBean
import com.briledex.ecentm.consumer.model.pojo.BannerBean
import com.briledex.ecentm.consumer.model.pojo.LklNewOrderBean
import com.briledex.ecentm.consumer.model.pojo.LklOrderBean
import com.briledex.ecentm.consumer.utils.PropertyUtils
import com.briledex.ecentm.consumer.utils.StringUtils
import com.briledex.ecentm.consumer.utils.loadImgUrlWithManager
import java.math.BigDecimal
import java.text.DecimalFormat
import retrofit2.Call

class SKBMainActivity : BaseActivity() {
	override fun getLayoutResource(): Int {
		return R.layout.act_skb_main
	}

	/**
	 * Null until checkMerchantPosInfo succeeds; the fee preview and refreshView both read rates,
	 * fees and statuses from it.
	 */
	private var merchInfo: LklNewOrderBean? = null
	private var posOrderStatus0 = 0
	private val posOrderStatus1 = 1
	private val lklStatus1 = "1"
	private val lklStatus2 = "2"
	private val lklStatus3 = "3"
	/**
	 * Holds merchInfo's posOrderStatus after refreshView; 0 (posOrderStatus0) is the only value
	 * that means no device was bought.
	 */
	private var posOrderStatus: Int? = posOrderStatus0

	/**
	 * Read by onStart; set to false by ifCanUseLKL or refreshView once a device is known, so later
	 * returns to this screen skip the merchant info request.
	 */
	private var needCheckPosStatus = true

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		findViewById<RelativeLayout>(R.id.layout_global_bar).setBackgroundColor(ContextCompat.getColor(AppManager.getInstance(), R.color.fenvetix_main_color))
		val tab_back = findViewById<ImageView>(R.id.tab_back)
		tab_back.setOnClickListener { onBackPressed() }
		findViewById<TextView>(R.id.tab_tv).setText("拉卡拉收款")
		val tab_other = findViewById<TextView>(R.id.tab_other)
		// Hidden until a server reply decides whether it opens payment records or the activity
		// rules.
		tab_other.visibility = View.GONE

		initView()
	}

	private fun initView() {
		//无设备一屏
		val linearLayout = findViewById<LinearLayout>(R.id.layout_poster)
		// The poster starts visible and is hidden by ifCanUseLKL or refreshView once a device is
		// confirmed.
		linearLayout.visibility = View.VISIBLE

		findViewById<TextView>(R.id.btn_pay).setText(fromHtml("<u>我有设备,直接刷卡</u>"))


		findViewById<TextView>(R.id.btn_pay).setOnClickListener {
			ifCanUseLKL()
		}

		findViewById<Button>(R.id.tv_buyDevice).setOnClickListener {
			startActivity(Intent(this, BuyDeviceActivity::class.java))
		}

		findViewById<ImageButton>(R.id.btn_buyPos).setOnClickListener {
			startActivity(Intent(this, BuyDeviceActivity::class.java))
		}

		findViewById<TextView>(R.id.tv_levelUp).setOnClickListener {
			Router.skipBanner(this, BannerBean(R.drawable.a_bg_home_ad, "E微贷", "APP://circle-promote"))
		}



		findViewById<EditText>(R.id.txt_amount).addTextChangedListener(object : TextWatcher {
			override fun afterTextChanged(s: Editable?) {

			}

			override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
			}

			override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
				//格式校验
				val amount = judgeNumber(s, 5, 2)
				if (amount != s.toString()) {
					findViewById<EditText>(R.id.txt_amount).setText(amount)
					return
				} else {
					findViewById<EditText>(R.id.txt_amount).setSelection(amount.length)
				}


				// No amount, a zero amount or a debit-card status other than "S" shows dashes
				// instead of fees.
				if (amount.isNullOrEmpty() || amount == "0" || UserRepertory.getUser().debitCardStatus !="S") {
					findViewById<TextView>(R.id.tv_expect_value).text = "-"
					findViewById<TextView>(R.id.tv_my_fee).text = "-"
					findViewById<TextView>(R.id.tv_up_fee).text = "-"
					return
				}
				try {
					// Amounts go from yuan to fen here, so every fee below is in fen; for example
					// 123.45 becomes 12345.
					val amountFen = findViewById<EditText>(R.id.txt_amount).text.toString().toBigDecimal().multiply(BigDecimal("100"))//输入框中的输入金额,单位分

					// If merchInfo or one of its rates has not loaded, the !! throws and the catch
					// below leaves the fee views as they were. Example: 12345 fen at baseRate
					// 0.006 gives 74.07, rounded half-up to 74, plus baseFee.
					val lklFee = amountFen.multiply(BigDecimal(merchInfo?.baseRate!!.toString())).setScale(0, BigDecimal.ROUND_HALF_UP).add(BigDecimal(merchInfo?.baseFee!!.toString()))//拉卡拉收的手续费,分
					// The own fee rounds up instead: 12345 at rate 0.0055 gives 67.8975, which
					// becomes 68, plus fee.
					val myFee = amountFen.multiply(BigDecimal(merchInfo?.rate!!.toString())).setScale(0, BigDecimal.ROUND_UP).add(BigDecimal(merchInfo?.fee!!.toString()))//我收的手续费,分

					findViewById<TextView>(R.id.tv_my_fee).text = "${StringUtils.formatPrice(myFee.toInt())}元"//设置代理商手续费显示值
					LoggerPrinter.log(Log.ERROR, null, "amount=$amountFen,lklFee=$lklFee, amount-lklFee=" + (amountFen.subtract(lklFee)))//输入金额-拉卡拉收的

					// The expected arrival is the amount minus the channel fee, so 12345 - 74 =
					// 12271 fen with a zero baseFee.
					val amountYuan = amountFen.subtract(lklFee)//到账金额,分

					findViewById<TextView>(R.id.tv_expect_value).text = "${StringUtils.formatPrice(amountYuan.toInt())}元"//到账金额设置到UI;单位元

					var returnFen: BigDecimal
					// A rebate is shown only when the channel fee exceeds the own fee; otherwise
					// the arrival text set above stays.
					if (lklFee > myFee) {//如果拉卡拉手续费高于我收的手续费
						val baseLklFeePrice = amountFen.multiply(BigDecimal(merchInfo?.baseRate!!.toString())).add(BigDecimal(merchInfo?.baseFee!!.toString()))//拉卡拉底价手续费
						val myFeePrice = amountFen.multiply(BigDecimal(merchInfo?.rate!!.toString())).add(BigDecimal(merchInfo?.fee!!.toString()))//我(服务商)收到的手续费

						// Uses the unrounded products, so with the numbers above 74.07 - 67.8975 =
						// 6.1725 fen, which the next line truncates to 6.
						returnFen = baseLklFeePrice.subtract(myFeePrice)//返佣
						returnFen = returnFen.setScale(0, BigDecimal.ROUND_DOWN)//舍去小数

						findViewById<TextView>(R.id.tv_expect_value).text = "${StringUtils.formatPrice((amountYuan).toInt())}元 +返佣${StringUtils.formatPrice((returnFen).toInt())}元"
						LoggerPrinter.log(Log.ERROR, null, "a=$baseLklFeePrice,b=$myFeePrice, a-b=" + (baseLklFeePrice.subtract(myFeePrice)))//输入金额-拉卡拉收的
					}

					// With no upline rate the row is blanked; otherwise the upline fee rounds up
					// like the own fee.
					if (merchInfo?.upRate == null || merchInfo?.upRate == 0.0) {
						findViewById<TextView>(R.id.tv_up_fee).text = " "
					} else {

						var upFee = amountFen.multiply(BigDecimal(merchInfo?.upRate!!.toString())).setScale(0, BigDecimal.ROUND_UP).add(BigDecimal(merchInfo?.upFee!!.toString()))

						findViewById<TextView>(R.id.tv_up_fee).text = "${StringUtils.formatPrice(upFee.toInt())}元"
					}
				} catch (e: NumberFormatException) {
					e.printStackTrace()
				} catch (e: Exception) {
					e.printStackTrace()
				}

			}
		})

		findViewById<SuperButton>(R.id.btn_next).setOnClickListener {//点下一步
			checkToPay()
		}
	}

	private fun checkToPay() {
		// An empty field is rejected before the parse below.
		if (findViewById<EditText>(R.id.txt_amount).text.toString().isNullOrEmpty()) {
			Terror("请输入金额")
			return
		}
		// The amount is rounded to the nearest fen, so anything under 0.005 counts as zero and
		// is rejected.
		if (Math.round(findViewById<EditText>(R.id.txt_amount).text.toString().toDouble() * 100).toInt() == 0) {
			Terror("请输入金额")
			return
		}
		// "F" offers to resubmit through ReceivablesCardActivity; "O" and "P" only report a
		// pending review; "S" goes on to the server checks; any other status asks the user to
		// complete collection permission.
		when (UserRepertory.getUser().debitCardStatus) {
			"F" -> {
				val showErrorTipDialog = showErrorTipDialog(this, "收款权限", "您提交的收款权限审核失败，请重新提交", "取消", "确认")
				showErrorTipDialog?.setDialogListener { showErrorTipDialog.dismissAllowingStateLoss() }
				showErrorTipDialog?.setDialogListener2 {
					showErrorTipDialog.dismissAllowingStateLoss()
					startActivity(Intent(this, ReceivablesCardActivity::class.java))
				}
				// The dialog is non-cancelable, so it can only be closed through its two buttons.
				showErrorTipDialog?.setCancelable(false)
			}
			"O" -> {
				showErrorTipDialog(this, "您提交的收款权限目前正在审核中，请稍后再试")
			}
			"P" -> {
				showErrorTipDialog(this, "您提交的收款权限目前正在审核中，请稍后再试")
			}
			"S" -> {
				showProgressDialog()
				// Repeats the device check done by ifCanUseLKL and then also reads the merchant
				// status before paying.
				ApiService.getInstance().lklCheckMerchantInfo().enqueue(object : BaseCallBack<BaseRsps<LklOrderBean>>() {
					override fun onSuccess(baseRsps: BaseRsps<LklOrderBean>?) {
						val data = baseRsps?.data
						// Without a device (posOrderStatus not "1"), the server's message is
						// preferred; the next check gives a fixed text when the server sends none.
						if (data?.posOrderStatus != "1" && !(data?.posOrderStatusmsg.isNullOrEmpty())) {
							showErrorTipDialog(this@SKBMainActivity, data?.posOrderStatusmsg!!)
							return
						}
						if (data?.posOrderStatus != "1" && (data?.posOrderStatusmsg.isNullOrEmpty())) {
							showErrorTipDialog(this@SKBMainActivity, "您没从我们平台购买过设备，请您先购买！")
							return
						}
						val lklstatus = data?.LklStatus
						// LklStatus "1" starts the payment, "2" reports a merchant review in
						// progress, "3" opens the merchant application, and anything else shows
						// the unknown status.
						when (lklstatus) {
							lklStatus1 -> {
								lklPosPay()
							}
							lklStatus2 -> {
								showErrorTipDialog(this@SKBMainActivity, "您提交的商户信息正在审核中，请等待")
							}
							lklStatus3 -> {
								startActivity(Intent(this@SKBMainActivity, SKBMerchantApplyActivity::class.java))
							}
							else -> {
								Terror("C001 未知的商户状态${data?.LklStatus}，请重试")
							}
						}
					}

					override fun onError(code: Int?, s: ErrorRsps?) {
						showErrorTipDialogBySms(supportFragmentManager, s)
					}

					override fun onEnd() {
						super.onEnd()
						// Closes the progress dialog opened before the request.
						proDialogDismiss()
					}
				})

			}
			else -> {
				var msg: String = if (UserRepertory.getUser().debitCardStatus == "F") {
					"您提交的收款权限审核失败，请重新提交"
				} else {
					"请您先完善收款权限"
				}
				val showErrorTipDialog = showErrorTipDialog(this, "收款权限", msg, "取消", "确认")
				showErrorTipDialog?.setDialogListener { showErrorTipDialog.dismissAllowingStateLoss() }
				showErrorTipDialog?.setDialogListener2 {
					showErrorTipDialog.dismissAllowingStateLoss()
					startActivity(Intent(this, ReceivablesCardActivity::class.java))
				}
				showErrorTipDialog?.setCancelable(false)
			}
		}
	}

	/**
	 * 查看该商户有没有拉卡拉设备
	 */
	private fun ifCanUseLKL() {
		showProgressDialog()
		ApiService.getInstance().lklCheckMerchantInfo().enqueue(object : BaseCallBack<BaseRsps<LklOrderBean>>() {
			override fun onSuccess(baseRsps: BaseRsps<LklOrderBean>?) {
				val data = baseRsps?.data
				if (data?.posOrderStatus != "1" && !(data?.posOrderStatusmsg.isNullOrEmpty())) {
					showErrorTipDialog(this@SKBMainActivity, data?.posOrderStatusmsg!!)
					return
				}
				if (data?.posOrderStatus != "1" && (data?.posOrderStatusmsg.isNullOrEmpty())) {
					showErrorTipDialog(this@SKBMainActivity, "001 您没有在我们平台购买过设备，请您先购买！如果有更多问题，请联系客服")
					return
				}
				// Stops onStart from re-running the merchant info request.
				needCheckPosStatus = false
				val linearLayout = findViewById<LinearLayout>(R.id.layout_poster)
				linearLayout.visibility = View.GONE

				val tab_other = findViewById<TextView>(R.id.tab_other)
				tab_other.setText("收款记录")
				findViewById<TextView>(R.id.tab_other).visibility = View.VISIBLE
				findViewById<TextView>(R.id.tab_other).setOnClickListener {
					startActivity(Intent(this@SKBMainActivity, GoldStreamActivity::class.java).putExtra("type", "lkl"))
				}
			}

			override fun onError(code: Int?, s: ErrorRsps?) {
				showErrorTipDialogBySms(supportFragmentManager, s)
			}

			override fun onEnd() {
				super.onEnd()
				proDialogDismiss()
			}
		})
	}

	/**
	 * Declared without an initializer; the init block below assigns it during construction, before
	 * startSdk can use it.
	 */
	internal var listener: BusinessListener

	//拉卡拉 发起拉卡拉支付
	private fun lklPosPay() {
		showProgressDialog()
		// The amount goes to the server in whole fen, rounded to the nearest.
		val fen: Int = Math.round(findViewById<EditText>(R.id.txt_amount).text.toString().toDouble() * 100).toInt()
		// Wraps the whole-fen amount as the request body for lklPosPay.
		var cash = ToLklCashoutBean(fen)
		ApiService.getInstance().lklPosPay(cash).enqueue(object : BaseCallBack<BaseRsps<LklOrderBean>>() {
			override fun onSuccess(baseRsps: BaseRsps<LklOrderBean>?) {
				val data = baseRsps?.data
				// A reply without encryptData stops here; otherwise that string is passed
				// unchanged to the SDK.
				if (data?.encryptData.isNullOrEmpty()) {
					showErrorTipDialog(this@SKBMainActivity, "C001支付 获取数据错误")
					return
				}
				startSdk(data?.encryptData)
			}

			override fun onError(code: Int?, s: ErrorRsps?) {
				showErrorTipDialogBySms(supportFragmentManager, s)
			}

			override fun onEnd() {
				super.onEnd()
				proDialogDismiss()
			}
		})
	}

	init {
		// Each callback only logs the SDK's result; none of them changes the screen or refreshes
		// state.
		listener = object : BusinessListener {
			override fun onBusinessSucceed(businessCode: BusinessCode?, param: String?) {
				Lerror(this, "onBusiness: BusinessCode=$businessCode, param=$param")
			}

			override fun onBusinessFailed(businessCode: BusinessCode, param: String, errMsg: String) {
				Lerror(this, "on Failed:$param\n$errMsg")
			}

			override fun onBusinessTimeout(businessCode: BusinessCode) {
				Lerror(this, "Timeout:$businessCode")
			}

			override fun onInterrupted(businessCode: BusinessCode, code: Int, error: String) {
				Lerror(this, "onInterrupted:$error")
			}
		}
	}

	//调起拉支付
	private fun startSdk(encodeData: String?) {
		// Starts the SDK payment with this activity and the logging listener.
		FenvetixPayment.getInstance().startPayment(this, listener, encodeData)
	}

	private fun fromHtml(html: String): Spanned {
		val result: Spanned
		// API 24 and later take the mode flag; older releases only offer the one-argument form.
		result = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
		} else {
			Html.fromHtml(html)
		}
		return result
	}

	override fun onStart() {
		super.onStart()

		// onStart runs on every return to this screen, so merchant info is reloaded until a device
		// is confirmed.
		if (needCheckPosStatus) {
			checkMerchantPosInfo()
		}
	}

	override fun onRestart() {
		super.onRestart()
		// onRestart comes before onStart, so the user data is asked to refresh before the next
		// status and level checks.
		UserRepertory.refreshUser()
	}

	/**
	 * 刷新拉提供的商户信息
	 */
	private fun checkMerchantPosInfo() {
		showProgressDialog("正在检查商户信息，请稍后")
		ApiService.getInstance().lklCheckMerchantPosInfo("lkl").enqueue(object : BaseCallBack<BaseRsps<LklNewOrderBean>>() {
			override fun onSuccess(baseRsps: BaseRsps<LklNewOrderBean>?) {
				// Even a null body is stored, and refreshView then takes the device branch because
				// posOrderStatus is null.
				merchInfo = baseRsps?.data
				refreshView()
			}

			override fun onError(code: Int?, s: ErrorRsps?) {
				showErrorTipDialogBySms(supportFragmentManager, s)
			}

			override fun onEnd() {
				super.onEnd()
				proDialogDismiss()
			}
		})
	}

	/**
	 * 根据用户状态决定展示页面
	 */
	private fun refreshView() {
		posOrderStatus = merchInfo?.posOrderStatus
		// Null or any value other than 0 counts as having a device; for example 1 shows the
		// payment form and 0 shows the purchase poster.
		if (posOrderStatus == null || posOrderStatus != posOrderStatus0) {//有设备
			//无设备一屏
			val linearLayout = findViewById<LinearLayout>(R.id.layout_poster)
			linearLayout.visibility = View.GONE

			needCheckPosStatus = false
			findViewById<TextView>(R.id.tab_other).setText("收款记录")
			findViewById<TextView>(R.id.tab_other).visibility = View.VISIBLE
			findViewById<TextView>(R.id.tab_other).setOnClickListener {
				startActivity(Intent(this@SKBMainActivity, GoldStreamActivity::class.java).putExtra("type", "lkl"))
			}
		} else {//未购买过设备提示购买

			//设置顶部banner
			val lin = findViewById<LinearLayout>(R.id.layout_poster)
			lin.visibility = View.VISIBLE
			//获取顶部图
			var topBannerCall: Call<BaseRsps<List<BannerBean>>>? = ApiService.getInstance().getBanner("lkl")
			topBannerCall?.enqueue(object : BaseNoErrorCallBack<BaseRsps<List<BannerBean>>>() {
				override fun onSuccess(baseRsps: BaseRsps<List<BannerBean>>?) {
					// With no banners, the poster keeps whatever image the layout gives it.
					if (baseRsps == null || baseRsps.data.isNullOrEmpty()) return
					val bannerBean = baseRsps.data.get(0)
					bannerBean?.let { bean ->
						val ossUrl = PropertyUtils.getPropertiesByName("oss.url")
						findViewById<ImageView>(R.id.img_poster)?.let {
							it.loadImgUrlWithManager(Glide.with(this@SKBMainActivity), ossUrl + bean.img)
						}
					}
				}

				override fun onEnd() {
					super.onEnd()
					// Cancels and drops the call once it has finished, whatever the outcome.
					topBannerCall?.cancel()
					topBannerCall = null
				}
			})

			var ruleStr = ""
			if (merchInfo?.posRule != null) {
				merchInfo?.posRule?.let {
					for (str in it) {
						// Each rule ends with a newline, so two rules give "r1\nr2\n"; a null or
						// empty list leaves an empty string, and the same text goes to
						// POSRulesDetailActivity.
						ruleStr += str + "\n"
					}
				}
			}
			findViewById<TextView>(R.id.tv_rules).text = ruleStr

			findViewById<TextView>(R.id.tab_other).setText("活动规则")
			findViewById<TextView>(R.id.tab_other).visibility = View.VISIBLE
			findViewById<TextView>(R.id.tab_other).setOnClickListener {
				startActivity(Intent(this@SKBMainActivity, POSRulesDetailActivity::class.java).putExtra("detail", ruleStr))
			}
		}


		// Level "A" hides the upline fee row and the level-up link; "B", "C" and "D" only relabel
		// the row; other levels leave the layout as it is.
		when (UserRepertory.getUser().userLv) {
			"A" -> {
				findViewById<TextView>(R.id.tv_up).visibility = View.INVISIBLE
				findViewById<TextView>(R.id.tv_up_fee).text = " "
				findViewById<TextView>(R.id.tv_up_fee).visibility = View.INVISIBLE
				findViewById<TextView>(R.id.tv_levelUp).visibility = View.INVISIBLE
			}
			"B" -> {
				findViewById<TextView>(R.id.tv_up).text = "城市服务商手续费:"
			}
			"C" -> {
				findViewById<TextView>(R.id.tv_up).text = "运营商手续费:"
			}
			"D" -> {
				findViewById<TextView>(R.id.tv_up).text = "主管手续费:"
			}
		}
		var tmpRate: Double? = null
		try {
			if (merchInfo?.rate == null) LoggerPrinter.log(Log.ERROR, null, "======merchInfo?.rate为null")
			// The stored rate is a fraction, so 0.0055 becomes 0.55 and shows as "0.55%"; a null
			// rate is shown as "0.00%".
			tmpRate = (merchInfo?.rate
					?: 0.0) * 100//转成百分比
		} catch (e: NumberFormatException) {
			e.printStackTrace()
		}
		val rateyu = if (tmpRate != null) {
			DecimalFormat("0.00").let { it.format(tmpRate) } + "%"
		} else {
			""
		}
		if (merchInfo?.fee == null) LoggerPrinter.log(Log.ERROR, null, "======merchInfo?.fee")
		// A null fee leaves this part empty, so the line reads like "0.55% + ".
		val feeyu = if (merchInfo?.fee != null) {
			"${StringUtils.formatPrice3(merchInfo?.fee)}元手续费"
		} else {
			""
		}

		//这边赋值手续费范围
		findViewById<TextView>(R.id.tv_fee_value).text = "$rateyu + $feeyu"


		// Only consumerStandard 1 shows the expected-arrival, fee-range and own-fee rows; the
		// upline row shows only for levels other than "A".
		if (merchInfo?.consumerStandard == 1) {
			findViewById<TextView>(R.id.tv_expect_text).visibility = View.VISIBLE

			findViewById<TextView>(R.id.tv_expect_value).visibility = View.VISIBLE
			findViewById<TextView>(R.id.tv_fee_text).visibility = View.VISIBLE

			findViewById<TextView>(R.id.tv_fee_value).visibility = View.VISIBLE
			findViewById<TextView>(R.id.tv_my).visibility = View.VISIBLE

			findViewById<TextView>(R.id.tv_my_fee).visibility = View.VISIBLE
			if (UserRepertory.getUser().userLv != "A") {
				findViewById<TextView>(R.id.tv_up).visibility = View.VISIBLE

				findViewById<TextView>(R.id.tv_up_fee).visibility = View.VISIBLE
			}
		} else {
			// Any other value, including null, hides every fee row, the upline one as well.
			findViewById<TextView>(R.id.tv_expect_text).visibility = View.INVISIBLE

			findViewById<TextView>(R.id.tv_expect_value).visibility = View.INVISIBLE
			findViewById<TextView>(R.id.tv_fee_text).visibility = View.INVISIBLE

			findViewById<TextView>(R.id.tv_fee_value).visibility = View.INVISIBLE
			findViewById<TextView>(R.id.tv_my).visibility = View.INVISIBLE

			findViewById<TextView>(R.id.tv_my_fee).visibility = View.INVISIBLE
			findViewById<TextView>(R.id.tv_up).visibility = View.INVISIBLE

			findViewById<TextView>(R.id.tv_up_fee).visibility = View.INVISIBLE


		}
	}
}
