/*
 * Binds a fixed pair of image slots in a vlayout DelegateAdapter. Each slot shows a placeholder
 * prompt, a local file or a remote path, loaded through the shared Glide RequestManager. The edit
 * flag, switched with refreshEdit, decides whether the delete button shows and whether tapping the
 * image fires replaceListener. Callers register callbacks for delete, replace and retry. They then
 * call notifyItemChanged with a bean whose fields changed, so only the matching rows are rebound.
 */
package com.briledex.ecentm.consumer.core.cashoutrole.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.bumptech.glide.RequestManager
import com.daotangbill.exlib.commons.logger.LoggerPrinter
import com.daotangbill.exlib.ui.InterceptTouchLinearLayout
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.model.pojo.ImgBean
import com.briledex.ecentm.consumer.utils.loadImgUrlWithManager

import org.jetbrains.anko.AnkoLogger

/**
 * list must be non-null and hold at least two entries, because the item count is fixed at 2 and
 * binding indexes it with !!.
 */
class CashoutImgAdapter(var list: List<ImgBean>?, var edit: Boolean = false,
    private val requestManager: RequestManager,
    private val mLayoutHelper: LayoutHelper) : DelegateAdapter.Adapter<CashoutImgAdapter.ViewHolder>(),
    AnkoLogger {
  var changeListener: ((data: ImgBean, pos: Int) -> Unit)? = null
  var replaceListener: ((data: ImgBean, pos: Int) -> Unit)? = null
  var tryAgainListener: ((data: ImgBean, pos: Int) -> Unit)? = null
  /**
   * Taken from the first parent passed to onCreateViewHolder and reused for all later inflation.
   */
  private lateinit var act: Context
  fun setOnItemReplaceListener(listener: (data: ImgBean, pos: Int) -> Unit) {
    replaceListener = listener
  }

  fun setOnItemDelClickListener(listener: (data: ImgBean, pos: Int) -> Unit) {
    changeListener = listener
  }

  fun addTryAgainListener(tryAgainListener: (imgBean: ImgBean, pos: Int) -> Unit) {
    this.tryAgainListener = tryAgainListener
  }

  /**
   * Matches by equals across the whole list, so every index holding an equal bean is rebound;
   * nothing happens if list is null or no entry matches.
   */
  fun notifyItemChanged(imgBean: ImgBean) {
    LoggerPrinter.log(
        Log.DEBUG, null, "图片上传状态改变===" + imgBean.path + "===" + imgBean.localPath
    )
    list?.forEachIndexed { index, imgBean1 ->
      if (imgBean == imgBean1) {
        notifyItemChanged(index)
      }
    }
  }

  /**
   * Rebinds all rows so each one reapplies touch interception and delete-button visibility for the
   * new mode.
   */
  fun refreshEdit(b: Boolean) {
    edit = b
    notifyDataSetChanged()
  }

  class ViewHolder(rootView: View) : RecyclerView.ViewHolder(
      rootView) {
    var root: InterceptTouchLinearLayout = rootView.findViewById(com.m7.imkfsdk.R.id.root_layout)
    var showImg: ImageView = rootView.findViewById(R.id.show_img)
    var changeImg: ImageView = rootView.findViewById(R.id.other_img)
    var photo: View = rootView.findViewById(R.id.to_get_photo)
    var name: TextView = rootView.findViewById(R.id.img_name)
    var reImg = rootView.findViewById<View>(R.id.readd_img)
    var shadowFl = rootView.findViewById<View>(R.id.shadow_Fl)
  }

  override fun getItemCount(): Int {
    // Fixed at 2, independent of the list size.
    return 2
  }

  override fun getItemViewType(position: Int): Int {
    return 200
  }

  override fun onCreateViewHolder(parent: ViewGroup,
      viewType: Int): CashoutImgAdapter.ViewHolder {
    if (!::act.isInitialized) act = parent.context
    val view = LayoutInflater.from(act)
        .inflate(R.layout.layout_item_cashout_img, parent, false)
    return ViewHolder(view)
  }

  override fun onBindViewHolder(holder: CashoutImgAdapter.ViewHolder, position: Int) {
    holder.root.changeTouch(edit)
    val bean = list!![position]
    holder.name.text = bean.imgName
    if (edit) {
      holder.changeImg.visibility = View.VISIBLE
    } else holder.changeImg.visibility = View.GONE
    // With neither a local nor a remote path, the slot shows bean.defaultImg and the capture
    // prompt, and the delete button is hidden even in edit mode, overriding the visibility set
    // just above.
    if (bean.localPath == null && bean.path == null) {
      holder.shadowFl.visibility = View.GONE
      holder.reImg.visibility = View.GONE
      holder.photo.visibility = View.VISIBLE
      holder.changeImg.visibility = View.GONE
      holder.showImg.setImageResource(bean.defaultImg)
    } else {
      holder.photo.visibility = View.GONE
      // The local path wins over the remote one, so when both are set the local file is displayed.
      if (bean.localPath != null) {
        holder.showImg.loadImgUrlWithManager(requestManager, bean.localPath)
      } else
        holder.showImg.loadImgUrlWithManager(requestManager, bean.path)
      // isUpdate picks the overlay: -100 shows the retry view wired to tryAgainListener, 0 shows
      // the shadow layer, and any other value hides both.
      if (bean.isUpdate == -100) {
        holder.reImg.visibility = View.VISIBLE
        holder.shadowFl.visibility = View.GONE
        holder.reImg.setOnClickListener {
          tryAgainListener?.invoke(bean, position)
        }
      } else if (bean.isUpdate == 0) {
        holder.shadowFl.visibility = View.VISIBLE
        holder.reImg.visibility = View.GONE
      } else {
        holder.shadowFl.visibility = View.GONE
        holder.reImg.visibility = View.GONE
      }
    }
    // Click listeners are set again on every bind and capture the bean and position of that bind;
    // a later rebind replaces them.
    holder.showImg.setOnClickListener {
      if (edit)
        replaceListener?.invoke(bean, position)
    }
    holder.changeImg.setOnClickListener {
      // Overlays are hidden on the spot before the callback, so the row looks cleared without
      // waiting for a rebind.
      holder.shadowFl.visibility = View.GONE
      holder.reImg.visibility = View.GONE
      changeListener?.invoke(bean, position)
    }
  }

  override fun onCreateLayoutHelper(): LayoutHelper {
    return mLayoutHelper
  }
}
