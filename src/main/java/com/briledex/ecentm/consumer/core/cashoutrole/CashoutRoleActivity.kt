/*
 * Lets a user who has passed real-name verification review and submit the data for a cashout
 * permission: ID card photos, a settlement bank card with its city and branch, photos of the card
 * and, if none exists yet, a payment password. onCreate sends unverified users to the verification
 * screen. Otherwise it registers the presenter, whose initData or initError callback either builds
 * the list or shows the error state. initData stacks delegate adapters into one
 * VirtualLayoutManager list, and EventBus events from the card, city and branch pickers write into
 * debitAdapter. Photos pass through toImg, onActivityResult and the OSS upload queue, with
 * mPosition linking the tapped slot to the result; toSend validates everything before asking for
 * an SMS code and submitting.
 */
package com.briledex.ecentm.consumer.core.cashoutrole

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.alibaba.android.vlayout.layout.GridLayoutHelper
import com.alibaba.android.vlayout.layout.SingleLayoutHelper
import com.bumptech.glide.Glide
import com.daotangbill.exlib.commons.logger.LoggerPrinter
import com.daotangbill.exlib.commons.permissions.hasPermissions
import com.daotangbill.exlib.commons.permissions.toRequestPermissions
import com.daotangbill.exlib.commons.toast.Terror
import com.daotangbill.exlib.commons.toast.Tsuccess
import com.daotangbill.exlib.commons.utils.parity
import com.daotangbill.exlib.commons.utils.parityEmpty
import com.daotangbill.exlib.commons.utils.parityEquals
import com.daotangbill.exlib.commons.utils.parityMinSize
import com.daotangbill.exlib.commons.utils.paritySize
import com.daotangbill.exlib.rx.bindview.bindClick
import com.daotangbill.exlib.ui.MultiStateView
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.UserRepertory
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.core.cashoutrole.adapter.CashoutDebitAdapter
import com.briledex.ecentm.consumer.core.cashoutrole.adapter.CashoutImgAdapter
import com.briledex.ecentm.consumer.core.cashoutrole.adapter.CashoutPayPswAdapter
import com.briledex.ecentm.consumer.core.cashoutrole.adapter.CashoutRemarkAdapter
import com.briledex.ecentm.consumer.core.cashoutrole.adapter.CashoutUserAdapter
import com.briledex.ecentm.consumer.core.cashoutrole.contract.CashoutRoleContract
import com.briledex.ecentm.consumer.core.cashoutrole.contract.CashoutRolePresenterImpl
import com.briledex.ecentm.consumer.core.home.adapter.FootAdapter
import com.briledex.ecentm.consumer.core.home.adapter.TitleAdapter
import com.briledex.ecentm.consumer.core.realuser.NewRealUserActivity
import com.briledex.ecentm.consumer.core.seller.SelectCityActivity
import com.briledex.ecentm.consumer.core.seller.event.MerchantCitynameBean
import com.briledex.ecentm.consumer.dialog.EditCodeDialog
import com.briledex.ecentm.consumer.dialog.LoadingFragmentDialog
import com.briledex.ecentm.consumer.dialog.showErrorTipDialog
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.event.CashoutRoleBankEvent
import com.briledex.ecentm.consumer.model.pojo.ImgBean
import com.briledex.ecentm.consumer.model.pojo.LklBranchBankBean
import com.briledex.ecentm.consumer.model.pojo.RoleCashoutBean
import com.briledex.ecentm.consumer.utils.IdcardValidator
import com.briledex.ecentm.consumer.utils.OSSUtil
import com.briledex.ecentm.consumer.utils.TakePhotoUtils
import com.briledex.ecentm.consumer.widget.dialog.dialog.listener.OnOperItemClickL
import com.briledex.ecentm.consumer.widget.dialog.dialog.widget.ActionSheetDialog
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call

/**
 * Screen implementing the presenter's View callbacks and the OSS upload callbacks; roleBean is the
 * single record that is displayed, edited by the adapters' values and sent on submit.
 */
@SuppressLint("MissingSuperCall")
class CashoutRoleActivity : BaseActivity(), CashoutRoleContract.View, OSSUtil.OssUploadCallBack {

    /**
     * Adapter for the two settlement-card photos (card front, then card held with ID), backed by
     * debitImgs.
     */
    private var debitImgAdapter: CashoutImgAdapter? = null
    /**
     * Holds the card number, phone, bank name, city and branch currently shown in the card form;
     * the picker events and the bank-name lookup write here, and toSend reads from it while it is
     * in edit mode.
     */
    internal var debitAdapter: CashoutDebitAdapter? = null
    /**
     * Record delivered by initData; null until then, so every access is null-safe. toSend writes
     * the validated values back into it before requesting the SMS code.
     */
    internal var roleBean: RoleCashoutBean? = null
    /**
     * Only created when the user has no payment password yet; toSend checks for null to decide
     * whether password rules apply.
     */
    private var pswAdapter: CashoutPayPswAdapter? = null
    /**
     * The in-flight bank-name lookup, kept so a newer lookup can cancel it; onEnd resets it to
     * null.
     */
    var getBankNameCall: Call<BaseRsps<String>>? = null

    override fun getLayoutResource(): Int = R.layout.act_cashout_role

