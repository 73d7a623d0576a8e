/*
 * Runs a withdrawal screen. It loads the available balance and the bound bank cards, lets the user
 * pick a card and type an amount, then submits the withdrawal after a six-character payment
 * password. onCreate wires the views, starts the balance request through toGetWeb and registers
 * with AppManager, which lets initSelectBean, an EventBus subscriber, receive card selections. The
 * balance is held in maxPrice in hundredths, and typed amounts are multiplied by 100 before they
 * are compared or submitted. drawGold checks the card, the branch info and the amount before
 * opening the password dialog, whose callback calls toDrawPrice to send drawBean and open the
 * record detail on success.
 */
package com.briledex.ecentm.consumer.core.wallet

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.daotangbill.exlib.commons.toast.Terror
import com.daotangbill.exlib.commons.utils.judgeNumber
import com.daotangbill.exlib.rx.bindview.bindClick
import com.daotangbill.exlib.ui.suppertext.SuperButton
import com.daotangbill.exlib.ui.suppertext.SuperTextView
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.Router
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.core.card.ReceivablesCardActivity
import com.briledex.ecentm.consumer.dialog.EditPswDialog
import com.briledex.ecentm.consumer.dialog.showErrorTipDialog
import com.briledex.ecentm.consumer.dialog.showErrorTipDialogBySms
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.pojo.BackDrawGoldBean
import com.briledex.ecentm.consumer.model.pojo.BankBean
import com.briledex.ecentm.consumer.model.pojo.DrawGoldBean
import com.briledex.ecentm.consumer.model.pojo.StreamGoldBean
import com.briledex.ecentm.consumer.utils.ImgOption
import com.briledex.ecentm.consumer.utils.StringUtils
import com.briledex.ecentm.consumer.utils.loadImgUrlWithManager
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call

@SuppressLint("MissingSuperCall")
class DrawGoldActivity : BaseActivity() {

    /**
     * Balance request in flight. While it is non-null, toGetWeb starts no other request, and onEnd
     * clears it.
     */
    private var drawGoldCall: Call<BaseRsps<BackDrawGoldBean>>?=null
    /**
     * Withdrawal request in flight. It guards toDrawPrice against duplicate submits the same way.
     */
    private var drawCall:Call<BaseRsps<String>>?=null

    /**
     * Available balance in hundredths, taken from money in the response. It is 0 until loaded, or
     * after the server returns rc 26.
     */
    private var maxPrice=0

    private var selectBank: BankBean?=null

    /**
     * Read from the launching intent, with 0 as the default, and copied into drawBean just before
     * submission.
     */
    private var isAnswer =0


    /**
     * Reused request body. drawGold fills money, bankName and bankCardId, the password callback
     * adds payPwd, and toDrawPrice adds isAnswer.
     */
    private val drawBean=DrawGoldBean()

    /**
     * Cards from the last balance response. The first one becomes the default selection.
     */
    private val banks= mutableListOf<BankBean>()

    /**
     * Kept so toChangeCard can post it, with the current card attached, before opening the card
     * picker.
     */
    private var data: BackDrawGoldBean?=null

    private var isPsw=false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        isAnswer = intent.getIntExtra("isAnswer",0)
        findViewById<TextView>(R.id.tab_tv).text="提现"

        findViewById<ImageView>(R.id.tab_back).setOnClickListener {
            onBackPressed()
        }

        val toDraw=findViewById<SuperButton>(R.id.to_draw)
        toDraw.bindClick({drawGold()},3,this)

        // With no card selected, opens card binding. Otherwise it opens the card picker.
        findViewById<SuperTextView>(R.id.card_name)?.setOnClickListener {
            if (selectBank==null){
                startActivity(Intent(this@DrawGoldActivity,ReceivablesCardActivity::class.java))
            }else{
                toChangeCard()
            }
        }

