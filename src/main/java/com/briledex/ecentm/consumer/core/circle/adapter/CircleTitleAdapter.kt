/*
 * Binds the single header item of a vlayout DelegateAdapter list. The header shows a circle's
 * image (plain and blurred), its name and description, the leader, the member count, the user's
 * level, an ad banner, two referrers and a total count. The state lives in bean, user, adBean and
 * total. Each refresh method replaces one of them and calls notifyDataSetChanged, so
 * onBindViewHolder redraws the whole header from the current values. Clicks go to an optional
 * CircleTitelCallBack set through setOnListenner; with none set, taps do nothing. Each two-line
 * caption-over-value label is built by getsplan.
 */
package com.briledex.ecentm.consumer.core.circle.adapter

import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.bumptech.glide.RequestManager
import com.daotangbill.exlib.commons.logger.LoggerPrinter
import com.daotangbill.exlib.commons.view.BaseRecyleHolder
import com.daotangbill.exlib.ui.circleimageview.CircleImageView
import com.briledex.ecentm.consumer.C
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.model.pojo.BannerBean
import com.briledex.ecentm.consumer.model.pojo.CircleBean
import com.briledex.ecentm.consumer.model.pojo.Person
import com.briledex.ecentm.consumer.model.pojo.UserBean
import com.briledex.ecentm.consumer.utils.ImgOption
import com.briledex.ecentm.consumer.utils.loadImgUrlWithManager
import com.briledex.ecentm.consumer.utils.loadImgWithBlur

