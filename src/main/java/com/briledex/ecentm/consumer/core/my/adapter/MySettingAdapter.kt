/*
 * Renders a list of SettingBean rows as one section of a vlayout DelegateAdapter, choosing each
 * row's layout and contents by matching its title text against fixed labels. getItemViewType picks
 * the switch or plain layout, onCreateViewHolder inflates it, and onBindViewHolder fills the title
 * and icon, then a per-label branch sets the value text, status badge and arrow from the current
 * UserRepertory user, the installed version, or a PreUtils flag. typeHolder is the shared badge
 * painter for review-style status codes. verBean is the only mutable state that affects drawing;
 * refreshVer stores it and redraws every row. Row taps go to listenner first and fall back to the
 * row's own onClick.
 */
package com.briledex.ecentm.consumer.core.my.adapter

import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.daotangbill.exlib.commons.utils.dip2px
import com.daotangbill.exlib.commons.view.BaseRecyleHolder
import com.daotangbill.exlib.ui.SwitchButton
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.C
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.UserRepertory
import com.briledex.ecentm.consumer.model.pojo.SettingBean
import com.briledex.ecentm.consumer.model.pojo.UserBean
import com.briledex.ecentm.consumer.model.pojo.VersionBean
import com.briledex.ecentm.consumer.utils.PreUtils
import com.briledex.ecentm.consumer.utils.StringUtils

/**
 * The layout helper passed in is returned unchanged by onCreateLayoutHelper, so it alone decides
 * how these rows are placed inside the DelegateAdapter.
 */