    /**
     * Root adapter that every section adapter is appended to, in the order the init methods run.
     */
    private var mainAdapter: DelegateAdapter? = null
    /**
     * The screen only becomes usable after the presenter calls initData; until then the
     * multi-state view shows loading.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stored but not read anywhere in this class.
        userName = intent.getStringExtra("userName")
        // The verification check must come before OSS or presenter setup, so an unverified user
        // never triggers any network work here.
        if (!UserRepertory.userReal()) {//未完成实名认证
            val errorDialog = this@CashoutRoleActivity.showErrorTipDialog(
                this,
                "实名认证", "请您先完成实名认证",
                "确认"
            )
            // The only way out of the dialog is its button, because it is made non-cancelable; the
            // button opens verification, passing the CashoutRole type, and closes this screen.
            errorDialog?.setDialogListener {
                errorDialog.dismissAllowingStateLoss()
                startActivity(
                    Intent(
                        this@CashoutRoleActivity,
                        NewRealUserActivity::class.java
                    ).putExtra("type", "CashoutRole")
                )
                finish()
            }
            errorDialog?.isCancelable = false

            // Skips the rest of setup, so OSS, the presenter and the AppManager registration stay
            // untouched on this path.
            return

        }

        // Upload client must be initialised before any photo is queued in onActivityResult.
        OSSUtil.instance().initOss(AppManager.instance)
        findViewById<TextView>(R.id.tab_tv).text = "收款权限"
        findViewById<ImageView>(R.id.tab_back).setOnClickListener {
            onBackPressed()
        }
        // Loading state stays until initView switches it to content or initError switches it to
        // error.
        findViewById<MultiStateView>(R.id.multi_state_view).viewState =
                MultiStateView.VIEW_STATE_LOADING
        initWeb()
        // Paired with the unregister in onDestroy, which runs whether or not this line was
        // reached.
        AppManager.instance.register(this)
    }

    override fun onDestroy() {
        // Only a verified user got past onCreate's early return, so only then were OSS and the
        // presenter set up; when finishing, finish() has already released them.
        if (!isFinishing && UserRepertory.userReal()) {
            OSSUtil.instance().finishOss()
            presenter.onDestroy()
        }
        AppManager.instance.unregister(this)
        super.onDestroy()
    }

    /**
     * Filled from the launching intent.
     */
    private var userName: String? = null

    /**
     * Fired when a card is chosen; the branch choice belongs to a card, so it is cleared or
     * restored depending on which card arrives.
     */
    @Subscribe(priority = 5, threadMode = ThreadMode.MAIN) //优先级高 开启主线
    fun eventBankCard(bean: CashoutRoleBankEvent) {
        // A different card clears the branch; the same card as currently shown keeps it, but if
        // that card is also the saved one the saved branch is restored. Example: saved card A with
        // branch X, user picks A again, branch returns to X.
        if (debitAdapter?.cardNo != bean.bankcardNo) {
            debitAdapter?.bankBranchId = ""
            debitAdapter?.bankBranchName = ""
        } else if (bean.bankcardNo == roleBean?.debit?.debitNo) {
            debitAdapter?.bankBranchId = roleBean?.bankBranchId
            debitAdapter?.bankBranchName = roleBean?.bankBranchName
        }
        // Number, bank name and phone always take the event's values, whatever happened to the
        // branch above.
        debitAdapter?.cardNo = bean.bankcardNo
        debitAdapter?.cardName = bean.bankcardName
        debitAdapter?.cardPhone = bean.bankcardPhone
        debitAdapter?.notifyDataSetChanged()
    }

    /**
     * Same rule as eventBankCard, keyed on the city: a new city clears the branch, while the saved
     * city restores the saved branch.
     */
    @Subscribe(priority = 5, threadMode = ThreadMode.MAIN) //优先级高 开启主线
    fun eventCity(bean: MerchantCitynameBean) {
        // Compares against the city currently shown in the form, not the saved one.
        if (debitAdapter?.bankCity != bean.simpleName) {
            debitAdapter?.bankBranchId = ""
            debitAdapter?.bankBranchName = ""
        } else if (bean.simpleName == roleBean?.city) {
            debitAdapter?.bankBranchId = roleBean?.bankBranchId
            debitAdapter?.bankBranchName = roleBean?.bankBranchName
        }
        debitAdapter?.bankCity = bean.simpleName
        debitAdapter?.notifyDataSetChanged()
    }

    /**
     * The branch picker's result is applied as given, with no city or card check.
     */
    @Subscribe(priority = 5, threadMode = ThreadMode.MAIN) //优先级高 开启主线
    fun eventBranchBank(bean: LklBranchBankBean) {
        debitAdapter?.bankBranchId = bean.bankBranchId
        debitAdapter?.bankBranchName = bean.bankBranchName
        debitAdapter?.notifyDataSetChanged()
    }


    /**
     * Registration must precede onCreate so the presenter has a view to call back with initData or
     * initError.
     */
    private fun initWeb() {
        presenter.register(this)
        presenter.onCreate()
    }

    /**
     * Runs once per initData, before any section adapter is added, because it creates mainAdapter.
     */
    private fun initView() {
        findViewById<MultiStateView>(R.id.multi_state_view).viewState =
                MultiStateView.VIEW_STATE_CONTENT
        // Click binding with a 2-second value, passed through to bindClick to throttle repeated
        // submits.
        findViewById<TextView>(R.id.btn).bindClick({
            toSend()
        }, 2L, this)
        // True means the saved card is incomplete: any of card number, bank name or branch id is
        // blank.
        var ifBank = true
        if (!roleBean?.debit?.debitNo.isNullOrBlank() && !roleBean?.debit?.debitBank.isNullOrBlank() && !roleBean?.bankBranchId.isNullOrBlank()) {
            ifBank = false
        }
        // Status P hides the submit button (pending review); S hides it only when the card is
        // complete. In every other case, including F, it stays visible.
        if (roleBean?.status == "P") {//待审核的时候底部按钮不显示

            findViewById<TextView>(R.id.btn).visibility = View.GONE
        } else if (roleBean?.status == "S" && !ifBank) {//审核通过且已绑定结算卡 底部按钮不显示
            findViewById<TextView>(R.id.btn).visibility = View.GONE
        }
        // Caps how many recycled holders are kept per view type in the shared pool; the keys are
        // the view types the delegate adapters produce.
        val recycledViewPool = RecyclerView.RecycledViewPool()
        recycledViewPool.setMaxRecycledViews(0, 10)
        recycledViewPool.setMaxRecycledViews(100, 2)
        recycledViewPool.setMaxRecycledViews(200, 4)
        recycledViewPool.setMaxRecycledViews(300, 2)
        recycledViewPool.setMaxRecycledViews(400, 2)
        recycledViewPool.setMaxRecycledViews(900, 20)
        recycledViewPool.setMaxRecycledViews(500, 2)
        recycledViewPool.setMaxRecycledViews(600, 2)
        recycledViewPool.setMaxRecycledViews(998, 5)

        findViewById<RecyclerView>(R.id.content_list).setRecycledViewPool(recycledViewPool)
        val layoutManager = VirtualLayoutManager(this)
        findViewById<RecyclerView>(R.id.content_list).layoutManager = layoutManager
        // The false flag makes the delegate adapter share view types across sub-adapters rather
        // than give each one its own.
        mainAdapter = DelegateAdapter(layoutManager, false)
        findViewById<RecyclerView>(R.id.content_list).adapter = mainAdapter
    }

