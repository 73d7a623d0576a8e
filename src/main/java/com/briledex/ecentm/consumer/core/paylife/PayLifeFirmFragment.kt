/*
 * Lets the user choose a province from a dropdown popup and then an institution from a paged list.
 * Both choices are stored on the shared object returned by the presenter's info(). On view
 * creation the fragment wires two adapters, loads the province dictionary and opens the popup once
 * it arrives. Picking a province runs getFirm, which fills firmList page by page through one
 * tracked Retrofit call. Picking an institution writes its vid and name into info() and calls
 * addFragment(100) on the hosting PayLifeActivity, and hiding the fragment clears the province and
 * the list.
 */
package com.briledex.ecentm.consumer.core.paylife

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.daotangbill.exlib.base.DtBaseFragment
import com.daotangbill.exlib.commons.toast.Tnormal
import com.daotangbill.exlib.commons.view.BaseRecyleHolder
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.core.paylife.contract.PayLifeContract
import com.briledex.ecentm.consumer.dialog.PopWindowUtils
import com.briledex.ecentm.consumer.dialog.showErrorTipDialog
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.pojo.CityBean
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import retrofit2.Call

/**
 * The fragment keeps all of its state in fields: presenter, both adapters with the lists they
 * wrap, the popup, the page counter and the in-flight call.
 */
