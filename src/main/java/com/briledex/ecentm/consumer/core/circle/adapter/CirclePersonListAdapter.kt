/*
 * Binds a list of Person records to user-info rows, showing each row's avatar, level, status
 * checks, registration date and contribution. Each row's call and chat buttons pass that row's
 * phone to callbacks registered from outside. The callbacks are read when the tap happens, so
 * setting them after binding still reaches rows that are already shown.
 */
package com.briledex.ecentm.consumer.core.circle.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.RequestManager
import com.daotangbill.exlib.commons.view.BaseAdapter
import com.daotangbill.exlib.commons.view.BaseRecyleHolder
import com.daotangbill.exlib.ui.circleimageview.CircleImageView
import com.briledex.ecentm.consumer.C
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.model.pojo.Person
import com.briledex.ecentm.consumer.utils.ImgOption
import com.briledex.ecentm.consumer.utils.StringUtils
import com.briledex.ecentm.consumer.utils.loadImgUrlWithManager
import com.kaola.sdk.R as KaolaR

/**
 * The list is read directly by position, so a new list needs a new adapter.
 */
class CirclePersonListAdapter(private var list: List<Person>, private val manager: RequestManager) :
    BaseAdapter<Person>(list) {

    /**
     * Receives the phone when the call button is tapped.
     */
    private var listener: ((phone: String?) -> Unit)? = null
    /**
     * Receives the phone when the chat button is tapped.
     */
    private var listener2: ((phone: String?) -> Unit)? = null

    override fun areItemsTheSame(oldItem: Person, newItem: Person): Boolean {
        // Treats two entries with the same name and phone as the same item, even if their other
        // fields differ.
        return oldItem.name == newItem.name && oldItem.phone == newItem.phone
    }

    //设置布局上的点击监听器
    fun setOnPhoneListener(listener: ((phone: String?) -> Unit)?) {
        this.listener = listener
    }

    //设置布局上的点击监听器
    fun setOnChatListener(listener: ((phone: String?) -> Unit)?) {
        listener2 = listener
    }

    override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
        list[position].apply {
            holder.getView<CircleImageView>(R.id.user_avatar)
                ?.loadImgUrlWithManager(manager, img, ImgOption.userOption)
            holder.setText(R.id.user_name, name)
                .setText(R.id.user_lv, C.User.LV_MAP[lv])
            holder.getView<ImageView>(R.id.user_lv_bar)
                .loadImgUrlWithManager(manager, C.User.LV_SMALL_MAP[lv])
            // A null flag shows as unchecked.
            holder.setChecked(R.id.voucher, isCash ?: false)
                .setChecked(R.id.user_active, isActive ?: false)
                .setChecked(R.id.user_autho, isReal ?: false)
                .setText(KaolaR.id.time, "注册时间：" + (crtTime?.take(10) ?: ""))
                .setOnClickListener(R.id.user_call_bar)
                {
                    listener?.invoke(phone)
                }
                .setOnClickListener(R.id.user_chat_bar)
                {
                    listener2?.invoke(phone)
                }
                .setText(
                    R.id.user_contribution,
                    "贡献值：" + StringUtils.formatPrice(sumProfit) + "\n直系：" + (subNum ?: 0) + "\t嫡系：" + (grandsonNum
                        ?: 0)
                )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
        return BaseRecyleHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_item_user_info, parent, false)
        )
    }

    override fun getItemCount(): Int = list.size

    override fun getItemViewType(position: Int): Int {
        // Every row uses this one fixed type. The other adapters in this package use 200 and 100.
        return 1000
    }
}