    /**
     * Presenter callback with the loaded record; the section order below is the order of the
     * sections on screen.
     */
    override fun initData(bean: RoleCashoutBean?) {
        roleBean = bean

        // Must run first because every later init method appends to mainAdapter, which it creates.
        initView()
        initRemark()
        initUser()
        initDebit()
        initPsw()
        initRemarkDialog()
    }

    /**
     * Load failure: shows the error response and leaves the list in the error state, with no retry
     * here.
     */
    override fun initError(s: ErrorRsps?) {
        this@CashoutRoleActivity.showErrorTipDialog(this, s)
        findViewById<MultiStateView>(R.id.multi_state_view).viewState =
                MultiStateView.VIEW_STATE_ERROR
    }

    /**
     * A rejection reason (status F with a non-blank remark) is put at the top of the list.
     */
    private fun initRemark() {
        if (roleBean?.status == "F"
                && !roleBean?.remark.isNullOrBlank()
        ) {
            val bean = CashoutRemarkAdapter(roleBean, SingleLayoutHelper())
            mainAdapter?.addAdapter(bean)
        }
    }

    /**
     * The same rejection reason is also shown as a dialog, with literal backslash-n sequences
     * turned into real line breaks.
     */
    private fun initRemarkDialog() {
        if (roleBean?.status == "F"
                && !roleBean?.remark.isNullOrBlank()
        ) {
            // The fallback text is never used, because the guard above already requires a
            // non-blank remark.
            this@CashoutRoleActivity.showErrorTipDialog(
                this,
                (roleBean?.remark?.replace("\\n", "\n")) ?: "审核不通过"
            )
        }
    }

    /**
     * ID section: title, name/identity card and the two ID photos.
     */
    private fun initUser() {
        mainAdapter?.addAdapter(
            TitleAdapter("实名认证", SingleLayoutHelper(), 2)
        )
        // The flag is true only when both the name and the identity number are blank.
        val bean = CashoutUserAdapter(
            roleBean,
            roleBean?.real?.name.isNullOrBlank() && roleBean?.real?.identity.isNullOrBlank(),
            SingleLayoutHelper()
        )
        // Slot 0 is the ID front and slot 1 the back; onActivityResult and onSuccess rely on these
        // indexes.
        realImgs.clear()
        realImgs.add(getImgBean(roleBean?.real?.imgFront, 0))
        realImgs.add(getImgBean(roleBean?.real?.imgBack, 1))
        // Starts false; the adapter receives this flag to decide whether the ID photos can be
        // tapped.
        var ifImg = false//图片可以点击
        // Rejected records always allow editing. Otherwise the photos stay editable if the front
        // is missing, or if the back is missing while status is neither S nor P.
        if (roleBean?.status != "F") {//不是被拒绝状态的  判断是否有图片如果有的活 就是不可点击的
            if (realImgs[0].path.isNullOrBlank()
                    || (realImgs[1].path.isNullOrBlank()
                            && roleBean?.status != "S"
                            && roleBean?.status != "P")
            ) {
                ifImg = true
            }
        } else {
            ifImg = true
        }
        // Two-column grid of the ID photos backed by realImgs, so edits to realImgs show up after
        // notifyItemChanged.
        realImgAdapter = CashoutImgAdapter(
            realImgs,
            ifImg,
            Glide.with(this),
            GridLayoutHelper(2)
        )
        // Replace and delete both just remember the slot and open the photo source chooser; the
        // slot index here is already the global one (0 or 1).
        realImgAdapter?.setOnItemReplaceListener { _, i ->
            //照片要将这俩属性设置进去
            mPosition = i
            toImg()
        }
        realImgAdapter?.setOnItemDelClickListener { _, i ->
            mPosition = i
            toImg()
        }
        // Adds the info card before the photo grid so it sits above it.
        mainAdapter?.addAdapter(bean)
        mainAdapter?.addAdapter(realImgAdapter)

    }

