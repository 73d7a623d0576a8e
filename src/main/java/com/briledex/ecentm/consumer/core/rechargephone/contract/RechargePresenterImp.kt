/*
 * Keeps the device contacts sorted by initial letter, labels a typed number with its carrier and
 * whether it is the user's own or a contact's, loads price, flow-type and video-card lists from
 * ApiService into the given views, and starts payment requests. One shared instance is handed out
 * by getInstance and is dropped by onDestroy. getList must run before checkPhone or getList2 can
 * see any contacts, because both read the phoneList it fills. The three pay entry points each
 * store their order bean and build a Retrofit Call in ToPayCall, then the private toPay enqueues
 * it; while ToPayCall is non-null, further pay requests are ignored.
 */
package com.briledex.ecentm.consumer.core.rechargephone.contract

import android.app.Activity
import android.util.Log

import com.daotangbill.exlib.base.DtBaseActivity
import com.daotangbill.exlib.commons.logger.LoggerPrinter
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BasePresenterImpl
import com.briledex.ecentm.consumer.core.pay.contract.PayManager
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.api.FlowRechagerBean
import com.briledex.ecentm.consumer.model.api.ItemVedioCardDoBean
import com.briledex.ecentm.consumer.model.api.ToPayVideoCardBean
import com.briledex.ecentm.consumer.model.api.ToRecargePhoneBean
import com.briledex.ecentm.consumer.model.api.VedioCardVoBean
import com.briledex.ecentm.consumer.model.pay.PayTradeBean
import com.briledex.ecentm.consumer.model.pojo.PhoneRecargeBean
import com.briledex.ecentm.consumer.utils.CharacterParser
import com.briledex.ecentm.consumer.utils.PhoneUtils
import com.briledex.ecentm.consumer.utils.PinyinComparator
import com.briledex.ecentm.consumer.utils.PreUtils

import java.util.Collections

import retrofit2.Call

class RechargePresenterImp : BasePresenterImpl(), RechargePhoneContract.RechargePresenter {

    /**
     * Lazily created shared instance; after onDestroy sets it to null, the next getInstance call
     * builds a new presenter with fresh fields.
     */
    companion object {
        private var presenter: RechargePresenterImp? = null
            fun getInstance(): RechargePresenterImp {
                if (presenter == null) {
                    presenter = RechargePresenterImp()
                }
                return presenter!!
            }
    }


    /**
     * Both helpers are non-null only while getList runs; it creates them, sorts, then sets them
     * back to null.
     */
    private var characterParser: CharacterParser? = null

    private var pinyinComparator: PinyinComparator? = null

    override fun onCreate() {
    }

    override fun register(view: Any?) {
        this.setRegisterSet(view)
    }

    /**
     * Read once when the presenter is constructed, so a later change to the stored "phone" value
     * is seen only after onDestroy and a new getInstance.
     */
    private val myNum = PreUtils.getString("phone")

    private var error: ErrorRsps? = null

    private val phoneList = ArrayList<PhoneUtils.ContactsInfo>()

    private var bean: ToRecargePhoneBean? = null
    private var beanVideoCard: ToPayVideoCardBean? = null


    override fun getResult(): ErrorRsps? = error


    private var mNum: String? = null

    override fun putNum(num: String) {
        mNum = num
    }

    /**
     * Hands out the stored number once: after putNum("138…") the first getNum returns it and a
     * second call returns null.
     */
    override fun getNum(): String? = mNum.also { mNum = null }


    /**
     * Returns the bean from the latest toPay or toPayFlow call, or a placeholder with zero amounts
     * and fixed text when none was stored.
     */
    override fun getPost(): ToRecargePhoneBean = bean ?: ToRecargePhoneBean(0, 0, "未知错误", "未知错误")


    /**
     * Replaces the whole contact list on each call instead of appending, so repeated calls do not
     * duplicate entries.
     */
    override fun getList(act: Activity) {
        phoneList.clear()
        phoneList.addAll(PhoneUtils.getPhoneContacts(act))
        characterParser = CharacterParser.getInstance()
        pinyinComparator = PinyinComparator()
        refreshData()
        characterParser = null
        pinyinComparator = null
    }

    override fun getList2(view: RechargePhoneContract.ShowAddressView) {
        equalToFun(view) {
            view.showList(phoneList)
        }
    }

    /**
     * 填充联系人首字母并排序
     */
    private fun refreshData() {

        // An empty contact list skips both letter filling and sorting.
        if (phoneList.isEmpty()) {
            return
        }

        // Letters must be filled before sorting, since the comparator orders contacts by
        // sortLetters.
        filledData(phoneList)

        // 根据a-z进行排序
        Collections.sort(phoneList, pinyinComparator)


    }


