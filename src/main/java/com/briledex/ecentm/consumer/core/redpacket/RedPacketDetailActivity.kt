/*
 * Displays one red packet's amount or message from the launching intent, then loads and lists the
 * detail entries for that packet id. initView reads the gold, msg and id extras, fills the header,
 * and calls initData. initData requests the list and installs GiftDetailAdapter on success. The
 * nested adapter binds each entry's name, amount, shortened time and avatar. Both the back tab and
 * the system back finish the activity.
 */
package com.briledex.ecentm.consumer.core.redpacket

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.daotangbill.exlib.commons.statusbar.StatusBarHelper
import com.daotangbill.exlib.commons.view.BaseRecyleHolder
import com.daotangbill.exlib.ui.circleimageview.CircleImageView
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.dialog.showErrorTipDialog
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.api.PostGiftBean
import com.briledex.ecentm.consumer.model.pojo.GiftDetailBean
import com.briledex.ecentm.consumer.utils.ImgOption
import com.briledex.ecentm.consumer.utils.StringUtils
import com.briledex.ecentm.consumer.utils.getSplanString
import com.briledex.ecentm.consumer.utils.loadImgUrlWithManager
import kotlinx.android.synthetic.main.act_red_packet_detail.*

class RedPacketDetailActivity : BaseActivity() {

    @SuppressLint("MissingSuperCall")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
    }


    // The helper is created once and reused on later calls; the status bar is then tinted with the
    // red color resource.
    override fun onTintStatusBar() {
        if (mStatusBarHelper == null) {
            mStatusBarHelper = StatusBarHelper(
                this@RedPacketDetailActivity,
                1,
                3
            )
        }
        var color = resources.getColor(R.color.red)
        mStatusBarHelper!!.setColor(color)
    }


    private fun initView() {
        tab_back.setOnClickListener { onBackPressed() }
        // A gold of 0, including a missing extra, means there is no amount: the message goes in
        // tv_gold and desc keeps its layout text. Otherwise desc holds the message, and tv_gold
        // holds the formatted amount followed by a styled yuan suffix built by getSplanString.
        var gold = intent.getIntExtra("gold", 0)
        var msg = intent.getStringExtra("msg")
        // A missing id becomes an empty string, and the detail request is still sent with it.
        var id = intent.getStringExtra("id") ?: ""
        if (gold == 0)
            tv_gold.text = msg
        else {
            desc.text = msg
            var builder = SpannableStringBuilder(StringUtils.formatPrice(gold))
            builder.append(getSplanString("元", 0.24f, "#FFFFFF"))
            tv_gold.text = builder
        }

        initData(id)
    }

    private fun initData(id: String) {
        ApiService.instance.toGetDetailList(PostGiftBean(id)).enqueue(object : BaseCallBack<BaseRsps<GiftDetailBean>>() {
            override fun onSuccess(baseRsps: BaseRsps<GiftDetailBean>?) {
                // The layout manager and adapter are set only on success; on error the list stays
                // empty and an error dialog is shown.
                content_list.layoutManager = LinearLayoutManager(this@RedPacketDetailActivity)
                content_list.adapter = GiftDetailAdapter(baseRsps?.data?.list, Glide.with(this@RedPacketDetailActivity))
            }

            override fun onError(code: Int?, s: ErrorRsps?) {
                showErrorTipDialog(this, this@RedPacketDetailActivity, s)
            }
        })
    }

    class GiftDetailAdapter(
        private var list: List<GiftDetailBean.ListBean>?
        , private val requestManager: RequestManager
    ) : RecyclerView.Adapter<BaseRecyleHolder>() {
        override fun getItemCount(): Int {
            // A null list yields zero rows, so onBindViewHolder is never called with it.
            return list?.size ?: 0
        }

        override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
            var bean = (list?.get(position))
            holder.setText(R.id.name, bean?.name)
                .setText(R.id.tv_jf, "${StringUtils.formatPrice(bean?.money)}元")
                .setText(
                    com.kaola.sdk.R.id.time,
                    bean?.getTime?.let {
                        // Keeps at most the first 16 characters: a 19-character time string is cut
                        // to 16, a 10-character one is kept whole, and a null time binds an empty
                        // string.
                        if (it.length >= 16)
                            it.substring(0, 16)
                        else
                            it
                    } ?: "")
                .getView<CircleImageView>(R.id.iv_head)
                ?.loadImgUrlWithManager(requestManager, bean?.img, ImgOption.userOption)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
            return BaseRecyleHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.layout_gift_detail_list, parent, false)
            )
        }

    }

    // Finishes the activity without calling super.
    override fun onBackPressed() {
        finish()
    }

    override fun getLayoutResource(): Int {
        return R.layout.act_red_packet_detail
    }
}