    /**
     * Card section: title with an edit toggle, card form, then the two card photos.
     */
    private fun initDebit() {
        // Same incompleteness test as initView: true when any of number, bank name or branch id is
        // blank.
        var ifBank = true
        if (!roleBean?.debit?.debitNo.isNullOrBlank() && !roleBean?.debit?.debitBank.isNullOrBlank() && !roleBean?.bankBranchId.isNullOrBlank()) {
            ifBank = false
        }


        // The flag passed is true only for an approved record with a complete card, the one case
        // where the existing card is offered for change.
        val adapter = TitleAdapter(
            "绑定结算卡",
            SingleLayoutHelper(), 3, if (roleBean?.status != "S" || ifBank) {
                false
            } else {
                true
            }
        )//储存他 便于关闭和显示
        // Toggle handler on the title; does nothing while the record is pending (P).
        adapter.setOnListener {
            if (roleBean?.status != "P") {
                // Each tap first resets the form to the saved values, discarding anything typed or
                // picked since the last toggle.
                debitAdapter?.cardNo = roleBean?.debit?.debitNo
                debitAdapter?.cardPhone = roleBean?.debit?.phone
                debitAdapter?.cardName = roleBean?.debit?.debitBank
                debitAdapter?.bankCity = roleBean?.city
                debitAdapter?.bankBranchName = roleBean?.bankBranchName
                debitAdapter?.bankBranchId = roleBean?.bankBranchId
                // titleB true means this tap enters edit mode: the label changes, the form and
                // photos become editable and the submit button appears.
                if (titleB) {
                    adapter.refresh(true, "取消")
                    debitAdapter?.refreshEdit(true)
                    debitImgAdapter?.refreshEdit(true)
                    findViewById<TextView>(R.id.btn).visibility = View.VISIBLE
                    titleB = false
                } else {
                    // Leaving edit mode rebuilds debitImgs from the oldDitImgs snapshot, so photos
                    // picked while editing are dropped. Copies are made so the snapshot itself is
                    // never changed by later uploads.
                    adapter.refresh(true, "修改")
                    debitAdapter?.refreshEdit(false)
                    debitImgAdapter?.refreshEdit(false)
                    findViewById<TextView>(R.id.btn).visibility = View.VISIBLE
                    // debitImgs is cleared and refilled in place because debitImgAdapter holds
                    // this same list.
                    debitImgs.clear()
                    val bean1 = ImgBean()
                    bean1.path = oldDitImgs[0].path
                    bean1.back = this
                    bean1.packName = oldDitImgs[0].packName
                    bean1.imgName = oldDitImgs[0].imgName
                    bean1.defaultImg = oldDitImgs[0].defaultImg
                    bean1.isUpdate = 100
                    val bean2 = ImgBean()
                    bean2.path = oldDitImgs[1].path
                    bean2.back = this
                    bean2.packName = oldDitImgs[1].packName
                    bean2.imgName = oldDitImgs[1].imgName
                    bean2.defaultImg = oldDitImgs[1].defaultImg
                    bean2.isUpdate = 100
                    debitImgs.add(bean1)
                    debitImgs.add(bean2)
                    debitImgAdapter?.notifyDataSetChanged()
                    // An approved record hides the button again once edit mode ends, matching the
                    // rule in initView.
                    if (roleBean?.status == "S") {
                        findViewById<TextView>(R.id.btn).visibility = View.GONE
                    }
                    titleB = true
                }

            }
        }
        mainAdapter?.addAdapter(adapter)
        // Editable from the start when the record was rejected or the saved card is incomplete.
        debitAdapter = CashoutDebitAdapter(
            roleBean?.debit,
            roleBean?.status == "F" || ifBank,
            SingleLayoutHelper()
        )
        // Seeds the form with the saved values; the picker events and the toggle compare against
        // or restore these same fields.
        debitAdapter?.cardNo = roleBean?.debit?.debitNo
        debitAdapter?.cardPhone = roleBean?.debit?.phone
        debitAdapter?.cardName = roleBean?.debit?.debitBank
        debitAdapter?.bankCity = roleBean?.city
        debitAdapter?.bankBranchName = roleBean?.bankBranchName
        debitAdapter?.bankBranchId = roleBean?.bankBranchId
        debitAdapter?.notifyDataSetChanged()
        // When focus leaves both the card-number and phone fields, the bank name is looked up. The
        // card and phone checks pass empty lambdas, while the name and identity checks carry
        // messages.
        debitAdapter?.setOnFocusChangeListener {//失去焦点调用接口获取银行名称
            // Skips the lookup while focus has only moved between the card and phone fields.
            if (!(debitAdapter?.focusBankNo == true || debitAdapter?.focusPhone == true)) {
                // Card at least 10 characters, phone exactly 11 matching empty or 1 followed by
                // ten digits, name and identity non-empty; all must hold before the non-null
                // assertions below.
                if (debitAdapter?.cardNo.parityMinSize(10) { }
                        && debitAdapter?.cardPhone.paritySize(11, 11) { }
                        && debitAdapter?.cardPhone.parity("^$|^1\\d{10}$") { }
                        && roleBean?.real?.name.parityEmpty(
                            this,
                            resources.getString(R.string.error_real_name_empty)
                        )
                        && roleBean?.real?.identity.parityEmpty(
                            this,
                            resources.getString(R.string.error_id_empty)
                        )
                ) {
                    getBaknName(
                        debitAdapter?.cardNo!!,
                        debitAdapter?.cardPhone!!,
                        roleBean?.real?.name!!,
                        roleBean?.real?.identity!!
                    )
                }
            }
        }
        // Choosing a bank runs the same checks and lookup as the focus handler, without waiting
        // for focus to change.
        debitAdapter?.setOnSelectBankListener {
            if (debitAdapter?.cardNo.parityMinSize(10) { }
                    && debitAdapter?.cardPhone.paritySize(11, 11) { }
                    && debitAdapter?.cardPhone.parity("^$|^1\\d{10}$") { }
                    && roleBean?.real?.name.parityEmpty(
                        this,
                        resources.getString(R.string.error_real_name_empty)
                    )
                    && roleBean?.real?.identity.parityEmpty(
                        this,
                        resources.getString(R.string.error_id_empty)
                    )
            ) {
                getBaknName(
                    debitAdapter?.cardNo!!, debitAdapter?.cardPhone!!,
                    roleBean?.real?.name!!, roleBean?.real?.identity!!
                )
            }
        }
        // The city is picked on another screen and comes back through eventCity.
        debitAdapter?.setOnSelectCityListener {
            startActivity(Intent(this, SelectCityActivity::class.java))
        }
        // Only opens the city picker when the saved record has no city; with a saved city, nothing
        // is started from here.
        debitAdapter?.setOnSelectBranchBankListener {
            if (roleBean?.city.isNullOrBlank()) {
                startActivity(Intent(this, SelectCityActivity::class.java))
            }
        }
        // True only when the record is not rejected, the card is complete and both card photo URLs
        // are present. The adapter receives the negation, so photos are locked only in that case.
        var ifBankImg = false
        if (roleBean?.status != "F" && !ifBank) {//不是被拒绝状态的  判断是否有图片如果有的话 就是不可点击的
            if (!roleBean?.debit?.bankFront.isNullOrBlank()
                    && !roleBean?.debit?.bankHand.isNullOrBlank()
            ) {
                ifBankImg = true
            }
        }
        // Slots 2 and 3 pick the card placeholders and names; within debitImgs they sit at indexes
        // 0 and 1.
        debitImgs.clear()
        debitImgs.add(getImgBean(roleBean?.debit?.bankFront, 2))
        debitImgs.add(getImgBean(roleBean?.debit?.bankHand, 3))

        // Separate beans holding the same values, kept as the snapshot that cancelling edit mode
        // restores from.
        oldDitImgs.clear()
        oldDitImgs.add(getImgBean(roleBean?.debit?.bankFront, 2))
        oldDitImgs.add(getImgBean(roleBean?.debit?.bankHand, 3))

        debitImgAdapter = CashoutImgAdapter(
            debitImgs,
            !ifBankImg,
            Glide.with(this),
            GridLayoutHelper(2)
        )
        // Local index i is shifted by 2 into the global slot range shared with the ID photos.
        // Example: tapping the second card photo gives i = 1, so mPosition = 3.
        debitImgAdapter?.setOnItemReplaceListener { _, i ->
            //照片要将这俩属性设置进去
            mPosition = i + 2
            toImg()
        }
        debitImgAdapter?.setOnItemDelClickListener { _, i ->
            mPosition = i + 2
            toImg()
        }
        // Form and photo grid go last, after the title added above.
        mainAdapter?.addAdapter(debitAdapter)
        mainAdapter?.addAdapter(debitImgAdapter)
    }

