/*
 * Entry screen for fuel card recharge. The title bar has a back button, a title, and a link to the
 * recharge record screen. Two buttons open the add-card screen, passing "sinopec" or "cnpc" as the
 * "operator" extra. Cards the user used before are fetched once in onCreate, posted to the
 * handler, and shown by showPetroCardItemList, which refills cardList in place. Tapping a card
 * posts it through AppManager and opens the recharge screen.
 */
package com.briledex.ecentm.consumer.core.rechargepetro

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.daotangbill.exlib.ui.suppertext.SuperTextView
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.core.rechargepetro.adatper.PetroCardItemAdapter
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.api.PetroCardRechargeBean

class RechargePetroMainActivity : BaseActivity() {

    /**
     * The adapter holds this same list, so updates clear it and refill it instead of replacing it.
     */
    private val cardList = ArrayList<PetroCardRechargeBean>()
    private var cardAdapter: PetroCardItemAdapter? = null

    override fun getLayoutResource(): Int = R.layout.act_recharge_petro_main

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<ImageView>(R.id.tab_back).setOnClickListener {
            onBackPressed()
        }
        findViewById<TextView>(R.id.tab_tv).setText("加油服务")
        findViewById<TextView>(R.id.tab_other).setText("充值记录")
        // tab_other is made visible here because on this screen it is the link to the record list.
        findViewById<TextView>(R.id.tab_other).setVisibility(View.VISIBLE)
        findViewById<TextView>(R.id.tab_other).setOnClickListener {
            startActivity(Intent(this, RechargePetroCardStreamActivity::class.java))
        }

        // The add-card screen reads the operator from the "operator" extra.
        findViewById<SuperTextView>(R.id.card_sinopec).setOnClickListener {
            startActivity(
                Intent(this, RechargePetroAddCardActivity::class.java)
                    .putExtra("operator", "sinopec")
            )
        }
        findViewById<SuperTextView>(R.id.card_cnpc).setOnClickListener {
            startActivity(
                Intent(this, RechargePetroAddCardActivity::class.java)
                    .putExtra("operator", "cnpc")
            )
        }

        // The adapter is attached before the fetch starts, so it is ready when the data arrives.
        initListView()
        getMyHistoryPetroCards()
    }

    private fun initListView() {
        val pool = RecyclerView.RecycledViewPool()
        pool.setMaxRecycledViews(100, 10)
        findViewById<RecyclerView>(R.id.card_list).setRecycledViewPool(pool)

        if (cardAdapter == null) {
            cardAdapter = PetroCardItemAdapter(cardList)
            // The clicked card is posted through AppManager before RechargePetroCardActivity
            // starts.
            cardAdapter?.setOnListener {
                AppManager.getInstance().post(it)
                startActivity(Intent(this, RechargePetroCardActivity::class.java))
            }
        }

        findViewById<RecyclerView>(R.id.card_list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.card_list).adapter = cardAdapter
    }

    private fun getMyHistoryPetroCards() {
        // This request is neither stored nor cancelled, so its callback can still run after the
        // screen closes.
        ApiService.getInstance().getMyHistoryPetroCards()
            .enqueue(object : BaseCallBack<BaseRsps<List<PetroCardRechargeBean>>>() {
                override fun onSuccess(baseRsps: BaseRsps<List<PetroCardRechargeBean>>?) {
                    baseRsps?.let {
                        val cards = it.data
                        // Null data leaves the current list as it is, while an empty list clears
                        // it.
                        if (cards != null) getHandler().post {
                            showPetroCardItemList(cards)
                        }
                    }
                }

                // Errors are ignored, and whatever list is already shown stays.
                override fun onError(code: Int?, s: ErrorRsps?) {
                }

                override fun onEnd() {
                }

            })
    }

    fun showPetroCardItemList(cardList: List<PetroCardRechargeBean>) {
        // The parameter has the same name as the field, so this.cardList is needed to reach the
        // field.
        this.cardList.run {
            clear()
            addAll(cardList)
        }
        cardAdapter?.notifyDataSetChanged()
    }
}
