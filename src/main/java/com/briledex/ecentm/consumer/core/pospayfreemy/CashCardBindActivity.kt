/*
 * Lets the user choose a bank, a province and city, and a branch, and then binds a payout card
 * through the `IWrap` payment SDK wrapper obtained from `AppManager`. `onCreate` starts two
 * things: an SDK authorization, and an `ApiService` request that fills the account number and
 * holder name. Each clickable row sends an asynchronous wrapper request. The wrapper answers
 * through the `ICallBackMsg` methods, where `callBackSuccess` switches on the tag, parses the
 * JSON, refills a shared list and opens a chooser dialog. The choices are kept in fields that
 * `bindCard` reads later, so the rows are meant to be filled in the order bank, city, branch
 * before bind is pressed.
 */
package com.briledex.ecentm.consumer.core.pospayfreemy

import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.com.selledex.butt.ICallBackMsg
import cn.com.selledex.butt.IWrap
import cn.com.selledex.data.City
import cn.com.selledex.data.Province

import com.daotangbill.exlib.commons.logger.LoggerPrinter
import com.daotangbill.exlib.commons.toast.Terror
import com.daotangbill.exlib.ui.suppertext.SuperButton
import com.google.gson.Gson
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.UserRepertory
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.core.pospayfreemy.model.Bank
import com.briledex.ecentm.consumer.core.pospayfreemy.model.BranchBank
import com.briledex.ecentm.consumer.core.pospayfreemy.model.UserInfoBean
import com.briledex.ecentm.consumer.dialog.showErrorTipDialogBySms
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.pojo.RoleCashoutBean

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call

/**
 * Passes itself as the `ICallBackMsg` to every wrapper request, so all SDK replies come back to
 * the callback methods below.
 */
class CashCardBindActivity : BaseActivity(), ICallBackMsg {

    /**
     * Used only for the authorization request; `bindCard` and the branch query build their own
     * bundles.
     */
    private val bundle = Bundle()

    /**
     * Every use goes through `?.`, so if `AppManager` has no wrapper the SDK actions do nothing.
     */
    var wrap: IWrap? = null

    /**
     * Reloaded from the wrapper each time the city row is clicked and read live by
     * `SpinnerProvinceAdapter`.
     */
    var provinces: List<Province>? = ArrayList()
    var cities: List<City>? = ArrayList()
    /**
     * Sent with both the branch query and the bind request; `city_id` goes back to null whenever a
     * new province is picked.
     */
    var province_id: String? = null
    var city_id: String? = null
    var province: Province? = null
    /**
     * Refilled from each bank list reply and read live by `BankArrayAdapter`.
     */
    private var bankCards: MutableList<Bank>? = ArrayList()
    /**
     * The chosen bank; its `bankId` goes into the branch query and the bind bundle.
     */
    private var bankCard: Bank? = null
    private var branchBanks: MutableList<BranchBank>? = ArrayList()
    /**
     * The chosen branch; it is cleared when a different bank is picked.
     */
    private var branchBank: BranchBank? = null
    /**
     * The pending account info request, kept so it can be cancelled on destroy or when a new
     * request starts.
     */
    private var infoCall: Call<BaseRsps<RoleCashoutBean>>? = null
    private var roleBean: RoleCashoutBean? = null
    private var userInfo: UserInfoBean? = null

    override fun getLayoutResource(): Int = R.layout.act_flm_bind_bankcard

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<ImageView>(R.id.tab_back).setOnClickListener { onBackPressed() }
        val tv = findViewById<TextView>(R.id.tab_tv)
        tv.text = "付临门收款-绑定收款卡"

        bundle.putString("appKey", "YOUR_APP_KEY")
        bundle.putString("bundleId", "com.briledex.ecentm.consumer")
        wrap = AppManager.getInstance().flmWrap
        // The reply arrives in `callBackSuccess` with an `Authorization` tag and is chained into a
        // user info query.
        wrap?.requestRemoteAuthorization(bundle, this)

        getCashoutRoleInfo()