    /**
     * Builds the bean for photo slot 0 to 3; any other slot gets drawable 0 and an empty name.
     */
    private fun getImgBean(path: String?, position: Int): ImgBean {
        val bean = ImgBean()
        // The placeholder drawable and the name come from the slot; onSuccess and onFailure later
        // find the adapter row by this name.
        bean.defaultImg = when (position) {
            0 -> R.drawable.b_ic_img_idcard_front
            1 -> R.drawable.b_ic_img_idcard_back
            2 -> R.drawable.b_ic_img_bankcard_front
            3 -> R.drawable.b_ic_img_bankcard_hold
            else -> 0
        }
        bean.imgName = when (position) {
            0 -> REAL_FRONT
            1 -> REAL_BACK
            2 -> BANK_FRONT
            3 -> BANK_HOLD
            else -> ""
        }
        bean.path = path
        bean.back = this
        // Any non-null path, even an empty one, marks the bean with 100, the value toSend treats
        // as uploaded.
        if (path != null) {
            bean.isUpdate = 100
        }
        return bean
    }

    /**
     * Password fields appear only when the record does not report an existing payment password
     * (null counts as none), and the footer is added only in that case too.
     */
    private fun initPsw() {
        if (roleBean?.hasPayPwd != true) {
            mainAdapter?.addAdapter(
                TitleAdapter("设置支付密码", SingleLayoutHelper(), 2)
            )
            pswAdapter = CashoutPayPswAdapter(SingleLayoutHelper())
            mainAdapter?.addAdapter(pswAdapter)
            mainAdapter?.addAdapter(
                FootAdapter(SingleLayoutHelper())
            )
        }

    }


    /**
     * Live card photo list shared with debitImgAdapter; index 0 is the card front, 1 the card held
     * with ID.
     */
    private val debitImgs: MutableList<ImgBean> = mutableListOf()
    /**
     * Snapshot of the card photos as first loaded, used only to restore debitImgs when edit mode
     * is cancelled.
     */
    private var oldDitImgs: MutableList<ImgBean> = mutableListOf()
    /**
     * Live ID photo list shared with realImgAdapter; index 0 is the front, 1 the back.
     */
    private val realImgs: MutableList<ImgBean> = mutableListOf()
    /**
     * Timestamp string created on first use and then reused, so every upload from this screen
     * instance gets the same package name.
     */
    private val imgPackgeName: String by lazy { createImgPackgeName() }
    private var realImgAdapter: CashoutImgAdapter? = null

    /**
     * Opens a two-choice sheet (camera or gallery) for the slot already stored in mPosition.
     */
    private fun toImg() {//拍照 上传凭证

        val langKey = arrayOf(//选择方式
            "拍照", "从手机相册选择"
        )
        val dialog = ActionSheetDialog(this, langKey, null)
        dialog.isTitleShow(false).layoutAnimation(null).show()
        dialog.setOnOperItemClickL(object : OnOperItemClickL {
            override fun onOperItemClick(
                adapterView: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Position 0 is the camera and 1 the gallery. Without camera and storage
                // permission the permission request is made, using the option index as request
                // code, and nothing is opened in this call.
                when (position) {
                    0 -> if (hasPermissions(this@CashoutRoleActivity, perms)) {
                        TakePhotoUtils.takePhoto(this@CashoutRoleActivity)
                    } else {
                        toRequestPermissions(this@CashoutRoleActivity, perms, 0)
                    }
                    1 -> if (hasPermissions(this@CashoutRoleActivity, perms)) {
                        TakePhotoUtils.toPickPhoto(this@CashoutRoleActivity, 1)
                    } else {
                        toRequestPermissions(this@CashoutRoleActivity, perms, 1)
                    }
                }
                // The sheet closes after either choice, whether or not permission was granted.
                dialog.dismiss()
            }
        })


    }