class MySettingAdapter(
    private var bean: UserBean,
    private val mList: List<SettingBean>,
    private val mLayoutHelper: LayoutHelper
) : DelegateAdapter.Adapter<BaseRecyleHolder>() {

    /**
     * Latest version info from outside; null until refreshVer is called, and read only by the
     * "版本号" row when it compares against the installed version.
     */
    private var verBean: VersionBean? = null
    /**
     * View-type codes returned by getItemViewType and matched in onCreateViewHolder; they only
     * need to differ from each other within this adapter.
     */
    private val TYPE_SETTING_SWITCH = 101
    private val TYPE_SETTING = 100
    var listenner: ((setting: String) -> Unit)? = null
    override fun getItemCount(): Int {
        return mList.size
    }

    /**
     * Two title labels get the switch layout and every other title gets the plain layout, so a
     * row's layout depends on its label rather than on a field of SettingBean.
     */
    override fun getItemViewType(positon: Int): Int {
        return when (mList[positon].str) {
            "使用手势密码" -> TYPE_SETTING_SWITCH
            "使用指纹密码" -> TYPE_SETTING_SWITCH
            else -> TYPE_SETTING
        }
    }

    /**
     * Every row is redrawn, not just the version row, because the row's position is not tracked
     * here.
     */
    fun refreshVer(versionBean: VersionBean?) {
        verBean = versionBean
        notifyDataSetChanged()
    }

    fun setOnListenner(listenner: (setting: String) -> Unit) {
        this.listenner = listenner
    }

    var listener: ((data: SettingBean) -> Unit)? = null

    fun setOnClickListener(listener: ((data: SettingBean) -> Unit)) {
        this.listener = listener
    }

    /**
     * Views are recycled across rows, so each label branch sets the visibility of right, to_check
     * and content itself instead of relying on the inflated defaults.
     */
    override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
        val bean = mList[position]
        val title = holder.getView<TextView>(R.id.title)
        title?.setCompoundDrawablesRelativeWithIntrinsicBounds(bean.img, 0, 0, 0)
        title?.text = bean.str
        when (bean.str) {
            "会员信息" -> {
                val user = UserRepertory.getUser()
                holder.setVisible(R.id.right, true)
                holder.setVisible(R.id.to_check, false)
                holder.setVisible(R.id.content, true)
                if (user.isLevelUp == "Y") {
                    holder.setVisible(R.id.tv_red_point, true)
                } else {
                    holder.setVisible(R.id.tv_red_point, false)
                }
                // A userLv with no entry in LV_MAP, including null, shows the fallback level label
                // instead of an empty field.
                holder.setText(
                    R.id.content,
                    "${C.User.LV_MAP[user.userLv] ?: "未知等级"}"
                )
            }
            "升级商户" -> {
                val user = UserRepertory.getUser()
                holder.setVisible(R.id.right, true)
                holder.setVisible(R.id.content, false)
                // With canNull left false, an unrecognised merchantStatus hides the badge
                // entirely, while the arrow stays visible from the line above.
                typeHolder(holder, user.merchantStatus)
            }
            "实名认证" -> {
                holder.setVisible(R.id.to_check, true)
                holder.setVisible(R.id.content, false)
                val user = UserRepertory.getUser()
                // "S" and "P" hide the arrow, while "F" and any other value, including null, keep
                // it shown. For example, status "P" gives the gold "认证中" badge and no arrow.
                when (user.realVerifyStatus) {
                    "S" -> {
                        holder.setBackgroundRes(R.id.to_check, R.drawable.bg_rz_t)
                        holder.setText(R.id.to_check, "已认证")
                        holder.setTextColor(
                            R.id.to_check,
                            ContextCompat.getColor(AppManager.instance, R.color.green)
                        )
                        holder.setVisible(R.id.right, false)
                    }
                    "P" -> {
                        holder.setBackgroundRes(R.id.to_check, R.drawable.bg_rz_p)
                        holder.setText(R.id.to_check, "认证中")
                        holder.setTextColor(
                            R.id.to_check,
                            ContextCompat.getColor(AppManager.instance, R.color.txt_gold)
                        )
                        holder.setVisible(R.id.right, false)
                    }
                    "F" -> {
                        holder.setBackgroundRes(R.id.to_check, R.drawable.bg_rz_e)
                        holder.setText(R.id.to_check, "认证失败")
                        holder.setTextColor(
                            R.id.to_check,
                            ContextCompat.getColor(AppManager.instance, R.color.red)
                        )
                        holder.setVisible(R.id.right, true)
                    }
                    else -> {
                        holder.setBackgroundRes(R.id.to_check, R.drawable.bg_rz_e)
                        holder.setText(R.id.to_check, "未认证")
                        holder.setTextColor(
                            R.id.to_check,
                            ContextCompat.getColor(AppManager.instance, R.color.txt_ash)
                        )
                        holder.setVisible(R.id.right, true)
                    }
                }
            }
            "收款权限" -> {
                val user = UserRepertory.getUser()
                holder.setVisible(R.id.right, true)
                holder.setVisible(R.id.content, false)
                // canNull is true here, so any status other than S, O, P or F, including null,
                // shows the red "未申请" badge.
                typeHolder(holder, user.debitCardStatus, true)
            }
            "版本号" -> {
                // Reads versionName of the running app from PackageManager on each bind, so the
                // displayed version always matches the installed package.
                val ver =
                    AppManager.instance.packageManager.getPackageInfo(
                        AppManager.instance.packageName,
                        0
                    ).versionName
                holder.setText(R.id.content, ver)
                holder.setVisible(R.id.right, false)
                holder.setVisible(R.id.content, true)
                try {
                    // The badge appears only when compareVersion returns -1. Any other result, or
                    // a NumberFormatException thrown while comparing, hides the badge, so
                    // unparsable versions never show it.
                    if (StringUtils.compareVersion(ver, verBean?.ver) == -1) {
                        holder.setVisible(R.id.to_check, true)
                        holder.setBackgroundRes(
                            R.id.to_check,
                            R.drawable.bg_rz_f
                        )
                        holder.setText(R.id.to_check, "新版本")
                        holder.setTextColor(
                            R.id.to_check,
                            ContextCompat.getColor(
                                AppManager.instance,
                                R.color.red
                            )
                        )
                    } else {
                        holder.setVisible(R.id.to_check, false)
                    }
                } catch (e: NumberFormatException) {
                    holder.setVisible(R.id.to_check, false)
                }
            }
            "积分" -> {
                holder.setVisible(R.id.right, false)
                holder.setVisible(R.id.to_check, false)
                holder.setVisible(R.id.content, true)
                val user = UserRepertory.getUser()
                // A null point count is shown as "0" rather than left blank.
                holder.setText(R.id.content, user.point?.toString() ?: "0")
            }
            "使用手势密码" -> {
                // The preference key is the stored "phone" string followed by "is_Gesture", so the
                // flag is kept per phone value and defaults to on when unset.
                holder.setChecked(
                    R.id.to_switch,
                    PreUtils.getBoolean(PreUtils.getString("phone") + "is_Gesture", true)
                )
                // The handler writes the new state under the same per-phone key that was read
                // above, so the switch and the stored flag stay in step.
                holder.getView<SwitchButton>(R.id.to_switch)?.setOnCheckedChangeListener { _, isChecked ->
                    PreUtils.putBoolean(
                        PreUtils.getString("phone") + "is_Gesture",
                        isChecked
                    )
                }
            }
            else -> {
                // Clearing content here matters because a recycled holder may still carry text
                // from a row that set it.
                holder.setVisible(R.id.to_check, false)
                holder.setVisible(R.id.right, true)
                holder.setText(R.id.content, "")
            }
        }
        when {
            // The "积分" check comes first, so that row is plain white whatever its shapeType.
            // shapeType 2 and any unlisted value, such as 0, share the same selector.
            bean.str == "积分" -> holder.setBackgroundColor(R.id.root_layout, Color.WHITE)
            bean.shapeType == 1 -> holder.setBackgroundRes(
                R.id.root_layout,
                R.drawable.selector_setting_type1
            )
            bean.shapeType == 2 -> holder.setBackgroundRes(
                R.id.root_layout,
                R.drawable.selector_color_w_y
            )
            bean.shapeType == 3 -> holder.setBackgroundRes(
                R.id.root_layout,
                R.drawable.selector_setting_type3
            )
            bean.shapeType == 4 -> holder.setBackgroundRes(
                R.id.root_layout,
                R.drawable.selector_setting_type4
            )
            else -> holder.setBackgroundRes(
                R.id.root_layout,
                R.drawable.selector_color_w_y
            )
        }
        // bean.width is treated as dp and converted to pixels for the divider's height. This works
        // only while the line view sits in a RelativeLayout, or has no params, because of the
        // cast.
        val lay = holder.getView<View>(R.id.line)
        val para = lay?.layoutParams as RelativeLayout.LayoutParams?
        para?.height = bean.width.dip2px()
        lay?.layoutParams = para
        // The item's own action only runs when no listenner is set
        holder.setOnClickListener(R.id.root_layout) {
            if (listenner?.invoke(bean.str) == null) {
                bean.onClick?.invoke()
            }
        }
    }

    /**
     * Paints the to_check badge and arrow for a review status. The recognised codes return early
     * after setting both views, and anything else falls through to the canNull decision below.
     */
    private fun typeHolder(holder: BaseRecyleHolder, status: String?, canNull: Boolean = false) {
        when (status) {
            "S" -> {
                holder.setVisible(R.id.to_check, true)
                holder.setBackgroundRes(
                    R.id.to_check,
                    R.drawable.bg_rz_t
                )
                holder.setText(R.id.to_check, "审核通过")
                holder.setTextColor(
                    R.id.to_check,
                    ContextCompat.getColor(
                        AppManager.instance,
                        R.color.green
                    )
                )
                holder.setVisible(R.id.right, false)
                return
            }
            "O", "P" -> {
                holder.setVisible(R.id.to_check, true)
                holder.setBackgroundRes(
                    R.id.to_check,
                    R.drawable.bg_rz_p
                )
                holder.setText(R.id.to_check, "审核中")
                holder.setTextColor(
                    R.id.to_check,
                    ContextCompat.getColor(
                        AppManager.instance,
                        R.color.txt_gold
                    )
                )
                holder.setVisible(R.id.right, true)
                return
            }
            "F" -> {
                holder.setVisible(R.id.to_check, true)
                holder.setBackgroundRes(
                    R.id.to_check,
                    R.drawable.bg_rz_f
                )
                holder.setText(R.id.to_check, "审核失败")
                holder.setTextColor(
                    R.id.to_check,
                    ContextCompat.getColor(
                        AppManager.instance,
                        R.color.red
                    )
                )
                holder.setVisible(R.id.right, true)
                return
            }
        }
        // When canNull is false, only to_check is changed here and the arrow keeps whatever the
        // caller set before calling.
        if (canNull) {
            holder.setVisible(R.id.to_check, true)
            holder.setBackgroundRes(
                R.id.to_check,
                R.drawable.bg_rz_f
            )
            holder.setText(R.id.to_check, "未申请")
            holder.setTextColor(
                R.id.to_check,
                ContextCompat.getColor(
                    AppManager.instance,
                    R.color.red
                )
            )
            holder.setVisible(R.id.right, true)
        } else {
            holder.setVisible(R.id.to_check, false)
        }
    }

    /**
     * Any view type other than TYPE_SETTING_SWITCH, including TYPE_SETTING, gets the plain row
     * layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
        if (viewType == TYPE_SETTING_SWITCH) {
            return BaseRecyleHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.layout_item_my_settting_switch,
                    parent,
                    false
                )
            )
        } else {
            return BaseRecyleHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.layout_item_my_settting,
                    parent,
                    false
                )
            )
        }
    }

    override fun onCreateLayoutHelper(): LayoutHelper {
        return mLayoutHelper
    }

}