@SuppressLint("MissingSuperCall")
class PayLifeFirmFragment : DtBaseFragment(), PayLifeContract.PayLifeSetView {
    /**
     * Set through setPresenter, and every read is null-safe. Until it is set, the selection
     * handlers write nothing and getFirm shows the error dialog and returns.
     */
    private var presenter: PayLifeContract.PayLifePresenter? = null
    override fun setPresenter(bean: PayLifeContract.PayLifePresenter?) {
        presenter = bean
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_pay_life_firm, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.content_list).layoutManager = LinearLayoutManager(activity)
        // provinceAdapter must exist before initDict runs, because its success callback calls
        // showProvince, which dereferences provinceAdapter with !!.
        provinceAdapter = LifeFirmPopTypeAdapter(provinceList).apply {
            setOnListener {
                typePop?.dismiss()
                val vid = it.vid
                // Re-picking the stored province keeps the loaded institutions and only
                // re-attaches them with no highlight. A different province stores its vid, shows
                // its name in c_1_name and reloads from page 0.
                if (vid == presenter?.info()?.provinceVid){
                    showFirm()
                }else{
                    presenter?.info()?.provinceVid = it.vid
                    this@PayLifeFirmFragment.view!!.findViewById<TextView>(R.id.c_1_name).text = it.name
                    firmList.clear()
                    getFirm()
                }
            }
        }
        firmAdapter = LifeFirmAdapter(firmList).apply {
            setOnListener {
                // The chosen institution is written to info() first; addFragment(100) is called
                // only when the host activity is a PayLifeActivity.
                presenter?.info()?.itemRechargLifeId = it.vid
                presenter?.info()?.firmName = it.name
                if(activity is PayLifeActivity){
                    (activity as PayLifeActivity).addFragment(100)
                }
            }
        }
        view.findViewById<FrameLayout>(R.id.c_1).setOnClickListener {
            showProvince()
        }
        // Load-more appends the next page, while pull-to-refresh restarts at page 0.
        view.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadmoreListener {
            getFirm(true)
        }
        view.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            getFirm()
        }
        initDict()
    }

    //如果重新打开
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Runs only when info() is non-null: clears provinceVid and the province highlight,
        // empties firmList and notifies the adapter so the list shows no rows.
        if (hidden){
            presenter?.info()?.let {
                it.provinceVid = null
                provinceAdapter?.refreshSelect(null)
                firmList.clear()
                firmAdapter?.notifyDataSetChanged()
            }
        }
        if (!hidden){
            // The province label is blanked only when no province is stored, so a province still
            // present on show keeps its name.
            if (presenter?.info()?.provinceVid == null){
                view!!.findViewById<TextView>(R.id.c_1_name).text = null
            }
        }
    }


    //缴纳生活 - 获取省市字典
    private fun initDict() {
        // The response replaces the contents of provinceList in place; that same instance backs
        // provinceAdapter. Null data leaves the list empty and the popup still opens. onError does
        // nothing, so on failure no popup appears.
        ApiService.getInstance().getLifeBmopDict().enqueue(object : BaseCallBack<BaseRsps<List<CityBean>>>() {
            override fun onSuccess(baseRsps: BaseRsps<List<CityBean>>?) {
                val provinceList = baseRsps?.data
                this@PayLifeFirmFragment.provinceList.clear()
                provinceList?.let { list ->
                    this@PayLifeFirmFragment.provinceList.addAll(list)
                }
                showProvince()
            }

            override fun onError(code: Int?, s: ErrorRsps?) {
            }
        })
    }

    /**
     * Index of the most recently requested page: 0 after a refresh, and 2 after two load-mores.
     */
    private var page = 0
    private var firmAdapter: LifeFirmAdapter? = null
    private val firmList = ArrayList<CityBean>()
    private fun getFirm(isAdd: Boolean = false) {
        //如果是加载更多
        if (isAdd) {
            // Pages start at 0; each load-more advances by one, so after two load-mores page is 2.
            // A refresh resets to 0 and empties the list first.
            // A load-more made while a request is running is skipped; a refresh replaces it.
            if (call != null) return
            page += 1
        } else {
            // Canceling and nulling the tracked call lets the single-request check below pass, so
            // a refresh always sends a new request.
            call?.cancel()
            call = null
            page = 0
            firmList.clear()
            // Attaching the adapter over the now-empty list blanks the view and the highlight
            // before the response arrives.
            showFirm()
        }
        val params = presenter?.info()
        if (params == null) {
            showErrorTipDialog(this, "没有获取到可充值的城市/机构列表")
            return
        }
        // Only one firm request runs at a time; onEnd clears the field to allow the next.
        if (call != null) return
        // The page index is both written onto the shared params object and passed as a separate
        // argument to getLifeFirmList.
        params.page = page
        // Captures the page this request asked for, so a failure rolls back only its own
        // increment. For example, a load-more moves page from 1 to 2 and fails, so page returns to
        // 1; if a refresh had reset page to 0 meanwhile, page is not 2 and stays 0.
        val requested = page
        call = ApiService.getInstance().getLifeFirmList(params, page).apply {
            enqueue(object : BaseCallBack<BaseRsps<List<CityBean>>>() {
                override fun onSuccess(baseRsps: BaseRsps<List<CityBean>>?) {
                    val list = baseRsps?.data
                    // A refresh clears again on arrival, while a load-more appends. An empty or
                    // null page only shows a toast, and page keeps its advanced value.
                    if (!isAdd) {
                        firmList.clear()
                    }
                    if (list.isNullOrEmpty()) {
                        activity?.Tnormal("该省/市/地区下暂时没有可充值的机构")
                    } else {
                        firmList.addAll(list)
                        showFirm()
                    }
                }

                override fun onEnd() {
                    super.onEnd()
                    // Only the callback of the currently tracked call clears the field and stops
                    // both refresh indicators. A callback of a call already replaced by a refresh
                    // leaves the newer call alone.
                    if (call === this@apply) {
                        call?.cancel()
                        call = null
                        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadmore()
                        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                    }
                }

                override fun onError(code: Int?, s: ErrorRsps?) {
                    if (isAdd && page == requested) {
                        page -= 1
                    }
                    // No failure toast is shown for a call that was canceled, such as one replaced
                    // by a refresh.
                    if (!this@apply.isCanceled) {
                        activity?.Tnormal("获取可充值的机构列表失败")
                    }
                }
            })
        }
    }

    private var provinceAdapter: LifeFirmPopTypeAdapter? = null
    private val provinceList = ArrayList<CityBean>()

    //显示城市列表
    private var typePop: PopupWindow? = null
    private fun showProvince() {
        // A new PopupWindow replaces typePop on each call. The !! on activity and provinceAdapter
        // require the fragment to be attached and past onViewCreated.
        typePop = PopWindowUtils.showPopListNarrower(
                activity!!,
                provinceAdapter!!,
                R.color.transparent_f,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                10f)
        showTypeList()
    }

    //展示城市
    private fun showTypeList() {
        // The window is dimmed to 0.75 while the popup is open, and the dismiss listener restores
        // full opacity.
        typePop?.setOnDismissListener { setViewAlpha(1f) }
        setViewAlpha(0.75f)
        typePop?.showAsDropDown(view!!.findViewById(R.id.line))
    }

    //设置透明度
    private fun setViewAlpha(value: Float) {
        // The alpha is set on the activity window's attributes, so it dims the whole window and
        // not just this fragment.
        val lp = activity?.getWindow()?.getAttributes()
        lp?.alpha = value
        activity?.getWindow()?.setAttributes(lp)
    }

    //显示机构
    private fun showFirm() {
        // content_list gets its adapter only here, because onViewCreated sets just the layout
        // manager. Reassigning it rebinds every row with no highlight.
        firmAdapter?.refreshSelect(null)
        view?.findViewById<RecyclerView>(R.id.content_list)?.adapter = firmAdapter
    }

    /**
     * Position 0 is a title row and rows 1..n show list[position - 1], so the count is size + 1.
     * With 3 provinces there are 4 items, and position 2 shows list[1].
     */
    class LifeFirmPopTypeAdapter(private val list: List<CityBean>, private var selectBean: CityBean? = null) :
            RecyclerView.Adapter<BaseRecyleHolder>() {


        private val TITLE = 100
        private val CONTENT = 200
        private var context: Context? = null
        override fun getItemCount(): Int {
            return list.size + 1
        }

        var listener: ((CityBean) -> Unit)? = null

        fun setOnListener(listenner: ((CityBean) -> Unit)?) {
            listener = listenner
        }

        fun refreshSelect(selectBean: CityBean?) {
            this.selectBean = selectBean
            notifyDataSetChanged()
        }

        override fun getItemViewType(position: Int): Int {
            return if (position == 0) {
                TITLE
            } else {
                CONTENT
            }

        }

        override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
            if (position != 0) {
                val data = list[position - 1]
                val content = holder.getView<CheckBox>(cn.com.selledex.sdk_libray.R.id.content)
                content?.text = data.name
                // A row is checked when its item equals selectBean. A click stores the selection,
                // rebinds all rows and then invokes the listener.
                content?.isChecked = (selectBean == data)
                content?.setOnClickListener {
                    selectBean = data
                    notifyDataSetChanged()
                    listener?.invoke(data)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
            var holder: BaseRecyleHolder
            if (viewType == TITLE) {
                holder = BaseRecyleHolder(
                        LayoutInflater.from(parent.context).inflate(R.layout.layout_item_pop_title, parent, false)
                )
            } else {
                holder = BaseRecyleHolder(
                        LayoutInflater.from(parent.context).inflate(R.layout.layout_item_pop3, parent, false)
                )
            }
            return holder
        }
    }

    /**
     * Positions map directly onto list, which is the fragment's own firmList, so the fragment's
     * changes show after a notify or an adapter reassignment.
     */
    class LifeFirmAdapter(private val list: MutableList<CityBean>, private var selectBean: CityBean? = null) :
            RecyclerView.Adapter<BaseRecyleHolder>() {
        private var context: Context? = null
        override fun getItemCount(): Int {
            return list.size
        }

        var listener: ((CityBean) -> Unit)? = null

        fun setOnListener(listenner: ((CityBean) -> Unit)?) {
            listener = listenner
        }

        fun refreshSelect(selectBean: CityBean?) {
            this.selectBean = selectBean
            notifyDataSetChanged()
        }


        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
            val data = list[position]
            val name = holder.getView<TextView>(R.id.name)
            name?.text = data.name
            // The background colours come from the context captured in onCreateViewHolder: gold
            // marks the selected item and ash the rest, falling back to transparent if the context
            // is null.
            if (selectBean == data) {
                name?.setBackgroundColor(context?.resources?.getColor(R.color.txt_gold) ?: Color.TRANSPARENT)
            } else {
                name?.setBackgroundColor(context?.resources?.getColor(R.color.ash) ?: Color.TRANSPARENT)
            }

            name?.setOnClickListener {
                selectBean = data
                notifyDataSetChanged()
                listener?.invoke(data)
            }
        }


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
            // The context is taken from the first parent only and then kept for all later colour
            // lookups.
            if (context == null) {
                context = parent.context
            }
            return BaseRecyleHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.layout_item_life_city_list, parent, false)
            )
        }

    }

    /**
     * Non-null while a firm request is in flight. It is cleared by that request's own onEnd or by
     * a refresh.
     */
    private var call: Call<BaseRsps<List<CityBean>>>? = null
}