    /**
     * Names are also used as keys: onSuccess and onFailure match them against the uploaded bean's
     * imgName.
     */
    private val REAL_FRONT = "身份证正面"
    private val REAL_BACK = "身份证反面"
    private val BANK_FRONT = "银行卡正面"
    private val BANK_HOLD = "半身手持身份证及银行卡"
    /**
     * Created on first access, which may first happen in finish() on the unverified path.
     */
    private val presenter: CashoutRolePresenterImpl by lazy { createPresenter() }
    /**
     * One dialog instance is reused for every submit and SMS step, and is shown and dismissed
     * repeatedly.
     */
    private val loadingDialog: LoadingFragmentDialog by lazy { createLoadingDialog() }

    /**
     * Both permissions are required together for either photo source.
     */
    private val perms = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    /**
     * Global photo slot of the last tap: 0 to 1 are the ID photos, 2 to 3 the card photos; -1
     * until a photo is tapped.
     */
    private var mPosition = -1
    /**
     * Puts the picked or captured image into the bean of slot mPosition, queues it for upload and
     * refreshes that row.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored, leaving the slot's bean unchanged.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            // Gallery result: only the first selected photo is used.
            159 -> {//相册
                data ?: return
                val mResults = data.getStringArrayListExtra("SELECTED_PHOTOS")

                if (mResults != null && mResults.isNotEmpty()) {

                    // Maps the global slot to its list. Example: mPosition 3 selects debitImgs[1];
                    // a slot outside 0 to 3 aborts.
                    val selfBean = when (mPosition) {
                        in 0..1 -> {
                            realImgs[mPosition]
                        }
                        in 2..3 -> {
                            debitImgs[mPosition - 2]
                        }
                        else -> {
                            return
                        }
                    }
                    // Setting isUpdate to 0 marks the slot as not uploaded, so toSend refuses to
                    // submit until it reads 100 again.
                    selfBean.localPath = mResults[0]
                    selfBean.isUpdate = 0
                    // Keeps an existing package name and assigns this screen's shared one only
                    // when blank.
                    if (selfBean?.packName.isNullOrBlank()) {
                        selfBean?.packName = this.imgPackgeName
                    }
                    OSSUtil.instance().addQueue(AppManager.instance, selfBean!!)

                    // Row index is local to each adapter, so card slots are shifted back by 2.
                    when (mPosition) {
                        in 0..1 -> {
                            realImgAdapter?.notifyItemChanged(mPosition)
                        }
                        in 2..3 -> {
                            debitImgAdapter?.notifyItemChanged(mPosition - 2)
                        }
                        else -> {
                            return
                        }
                    }

                }

                return
            }
            // Camera result: the file path comes from TakePhotoUtils rather than the intent, so a
            // null intent is acceptable here.
            160 -> {//相机
                // Adds the captured file to the system gallery before it is queued.
                TakePhotoUtils.galleryAddPic(this) //* 需要显示在系统相册等应用使用.*
                val selfBean = when (mPosition) {
                    in 0..1 -> {
                        realImgs[mPosition]
                    }
                    in 2..3 -> {
                        debitImgs[mPosition - 2]
                    }
                    else -> {
                        return
                    }
                }
                // Same bean update, upload queueing and row refresh as the gallery branch.
                selfBean.localPath = TakePhotoUtils.mCurrentPhotoPath
                selfBean.isUpdate = 0
                if (selfBean?.packName.isNullOrBlank()) {
                    selfBean?.packName = this.imgPackgeName
                }
                OSSUtil.instance().addQueue(AppManager.instance, selfBean!!)

                when (mPosition) {
                    in 0..1 -> {
                        realImgAdapter?.notifyItemChanged(mPosition)
                    }
                    in 2..3 -> {
                        debitImgAdapter?.notifyItemChanged(mPosition - 2)
                    }
                    else -> {
                        return
                    }
                }
            }
        }
    }


    /**
     * Upload progress is not shown.
     */
    override fun onProgress(pro: Int) {
    }

    /**
     * Success and failure both just redraw the row whose name matches the bean; any other name is
     * ignored. The work is posted through the inherited handler so the adapters are touched from
     * that handler's thread.
     */
    override fun onSuccess(bean: ImgBean) {
        handler.post {
            when (bean.imgName) {
                REAL_BACK -> {
                    realImgAdapter?.notifyItemChanged(1)
                }
                REAL_FRONT -> {
                    realImgAdapter?.notifyItemChanged(0)
                }
                BANK_FRONT -> {
                    debitImgAdapter?.notifyItemChanged(0)
                }
                BANK_HOLD -> {
                    debitImgAdapter?.notifyItemChanged(1)
                }
            }
        }
    }

    /**
     * Failure redraws the same row as success; the error text is not shown.
     */
    override fun onFailure(bean: ImgBean, err: String?) {
        handler.post {
            when (bean.imgName) {
                REAL_BACK -> {
                    realImgAdapter?.notifyItemChanged(1)
                }
                REAL_FRONT -> {
                    realImgAdapter?.notifyItemChanged(0)
                }
                BANK_FRONT -> {
                    debitImgAdapter?.notifyItemChanged(0)
                }
                BANK_HOLD -> {
                    debitImgAdapter?.notifyItemChanged(1)
                }
            }
        }
    }

