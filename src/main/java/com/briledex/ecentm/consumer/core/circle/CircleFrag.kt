/*
 * Builds a circle screen inside a fragment: a header block showing the cached circle, the user and
 * an ad banner, followed by a list of sub-members keyed by name, both shown in one RecyclerView
 * through a vlayout DelegateAdapter. onViewCreated builds the adapters, starts the member fetch
 * and wires pull-to-refresh, which re-binds the user and circle through UserRepertory and fetches
 * the members again. Updated UserBean and CircleBean objects arrive through the @Subscribe methods
 * and are pushed into the header adapter. The fragment registers with AppManager once the views
 * exist and unregisters in onDestroyView. Header callbacks open dialogs or activities, and the
 * level-up path branches on the user's real-name verification status.
 */
package com.briledex.ecentm.consumer.core.circle

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.alibaba.android.vlayout.layout.SingleLayoutHelper
import com.bumptech.glide.Glide
import com.daotangbill.exlib.base.DtBaseFragment
import com.daotangbill.exlib.commons.toast.Terror
import com.daotangbill.exlib.commons.utils.parityEmpty
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.Router
import com.briledex.ecentm.consumer.UserRepertory
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.core.circle.adapter.CircleNumListAdapter
import com.briledex.ecentm.consumer.core.circle.adapter.CircleTitleAdapter
import com.briledex.ecentm.consumer.core.realuser.NewRealUserActivity
import com.briledex.ecentm.consumer.dialog.ErrorTipFragmentDialog
import com.briledex.ecentm.consumer.dialog.UserCardDialog
import com.briledex.ecentm.consumer.dialog.showErrorTipDialog
import com.briledex.ecentm.consumer.dialog.showErrorTipDialogBySms
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.pojo.BannerBean
import com.briledex.ecentm.consumer.model.pojo.CircleBean
import com.briledex.ecentm.consumer.model.pojo.CircleNumBean
import com.briledex.ecentm.consumer.model.pojo.LevelUpBean
import com.briledex.ecentm.consumer.model.pojo.Person
import com.briledex.ecentm.consumer.model.pojo.UserBean
import com.briledex.ecentm.consumer.utils.MyAnimationDrawable
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call

/**
 * Implements both UserRepertory callbacks, so the same refreshUser and refreshCircle methods serve
 * as the repository callbacks and as EventBus subscribers.
 */
@SuppressLint("MissingSuperCall")
class CircleFrag : DtBaseFragment(), UserRepertory.UserCallBack, UserRepertory.CircleCallBack {
    private var mainAdapter: DelegateAdapter? = null
    private var titleAdapter: CircleTitleAdapter? = null
    /**
     * Non-null only while a member request is in flight; getSonList uses it as a guard so
     * overlapping refreshes do not start a second request.
     */
    private var sonCall: Call<BaseRsps<Map<String, CircleNumBean>>>? = null
    /**
     * Handed to sonAdapter by reference, so it is cleared and refilled in place rather than
     * replaced, letting the adapter see new data after notifyDataSetChanged.
     */
    private val sonList = HashMap<String, CircleNumBean>()
    private var sonAdapter: CircleNumListAdapter?=null
    private var adBean: BannerBean? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.circle_frag_lay, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        getView()!!.findViewById<TextView>(R.id.tab_tv).text = "我的大家庭"
        initView()
        getAd()
        // The member fetch is asynchronous, so the list appears empty until the response arrives.
        getSonList()
        getView()!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(
            object : OnRefreshListener {
                override fun onRefresh(layout: RefreshLayout) {
                    // The member request runs in parallel with the user and circle re-binds; a
                    // refresh that comes while an earlier member request is still pending only
                    // re-binds the user and circle, because getSonList returns early.
                    UserRepertory.bindUser(true)
                    UserRepertory.bindCircle(true)
                    getAd()
                    getSonList()
                    // Stops the refresh indicator at once, before any of the asynchronous requests
                    // above has completed.
                    getView()!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                        .finishRefresh()
                }
            }
        )

        // Registered only after initView has created titleAdapter, so incoming events have an
        // adapter to update.
        AppManager.getInstance().register(this)