        findViewById<EditText>(R.id.to_name).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Text is filtered through judgeNumber. If the result differs, writing it back fires
            // this callback again, so only unchanged text reaches the balance check. Example: with
            // maxPrice 1000, typing 10.5 gives 1050.0, which exceeds 1000, so the last character
            // is dropped, leaving "10.", and a toast is shown.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                var value: String? =null
                value = judgeNumber(s, 5, 2)
                if (value != s.toString()) {
                    findViewById<EditText>(R.id.to_name).setText(value)
                } else {
                        findViewById<EditText>(R.id.to_name).setSelection(value!!.length)
                    try {
                        // Blank text is accepted without a balance check.
                        if (value.isNullOrBlank()) return
                        val small=value.toDouble()*100
                        if (maxPrice<small) {
                            findViewById<EditText>(R.id.to_name).setText(value.subSequence(0,value.length-1))
                            this@DrawGoldActivity.Terror("你不能输入比你余额更多的提现金额")
                        }
                    } catch (ex: NumberFormatException) {
                        ex.printStackTrace()
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
            }
        })

        toGetWeb()
        // Paired with unregister in onDestroy.
        AppManager.getInstance().register(this)
    }

    private fun toGetWeb() {
        if (drawGoldCall!=null){
            return
        }
        drawGoldCall=ApiService.getInstance().getEnchashment()

        drawGoldCall?.enqueue(object : BaseCallBack<BaseRsps<BackDrawGoldBean>>(){
            @SuppressLint("SetTextI18n")
            override fun onSuccess(it: BaseRsps<BackDrawGoldBean>?) {
                        data=it?.data
                        val banks = it?.data?.bankCards
                        // With no cards, the selection is cleared and the card row shows the
                        // binding prompt. Otherwise the list is replaced and its first card is
                        // selected.
                        if (banks.isNullOrEmpty()){
                            initSelectBean(null)
                        }else{
                            this@DrawGoldActivity.banks.clear()
                            this@DrawGoldActivity.banks.addAll(banks)
                            initSelectBean(this@DrawGoldActivity.banks[0])
                        }
                        maxPrice = it?.data?.money?:0
                        findViewById<TextView>(R.id.can_draw_num).text = "可用余额 ${StringUtils.formatPrice(maxPrice)} 元"

                isPsw = it?.data?.isPayPwd ?:false
            }

            override fun onError(code: Int?, s: ErrorRsps?) {
                // rc 26 zeroes maxPrice, so any positive input is then rejected by the text
                // watcher. rc 25 shows a toast and closes the screen. Every other error goes to
                // the SMS error dialog.
                if (s?.rc == "26") {
                    maxPrice = 0
                    findViewById<TextView>(R.id.can_draw_num).text = "可用余额 0.00 元"
                } else if (s?.rc == "25") {
                    this@DrawGoldActivity.Terror("提现功能未激活")
                    finish()
                } else {
                    this.showErrorTipDialogBySms(supportFragmentManager, s)
                }
            }

            // Clearing drawGoldCall lets a later toGetWeb call start a fresh request.
            override fun onEnd() {
                super.onEnd()
                drawGoldCall?.cancel()
                drawGoldCall=null
            }

        })
    }

    /**
     * Sticky and delivered on the main thread. It handles BankBean events posted through
     * AppManager as well as direct calls from the balance response. A null card hides the logo and
     * shows the binding prompt with an empty card number.
     */
    @Subscribe(priority = 5, threadMode = ThreadMode.MAIN, sticky = true)
    fun initSelectBean(it: BankBean?) {
                selectBank = it
                if (selectBank != null) {
                    AppManager.getInstance().removeEven(selectBank!!)
                }
                findViewById<SuperTextView>(R.id.card_name).setCenterTopString(selectBank?.bankName ?: "您还没有银行卡，点击跳转绑定")
                findViewById<SuperTextView>(R.id.card_name).setCenterBottomString(selectBank?.cardNo
                        ?: "")

                if (selectBank == null) {
                    findViewById<SuperTextView>(R.id.card_name).leftIconIV.visibility = View.GONE
                } else {
                    findViewById<SuperTextView>(R.id.card_name).leftIconIV.visibility = View.VISIBLE
                    findViewById<SuperTextView>(R.id.card_name).leftIconIV.loadImgUrlWithManager(
                            Glide.with(this),
                            selectBank?.bankLogo, ImgOption.cardOption)
                }
    }

    /**
     * The posted data carries the current card. If the balance has not loaded yet, nothing is
     * posted and only the picker is started.
     */
    private fun toChangeCard() {
        if (data != null) {
            data?.selectBean=selectBank
            AppManager.getInstance().post(data!!)
        }
        startActivity(Intent(this,DrawGoldCardActivity::class.java))
    }

    private fun drawGold() {
        // Checks run in order: card id, branch info, amount parse, minimum amount, and only then
        // the password dialog.
        if(selectBank==null||selectBank?.bankCardId==null){
            Terror("无效的银行卡")
            return
        }
        // A card without cardArea is refused. The dialog cannot be cancelled, and its confirm
        // button opens ReceivablesCardActivity.
        if (selectBank?.cardArea.isNullOrEmpty()){
            val dialog = this.showErrorTipDialog(this, "收款权限", "需要完善开户支行信息", "取消", "确认")
            dialog?.setDialogListener {
                dialog.dismissAllowingStateLoss()
            }
            dialog?.setDialogListener2 {
                dialog.dismissAllowingStateLoss()
                startActivity(Intent(this,ReceivablesCardActivity::class.java))
            }
            dialog?.isCancelable=false
            return
        }
        try {
           // Rounding absorbs float error. 12.34 times 100 is 1233.999…, which rounds to 1234
           // rather than truncating to 1233. Empty or non-numeric text throws
           // NumberFormatException and shows the empty-amount error.
           drawBean.money= Math.round(findViewById<EditText>(R.id.to_name).text.toString().toDouble()*100).toInt()
        }catch (ex:NumberFormatException){
            ex.printStackTrace()
            val error=getString(R.string.error_draw_gold_empty)
            Terror(error)
            return
        }
        // The minimum is 5000 hundredths, which is 50.00 as typed.
        if (drawBean.money!!<5000){
            val error=resources.getString(R.string.error_draw_gold_num_to_small)
            showErrorTipDialog(this,error)
            return
        }

        drawBean.bankName=selectBank?.bankName
        drawBean.bankCardId=selectBank?.bankCardId

        val editPswDialog = EditPswDialog.newInstance(StringUtils.formatPrice(drawBean.money), drawBean.bankName)
        editPswDialog.setDialogListener(object : EditPswDialog.EditPswListener{
            override fun toPay(psw: String) {
                        // Only a six-character password submits and closes the dialog. Anything
                        // else shows an error and keeps the dialog open.
                        if (psw.length==6){
                            drawBean.payPwd=psw
                            toDrawPrice()
                            editPswDialog.dismissAllowingStateLoss()
                        }else
                        {
                            val error=resources.getString(R.string.error_psw_pay_error)
                            this@DrawGoldActivity.Terror(error)
                        }

            }

            override fun cancle() {
                editPswDialog.dismissAllowingStateLoss()
            }

        })
        editPswDialog.show(supportFragmentManager,"error")
    }

    private fun toDrawPrice() {
        // Ignores the call while a submission is pending.
        if(drawCall!=null){
            return
        }
        drawBean.isAnswer=isAnswer
        drawCall=ApiService.getInstance().applyEnchashment(drawBean)
        drawCall?.enqueue(object : BaseCallBack<BaseRsps<String>>(){
            @SuppressLint("SetTextI18n")
            override fun onSuccess(it: BaseRsps<String>?) {
                // The record shown next is built from local values: the "P" marker, today's date,
                // the submitted amount, a fixed status string, the bank name and the card number.
                val streamGoldBean = StreamGoldBean("P", StringUtils.getDataTime("yyyy-MM-dd"), drawBean.money,"未到账",drawBean.bankName!!,selectBank?.cardNo?:"")
                Router.skipStreamDetail(this@DrawGoldActivity, streamGoldBean)
                finish()
            }

            // Same rc handling as the balance request, though only the label is reset here.
            override fun onError(code: Int?, s: ErrorRsps?) {
                if (s?.rc=="26"){
                    maxPrice=0
                    findViewById<TextView>(R.id.can_draw_num).text="可用余额"+"0.00"+"元"
                }else if (s?.rc=="25"){
                    this@DrawGoldActivity.Terror("提现功能未激活")
                    finish()
                }else{
                    this.showErrorTipDialogBySms(supportFragmentManager,s)
                }
            }

            // Clearing drawCall allows another submission after a failure.
            override fun onEnd() {
                super.onEnd()
                drawCall=null
            }
        })
    }

    override fun getLayoutResource(): Int {
        return R.layout.act_draw_gold
    }

    /**
     * Unregisters from AppManager and cancels any request still pending before the superclass
     * teardown.
     */
    override fun onDestroy() {
        AppManager.getInstance().unregister(this)
        drawCall?.cancel()
        drawGoldCall?.cancel()
        drawGoldCall=null
        drawCall=null
        super.onDestroy()
    }
}
