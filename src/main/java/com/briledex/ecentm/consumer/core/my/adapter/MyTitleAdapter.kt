/*
 * Shows a single header row in a vlayout DelegateAdapter with the user's photo, nickname and phone
 * from the held UserBean. The LayoutHelper comes from the caller and is returned unchanged.
 * refreshUser swaps the bean and rebinds everything. A tap on the photo calls whatever listener is
 * stored at that moment, and it may be null.
 */
package com.briledex.ecentm.consumer.core.my.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.bumptech.glide.RequestManager
import com.daotangbill.exlib.commons.view.BaseRecyleHolder
import com.daotangbill.exlib.ui.circleimageview.CircleImageView
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.model.pojo.UserBean
import com.briledex.ecentm.consumer.utils.ImgOption
import com.briledex.ecentm.consumer.utils.loadImgUrlWithManager

class MyTitleAdapter(
    private var bean: UserBean,
    private val manager: RequestManager,
    private val mLayoutHelper: LayoutHelper
) :
    DelegateAdapter.Adapter<BaseRecyleHolder>() {

    /**
     * Read when the photo is clicked, not when the row is bound, so a listener set after binding
     * still works without a rebind.
     */
    var listener: (() -> Unit)? = null

    fun setOnListener(listener: (() -> Unit)?) {
        this.listener = listener
    }

    /**
     * The whole adapter is rebound, but it holds only one row, so this costs the same as rebinding
     * that row.
     */
    fun refreshUser(userBean: UserBean) {
        bean = userBean
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
        with(holder) {
            getView<CircleImageView>(R.id.user_photo).apply {
                // Uses the RequestManager given to the constructor, so image loads follow that
                // manager's lifecycle.
                loadImgUrlWithManager(
                    manager,
                    bean.userImg,
                    ImgOption.userOption
                )
                setOnClickListener {
                    listener?.invoke()
                }
            }
            setText(R.id.user_nickname, bean.userName)
            setText(
                R.id.user_phone, "手机号码：${bean.mobile}"
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
        return BaseRecyleHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_item_my_title_2, parent, false)
        )
    }

    override fun onCreateLayoutHelper(): LayoutHelper {
        return mLayoutHelper
    }

    /**
     * Always one row, whatever the bean holds.
     */
    override fun getItemCount(): Int {
        return 1
    }
}
