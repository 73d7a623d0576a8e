/*
 * A RecyclerView adapter shows a grid of ImgBean images and, while the list holds fewer than total
 * items, one trailing add-more cell. Image cells load localPath in preference to path through the
 * given Glide RequestManager. They show a retry view or a shadow overlay according to isUpdate.
 * Clicks go back through the four callback properties, along with the bean and its bound position.
 * Callers change the list and then refresh it through removeData or notifyItemChanged(ImgBean).
 */
package com.briledex.ecentm.consumer.core.my.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.RequestManager
import com.daotangbill.exlib.commons.logger.LoggerPrinter
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.model.pojo.ImgBean
import com.briledex.ecentm.consumer.utils.loadImgUrlWithManager

import org.jetbrains.anko.AnkoLogger

class BackMsgImgListAdapter(

  var list: MutableList<ImgBean>?,
  val requestManager: RequestManager,
  var total: Int = 9
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), AnkoLogger {
  private var act: Context? = null
  var addmore: ((Int) -> Unit)? = null
  var replaceListener: ((ImgBean, Int) -> Unit)? = null
  var delListener: ((ImgBean, Int) -> Unit)? = null
  var tryAgainListener: ((ImgBean, Int) -> Unit)? = null
  /**
   * View type codes; getItemViewType and onCreateViewHolder must agree on them.
   */
  private val TYPE_MORE = 0x3e8
  private val TYPE_NORMAL = 0x7d0

  fun setAddMoreListener(listener: (Int) -> Unit) {
    this.addmore = listener
  }

  fun setOnItemReplaceListener(listener: (ImgBean, Int) -> Unit) {
    this.replaceListener = listener
  }

  fun setOnItemDelClickListener(listener: (ImgBean, Int) -> Unit) {
    this.delListener = listener
  }

  fun addTryAgainListener(tryAgainListener: (ImgBean, Int) -> Unit) {
    this.tryAgainListener = tryAgainListener
  }

  override fun getItemViewType(position: Int): Int {
    // Only the slot just past the last item becomes the add cell. For example, with total 9 and 3
    // items, positions 0–2 are normal and 3 is more; with 9 items there is no more cell.
    if (this.list!!.size < total && (this.list != null && position == this.list!!.size)) {
      return TYPE_MORE
    }
    return TYPE_NORMAL
  }

  fun removeData(imgBean: ImgBean) {
    list?.remove(imgBean)
    this.notifyDataSetChanged()
  }

  /**
   * Matches by equals and refreshes every matching index, so duplicates are all rebound.
   */
  fun notifyItemChanged(imgBean: ImgBean) {

    LoggerPrinter.log(Log.DEBUG, null, "图片上传状态改变===${imgBean.path}===${imgBean.localPath}")
    list?.forEachIndexed { i, data ->
      if (imgBean == data) {
        this.notifyItemChanged(i)
      }
    }
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    if (holder is ViewHolder) {
      bingN(holder, position)
    } else if (holder is MoreHolder) {
      bingM(holder, position)
    }
  }

  private fun bingN(holder: ViewHolder, position: Int) {
    val bean = this.list!![position]

    if (bean.localPath == null && bean.path == null) {
      holder.shadowFl.visibility = View.GONE
      holder.reImg.visibility = View.GONE
      holder.showImg.setImageBitmap(null)
    } else {
      // A non-null localPath wins over path.
      if (bean.localPath != null) {
        holder.showImg.loadImgUrlWithManager(
          requestManager,
          bean.localPath
        )
      } else {
        holder.showImg.loadImgUrlWithManager(
          requestManager,
          bean.path
        )
      }
      // -100 shows the retry view, whose click reports the bean; 0 shows the shadow overlay; any
      // other value hides both.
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


    // Listeners are reattached on every bind so that they capture the current bean and position.
    holder.showImg.setOnClickListener {
      replaceListener?.invoke(bean, position)
    }

    // Empty beans, with both paths null, get no delete button.
    if (bean.localPath == null && bean.path == null) {
      holder.del.visibility = View.GONE
    } else {
      holder.del.visibility = View.VISIBLE
      holder.del.setOnClickListener {
        // Overlays are hidden before delListener runs, so the cell looks reset even if the
        // listener does not refresh.
        holder.shadowFl.visibility = View.GONE
        holder.reImg.visibility = View.GONE
        delListener?.invoke(bean, position)
      }
    }
  }

  private fun bingM(holder: MoreHolder, position: Int) {
    holder.rootView.setOnClickListener {
      addmore?.invoke(position)
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    // The context is taken from the first parent and reused for every later inflation.
    if (act == null) {
      act = parent.context
    }

    if (TYPE_MORE == viewType) {
      val view = LayoutInflater.from(act)
          .inflate(R.layout.layout_pull_add_img, parent, false)
      return MoreHolder(view)
    } else {
      val view = LayoutInflater.from(act)
          .inflate(R.layout.layout_pull_img, parent, false)
      return ViewHolder(view)
    }
  }

  override fun getItemCount(): Int {
    // With total 1 the count is always 1. A null list also gives 1. With 4 items and total 9 the
    // count is 5, the extra one being the add cell. With 9 or more items it stays at total.
    return if (total == 1) {
      1
    } else {
      (if (list == null) 1
      else (if (list!!.size < total) {
        list!!.size + 1
      } else {
        total
      }))
    }
  }

  /**
   * Looks up the image, delete, retry and shadow views once per inflated cell layout.
   */
  class ViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {
    var showImg: ImageView = rootView.findViewById(R.id.show_img)
    var del: ImageView = rootView.findViewById(R.id.del)
    var reImg: View = rootView.findViewById(R.id.readd_img)
    var shadowFl: View = rootView.findViewById(R.id.shadow_Fl)
  }

  class MoreHolder(val rootView: View) : RecyclerView.ViewHolder(rootView)
}
