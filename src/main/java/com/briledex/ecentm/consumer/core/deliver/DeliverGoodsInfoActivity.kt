/*
 * Edits the address, name and phone of one party of a delivery, and hands the result back by
 * posting a DeliverPersonBean. The goodsType extra chooses the sender wording when it is 0 and the
 * receiver wording otherwise, and it is stored on the bean at submit. Tapping the address opens
 * PoiSearchActivity; a PoiInfo later delivered to getSearchInfo fills the address fields and the
 * coordinates and city of the bean. Submitting runs checkInfo, copies the four fields into the
 * bean, posts it and closes the screen.
 */
package com.briledex.ecentm.consumer.core.deliver

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.baidu.mapapi.search.core.PoiInfo
import com.daotangbill.exlib.commons.toast.Terror
import com.daotangbill.exlib.ui.suppertext.SuperButton
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.model.api.DeliverPersonBean
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DeliverGoodsInfoActivity : BaseActivity() {
    private var person: DeliverPersonBean? = null
    private var goodsType: Int = 0

    override fun getLayoutResource(): Int {
        return R.layout.activity_deliver_goods_info
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration lets the @Subscribe method getSearchInfo receive PoiInfo events; it is
        // undone in onDestroy.
        AppManager.instance.register(this)
        goodsType = intent.getIntExtra("goodsType", 0)
        // A missing extra falls back to an empty bean, so person is non-null from here on, and the
        // person!! at submit relies on this.
        person = intent.getSerializableExtra("person") as DeliverPersonBean? ?: DeliverPersonBean()
        initTitle()
        initView()
    }

    private fun initTitle() {
        if (goodsType == 0) {
            findViewById<TextView>(R.id.tab_tv).text = "送货信息"
            findViewById<TextView>(R.id.et_adr).hint = "发件人地址"
            findViewById<EditText>(R.id.et_name).hint = "发件人姓名"
            findViewById<EditText>(R.id.et_phone).hint = "发件人电话"
        } else {
            findViewById<TextView>(R.id.tab_tv).text = "收货信息"
            findViewById<TextView>(R.id.et_adr).hint = "收货人地址"
            findViewById<EditText>(R.id.et_name).hint = "收货人姓名"
            findViewById<EditText>(R.id.et_phone).hint = "收货人电话"
        }
        findViewById<ImageView>(R.id.tab_back).setOnClickListener { finish() }
        // Prefills the form from the incoming bean; null fields show as empty text.
        person?.let {
            findViewById<TextView>(R.id.et_adr).text = it.addr ?: ""
            findViewById<EditText>(R.id.et_adr_info).text = Editable.Factory.getInstance().newEditable(it.addrDetail ?: "")
            findViewById<EditText>(R.id.et_name).text = Editable.Factory.getInstance().newEditable(it.name ?: "")
            findViewById<EditText>(R.id.et_phone).text = Editable.Factory.getInstance().newEditable(it.mobile ?: "")
        }
    }

    private fun initView() {
        findViewById<TextView>(R.id.et_adr).setOnClickListener {
            startActivity(Intent(this, PoiSearchActivity::class.java).apply {
                // The search screen gets the same goodsType under the key "action", so it knows
                // which party is being edited.
                putExtra("action", goodsType)
            })
        }
        findViewById<SuperButton>(R.id.btn_submit).setOnClickListener {
            if (checkInfo()) {
                // The calls below change the bean that came from the intent, so lat, lng and city
                // set earlier by getSearchInfo stay in what is posted.
                person?.addr = findViewById<TextView>(R.id.et_adr).text.toString()
                person?.addrDetail = findViewById<EditText>(R.id.et_adr_info).text.toString()
                person?.name = findViewById<EditText>(R.id.et_name).text.toString()
                person?.mobile = findViewById<EditText>(R.id.et_phone).text.toString()
                person?.goodsType = goodsType
                AppManager.instance.post(person!!)
                finish()
            }
        }
    }

    /**
     * 获取地址信息
     * */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 5)
    fun getSearchInfo(dataBean: PoiInfo) {
        // The POI address fills the address field and the POI name goes into the detail field,
        // where the user can still edit it before submitting.
        findViewById<TextView>(R.id.et_adr).text = dataBean.address
        findViewById<EditText>(R.id.et_adr_info).text = Editable.Factory.getInstance().newEditable(dataBean.name)
        // Coordinates and city are not shown on screen and reach the caller only through the bean
        // posted on submit.
        person?.lat = dataBean.location.latitude
        person?.lng = dataBean.location.longitude
        person?.city = dataBean.city
    }

    /**
     * Checks the address, detail, name and phone fields in that order and stops at the first empty
     * one, so only one toast is shown: with the address filled but the detail empty, the detail
     * message appears and name and phone are not checked. Text made only of spaces passes, because
     * isEmpty is used.
     */
    private fun checkInfo(): Boolean {
        findViewById<TextView>(R.id.et_adr).let {
            if (it.text.toString().isEmpty()) {
                Terror("请输入地址")
                return false
            }
        }
        findViewById<EditText>(R.id.et_adr_info).let {
            if (it.text.toString().isEmpty()) {
                Terror("请输入单元,楼层，门牌号")
                return false
            }
        }
        findViewById<EditText>(R.id.et_name).let {
            if (it.text.toString().isEmpty()) {
                Terror("请输入姓名")
                return false
            }
        }
        findViewById<EditText>(R.id.et_phone).let {
            if (it.text.toString().isEmpty()) {
                Terror("请输入联系电话")
                return false
            }
        }
        return true
    }

    override fun onDestroy() {
        // Unregisters before super.onDestroy, so no PoiInfo event reaches the screen while it is
        // being torn down.
        AppManager.instance.unregister(this)
        super.onDestroy()
    }
}
