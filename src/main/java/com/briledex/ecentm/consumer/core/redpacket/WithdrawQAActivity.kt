/*
 * Runs a quiz screen that loads the current user's questions, shows them one at a time with their
 * answers in a list, and reports each chosen answer to the server. getQAList fetches the list and
 * calls showQuestion for the first item. Tapping an answer locks the list, sends the result
 * through updateRedpacketQA, and sets redo, which decides whether the next button moves on or
 * repeats the question. A right answer on the last question waits 2000 ms, closes this screen and
 * opens the result screen with gift.
 */
package com.briledex.ecentm.consumer.core.redpacket

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.daotangbill.exlib.commons.logger.Lerror
import com.daotangbill.exlib.commons.logger.LoggerPrinter
import com.daotangbill.exlib.ui.suppertext.SuperButton
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.UserRepertory
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.core.redpacket.adapter.RedPacketAnswerAdapter
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.pojo.RedPacketAnswerBean
import com.briledex.ecentm.consumer.model.pojo.RedPacketQAListBean
import retrofit2.Call

class WithdrawQAActivity : BaseActivity() {

    /**
     * Zero-based index into mQAList. count comes from the response's count field, not the list
     * size, so showQuestion assumes count does not exceed the list length.
     */
    var current = 0
    var count = 0
    /**
     * Read from the list response and passed as the "gift" extra to the result screen.
     */
    var gift = 0
    private var listCall: Call<BaseRsps<RedPacketQAListBean>>?=null
    private var updateQACall: Call<BaseRsps<String>>?=null
    var mAnswerAdapter: RedPacketAnswerAdapter? = null
    var mQAList: List<RedPacketQAListBean.QuestionData> = ArrayList()
    private val mAnswerList: MutableList<RedPacketAnswerBean> = ArrayList()
    /**
     * Starts true so the first showQuestion call shows index 0 without incrementing. A right
     * answer sets it false so the next click advances; a wrong answer sets it true so the same
     * question is shown again.
     */
    var redo = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<ImageView>(R.id.tab_back).setOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.tab_tv).text = "答题提现"

        // Shows "0/0" until the list arrives and showQuestion writes the real position.
        findViewById<TextView>(R.id.tv_current).text = "$current/$count"

        initView()
        getQAList()

        findViewById<SuperButton>(R.id.btn_next).setOnClickListener {
            showQuestion()
        }
        // Hidden until an answer has been picked.
        findViewById<SuperButton>(R.id.btn_next).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.img_yes).visibility = View.GONE
    }

    private fun initView() {
        val viewPool = RecyclerView.RecycledViewPool()
        // Lets the shared pool keep up to 10 recycled holders of view type 100.
        viewPool.setMaxRecycledViews(100,10)

        findViewById<RecyclerView>(R.id.list_answer).setRecycledViewPool(viewPool)
        mAnswerAdapter = RedPacketAnswerAdapter(mAnswerList)
        // Locks the answers first, so a second tap cannot send another report before showQuestion
        // unlocks them.
        mAnswerAdapter?.setOnListener { bean: RedPacketAnswerBean ->
            mAnswerAdapter?.refreshClickable(false)

            // Only the value "r" counts as correct; any other value, including null, takes the
            // wrong-answer branch.
            if(bean.ansRight == "r") {
                val queId = mQAList[current].queId
                val customerId = UserRepertory.getUser().userId
                updateRedpacketQA(queId, customerId, true)

                findViewById<ImageView>(R.id.img_yes).background = ContextCompat.getDrawable(this, R.drawable.withdraw_qa_yes)
                findViewById<ImageView>(R.id.img_yes).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_right_answer).text = ""
                findViewById<TextView>(R.id.tv_right_answer).visibility = View.GONE
                redo = false
                // Last question check: with count 5 the branch runs when current is 4, so the
                // button is never shown and the screen moves on by itself.
                if(current == count - 1) {
                    findViewById<SuperButton>(R.id.btn_next).text = "完成"
                    findViewById<SuperButton>(R.id.btn_next).visibility = View.INVISIBLE
                    showProgressDialog()
                    handler.postDelayed({
                        proDialogDismiss()
                        finish()
                        val intent = Intent(this@WithdrawQAActivity, WithdrawQAResultActivity::class.java)
                        intent.putExtra("gift", gift)
                        startActivity(intent)
                    }, 2000)

                } else {
                    findViewById<SuperButton>(R.id.btn_next).text = "下一题"
                    findViewById<SuperButton>(R.id.btn_next).visibility = View.VISIBLE
                }
            } else {
                val queId = mQAList[current].queId
                val customerId = UserRepertory.getUser().userId
                updateRedpacketQA(queId, customerId, false)

                findViewById<ImageView>(R.id.img_yes).background = ContextCompat.getDrawable(this, R.drawable.withdraw_qa_no)
                findViewById<ImageView>(R.id.img_yes).visibility = View.VISIBLE
                // Shows the adapter's right-answer text under the marker.
                findViewById<TextView>(R.id.tv_right_answer).text = "正确答案是：${mAnswerAdapter?.getRightAnswer()}"
                findViewById<TextView>(R.id.tv_right_answer).visibility = View.VISIBLE
                redo = true
                findViewById<SuperButton>(R.id.btn_next).text = "重做一遍"
                findViewById<SuperButton>(R.id.btn_next).visibility = View.VISIBLE
            }

        }
        findViewById<RecyclerView>(R.id.list_answer).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.list_answer).adapter = mAnswerAdapter
    }

    /**
     * Advances only when redo is false, then reloads the question text, answers and counter. When
     * current reaches count nothing is redrawn.
     */
    private fun showQuestion() {
        if(!redo) {
            current++
        }
        if(current < count) {
            findViewById<TextView>(R.id.tv_question).text = mQAList[current].queDescription
            // mAnswerList is the same list the adapter was built with, so it is refilled in place
            // rather than replaced.
            mAnswerList.clear()
            mAnswerList.addAll(mQAList[current].answers)
            mAnswerAdapter?.reSetSelect()
            mAnswerAdapter?.refreshClickable(true)
            // Shows a one-based position, e.g. "3/5" for current 2.
            findViewById<TextView>(R.id.tv_current).text = "${current+1}/$count"
            findViewById<SuperButton>(R.id.btn_next).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.img_yes).visibility = View.GONE
            findViewById<TextView>(R.id.tv_right_answer).visibility = View.GONE
        }
    }

    private fun getQAList() {
        // Reset before loading so the counter and index start over.
        current = 0
        count = 0
        showProgressDialog("正在加载题目...")
        val userId = UserRepertory.getUser().userId
        listCall = ApiService.getInstance().getRedpacketQAList(userId)
        listCall?.enqueue(object : BaseCallBack<BaseRsps<RedPacketQAListBean>>() {
            override fun onSuccess(body: BaseRsps<RedPacketQAListBean>?) {
                val model = body?.data
                count = model?.count?: 0
                gift = model?.gift?: 0
                model?.list?.let {
                    // An empty or missing list leaves no question shown, although count may still
                    // be non-zero.
                    if(it.isNotEmpty()) {
                        mQAList = it
                        showQuestion()
                    }
                }
            }
            override fun onError(errorCode: Int?, error: ErrorRsps?) {
                LoggerPrinter.log(Log.ERROR, null, error.toString())
            }
            // Clears the stored call and closes the loading dialog.
            override fun onEnd() {
                super.onEnd()
                listCall = null
                proDialogDismiss()
            }
        })
    }

    /**
     * Sends the result in the background; the UI does not wait for it, and the outcome is only
     * logged. Each call replaces the reference held in updateQACall.
     */
    fun updateRedpacketQA(questionId: String, consumerId: String, right: Boolean) {
        updateQACall = ApiService.getInstance().updateRedpacketQA(questionId, consumerId, right)
        updateQACall?.enqueue(object : BaseCallBack<BaseRsps<String>>() {
            override fun onSuccess(body: BaseRsps<String>?) {
                Lerror("updateRedpacketQA --> success")
            }
            override fun onError(errorCode: Int?, error: ErrorRsps?) {
                LoggerPrinter.log(Log.ERROR, null, error.toString())
            }
            override fun onEnd() {
                super.onEnd()
                updateQACall = null
            }
        })
    }

    /**
     * Layout that holds every view this activity looks up by id.
     */
    override fun getLayoutResource(): Int {
        return R.layout.act_withdraw_qa
    }

}