@Suppress("DEPRECATION")
class CircleTitleAdapter(
    private var bean: CircleBean,
    private var user: UserBean?,
    private var adBean: BannerBean?,
    private val manager: RequestManager,
    private val mLayoutHelper: LayoutHelper
) : DelegateAdapter.Adapter<BaseRecyleHolder>() {

    /**
     * Stays null until refreshToal is called; the header then shows 0 for it.
     */
    private var total: Int? = null

    public fun refreshToal(total: Int?) {
        this.total = total
        notifyDataSetChanged()
    }

    /**
     * Receives the header's taps; toPerson gets the caption of the tapped slot together with that
     * slot's Person.
     */
    interface CircleTitelCallBack {
        fun allMemmber(bean: CircleBean)
        fun toPerson(title:String?,p: Person)
        fun toAd(bean: BannerBean?)
        fun toEditCircle(bean: CircleBean)
        fun toUpUser()
    }

    private var listenner: CircleTitelCallBack? = null

    fun setOnListenner(listenner: CircleTitelCallBack?) {
        this.listenner = listenner
    }

    public fun refreshUser(user: UserBean?) {
        this.user = user
        notifyDataSetChanged()
    }

    public fun refreshCircle(circleBean: CircleBean) {
        this.bean = circleBean
        notifyDataSetChanged()
    }

    public fun refreshAD(bannerBean: BannerBean?) {
        this.adBean = bannerBean
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
        holder.getView<CircleImageView>(R.id.iv_user_logo)
            .loadImgUrlWithManager(manager, bean.circleImg, ImgOption.userOption)
        holder.getView<ImageView>(R.id.circle_bg)?.loadImgWithBlur(manager, bean.circleImg, 25)
        LoggerPrinter.log(Log.INFO, null, bean.circleImg + "======")
        holder.setText(R.id.circle_name, bean.circleName ?: "*")
        holder.setText(R.id.circle_content, bean.circleContent ?: "")
        holder.getView<CircleImageView>(R.id.circle_creator_img)
            .loadImgUrlWithManager(manager, bean.leader?.img, ImgOption.userOption)
        holder.setText(
            R.id.circle_creator_name,
            getsplan("一星服务商", bean.leader?.name ?: "", 1.2f, "#CFAF78", true)
        )
        holder.getView<CircleImageView>(R.id.circle_man)
            .loadImgUrlWithManager(manager, R.drawable.a_ic_allman)
        // Only a leader's tap opens the member list; for other users the click is swallowed.
        holder.setOnClickListener(R.id.layout_p_1_r) {
            if (bean.isleader) {
                listenner?.allMemmber(bean)
            }
        }
        // Non-leaders see the fixed text "999+" instead of circleManNum.
        holder.setText(
            R.id.circle_man_name,
            getsplan(
                "家族成员",
                if (bean.isleader) "${bean.circleManNum}" else "999+",
                1.2f,
                "#CFAF78",
                true
            )
        )
        holder.setText(R.id.tv_level,C.User.LV_MAP[user?.userLv])
        // A level that is missing from LV_LARGE_MAP, including a null user, falls back to image
        // resource 0.
        holder.setImageResource(R.id.lv_img,C.User.LV_LARGE_MAP[user?.userLv]?:0)
        holder.setVisible(R.id.user_up, bean.isLevelUp)
        holder.setOnClickListener(R.id.user_up) {
            listenner?.toUpUser()
        }
        val ad_bg: ImageView? = holder.getView<ImageView?>(R.id.ad_bg)
        // localImg takes priority over img. With no adBean at all, a null img is passed to the
        // loader.
        if(adBean?.localImg ==null){
            ad_bg.loadImgUrlWithManager(manager, adBean?.img)
        }else{
            ad_bg.loadImgUrlWithManager(manager, adBean?.localImg)
        }
        ad_bg?.setOnClickListener {
            listenner?.toAd(adBean)
        }

        holder.getView<CircleImageView>(R.id.circle_father)
            .loadImgUrlWithManager(manager, bean.p?.img, ImgOption.userOption)
        // getsplan returns null when p has no name, so setText receives null for this field.
        holder.setText(
            R.id.circle_father_name,
            getsplan("直系推荐人", bean.p?.name, 1.2f, "#000000")
        )
        // The grandfather views are filled in when p2 has a name; otherwise they are cleared.
        // The to_edit visibility follows isleader in both cases.
        if (bean.p2?.name != null) {
            holder.getView<CircleImageView>(R.id.circle_grandfather)
                .loadImgUrlWithManager(manager, bean.p2?.img, ImgOption.userOption)
            holder.setText(
                R.id.circle_grandfather_name,
                getsplan("高级推荐人", bean.p2?.name, 1.2f, "#000000")
            )
            holder.setVisible(R.id.to_edit, bean.isleader)
        } else {
            holder.getView<CircleImageView>(R.id.circle_grandfather)
                .loadImgUrlWithManager(manager, bean.p2?.img, ImgOption.userOption)
            holder.setText(R.id.circle_grandfather_name, "")
            holder.setVisible(R.id.to_edit, bean.isleader)
        }
        // Only leaders get a click handler on the edit button, which matches its visibility above.
        if (bean.isleader) {
            holder.setOnClickListener(R.id.to_edit) {
                listenner?.toEditCircle(bean)
            }
        }

        // Each referrer slot forwards a tap to toPerson with its own caption when its Person
        // exists. Otherwise the listener is cleared on the next line, so a rebound header does not
        // keep a Person from an earlier bean.
        bean.p2?.let { person ->
            holder.setOnClickListener(R.id.layout_p_2_l) {
                listenner?.toPerson("高级推荐人", person)
            }
        }
        if (bean.p2 == null) holder.getView<View>(R.id.layout_p_2_l)?.setOnClickListener(null)
        bean.leader?.let { person ->
            holder.setOnClickListener(R.id.layout_p_1_l) {
                listenner?.toPerson("一星服务商", person)
            }
        }
        if (bean.leader == null) holder.getView<View>(R.id.layout_p_1_l)?.setOnClickListener(null)
        bean.p?.let { person ->
            holder.setOnClickListener(R.id.layout_p_2_r) {
                listenner?.toPerson("直系推荐人", person)
            }
        }
        if (bean.p == null) holder.getView<View>(R.id.layout_p_2_r)?.setOnClickListener(null)
        holder.setText(R.id.my_total_num,"${total?:0}")
    }

    /**
     * Builds the caption s1, a newline, then the value styled with colour, relative size and
     * optional bold. For example, ("直系推荐人", "Li", 1.2f, "#000000") gives the two lines "直系推荐人" and
     * "Li", with "Li" in black at 1.2 times the size. It returns null when the value is null, so
     * the caption is dropped as well. Color.parseColor throws IllegalArgumentException on a
     * malformed colour string.
     */
    private fun getsplan(
        s1: String,
        string: String?,
        proportion: Float,
        spColor: String = "#CFAF78",
        bold: Boolean = false
    ): SpannableStringBuilder? {
        if (string == null) return null
        val ssb = SpannableStringBuilder(s1 + "\n")
        val spFore = ForegroundColorSpan(Color.parseColor(spColor))
        val spProportion = RelativeSizeSpan(proportion)
        val ss1 = SpannableString(string)
        // The spans cover only the value, not the caption. The INCLUSIVE flags extend them to any
        // text inserted at either edge.
        ss1.setSpan(spFore, 0, string.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        ss1.setSpan(spProportion, 0, string.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        if (bold) {
            val stBol = StyleSpan(Typeface.BOLD)
            ss1.setSpan(stBol, 0, string.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        }
        ssb.append(ss1)
        return ssb
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
        return BaseRecyleHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.layout_item_circle_title,
                parent,
                false
            )
        )
    }

    override fun onCreateLayoutHelper(): LayoutHelper = mLayoutHelper

    /**
     * The adapter always holds exactly one item, the header.
     */
    override fun getItemCount(): Int = 1

    /**
     * A fixed view type keeps this header apart from the view types of the other adapters in the
     * same DelegateAdapter.
     */
    override fun getItemViewType(position: Int): Int = 1000

}