        getView()!!.findViewById<ImageView>(R.id.tab_back).setOnClickListener {
            activity?.finish()
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, including returns from the member, edit and verification
        // activities, so the header reflects changes made there.
        UserRepertory.bindUser()
        UserRepertory.bindCircle(true)
    }
    private fun getAd(){
    }
    private fun initView() {
        // One recycled view is kept for each of view types 1000 and 100; with the true flag below,
        // vlayout uses the sub-adapters' own item types, so these numbers must match the types
        // those adapters report.
        val pool = RecyclerView.RecycledViewPool()
        pool.setMaxRecycledViews(1000, 1)
        pool.setMaxRecycledViews(100, 1)
        getView()!!.findViewById<RecyclerView>(R.id.frag_list).setRecycledViewPool(pool)

        val layoutManager = VirtualLayoutManager(activity!!)

        getView()!!.findViewById<RecyclerView>(R.id.frag_list).layoutManager = layoutManager
        mainAdapter = DelegateAdapter(layoutManager, true)
        getView()!!.findViewById<RecyclerView>(R.id.frag_list).adapter = mainAdapter
        adBean =
            BannerBean(R.drawable.a_bg_home_ad, "E微贷", "APP://circle-promote")

        // Starts from the repository's current cached circle and user; later changes reach it
        // through refreshUser and refreshCircle.
        titleAdapter = CircleTitleAdapter(UserRepertory.getCircle(), UserRepertory.getUser(), adBean,Glide.with(this),SingleLayoutHelper())

        titleAdapter?.setOnListenner(object : CircleTitleAdapter.CircleTitelCallBack {
            override fun toPerson(who: String?,p: Person) {
                val dialog = UserCardDialog.newInstance(who)
                // The Person is posted through AppManager before the dialog is shown.
                AppManager.getInstance().post(p)
                dialog.setDialogListener {
                    var phone=p.phone
                    // A null phone shows the toast directly, while parityEmpty checks the non-null
                    // number; a call is placed only when the host is a CircleActivity, and the
                    // dialog is dismissed on every branch.
                    if (phone == null) {
                        activity?.let { it1 -> Terror(it1, "当前用户没有手机号") }
                    } else if (parityEmpty(phone, activity, "当前用户没有手机号")) {
                       (activity as? CircleActivity)?.callPhone(phone)
                    }

                    dialog.dismissAllowingStateLoss()
                }
                dialog.setDialogListener2 {
                    dialog.dismissAllowingStateLoss()
                }
                dialog.show(childFragmentManager, "dialog")
            }

            override fun toUpUser() {
                toLvUp()
            }

            override fun toAd(bean: BannerBean?) {
                Router.skipBanner(activity!!, bean)
            }

            override fun allMemmber(bean: CircleBean) {
                // The CircleBean is handed to the next screen through AppManager rather than
                // through intent extras, so it is posted before the activity starts.
                AppManager.getInstance().post(bean)
                startActivity(Intent(activity, MemberActivity::class.java))
            }

            override fun toEditCircle(bean: CircleBean) {
                AppManager.getInstance().post(bean)
                startActivity(Intent(activity, EditCircleActivity::class.java))

            }


        })
        // The order of addAdapter calls sets the screen order: the header block first, then the
        // member list.
        mainAdapter?.addAdapter(titleAdapter)

        //我的领地用户列表
        sonAdapter =
            CircleNumListAdapter(sonList, Glide.with(this), LinearLayoutHelper())
        // The listener's argument is the value passed on as the "name" extra.
        sonAdapter?.setOnListener {
            startActivity(
                Intent(activity, CircleSubordinateListActivity::class.java).putExtra(
                    "name",
                    it
                )
            )
        }
        mainAdapter?.addAdapter(sonAdapter)



    }

    /**
     * Priority 5 decides this subscriber's place among other subscribers of the same event type;
     * it is delivered on the main thread because it touches the adapter.
     */
    @Subscribe(priority = 5, threadMode = ThreadMode.MAIN)
    override fun refreshUser(userBean: UserBean) {
        titleAdapter?.refreshUser(userBean)
    }

    @Subscribe(priority = 5, threadMode = ThreadMode.MAIN)
    override fun refreshCircle(circleBean: CircleBean) {
        titleAdapter?.refreshCircle(circleBean)
    }