    /**
     * Runs the submit checks in a fixed order. Every failure closes the loading dialog and
     * returns; only full success goes on to request the SMS code.
     */
    private fun toSend() {
        //发送请求




        loadingDialog.show(supportFragmentManager, "l")
        // Shown before validation and made non-cancelable, so each exit path below has to dismiss
        // it.
        loadingDialog.isCancelable = false


        // The && short-circuits, so if the name is empty the identity check and its message are
        // skipped.
        if (roleBean?.real?.name.parityEmpty(
                this,
                resources.getString(R.string.error_real_name_empty)
            )
            && roleBean?.real?.identity.parityEmpty(
                this,
                resources.getString(R.string.error_id_empty)
            )
        ) {

            LoggerPrinter.log(Log.INFO, null, " 刷卡权限====== 实名验证通过")
            // Both ID photos need a path and an isUpdate of 100; a pending upload only logs and
            // stops.
            if (realImgs[0].path.parityEmpty(this, getString(R.string.error_idcard_img_empty))
                && realImgs[1].path.parityEmpty(this, getString(R.string.error_idcard_img_empty))
            ) {
                if (!(realImgs[0].isUpdate == 100 && realImgs[1].isUpdate == 100)) {
                    LoggerPrinter.log(Log.ERROR, null, "请等待图片上传完成")
                    loadingDialog.dismissAllowingStateLoss()
                    return
                }
                // The checked photo URLs are copied into the record sent later.
                roleBean?.real?.let {

                    it.imgFront = realImgs[0].path
                    it.imgBack = realImgs[1].path
                }
            } else {
                loadingDialog.dismissAllowingStateLoss()
                return
            }
            // Checks the identity number's format after the photos, so photo problems are reported
            // first.
            if (!IdcardValidator.isValidatedAllIdcard(roleBean?.real?.identity)) {
                Terror(resources.getString(R.string.error_id_wrongful))
                loadingDialog.dismissAllowingStateLoss()
                return
            }

            LoggerPrinter.log(Log.INFO, null, " 刷卡权限====== 身份证验证通过")

            // In edit mode the form's current values are submitted; otherwise the saved card
            // values are resubmitted.
            val bankNo: String?
            val phone: String?
            val bankCity: String?
            val bankBranchName: String?
            val bankBranchId: String?

            if (debitAdapter?.edit == true) {
                bankNo = debitAdapter?.cardNo//卡号
                phone = debitAdapter?.cardPhone
                bankCity = debitAdapter?.bankCity
                bankBranchName = debitAdapter?.bankBranchName
                bankBranchId = debitAdapter?.bankBranchId
            } else {
                bankNo = roleBean?.debit?.debitNo//卡号
                phone = roleBean?.debit?.phone
                bankCity = roleBean?.city
                bankBranchName = roleBean?.bankBranchName
                bankBranchId = roleBean?.bankBranchId
            }



            // Card at least 10 characters, phone exactly 11 matching empty or 1 followed by ten
            // digits. The || short-circuits, so only the first failing check shows its dialog.
            if (!bankNo.parityMinSize(10) {
                        this@CashoutRoleActivity.showErrorTipDialog(this, R.string.error_card_input)
                    }
                    || !phone.paritySize(11, 11) {
                        this@CashoutRoleActivity.showErrorTipDialog(this, R.string.error_phone_input)
                    }
                    || !phone.parity("^$|^1\\d{10}$") {
                        this@CashoutRoleActivity.showErrorTipDialog(this, R.string.error_phone_input)
                    }
            ) {

                loadingDialog.dismissAllowingStateLoss()
                return
            }
            LoggerPrinter.log(Log.INFO, null, " 刷卡权限====== 结算卡绑定 验证通过")
            // Writes the chosen card back into the record; the city and branch are stored on both
            // the debit object and the record itself.
            roleBean?.debit?.let {
                it.debitNo = bankNo
                it.phone = phone
                it.subBranch = bankBranchName
                it.city = bankCity
            }
            roleBean?.city = bankCity
            roleBean?.bankBranchId = bankBranchId
            roleBean?.bankBranchName = bankBranchName
            // Without a branch id the branch number and sub-branch are cleared, and a branch name
            // is then required; a name alone lets submission continue.
            if (bankBranchId.isNullOrEmpty()) {
                roleBean?.bankBranchNo = ""
                roleBean?.debit?.subBranch = ""

                if (bankBranchName.isNullOrEmpty()) {
                    this@CashoutRoleActivity.showErrorTipDialog(
                        this,
                        "请选择开户支行"
                    )
                    loadingDialog.dismissAllowingStateLoss()
                    return
                }
            }

            // Same photo rule as for the ID: card front and card-with-ID must have paths and both
            // be marked 100.
            if (debitImgs[0].path.parityEmpty(this, getString(R.string.error_bankcard_img_empty))
                && debitImgs[1].path.parityEmpty(
                    this,
                    getString(R.string.error_bankcard_img_hold_empty)
                )
            ) {
                if (!(debitImgs[0].isUpdate == 100 && debitImgs[1].isUpdate == 100)) {
                    LoggerPrinter.log(Log.ERROR, null, "请等待图片上传完成")
                    loadingDialog.dismissAllowingStateLoss()
                    return
                }
                roleBean?.debit?.let {
                    it.bankFront = debitImgs[0].path
                    it.bankHand = debitImgs[1].path
                }
            } else {
                loadingDialog.dismissAllowingStateLoss()
                return
            }
            // Password rules apply only when the password section exists: non-empty, exactly 6
            // characters and confirmed by an equal second entry.
            if (pswAdapter != null) {
                val psw = pswAdapter?.psw
                val dpsw = pswAdapter?.dPsw
                if (!psw.parityEmpty(this, "请设置支付密码")) {
                    loadingDialog.dismissAllowingStateLoss()
                    return
                }
                if (!psw.paritySize(this, 6, 6, resources.getString(R.string.error_psw_pay_set_error))) {
                    loadingDialog.dismissAllowingStateLoss()
                    return
                }

                // The confirmation must be non-empty before equality is checked, so each case gets
                // its own message.
                if (!dpsw.parityEmpty(this, "请确认支付密码") || !psw.parityEquals(this, dpsw, "两次支付密码不一致")) {
                    loadingDialog.dismissAllowingStateLoss()
                    return
                }
                roleBean?.payPwd = psw
                LoggerPrinter.log(Log.INFO, null, " 刷卡权限====== 密码 验证通过")
            }


            // All checks passed; the next step is the presenter's SMS request, answered through
            // smsSuccess or smsError.
            presenter.toGetSms()
        } else {
            loadingDialog.dismissAllowingStateLoss()
        }
    }

