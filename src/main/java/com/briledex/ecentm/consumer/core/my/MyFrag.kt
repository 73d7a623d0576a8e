/*
 * Builds the "My" tab: a vlayout list with a header row for the current user, followed by setting
 * rows whose click handlers open other screens. Some rows check the user's verification status
 * before opening anything. The fragment registers with AppManager when its view is created and
 * unregisters when the view is destroyed. While registered, its @Subscribe methods receive user
 * and version beans and push them into the two adapters. Pull-to-refresh asks UserRepertory for a
 * fresh user and a version check.
 */
package com.briledex.ecentm.consumer.core.my

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.annotation.Keep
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
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.UserRepertory
import com.briledex.ecentm.consumer.core.card.ReceivablesCardActivity
import com.briledex.ecentm.consumer.core.circle.LevelUpActivity
import com.briledex.ecentm.consumer.core.main.MainActivity
import com.briledex.ecentm.consumer.core.my.adapter.MySettingAdapter
import com.briledex.ecentm.consumer.core.my.adapter.MyTitleAdapter
import com.briledex.ecentm.consumer.core.realuser.NewRealUserActivity
import com.briledex.ecentm.consumer.core.seller.MerchantMainActivity
import com.briledex.ecentm.consumer.dialog.showErrorTipDialog
import com.briledex.ecentm.consumer.model.pojo.SettingBean
import com.briledex.ecentm.consumer.model.pojo.UserBean
import com.briledex.ecentm.consumer.model.pojo.VersionBean
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File

