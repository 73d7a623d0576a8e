/*
 * Feeds one vlayout DelegateAdapter section of exactly five rows: a header at position 0 and four
 * rows for the fixed keys in names. Each content row looks up its key in the supplied map to get
 * direct and indirect counts. It uppercases the key to fetch an icon URL and a label from the
 * C.User maps, and it loads the icon through the given Glide RequestManager. Tapping a content row
 * passes its key to the listener set by setOnListener. The layout helper passed in is returned
 * unchanged to the DelegateAdapter.
 */
package com.briledex.ecentm.consumer.core.circle.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.bumptech.glide.RequestManager
import com.daotangbill.exlib.commons.view.BaseRecyleHolder
import com.daotangbill.exlib.ui.circleimageview.CircleImageView
import com.briledex.ecentm.consumer.C
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.model.pojo.CircleNumBean
import com.briledex.ecentm.consumer.utils.ImgOption
import com.briledex.ecentm.consumer.utils.loadImgUrlWithManager

class CircleNumListAdapter(
        private val list: Map<String, CircleNumBean>,
        private val manager: RequestManager,
        private val layoutHelper: LayoutHelper
) : DelegateAdapter.Adapter<BaseRecyleHolder>() {

    /**
     * This order fixes the row order: the key at index i is shown at position i + 1.
     */
    private val names = arrayOf("a", "b", "c", "d")

    private var listener: ((String) -> Unit)? = null

    fun setOnListener(listener: ((String) -> Unit)?) {
        this.listener = listener
    }

    override fun onCreateLayoutHelper(): LayoutHelper {
        return layoutHelper
    }

    override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
        when (position) {
            // Example: position 3 becomes bindList index 2, which gives key "c", map entry
            // list["c"] and label LV_MAP["C"].
            0 -> bindTitleType(holder)
            else -> bindList(holder, position - 1)
        }
    }

    private fun bindList(holder: BaseRecyleHolder?, pos: Int) {
        val key = names[pos]
        val bean = list[key]
        val imgView = holder?.getView(R.id.son_img) as CircleImageView?
        imgView.loadImgUrlWithManager(manager, C.User.LV_SMALL_MAP[key.toUpperCase()], ImgOption.userOption)
        holder?.setText(R.id.son_name, C.User.LV_MAP[key.toUpperCase()])
        // A key missing from the map shows "0" for both counts.
        holder?.setText(R.id.son_lv, "${bean?.direct_count ?: "0"}")
        holder?.setText(R.id.grandson_num, "${bean?.indirect_count ?: "0"}")
        holder?.setOnClickListener(com.m7.imkfsdk.R.id.root_layout) {
            listener?.invoke(key)
        }
    }

    private fun bindTitleType(holder: BaseRecyleHolder?) {
        holder?.setText(R.id.son_name_title, "伙伴等级")
        holder?.setText(R.id.son_lv_title, "直推")
        holder?.setText(R.id.grandson_num_title, "间推")
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
        val root: View
        val holder: BaseRecyleHolder
        // 100 is the type that getItemViewType gives position 0. Every other position gets 200 and
        // the content layout.
        if (viewType == 100) {
            root = LayoutInflater.from(parent.context).inflate(R.layout.layout_item_circle_num_list_title, parent, false)
            holder = BaseRecyleHolder(root)
        } else {
            root = LayoutInflater.from(parent.context).inflate(R.layout.layout_item_circle_num_list_content, parent, false)
            holder = BaseRecyleHolder(root)
        }
        return holder
    }

    /**
     * The count is fixed at one header plus the four names entries, whatever the size of the map.
     */
    override fun getItemCount(): Int = 5

    override fun getItemViewType(position: Int): Int {
        when (position) {
            0 -> return 100
            else -> return 200
        }
    }
}