    /**
     * Shows the code dialog once. The isAdded guard makes a resend through tryAgain, which leads
     * back here, skip re-showing the dialog and re-attaching listeners.
     */
    override fun smsSuccess() {
        if (codeDialog.isAdded) return
        loadingDialog.dismissAllowingStateLoss()
        codeDialog.show(supportFragmentManager, "e")
        codeDialog.isCancelable = false
        // Refresh is called both on first show and before each resend.
        codeDialog.refresh()
        // The listener is set after show on the same lazily created instance, so it survives
        // cancel and reopen.
        codeDialog.setDialogListener(object : EditCodeDialog.EditPswListener {
            // Refreshes the dialog and requests a new code without closing it.
            override fun tryAgain() {
                codeDialog.refresh()
                presenter.toGetSms()
            }

            override fun cancel() {
                codeDialog.dismissAllowingStateLoss()
            }

            // Stores the entered code on the record before the presenter submits it, behind the
            // same non-cancelable loading dialog.
            override fun toPay(string: String) {
                loadingDialog.show(supportFragmentManager, "l")
                loadingDialog.isCancelable = false
                roleBean?.code = string
                presenter.toAdd()
            }
        })
    }

    override fun smsError(s: ErrorRsps?) {
        loadingDialog.dismissAllowingStateLoss()
        this@CashoutRoleActivity.showErrorTipDialog(this, s)
    }

    /**
     * Submit succeeded: closes both dialogs, shows the server's first message or a default text,
     * and closes the screen.
     */
    override fun sendSuccess(msg: Array<String>?) {
        loadingDialog.dismissAllowingStateLoss()
        codeDialog.dismissAllowingStateLoss()
        if (msg.isNullOrEmpty()) {
            Tsuccess("提交成功，请等待审核")
        } else {
            Tsuccess(msg[0])
        }
        finish()
    }

    /**
     * Submit failed: the code dialog stays open, so the user can retry or request a new code.
     */
    override fun sendError(s: ErrorRsps?) {
        loadingDialog.dismissAllowingStateLoss()
        this@CashoutRoleActivity.showErrorTipDialog(this, s)
    }

    /**
     * OSS and the presenter are shut down in finish. This runs on every close path, including the
     * early return from onCreate. A destroy without finish releases them in onDestroy.
     */
    override fun finish() {
        // Releases before super.finish(), so the release happens however finish is reached.
        OSSUtil.instance().finishOss()
        presenter.onDestroy()
        super.finish()
    }


    /**
     * One instance reused across SMS rounds; smsSuccess checks isAdded on it.
     */
    private val codeDialog: EditCodeDialog by lazy { createCodeDialog() }
    /**
     * Looks up the bank name for the card and writes it into the form. Callers here rely on the
     * default ifShowTips = false, so no progress dialog or error toast appears.
     */
    private fun getBaknName(
        bankNo: String,
        phone: String,
        userName: String,
        idNumber: String,
        ifShowTips: Boolean = false
    ) {
        // Cancels any earlier lookup so an older response cannot overwrite the name after a newer
        // request is made.
        if (getBankNameCall != null) {
            getBankNameCall?.cancel()
            getBankNameCall = null
        }
        if (ifShowTips) {
            showProgressDialog()
        }
        // The card, phone, name and identity are all sent together; the checks in the callers
        // guarantee they are non-null here.
        getBankNameCall = ApiService.instance.getCashoutBankName(
            bankNo,
            phone, userName, idNumber
        )
        getBankNameCall?.enqueue(object : BaseCallBack<BaseRsps<String>>() {
            override fun onSuccess(baseRsps: BaseRsps<String>?) {
                // Replaces the shown bank name with the response data, which may be null.
                debitAdapter?.cardName = baseRsps?.data
                debitAdapter?.notifyDataSetChanged()
            }

            // Any error clears the bank name, so a stale name is not kept for a card that failed
            // lookup.
            override fun onError(code: Int?, s: ErrorRsps?) {
                debitAdapter?.cardName = ""
                debitAdapter?.notifyDataSetChanged()
                if (ifShowTips && s != null && !s.msg.isNullOrEmpty()) {
                    Terror(s.msg[0])
                }
            }

            // Runs after success or error; clears the stored call so the next lookup starts fresh,
            // and dismisses any progress dialog.
            override fun onEnd() {
                super.onEnd()
                proDialogDismiss()
                getBankNameCall = null
            }
        })
    }


    /**
     * Factory for the lazy codeDialog.
     */
    private fun createCodeDialog(): EditCodeDialog {
        return EditCodeDialog()
    }

    /**
     * Current time in milliseconds as text; evaluated once through the lazy imgPackgeName.
     */
    private fun createImgPackgeName(): String {
        return System.currentTimeMillis().toString()
    }

    private fun createLoadingDialog(): LoadingFragmentDialog {
        return LoadingFragmentDialog()
    }

    /**
     * Factory for the lazy presenter; the first access, usually in initWeb, creates it.
     */
    private fun createPresenter(): CashoutRolePresenterImpl {
        return CashoutRolePresenterImpl()
    }

    /** 是否第一次点击 修改 取消 */
    private var titleB = true

}