@SuppressLint("MissingSuperCall")
class MyFrag : DtBaseFragment(), UserRepertory.UserCallBack {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.my_frag_lay, container, false)
    }

    /**
     * These adapters are created in initView and stay null until then, so every later use goes
     * through ?.
     */
    private var myTitleAdapter: MyTitleAdapter? = null
    private var mySettingAdapter: MySettingAdapter? = null
    private var mainAdapter: DelegateAdapter? = null

    /**
     * Holds the last VersionBean received and is also handed to the settings adapter.
     */
    private var verBean: VersionBean? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tab_tv).text = getString(R.string.title_my)
        initView()
        UserRepertory.checkVersion()
        // The spinner started here is closed in refreshUser once a new user bean arrives.
        view.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            UserRepertory.refreshUser()
            UserRepertory.checkVersion()
        }
        AppManager.getInstance().register(this)
        // Only a MainActivity host handles this click; under any other host the icon does nothing.
        view.findViewById<ImageView>(R.id.img_service).setOnClickListener {
            val activity = activity
            if (activity is MainActivity) {
                activity.toCheckPermission()
            }
        }

    }


    override fun onStart() {
        super.onStart()
        // Runs on every start, so returning to this tab binds the user again.
        UserRepertory.bindUser(true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the register call in onViewCreated; refreshUser calls requireView, which
        // throws once the view is gone.
        AppManager.getInstance().unregister(this)
    }

    /**
     * 初始化View界面
     */
    private fun initView() {

        // View type 0 keeps at most 1 recycled view and type 100 keeps at most 10; other types use
        // the pool default.
        val mRecycleViewPool = RecyclerView.RecycledViewPool().apply {
            setMaxRecycledViews(0, 1)
            setMaxRecycledViews(100, 10)
        }

        requireView().findViewById<RecyclerView>(R.id.frag_list).setRecycledViewPool(mRecycleViewPool)
        val mLayoutManager = VirtualLayoutManager(activity!!)
        requireView().findViewById<RecyclerView>(R.id.frag_list).layoutManager = mLayoutManager

        // Passing true lets the child adapters' item view types pass through unchanged, so the
        // pool limits above apply to those raw types.
        mainAdapter = DelegateAdapter(mLayoutManager, true)
        requireView().findViewById<RecyclerView>(R.id.frag_list).adapter = mainAdapter

        // The header gets the user as it is now; later changes arrive through refreshUser.
        myTitleAdapter = MyTitleAdapter(UserRepertory.getUser(), Glide.with(this@MyFrag), SingleLayoutHelper())
        myTitleAdapter?.setOnListener {
            AppManager.getInstance().post(UserRepertory.getUser())
            startActivity(Intent(activity!!, PersonActivity::class.java))
        }
        // The order of addAdapter calls sets the display order: the header first, then the
        // settings rows.
        mainAdapter?.addAdapter(myTitleAdapter)

        // The rows appear in list order, and each row's trailing lambda runs when that row is
        // clicked.
        val datas = mutableListOf(
                SettingBean("会员信息", R.drawable.a_ic_member_info, 10f, 4) {
                    AppManager.getInstance().post(UserRepertory.getUser())
                    startActivity(Intent(activity!!, LevelUpActivity::class.java))
                },
                SettingBean("个人信息", R.drawable.a_ic_person_info, 10f, 4) {
                    AppManager.getInstance().post(UserRepertory.getUser())
                    startActivity(Intent(activity!!, PersonActivity::class.java))
                },
                SettingBean("升级商户", R.drawable.a_ic_apply_merch, 10f, 1) {
                    activity?.startActivity(Intent(activity, MerchantMainActivity::class.java))
                },
                SettingBean("实名认证", R.drawable.a_ic_true_user, 1f, 2) {
                    val user = UserRepertory.getUser()
                    // With "P" only a pending dialog is shown, with "S" the form opens read-only
                    // via type=see, and any other value, null included, opens the editable form.
                    if (user.realVerifyStatus == "P") {
                        activity?.showErrorTipDialog(this@MyFrag, "实名认证审核中，请耐心等待")

                    } else if (user.realVerifyStatus == "S") {
                        startActivity(Intent(activity!!, NewRealUserActivity::class.java)
                                .putExtra("type", "see"))
                    } else {
                        startActivity(Intent(activity!!, NewRealUserActivity::class.java))
                    }
                },

                SettingBean("收款权限", R.drawable.a_ic_role_cahsout, 1f, 3) {
                    val user = UserRepertory.getUser()
                    // Only "P" blocks the screen; every other status opens the card screen.
                    if (user.debitCardStatus == "P") {
                        activity?.showErrorTipDialog(this@MyFrag, "收款权限审核中，请耐心等待")
                    } else {
                        startActivity(Intent(activity!!, ReceivablesCardActivity::class.java))
                    }

                },
                SettingBean("关于", R.drawable.a_ic_about, 10f, 4) {
                    startActivity(Intent(activity!!, AboutActivity::class.java))
                },
                SettingBean("设置", R.drawable.a_ic_setting, 10f, 4) {
                    AppManager.getInstance().post(UserRepertory.getUser())
                    startActivity(Intent(activity!!, ModifyPswActivity::class.java))
                }
        )
        mySettingAdapter = MySettingAdapter(UserRepertory.getUser(), datas, LinearLayoutHelper())
        mainAdapter?.addAdapter(mySettingAdapter)
    }

    /**
     * Runs on the main thread because it touches views.
     */
    @Subscribe(priority = 5, threadMode = ThreadMode.MAIN)
    override fun refreshUser(userBean: UserBean) {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
        myTitleAdapter?.refreshUser(userBean)
        // The whole settings list is redrawn, since only the header adapter receives the new bean.
        mySettingAdapter?.notifyDataSetChanged()

    }

    @Keep
    @Subscribe(priority = 5, sticky = true, threadMode = ThreadMode.MAIN)
    fun refreshVersion(versionBean: VersionBean) {
        this.verBean = versionBean
        this.mySettingAdapter?.refreshVer(verBean)
    }

    /**
     * 创建文件路径
     */
    private fun getFile(folderName: String): Boolean {
        // The method returns true when a directory already exists at this path, and otherwise
        // returns the result of mkdirs. If a plain file sits at the path, mkdirs fails and the
        // method returns false.
        val file = File(folderName)
        if (file.exists() && file.isDirectory) {
            return true
        } else {
            return file.mkdirs()
        }
    }
}
