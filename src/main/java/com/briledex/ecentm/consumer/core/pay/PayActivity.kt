/*
 * Runs a payment flow in one activity by swapping fragments inside card_view, keyed by position
 * codes in a SparseArray. A sticky PayActEvent sets the title, user image and name, passes the
 * user to the quick-pay presenter, builds the indicator list and then shows position 0. Each later
 * switch hides the fragment at lastNum, shows the one for the new position and rewrites the header
 * text for that state. Both presenters are created lazily, and the quick-pay presenter is
 * registered with each fragment as it is shown; finish unregisters and destroys it.
 */
package com.briledex.ecentm.consumer.core.pay

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.SparseArray
import android.view.View
import android.view.WindowManager

import androidx.core.util.forEach

import com.bumptech.glide.Glide
import com.daotangbill.exlib.base.DtBaseFragment
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.core.pay.adapter.PayindicatorAdapter
import com.briledex.ecentm.consumer.core.pay.contract.PayContract
import com.briledex.ecentm.consumer.core.pay.contract.QrPayPresenterIml
import com.briledex.ecentm.consumer.core.pay.contract.QuickPayPresenter
import com.briledex.ecentm.consumer.dialog.showErrorTipDialog
import com.briledex.ecentm.consumer.model.event.PayActEvent
import com.briledex.ecentm.consumer.model.pojo.IndicatorBean
import com.briledex.ecentm.consumer.utils.ClassUtils
import com.briledex.ecentm.consumer.utils.ImgOption
import com.briledex.ecentm.consumer.utils.loadImgUrlWithManager

