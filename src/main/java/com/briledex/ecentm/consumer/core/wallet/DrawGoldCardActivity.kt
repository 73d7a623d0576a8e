/*
 * Lists the bank cards that a withdrawal can go to and returns the one the user picks. A sticky
 * BackDrawGoldBean delivered to initList supplies the cards and the current selection, and
 * DrawCardListAdapter shows them in card_list. Pressing to_draw posts the adapter's selected item
 * through AppManager and closes the screen.
 */
package com.briledex.ecentm.consumer.core.wallet

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager

import com.daotangbill.exlib.commons.toast.Tnormal
import com.daotangbill.exlib.rx.bindview.bindClick
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.core.wallet.adapter.DrawCardListAdapter
import com.briledex.ecentm.consumer.model.pojo.BackDrawGoldBean

import kotlinx.android.synthetic.main.act_draw_card.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@SuppressLint("MissingSuperCall")
class DrawGoldCardActivity : BaseActivity() {
    private var adapter: DrawCardListAdapter? = null
    override fun getLayoutResource(): Int {
        return R.layout.act_draw_card
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tab_tv.text = "提现"
        tab_back.setOnClickListener { onBackPressed() }
        bindClick(to_draw,{toNext()},3,this)
        AppManager.getInstance().register(this)
    }

    /**
     * Sticky, so the bean is still delivered if it was posted before this screen registers in
     * onCreate.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 5, sticky = true)
    fun initList(data: BackDrawGoldBean) {
        data.let {
            val list  = it.bankCards
            // With no card list the user sees a notice and card_list gets no adapter, so toNext
            // later posts nothing.
            if (list == null){
                Tnormal(this,"你没有可提现的银行卡")
                return
            }
            val manager = LinearLayoutManager(this)
            card_list.layoutManager = manager
            adapter = DrawCardListAdapter(list,it.selectBean)
            card_list.adapter = adapter

        }
    }

    override fun onDestroy() {
        AppManager.getInstance().unregister(this)
        super.onDestroy()
    }

    private fun toNext() {
        // When nothing is selected, nothing is posted, but the screen still closes.
        adapter?.getSelect()?.let {
            AppManager.getInstance().post(it)
        }
        finish()
    }
}