        findViewById<LinearLayout>(R.id.layout_bankName).setOnClickListener {
            // Sends no parameters; the reply tagged `BankListQuery` opens the bank chooser.
            wrap?.requestRemoteBindBankListQuery(null, this)
        }
        findViewById<LinearLayout>(R.id.layout_bankCity).setOnClickListener {
            // The province list comes straight back as the return value of this wrapper call, not
            // through a callback.
            provinces = wrap?.getProvinceList(this@CashCardBindActivity)
            val builder = AlertDialog.Builder(this)
            builder.setIcon(R.mipmap.ic_launcher).setAdapter(SpinnerProvinceAdapter()){
                _, which ->
                province_id = provinces?.get(which)?.id
                province = provinces?.get(which)
                // Clears the old city before loading the new province's cities, so the shown city
                // and `city_id` never belong to another province.
                city_id = null
                findViewById<TextView>(R.id.tv_bankCity).text = ""
                cities = wrap?.getCityFromProvince(this@CashCardBindActivity,province_id)
                // An empty city list shows a toast and skips the second dialog.
                if (cities?.isEmpty() == true){
                    Terror("查询城市列表失败，请重试")
                }
                else {
                    // Opens a second dialog at once, so picking a location is a two-step
                    // province-then-city choice.
                    AlertDialog.Builder(this)
                            .setIcon(R.mipmap.ic_launcher)
                            .setAdapter(SpinnerCityAdapter(cities!!)){
                                 _, which ->
                                city_id = cities?.get(which)?.id
                                findViewById<TextView>(R.id.tv_bankCity).text = cities?.get(which)?.name
                            }
                            .show()
                }
            }.show()
        }
        findViewById<LinearLayout>(R.id.layout_branchBank).setOnClickListener {
            // Carries the current bank, province and city; any of them not chosen yet is sent as
            // null.
            val bBundle = Bundle()
            bBundle?.putString("bankId",bankCard?.bankId)
            bBundle?.putString("bankProvinceId",province_id)
            bBundle?.putString("bankCityId",city_id)
            wrap?.requestRemoteBankBranchListQuery(bBundle,this)
        }
        findViewById<SuperButton>(R.id.btn_bind).setOnClickListener {
            bindCard()
        }
    }

    override fun onDestroy() {
        // Cancels a still-pending info request as the activity goes away.
        infoCall?.cancel()
        infoCall = null
        super.onDestroy()
    }

    private fun getCashoutRoleInfo() {
        // Keeps at most one info request in flight by cancelling an earlier one first.
        if (infoCall != null) {
            infoCall?.cancel()
            infoCall = null
        }
        showProgressDialog("正在获取用户信息...")

        val infoCall = ApiService.getInstance().getCashoutRoleInfo()
        // The local value is also stored in the field so that `onDestroy` and `onEnd` can reach
        // it.
        this.infoCall = infoCall
        infoCall?.enqueue(object : BaseCallBack<BaseRsps<RoleCashoutBean>>() {
            override fun onSuccess(bean: BaseRsps<RoleCashoutBean>?) {
                roleBean = bean?.data
                // This view is later read back by `bindCard` as `cardNo`, so the card number that
                // gets bound comes from this server reply.
                findViewById<TextView>(R.id.tv_accountNo).setText(roleBean?.debit?.debitNo)
                findViewById<TextView>(R.id.tv_accountName).setText( roleBean?.real?.name)
            }

            override fun onError(code: Int?, s: ErrorRsps?) {
                showErrorTipDialogBySms(this, supportFragmentManager, s)
            }

            // Shared cleanup: clears the stored call and dismisses the progress dialog opened
            // above.
            override fun onEnd() {
                super.onEnd()
                this@CashCardBindActivity.infoCall?.cancel()
                this@CashCardBindActivity.infoCall = null
                proDialogDismiss()
            }
        })
    }

    private fun bindCard(){
        val bundle = Bundle()
        // If the info request has not succeeded, the view has no text and an empty `cardNo` is
        // sent.
        bundle.putString("cardNo",findViewById<TextView>(R.id.tv_accountNo).text.toString())
        bundle.putString("bankId",bankCard?.bankId)
        bundle.putString("bankProvinceId",province_id)
        bundle.putString("bankCityId",city_id)
        bundle.putString("mobileNo", UserRepertory.userPhone)
        // The branch's `bankId` field holds the value parsed from each branch entry's `bankId`, so
        // it is the branch identifier.
        bundle.putString("bankBranchId",branchBank?.bankId)
        wrap?.requestRemoteCashCardBind(bundle,this)
    }

    // Responses of the payment SDK, dispatched by request tag
    override fun callBackSuccess(data: String?, tag: String?) {
        LoggerPrinter.log(Log.ERROR,null,"1 callBackSuccess:data=" + data + ",tag="+ tag)
        // The SDK can report each request under two tag forms, with and without `.Req`, and both
        // are handled alike.
        when(tag){
            "Authorization","Authorization.Req" -> {
                val bundle = Bundle()
                bundle.putString("mobileNo", UserRepertory.userPhone)
                wrap?.requestRemoteUserQuery(bundle, this)
            }
            "UserInfoQuery","UserInfoQuery.Req" -> {
                val gson = Gson()
                // Parses the whole reply into `UserInfoBean`; the result is only logged here.
                userInfo = gson.fromJson(data,UserInfoBean::class.java)
                LoggerPrinter.log(Log.ERROR,null,"当前用户信息："+userInfo?.user?.toString())
            }
            "BankListQuery","BankListQuery.Req" -> {
                try {
                    val jsonObject = JSONObject(data)
                    // Expects a shape like `{"data":{"list":[{"bankId":..,"bankName":..}]}}`;
                    // `list` is read as a string and then parsed again as an array.
                    val jsonArray = jsonObject.getJSONObject("data").getString("list")
                    val array = JSONArray(jsonArray)
                    val len = array.length()
                    // Clearing first stops repeated clicks from adding duplicate banks.
                    bankCards?.clear()
                    // When `len` is 0 the range is empty and the dialog opens with no items.
                    for (i in 0..(len - 1)) {
                        val obj = array.getJSONObject(i)
                        val bank = Bank()
                        bank.bankId = (obj.getString("bankId"))
                        bank.bankName = (obj.getString("bankName"))
                        // `bankIcon` is optional, but a missing `bankId` or `bankName` throws and
                        // stops the whole list before the dialog appears.
                        if (obj.has("bankIcon"))
                            bank.bankLogo = (obj.getString("bankIcon"))
                        bankCards?.add(bank)
                    }
                    AlertDialog.Builder(this).setIcon(R.mipmap.ic_launcher).setAdapter(BankArrayAdapter()) { _, which ->
                        findViewById<TextView>(R.id.tv_bankName).text = bankCards?.get(which)?.bankName
                        // Picking a bank drops the earlier branch choice, because branches are
                        // queried per bank.
                        findViewById<TextView>(R.id.tv_branchBank).text = ""
                        branchBanks?.clear()
                        branchBank = null
                        bankCard = bankCards?.get(which)
                    }.show()
                } catch (e: JSONException) {
                    e?.printStackTrace()
                }
            }
            "CashCardNoBind","CashCardNoBind.Req" -> {
                try{
                    val jsonObject = JSONObject(data)
                    val code = jsonObject.getString("code")
                    var msg = "失败"
                    // Only the code `0000` counts as success; any other code shows the failure
                    // text.
                    if (code == "0000")
                        msg = "成功"
                    AlertDialog.Builder(this)
                        .setTitle("提示")
                        .setMessage(msg)
                        .setPositiveButton("确定"){dialog , which ->
                            dialog.dismiss()
                            // Either outcome closes the activity once OK is pressed, and the
                            // dialog can't be cancelled any other way.
                            finish()
                        }
                        .setCancelable(false)?.show()
                }catch (e: Exception){
                    e?.printStackTrace()
                }
            }
            "BankBranchListQuery","GetBankBranch.Req","GetBankBranch" -> {
                try {
                    val jsonObject = JSONObject(data)
                    val jsonArray = jsonObject.getJSONObject("data").getString("list")
                    val array = JSONArray(jsonArray)
                    val len = array.length()
                    branchBanks?.clear()
                    for (i in 0..(len - 1)) {
                        val obj = array.getJSONObject(i)
                        val branchBank = BranchBank()
                        branchBank.bankId = (obj.getString("bankId"))
                        // The display name is read from each entry's `bankName` key, the same key
                        // the bank list uses.
                        branchBank.bankBranchName = (obj.getString("bankName"))
                        if (obj.has("bankIcon"))
                            branchBank.bankIcon = (obj.getString("bankIcon"))
                        branchBanks?.add(branchBank)
                    }
                    AlertDialog.Builder(this).setIcon(R.mipmap.ic_launcher).setAdapter(BranchBankArrayAdapter()) { _, which ->
                        findViewById<TextView>(R.id.tv_branchBank).text = branchBanks?.get(which)?.bankBranchName
                        // Stores the branch that `bindCard` reads for `bankBranchId`.
                        branchBank = branchBanks?.get(which)
                    }.show()
                } catch (e: JSONException) {
                    e?.printStackTrace()
                }
            }
        }
    }
    /**
     * Replies without a tag are shown as a toast; with null data the concatenation shows the text
     * `null`.
     */
    override fun callBackSuccess(data: String?) {
        LoggerPrinter.log(Log.ERROR,null,"2 callBackSuccess:data=" + data)
        Terror("" + data)
    }
    /**
     * Plain messages from the SDK are only logged.
     */
    override fun callBackMessage(data: String?) {
        LoggerPrinter.log(Log.ERROR,null,"3 callBackMessage:data=" + data)
    }

    /**
     * Reads the `provinces` field each time it is asked, so the list must be non-null while the
     * dialog is showing.
     */
    inner class SpinnerProvinceAdapter : BaseAdapter() {
        override fun getCount(): Int = provinces!!.size
        override fun getItem(position: Int): Province? = provinces?.get(position)
        override fun getItemId(position: Int): Long = position.toLong()
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            var holder: ViewHolder? = null
            // View holder pattern: a row is inflated once and its `TextView` is cached in the tag,
            // so recycled rows skip the lookup.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.simple_spinner_item, null)
                holder = ViewHolder()
                holder.tv_text = convertView!!.findViewById(R.id.tv_text) as TextView
                convertView.tag = holder
            } else {
                holder = convertView.tag as ViewHolder
            }
            holder.tv_text!!.text = getItem(position)?.name
            return convertView
        }

        inner class ViewHolder {
            var tv_text: TextView? = null
        }
    }

    /**
     * Unlike the other adapters, this one holds the list passed in when the dialog is built rather
     * than reading a field.
     */
    inner class SpinnerCityAdapter(private val mCities: List<City>) : BaseAdapter() {
        override fun getCount(): Int = mCities.size
        override fun getItem(position: Int): City = mCities[position]
        override fun getItemId(position: Int): Long = position.toLong()
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            var holder: ViewHolder? = null
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.simple_spinner_item, null)
                holder = ViewHolder()
                holder.tv_text = convertView!!.findViewById(R.id.tv_text) as TextView
                convertView.tag = holder
            } else {
                holder = convertView.tag as ViewHolder
            }
            // The city's name is shown directly, since `getItem` here returns a non-null `City`.
            holder.tv_text!!.text = getItem(position).name
            return convertView
        }

        inner class ViewHolder {
            var tv_text: TextView? = null
        }
    }

    /**
     * Reads `bankCards` live, so it shows whatever the latest bank list reply filled in.
     */
    private inner class BankArrayAdapter : BaseAdapter() {
        override fun getCount(): Int = bankCards!!.size
        override fun getItem(position: Int): Bank? =bankCards?.get(position)
        override fun getItemId(position: Int): Long = position.toLong()
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            var holder: ViewHolder? = null
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.simple_spinner_item, null)
                holder = ViewHolder()
                holder.tv_text = convertView!!.findViewById(R.id.tv_text) as TextView
                convertView.tag = holder
            } else {
                holder = convertView.tag as ViewHolder
            }
            // A row shows the bank name taken from the reply's `bankName` value.
            holder.tv_text!!.text = getItem(position)?.bankName
            return convertView
        }

        inner class ViewHolder {
            var tv_text: TextView? = null
        }
    }

    /**
     * Reads `branchBanks` live, following the latest branch list reply.
     */
    private inner class BranchBankArrayAdapter : BaseAdapter() {
        override fun getCount(): Int = branchBanks!!.size
        override fun getItem(position: Int): BranchBank? = branchBanks?.get(position)
        override fun getItemId(position: Int): Long = position.toLong()
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            var holder: ViewHolder? = null
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.simple_spinner_item, null)
                holder = ViewHolder()
                holder.tv_text = convertView!!.findViewById(R.id.tv_text) as TextView
                convertView.tag = holder
            } else {
                holder = convertView.tag as ViewHolder
            }
            // A row shows the branch name, which was parsed from each entry's `bankName` value.
            holder.tv_text!!.text = getItem(position)?.bankBranchName
            return convertView
        }

        inner class ViewHolder {
            var tv_text: TextView? = null
        }
    }
}