import kotlinx.android.synthetic.main.act_pay_pager.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@SuppressLint("MissingSuperCall")
class PayActivity : BaseActivity() {
    override fun getLayoutResource(): Int = R.layout.act_pay_pager
    private var payPresenter: PayContract.Presenter? = null
    private var payQrPresenter: PayContract.QrPayPresenter? = null
    /**
     * Cache of fragments keyed by position or status code, so a fragment is created and added to
     * the manager once and later only hidden or shown; channel step fragments are the exception
     * and are replaced on each entry.
     */
    private val fragments = SparseArray<Fragment>()
    /**
     * Position currently on screen; the next switch hides the fragment stored under this key.
     */
    private var lastNum = 0
    /**
     * Holds the position shown before the latest switch; it is only written in this class.
     */
    private var backNum: Int = 0
    private var adapter: PayindicatorAdapter? = null
    private var titleName: String = ""
    private var userName: String? = null
    /**
     * Switch guard; while a switch is in progress, any further addFragments call returns without
     * doing anything.
     */
    private var canChange = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tab_back.setOnClickListener {
            onBackPressed()
        }
        // Pairs with the unregister call in onDestroy.
        AppManager.getInstance().register(this)
    }

    /**
     * Being sticky, an event posted before this activity subscribed is still delivered here, on
     * the main thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN, priority = 5)
    fun initView(bean: PayActEvent) {
        tab_tv.text = bean.titleName
        titleName = bean.titleName
        user_Img.loadImgUrlWithManager(Glide.with(this), bean.userBean.userImg, ImgOption.userOption)
        // Besides setting the text, this stores the name so later calls that pass null can show it
        // again.
        setPayName(bean.userBean.userName, bean.payType)
        getPresenter().setUser(bean.userBean)
        // Must follow the titleName assignment, because initListAndView and addFragments branch on
        // titleName.
        initListAndView(bean)
    }

    // "hasdfsdfcwefwe" hides the name; null shows the last remembered user name
    private fun setPayName(name: String?, type: String) {
        var userName1 = name
        // Example: setPayName("Ann", t) stores and shows Ann; a later setPayName(null, t2) shows
        // Ann again; the sentinel shows an empty name but keeps Ann stored.
        if (name != null && name != "hasdfsdfcwefwe") userName = name
        if (name == "hasdfsdfcwefwe") userName1 = ""
        else if (name == null) userName1 = userName
        pay_name.text = setName(userName1, type)
    }

    companion object {
        const val PAY_TO = 11
        const val PAY_TO_QUICK = 12
        const val PAY_TO_QR = 13
        const val PAY_FIRST = 210
        const val PAY_AGAIN = 220
        const val PAY_END = 290
        const val PAY_HANDLE = 400
        const val PAY_SUCCESS = 401
        const val PAY_FAILURE = 402
        const val PAY_NO_CAHANEL = 230
    }

    /**
     * Only the name part is coloured. Example: title "Ann" gives "Ann\t" followed by type, with
     * characters 0 to 3 in gold; a null title gives an empty colour range.
     */
    private fun setName(title: String?, type: String): SpannableString {
        val spanText = SpannableString((title ?: "") + "\t" + type)
        spanText.setSpan(ForegroundColorSpan(Color.parseColor("#CFAF78"))
                , 0, title?.length ?: 0, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        return spanText
    }

    private fun initListAndView(bean: PayActEvent) {
        val manager = LinearLayoutManager(this)
        manager.orientation = LinearLayoutManager.HORIZONTAL
        val list = mutableListOf<IndicatorBean>()
        indicator.layoutManager = manager
        // The list gets at most one entry; for any other title it stays empty, yet position 0 is
        // still shown below.
        when (titleName) {
            "一码付" -> list.add(IndicatorBean("我的二维码", R.drawable.select_pay_qr))
            "银联快捷" -> list.add(IndicatorBean("银联收款", R.drawable.select_pay_quick))
        }
        adapter = PayindicatorAdapter(list)
        // Tapping an indicator item switches to the fragment at that item's position.
        adapter?.setOnListenner { position, _ ->
            addFragments(position)
        }
        addFragments(0)
        indicator.adapter = adapter
    }

    /**
     * One shared instance that is handed to every quick-pay, status and channel fragment.
     */
    private fun getPresenter(): PayContract.Presenter {
        if (payPresenter == null) payPresenter = QuickPayPresenter()
        return payPresenter!!
    }

    private fun getQrPresenter(): PayContract.QrPayPresenter {
        if (payQrPresenter == null) payQrPresenter = QrPayPresenterIml()
        return payQrPresenter!!
    }

    fun addFragments(position: Int) {
        if (!canChange) return
        canChange = false
        val transaction = supportFragmentManager.beginTransaction()
        // A fragment is created and added only on the first visit to a position; positions outside
        // the listed cases return without switching.
        if (fragments[position] == null) {
            when (position) {
                // Position 0 is the QR fragment for the "一码付" title; for any other title it is the
                // quick-pay fragment wired to the shared presenter.
                0 -> if (titleName == "一码付") fragments.put(position
                        , ToPayQrFragment()) else {
                    val toQuickPayFragment = ToQuickPayFragment()
                    toQuickPayFragment.setPresenter(getPresenter())
                    fragments.put(position, toQuickPayFragment)
                }
                1 -> {
                    val scanQrFragment = ToScanQrFragment()
                    scanQrFragment.setPresenter(getQrPresenter())
                    fragments.put(position, scanQrFragment)
                }
                PAY_HANDLE -> {
                    val toPayHandleFragment = PayHandleFragment()
                    toPayHandleFragment.setPresenter(getPresenter())
                    fragments.put(position, toPayHandleFragment)
                }
                PAY_SUCCESS -> {
                    val toPaySuccessFragment = PaySuccessFragment()
                    toPaySuccessFragment.setPresenter(getPresenter())
                    fragments.put(position, toPaySuccessFragment)
                }
                PAY_FAILURE -> {
                    val toPayFailureFragment = PayFailureFragment()
                    toPayFailureFragment.setPresenter(getPresenter())
                    fragments.put(position, toPayFailureFragment)
                }
                else -> return
            }
            transaction.add(R.id.card_view, fragments.get(position))
        }
        // Position 0 pans the window for the keyboard; every other position resizes it.
        if (position == 0) window.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        else window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        when (position) {
            PAY_HANDLE -> {
                user_Img.visibility = View.GONE
                // The sentinel blanks the displayed name while keeping the stored one, so the
                // success or failure screens can show it again.
                setPayName("hasdfsdfcwefwe", "交易处理中，请稍后查看交易结果")
            }
            PAY_SUCCESS -> {
                user_Img.visibility = View.VISIBLE
                setPayName(null, "收款成功")
            }
            PAY_FAILURE -> {
                user_Img.visibility = View.VISIBLE
                setPayName(null, "收款失败")
            }
            else -> {
                user_Img.visibility = View.VISIBLE
                setPayName(null, "正在收款")
            }
        }
        getPresenter().register(fragments.get(position))
        // commitAllowingStateLoss lets the switch commit even after the activity state has been
        // saved, but such a change may be lost if the state is later restored.
        transaction.hide(fragments.get(lastNum)).show(fragments.get(position)).commitAllowingStateLoss()
        backNum = lastNum
        lastNum = position
        canChange = true
    }

    /**
     * Shows a channel step whose fragment class name is built from the channel name. Example: name
     * "Abc" with PAY_AGAIN gives the class name ending in ToAbcAgainFragment; blank names and
     * other positions only show the no-channel tip.
     */
    fun addFragments(position: Int, name: String?) {
        if (!canChange) return
        canChange = false
        val transaction = supportFragmentManager.beginTransaction()
        try {
            if (name == null || name.isBlank()) {
                showErrorTipDialog(this, this, resources.getString(R.string.tip_no_such_channel))
                return
            }
            // The channel fragment is looked up by class name built from the channel name
            val second: String = when (position) {
                PAY_FIRST -> "com.briledex.ecentm.consumer.core.pay.To${name}FirstFragment"
                PAY_AGAIN -> "com.briledex.ecentm.consumer.core.pay.To${name}AgainFragment"
                PAY_END -> "com.briledex.ecentm.consumer.core.pay.To${name}PayFragment"
                else -> {
                    showErrorTipDialog(this, this, resources.getString(R.string.tip_no_such_channel))
                    return
                }
            }
            // The result is used only if it is both a DtBaseFragment and a
            // PayContract.UnionpayView; anything else shows the no-channel tip.
            var toFragment = ClassUtils.getClassByName(second)
            if (toFragment is DtBaseFragment && toFragment is PayContract.UnionpayView) {
                toFragment.setPresenter(getPresenter())
                toFragment = toFragment as DtBaseFragment
            } else {
                showErrorTipDialog(this, this, resources.getString(R.string.tip_no_such_channel))
                return
            }

            // Unlike the other overload, an existing fragment at this position is removed and
            // replaced, so re-entering a step always starts a new instance.
            if (fragments[position] != null) {
                transaction.remove(fragments[position])
                fragments.remove(position)
            }
            fragments.put(position, toFragment)
            transaction.add(R.id.card_view, fragments.get(position))
            getPresenter().register(fragments.get(position))
            transaction.hide(fragments.get(lastNum)).show(fragments.get(position))
            backNum = lastNum
            lastNum = position
        } catch (e: Exception) {
            showErrorTipDialog(this, this, resources.getString(R.string.tip_no_such_channel))
        } catch (e: Error) {
            showErrorTipDialog(this, this, resources.getString(R.string.tip_no_such_channel))
        } finally {
            // Runs on every exit, including the early returns, so the transaction is committed
            // and the guard is always released.
            transaction.commitAllowingStateLoss()
            canChange = true
        }
    }

    /**
     * Removes every cached fragment, clears the cache, calls onDestroy on the presenter but keeps
     * the instance for reuse, then rebuilds position 0 from scratch.
     */
    fun cancelPay() {
        val transaction = supportFragmentManager.beginTransaction()
        fragments.forEach { key, value ->
            transaction.remove(value)
        }
        fragments.clear()
        getPresenter().onDestroy()
        lastNum = 0
        transaction.commitAllowingStateLoss()
        addFragments(0)
    }

    override fun finish() {
        // The shown fragment is unregistered before the presenter is destroyed, and the field is
        // cleared so a later getPresenter call would create a new presenter.
        getPresenter().register(null)
        payPresenter?.onDestroy()
        payPresenter = null
        super.finish()
    }

    override fun onDestroy() {
        AppManager.getInstance().unregister(this)
        super.onDestroy()
    }
}