    private fun getSonList() {
        if (sonCall != null) {
            return
        }

        sonCall = ApiService.getInstance().getSubNumber()
        sonCall?.enqueue(object :
            BaseCallBack<BaseRsps<Map<String, CircleNumBean>>>() {
            override fun onSuccess(baseRsps: BaseRsps<Map<String, CircleNumBean>>?) {
                // The list is cleared and redrawn before the body is checked, so a null response
                // or null data leaves it empty.
                sonList.clear()
                sonAdapter?.notifyDataSetChanged()
                if (baseRsps != null) {
                    baseRsps.data?.let {
                        sonList.putAll(it)

                        sonAdapter?.notifyDataSetChanged()
                        // Sums both counts across all entries, with null counted as 0; for
                        // example, one entry with direct 2 and indirect 3 and another with direct
                        // null and indirect 1 give a total of 6.
                        var toal: Int = 0
                        for (entry in it.entries) {
                            toal += entry.value.indirect_count ?: 0
                            toal += entry.value.direct_count ?: 0
                        }
                        titleAdapter?.refreshToal(toal)
                    }
                }
            }

            override fun onError(code: Int?, s: ErrorRsps?) {
            }

            // Clearing sonCall here, after success or error, is what allows the next getSonList
            // call to start a new request.
            override fun onEnd() {
                super.onEnd()
                sonCall?.cancel()
                sonCall = null
            }
        })
    }


    /**
     * "S" requests the level-up, and "P" only shows a pending toast; any other status, including
     * null, falls through to the real-name prompt below.
     */
    internal fun toLvUp() {
        when (UserRepertory.getUser().realVerifyStatus) {
            "S" -> {
                //当前已完成实名认证，可升级E贷
                val proMessage: String = getString(R.string.tip_now_Loadding)
                showProgressDialog(proMessage)
                ApiService.getInstance().leveUp()
                    .enqueue(object : BaseCallBack<BaseRsps<LevelUpBean>>() {
                        override fun onEnd() {
                            proDialogDismiss()
                        }

                        override fun onError(code: Int?, s: ErrorRsps?) {
                            // The !! on supportFragmentManager throws if the fragment is no longer
                            // attached when the error arrives.
                            showErrorTipDialogBySms(
                                this,
                                activity?.supportFragmentManager!!,
                                s
                            )
                        }

                        override fun onSuccess(baseRsps: BaseRsps<LevelUpBean>?) {
                            // The cached user and circle are reloaded so the header shows the new
                            // level, and then the success animation plays.
                            UserRepertory.refreshUser()
                            UserRepertory.refreshCircle()
                            showSuccessAnim()
                        }
                    })
                // Returns early so the real-name prompt below is not shown to verified users.
                return
            }
            "P" -> {
                activity?.let { Terror(it, "实名认证审核中，请耐心等待") }
                return
            }
        }

        // showErrorTipDialog may return null, so every later use goes through a safe call.
        val realNameTip: ErrorTipFragmentDialog? =
            showErrorTipDialog(
                this, this, getString(R.string.tip_title),
                getString(R.string.tip_no_real_user),
                getString(R.string.tip_cannot_real_name),
                getString(R.string.tip_go_to_real_name)
            )
        realNameTip?.setDialogListener {
            realNameTip.dismissAllowingStateLoss()
        }

        // The second button closes the prompt and opens the real-name verification screen.
        realNameTip?.setDialogListener2 {
            realNameTip.dismissAllowingStateLoss()
            activity?.startActivity(
                Intent(
                    activity,
                    NewRealUserActivity::class.java
                )
            )
        }
        // Back presses and outside taps cannot close the prompt, so the user must pick one of its
        // two buttons.
        realNameTip?.isCancelable = false
    }

    override fun onDestroyView() {
        // Unregistered before super tears down the view, so no event reaches the header after the
        // view is gone.
        AppManager.getInstance().unregister(this)
        super.onDestroyView()
    }

    //E贷升级成功动画
    private fun showSuccessAnim() {
        // The overlay image is made visible, plays the level_up frames and is hidden again after
        // 3600 ms through the base class's handler.
        getView()!!.findViewById<ImageView>(R.id.gif).visibility = View.VISIBLE
        MyAnimationDrawable.animateRawManuallyFromXML(
            R.drawable.level_up,
            getView()!!.findViewById<ImageView>(R.id.gif),
            null,
            null
        )
        handler.postDelayed({
            getView()!!.findViewById<ImageView>(R.id.gif).visibility = View.GONE
        }, 3600)
    }


}