    /**
     * Creates the parser itself if it is null, so it also works outside getList.
     */
    private fun filledData(date: List<PhoneUtils.ContactsInfo>) {

        if (characterParser == null) {
            characterParser = CharacterParser.getInstance()
        }

        // 汉字转换成拼音
        for (sortModel in date) {
            val pinyin = characterParser!!.getSelling(sortModel.contactsName)
            // Takes the first character of the spelling, uppercased; a spelling starting "z" gives
            // "Z", while one starting with a digit or symbol falls through to "#".
            val sortString = pinyin.substring(0, 1).toUpperCase()

            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]".toRegex())) {
                sortModel.sortLetters = sortString.toUpperCase()
            } else {
                sortModel.sortLetters = "#"
            }

        }

    }


    /**
     * Resolution order is own number, then an exact string match against a loaded contact, else
     * error; each outcome carries the carrier label from judgePhone.
     */
    override fun checkPhone(view: RechargePhoneContract.AddressView, num: String) {

        val judgePhone = judgePhone(num)

        // Own number: the label is prefixed with a fixed word, and backPhone receives just the
        // carrier label.
        if (myNum == num) {
            equalToFun(view) {
                view.checkPhoneSuccess("我$judgePhone")
                view.backPhone(judgePhone)
            }
            return
        }

        // Only the first contact with an identical number string is used; numbers with spaces or a
        // country code do not match.
        for (c in phoneList) {
            if (num == c.contactsNumber) {
                view.checkPhoneSuccess(c.contactsName + judgePhone)
                return
            }
        }

        view.checkPhoneError(judgePhone)


    }

    /**
     * Fetches the price list without filters; a response with null data shows nothing, and errors
     * are only logged.
     */
    override fun getCostList(view: RechargePhoneContract.AddressView) {

        ApiService.getInstance().getCostList().enqueue(object : BaseCallBack<BaseRsps<List<PhoneRecargeBean>>>() {
            override fun onSuccess(baseRsps: BaseRsps<List<PhoneRecargeBean>>?) {
                baseRsps?.data?.let { list ->
                    equalToFun(view) {
                        view.showCostList(list)
                    }
                }
            }

            override fun onError(code: Int?, s: ErrorRsps?) {
                LoggerPrinter.log(Log.ERROR, null, s.toString())
            }

        })
    }

    override fun getVideoCardItemList(view: RechargePhoneContract.VideoCardView, companyName: String) {

        // Only the fourth constructor field, the company name, is filled; the other three are
        // empty strings. Errors and onEnd are ignored here.
        val bean = VedioCardVoBean("", "", "", companyName)

        ApiService.getInstance().getVideoCardItemList(bean).enqueue(object : BaseCallBack<BaseRsps<List<ItemVedioCardDoBean>>>() {
            override fun onEnd() {

            }

            override fun onSuccess(baseRsps: BaseRsps<List<ItemVedioCardDoBean>>?) {
                baseRsps?.data?.let { list ->
                    equalToFun(view) {
                        view.showVideoCardItemList(list)
                    }
                }
            }

            override fun onError(code: Int?, s: ErrorRsps?) {

            }
        })

    }

    /**
     * Variant taking two strings that are wrapped in FlowRechagerBean and sent to the flow-product
     * endpoint; results go to the same showCostList as the unfiltered overload.
     */
    override fun getCostList(view: RechargePhoneContract.AddressView, p: String, s: String) {

        val bean = FlowRechagerBean(p, s)

        ApiService.getInstance().getRechargeFlowProducts(bean).enqueue(object : BaseCallBack<BaseRsps<List<PhoneRecargeBean>>>() {
            override fun onSuccess(baseRsps: BaseRsps<List<PhoneRecargeBean>>?) {
                baseRsps?.data?.let { list ->
                    equalToFun(view) {
                        view.showCostList(list)
                    }
                }
            }

            override fun onError(code: Int?, s: ErrorRsps?) {
                LoggerPrinter.log(Log.ERROR, null, s.toString())
            }

        })

    }

    override fun getTypeList(view: RechargePhoneContract.FlowView) {
        ApiService.getInstance().getRechargeFlowType().enqueue(object : BaseCallBack<BaseRsps<List<String>>>() {

            override fun onSuccess(baseRsps: BaseRsps<List<String>>?) {
                baseRsps?.data?.let { list ->
                    equalToFun(view) {
                        view.showFlowType(list)
                    }
                }
            }

            override fun onError(code: Int?, s: ErrorRsps?) {

            }

        })

    }

    /**
     * Non-null while a payment request is being prepared or is in flight; cleared in the
     * callback's onEnd or by onDestroy.
     */
    private var ToPayCall: Call<BaseRsps<PayTradeBean>>? = null

    /**
     * A second tap while a request is pending returns silently without any view callback.
     */
    override fun toPay(view: PayManager.PayCallBack, bean: ToRecargePhoneBean, code: String?) {
        if (ToPayCall != null) {
            return
        }
        // Stored before the channel check, so getPost returns this bean even when the request is
        // refused for a null code.
        this.bean = bean
        if (code == null) {
            equalToFun(view) {
                view.payFailure(ErrorRsps("没有当前渠道"))
            }
            return
        }
        // Only builds the Call; enqueueing happens in the private toPay so all three entry points
        // share one callback.
        ToPayCall = ApiService.getInstance().toRechargePhone(bean, code)
        toPay(view, code)
    }

    override fun toPayFlow(view: PayManager.PayCallBack, bean: ToRecargePhoneBean, code: String?) {
        if (ToPayCall != null) {
            return
        }
        this.bean = bean
        if (code == null) {
            equalToFun(view) {
                view.payFailure(ErrorRsps("没有当前渠道"))
            }
            return
        }
        ToPayCall = ApiService.getInstance().toRechargeFlow(bean, code)
        toPay(view, code)
    }




    /**
     * Placeholder with empty strings and zero numbers when no video-card order has been stored.
     */
    override fun getPostVideoCard(): ToPayVideoCardBean = beanVideoCard ?: ToPayVideoCardBean("","","",0,"","","",0,0,0)

    override fun toPayVideoCard(view: PayManager.PayCallBack, bean: ToPayVideoCardBean, code: String?) {
        if (ToPayCall != null) {
            return
        }
        this.beanVideoCard = bean
        if (code == null) {
            equalToFun(view) {
                view.payFailure(ErrorRsps("没有当前渠道"))
            }
            return
        }
        ToPayCall = ApiService.getInstance().toPayVideoCard(bean, code)
        toPay(view, code)
    }


    /**
     * Success handling has three outcomes: the "wallet" channel reports paySuccess directly, other
     * channels pass a returned trade to PayManager.createTrade, and a null trade reports failure.
     */
    private fun toPay(view: PayManager.PayCallBack, code: String) {
        ToPayCall?.enqueue(object : BaseCallBack<BaseRsps<PayTradeBean>>() {
            override fun onSuccess(baseRsps: BaseRsps<PayTradeBean>?) {

                // The progress dialog is closed only when the callback object is itself a
                // DtBaseActivity; other callback types get no dismissal.
                if (view is DtBaseActivity) {
                    equalToFun(view) {
                        view.proDialogDismiss()
                    }
                }

                // The wallet channel needs no trade object, so the response body is not inspected.
                if (code == "wallet") {
                    equalToFun(view) {
                        view.paySuccess()
                    }
                    return
                }

                baseRsps?.data?.let {
                    PayManager.createTrade(view, it, code)
                    return@onSuccess
                }

                // Reached only when the response or its data is null, because the let block
                // returns from onSuccess.
                equalToFun(view) {
                    view.payFailure(ErrorRsps("创建订单失败"))
                }


            }

            override fun onError(code: Int?, errorRsps: ErrorRsps?) {
                equalToFun(view) {
                    view.payFailure(errorRsps)
                }
            }

            // Clearing here reopens the guard in the three pay entry points once this callback's
            // onEnd runs.
            override fun onEnd() {
                super.onEnd()
                ToPayCall = null
            }
        })
    }

    /**
     * Cancels any pending payment request and drops the shared instance, so all cached state is
     * lost.
     */
    override fun onDestroy() {
        ToPayCall?.cancel()
        ToPayCall = null
        presenter = null
    }


    /**
     * Checks the three prefix groups in order and returns the first matching label; only the first
     * three characters are compared and length is not checked, so "138" alone matches the third
     * group.
     */
    private fun judgePhone(num: String): String {

        if (num.startsWith("133")
                || num.startsWith("153")
                || num.startsWith("173")
                || num.startsWith("177")
                || num.startsWith("180")
                || num.startsWith("181")
                || num.startsWith("189")) {
            return "(中国电信)"
        }
        if (num.startsWith("130")
                || num.startsWith("131")
                || num.startsWith("132")
                || num.startsWith("155")
                || num.startsWith("156")
                || num.startsWith("185")
                || num.startsWith("186")
                || num.startsWith("145")
                || num.startsWith("176")) {
            return "(中国联通)"
        }
        if (num.startsWith("134")
                || num.startsWith("135")
                || num.startsWith("136")
                || num.startsWith("137")
                || num.startsWith("138")
                || num.startsWith("139")
                || num.startsWith("147")
                || num.startsWith("150")
                || num.startsWith("151")
                || num.startsWith("152")
                || num.startsWith("157")
                || num.startsWith("158")
                || num.startsWith("159")
                || num.startsWith("178")
                || num.startsWith("182")
                || num.startsWith("183")
                || num.startsWith("184")
                || num.startsWith("187")
                || num.startsWith("188")){
            return "(中国移动)"
        }
        // Any number whose prefix is in none of the groups, including an empty string, gets this
        // fallback label.
        return "(未识别运营商)"

    }


}
