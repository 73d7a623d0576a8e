/*
 * Runs the first step of a merchant application. The user enters a full and short name, picks an
 * industry type, and opens sub-screens for the business license, account details and the legal and
 * agent ID cards. Before opening each sub-screen it posts the presenter's merchantInfoBean through
 * AppManager. Results come back as Step1 events, and the subscriber methods copy them into that
 * same bean, turn the row green and set a completion flag. In re-apply mode the presenter loads
 * saved data, and reApplySuccess runs updateView to rebuild the flags from the bean. The step
 * button checks the flags and then asks MerchantApplyActivity for step two.
 */
package com.briledex.ecentm.consumer.core.seller

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.daotangbill.exlib.base.DtBaseFragment
import com.daotangbill.exlib.base.DtBaseView
import com.daotangbill.exlib.commons.logger.LoggerPrinter
import com.daotangbill.exlib.commons.toast.Terror
import com.daotangbill.exlib.commons.utils.hideKeyboard
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.api.ApiService
import com.briledex.ecentm.consumer.api.BaseCallBack
import com.briledex.ecentm.consumer.core.seller.contract.ApplyContract
import com.briledex.ecentm.consumer.core.seller.event.Step1
import com.briledex.ecentm.consumer.model.api.BaseRsps
import com.briledex.ecentm.consumer.model.api.ErrorRsps
import com.briledex.ecentm.consumer.model.pojo.ManagerTypeBean
import com.briledex.ecentm.consumer.model.pojo.UpSellerTypeBean

import kotlinx.android.synthetic.main.act_merchant_company_apply1.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call

class MerchantApplyStep1Frag : DtBaseFragment(), DtBaseView<ApplyContract.Presenter>, ApplyContract.ReApplyView {
	/**
	 * Owner of merchantInfoBean, the state shared across the application steps. It must be set
	 * before onViewCreated, because the re-apply check reads it there. After onDestroy clears it,
	 * every `?.let` block below does nothing.
	 */
	private var mPresenter: ApplyContract.Presenter? = null
	override fun setPresenter(bean: ApplyContract.Presenter?) {
		mPresenter = bean
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		val view = inflater.inflate(R.layout.act_merchant_company_apply1, container, false)
		return view
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		initView()
		// The presenter is handed this view, so its answer comes back through reApplySuccess or
		// reApplyError.
		if (mPresenter?.getIsReApply() == true) //复审
			mPresenter?.callMerchantShopReApply(this)
		// Registration comes after initView, so the views that the handlers below write to already
		// exist.
		AppManager.getInstance().register(this)
	}

	override fun onDestroy() {
		AppManager.getInstance().unregister(this)
		mPresenter = null
		LoggerPrinter.log(Log.ERROR, null, "==========1 MerchantApplyStep1Frag onDestroy")
		super.onDestroy()
	}

	//营业执照
	@Subscribe(priority = 5, threadMode = ThreadMode.MAIN)
	public fun eventLicense(mLicense: Step1.License) {
		mPresenter?.merchantInfoBean?.let {
			it.busLicenseNo = mLicense.busLicenseNo!!
			it.busLicenseImg = mLicense.busLicenseImg!!
			it.busLicenseStartTime = mLicense.busLicenseStartTime!!
			it.busLicenseStopTime = mLicense.busLicenseStopTime!!
			it.busLicenseImgLocal = mLicense.busLicenseImgLocal
			isUploadbusLicenseImg = true
			tv_licenseInfo.text = "已上传"
			tv_licenseInfo.setTextColor(ContextCompat.getColor(AppManager.getInstance(), R.color.color_green))
		}


	}

	//账户信息
	@Subscribe(priority = 5, threadMode = ThreadMode.MAIN)
	public fun eventAccount(bean: Step1.Account) {
		mPresenter?.merchantInfoBean?.let {
			it.accountType = bean.accountType!!
			it.accountName = bean.accountName!!
			it.bankName = bean.accountBankName!!
			it.cityName = bean.accountBankCity!!
			it.bankBranchName = bean.accountBranchBankName!!
			it.cardNo = bean.accountNo!!
			it.accountHolder = bean.accountHolder
			it.accountIdCard = bean.accountIdCard
			it.provinceName = bean.provinceName
			it.bankCardType = bean.bankCardType
			it.bankCardName = bean.bankCardName
			it.mobile = bean.mobile
			it.accountOpeningLicenseImg = bean.imgA
			it.bankCardFrontImg = bean.imgB
			it.bankCardBackImg = bean.imgC
			isFinishAccountInfo = true
			tv_accountInfo.text = "已填写"
			tv_accountInfo.setTextColor(ContextCompat.getColor(AppManager.getInstance(), R.color.color_green))
		}

	}

	//法人身份证
	@Subscribe(priority = 5, threadMode = ThreadMode.MAIN)
	public fun eventLegalID(mLegalID: Step1.LegalID) {
		// Runs only when a bean exists, and only then is isFinishLegalInfo set, so the step button
		// can pass the legal-ID check.
		mPresenter?.merchantInfoBean?.let {
			it.legalPersonName = mLegalID.name!!
			it.legalPersonIdNumber = mLegalID.iDentifyNo!!
			it.legalIdImgFront = mLegalID.imgA!!
			it.legalIdImgBack = mLegalID.imgB!!
			it.imgALocalOfLegal = mLegalID.imgALocal
			it.imgBLocalOfLegal = mLegalID.imgBLocal
			it.legalIdStartTime = mLegalID.legalIdStartTime!!
			it.legalIdStopTime = mLegalID.legalIdStopTime!!
			isFinishLegalInfo = true
			tv_legalInfo.text = "已上传"
			tv_legalInfo.setTextColor(ContextCompat.getColor(AppManager.getInstance(), R.color.color_green))
		}

	}

	//代理人身份证
	@Subscribe(priority = 5, threadMode = ThreadMode.MAIN)
	public fun eventAgentID(mAgentID: Step1.AgentID) {
		mPresenter?.merchantInfoBean?.let {
			it.proxyPersonName = mAgentID.name!!
			it.proxyPersonIdNumber = mAgentID.iDentifyNo!!
			it.proxyIdImgFront = mAgentID.imgA!!
			it.proxyIdImgBack = mAgentID.imgB!!
			it.authImg = mAgentID.imgAUTH!!
			it.imgALocalOfAgent = mAgentID.imgALocal
			it.imgBLocalOfAgent = mAgentID.imgBLocal
			it.imgAUTHLocalOfAgent = mAgentID.imgAUTHLocal
			it.proxyIdStartTime = mAgentID.proxyIdstartTime
			it.proxyIdStopTime = mAgentID.proxyIdStopTime
			tv_agentInfo.text = "已上传"
			tv_agentInfo.setTextColor(ContextCompat.getColor(AppManager.getInstance(), R.color.color_green))
		}

	}

	private fun initView() {
		//默认先清空
		txt_company_full_name.setText("")
		txt_company_short_name.setText("")
		layout_company_type.setOnClickListener {
			hideKeyboard()
			// Reuses the cached list1 and list2 only outside re-apply mode. updateView can set
			// isSelectedSellerType from saved data while list1 is still empty, so in re-apply mode
			// the list is always fetched first.
			if (isSelectedSellerType && mPresenter?.getIsReApply() == false)
				showManagerTypePickerView()
			else
				getSellerManagerType()
		}

		layout_license.setOnClickListener {
			// Hands the current bean to AppManager before starting the screen, so the screen works
			// from the data entered so far.
			AppManager.getInstance().post(mPresenter?.merchantInfoBean!!)
			startActivity(Intent(activity, MerchantUploadLicenseActivity::class.java))
		}
		layout_account_info.setOnClickListener {

			// A full name is needed first because it is passed to the account screen as
			// accountName, together with merchantShopBelong.
			val fullName = txt_company_full_name.text.toString().trim()
			if (fullName.isEmpty()) {
				activity?.let { Terror(it, "请填写商户名") }
				return@setOnClickListener
			}

			AppManager.getInstance().post(mPresenter?.merchantInfoBean!!)
			startActivity(Intent(activity, MerchantAccountInfoActivity::class.java)
					.putExtra("accountName", txt_company_full_name.text.toString().trim())
					.putExtra("MerchantType", mPresenter?.merchantInfoBean!!.merchantShopBelong))
		}
		layout_legal_idcard.setOnClickListener {
			AppManager.getInstance().post(mPresenter?.merchantInfoBean!!)
			startActivity(
					Intent(activity, MerchantUploadIDCardActivity::class.java)
							.putExtra("title", "法人身份证")
							.putExtra("type", "legal")
			)
		}
		layout_agent_idcard.setOnClickListener {
			AppManager.getInstance().post(mPresenter?.merchantInfoBean!!)
			startActivity(
					Intent(activity, MerchantUploadIDCardActivity::class.java)
							.putExtra("title", "代理人身份证")
							.putExtra("type", "agent")
			)
		}
		// The checks run in a fixed order: full name, short name, industry, license, account,
		// legal ID. The first one that fails shows its message and stops. Agent ID is not checked.
		btn_step1.setOnClickListener {
			// 1.企业全称

			val fullName = txt_company_full_name.text.toString().trim();
			val shortName = txt_company_short_name.text.toString().trim();
			if (fullName.isEmpty()) {
				activity?.let { Terror(it, "请填写商户名") }
				return@setOnClickListener
			}
			if (shortName.isEmpty()) {
				activity?.let { Terror(it, "请填写商户简称") }
				return@setOnClickListener
			}

			if (!isSelectedSellerType) {
				activity?.let { Terror(it, "请选择行业类型") }
				return@setOnClickListener
			}

			// 5.营业执照
			if (!isUploadbusLicenseImg) {
				activity?.let { Terror(it, "请上传营业执照") }
				return@setOnClickListener
			}

			// 6.开户信息
			if (!isFinishAccountInfo) {
				activity?.let { Terror(it, "请填写开户信息") }
				return@setOnClickListener
			}

			// 9.法人身份证信息
			if (!isFinishLegalInfo) {
				activity?.let { Terror(it, "请上传法人身份证") }
				return@setOnClickListener
			}
			// The names are written into the bean only after every check has passed.
			mPresenter?.merchantInfoBean?.let {
				it.merchantShopName = fullName
				it.shortName = shortName
			}
			// The next step is shown only when the host is MerchantApplyActivity; with any other
			// host the click does nothing more.
			if (activity is MerchantApplyActivity) {
				(activity as MerchantApplyActivity).showFragments(MerchantApplyActivity.APPLY_STEP_TWO)
			}
		}
	}

	/**
	 * Rebuilds each status row and flag from the bean instead of relying on earlier events. A
	 * section counts as done only if every listed field is non-empty. For example, a license with
	 * a number, image and start time but an empty stop time shows grey, and isUploadbusLicenseImg
	 * becomes false.
	 */
	private fun updateView() {
		mPresenter?.merchantInfoBean?.let {

			txt_company_full_name.setText(it.merchantShopName)
			txt_company_short_name.setText(it.shortName)
			if (it.industryType.isNullOrEmpty()) {
				tv_company_type.text = "请选择"
				isSelectedSellerType = false
			} else {
				// Shows the stored text as it is, such as the "first-second" form built by the
				// pickers.
				tv_company_type.text = it.industryType
				isSelectedSellerType = true
			}

			// 5.营业执照
			if (!it.busLicenseNo.isNullOrEmpty() &&
					!it.busLicenseImg.isNullOrEmpty() &&
					!it.busLicenseStartTime.isNullOrEmpty() &&
					!it.busLicenseStopTime.isNullOrEmpty()) {
				tv_licenseInfo.text = "已上传"
				tv_licenseInfo.setTextColor(ContextCompat.getColor(AppManager.getInstance(), R.color.color_green))
				isUploadbusLicenseImg = true
			} else {

				tv_licenseInfo.text = "未上传"
				tv_licenseInfo.setTextColor(ContextCompat.getColor(AppManager.getInstance(), R.color.txt_ash))
				isUploadbusLicenseImg = false
			}

			// 6.开户信息
			if (!it.accountName.isNullOrEmpty() &&
					!it.accountType.isNullOrEmpty() &&
					!it.bankName.isNullOrEmpty() &&
					!it.cityName.isNullOrEmpty() &&
					!it.bankBranchName.isNullOrEmpty() &&
					!it.cardNo.isNullOrEmpty()) {
				tv_accountInfo.text = "已填写"
				tv_accountInfo.setTextColor(ContextCompat.getColor(AppManager.getInstance(), R.color.color_green))
				isFinishAccountInfo = true
			} else {
				tv_accountInfo.text = "未上传"
				tv_accountInfo.setTextColor(ContextCompat.getColor(AppManager.getInstance(), R.color.txt_ash))
				isFinishAccountInfo = false
			}

			// 9.法人身份证信息
			if (!it.legalPersonName.isNullOrEmpty() &&
					!it.legalPersonIdNumber.isNullOrEmpty() &&
					!it.legalIdStartTime.isNullOrEmpty() &&
					!it.legalIdStopTime.isNullOrEmpty() &&
					!it.legalIdImgFront.isNullOrEmpty() &&
					!it.legalIdImgBack.isNullOrEmpty()) {
				tv_legalInfo.text = "已上传"
				tv_legalInfo.setTextColor(ContextCompat.getColor(AppManager.getInstance(), R.color.color_green))
				isFinishLegalInfo = true
			} else {
				tv_legalInfo.text = "未上传"
				tv_legalInfo.setTextColor(ContextCompat.getColor(AppManager.getInstance(), R.color.txt_ash))
				isFinishLegalInfo = false
			}

			// 10.代理人身份证信息
			if (!it.proxyPersonName.isNullOrEmpty() &&
					!it.proxyPersonIdNumber.isNullOrEmpty() &&
					!it.proxyIdStartTime.isNullOrEmpty() &&
					!it.proxyIdStopTime.isNullOrEmpty() &&
					!it.proxyIdImgFront.isNullOrEmpty() &&
					!it.proxyIdImgBack.isNullOrEmpty()) {
				tv_agentInfo.text = "已上传"
				tv_agentInfo.setTextColor(ContextCompat.getColor(AppManager.getInstance(), R.color.color_green))
			} else {
				tv_agentInfo.text = "未上传"
				tv_agentInfo.setTextColor(ContextCompat.getColor(AppManager.getInstance(), R.color.txt_ash))
			}
		}
	}

	override fun reApplySuccess() {
		// Called after the presenter has filled merchantInfoBean, so the form can mirror the saved
		// application.
		updateView()
	}

	override fun reApplyError(error: ErrorRsps?) {
	}

	/**
	 * Non-null while the menu request is running. initSellerTypeMenu uses it to refuse a second
	 * request.
	 */
	private var sellerTypeCall: Call<BaseRsps<List<UpSellerTypeBean>>>? = null
	private var isSelectedSellerType: Boolean = false;
	private var isUploadbusLicenseImg: Boolean = false
	private var isFinishAccountInfo: Boolean = false
	private var isFinishLegalInfo: Boolean = false
	private var sellerTypeList: MutableList<UpSellerTypeBean> = ArrayList()
	/**
	 * Parallel to options2Items: options2Items[i] holds the child names of options1Items[i], so
	 * both must be cleared and filled together.
	 */
	private var options1Items: ArrayList<String> = ArrayList()
	private var options2Items: ArrayList<ArrayList<String>> = ArrayList()
	//行业分类
	private var managerTypeList: MutableList<ManagerTypeBean> = ArrayList()
	private var list1: ArrayList<ManagerTypeBean> = ArrayList()//一级
	/**
	 * list2[i] holds the second-level entries of list1[i], or a single blank placeholder when
	 * list1[i] has none.
	 */
	private var list2: ArrayList<ArrayList<ManagerTypeBean>> = ArrayList()//二级
	/**
	 * Last picked indexes in showPickerView, used to reopen the picker at the previous choice.
	 */
	private var select1 = 0
	private var select2 = 0

	//获取卖家类型
	private fun initSellerTypeMenu() {
		// Returns while a request is pending. onEnd sets the call back to null and dismisses the
		// progress dialog.
		if (sellerTypeCall != null)
			return
		showProgressDialog()
		sellerTypeCall = ApiService.getInstance().getMerchantMenu()
		sellerTypeCall?.enqueue(object : BaseCallBack<BaseRsps<List<UpSellerTypeBean>>>() {
			override fun onSuccess(baseRsps: BaseRsps<List<UpSellerTypeBean>>?) {
				// With empty or missing data the old lists stay and no picker opens.
				if (baseRsps?.data.isNullOrEmpty())
					return
				sellerTypeList.clear()
				options1Items.clear()
				options2Items.clear()
				sellerTypeList.addAll(baseRsps?.data as List<UpSellerTypeBean>)
				/*两级联动*/
				for (b in sellerTypeList) {
					options1Items.add(b.name)
					val options2ItemsItem = ArrayList<String>()
					//如果不为空,循环加入到2级列表中
					if (b.child.isNotEmpty()) {
						for (j in 0 until b.child.size) {
							options2ItemsItem.add(b.child[j].name)
						}
					}
					options2Items.add(options2ItemsItem)
				}

				showPickerView()
			}

			override fun onError(code: Int?, error: ErrorRsps?) {

			}

			override fun onEnd() {
				super.onEnd()
				sellerTypeCall = null
				proDialogDismiss()
			}
		})
	}

	private fun showPickerView() {// 弹出选择器
		// Builds the label as "parent-child". For example, options1Items[1] = "X" and
		// options2Items[1][0] = "Y" give "X-Y". Only industryType is set here, not industryNum or
		// industryPercentId.
		val pvOptions = OptionsPickerBuilder(activity, OnOptionsSelectListener { options1, option2, options3, v ->
			//返回的分别是三个级别的选中位置
			val tx = options1Items[options1] + "-" + options2Items[options1][option2]
			select1 = options1
			select2 = option2
			mPresenter?.merchantInfoBean?.let {
				it.industryType = tx
			}
			tv_company_type.text = tx
			tv_company_type.setTextColor(ContextCompat.getColor(AppManager.getInstance(), R.color.txt_black))
			isSelectedSellerType = true
		})
				.setTitleText("行业类型")
				.setDividerColor(Color.GRAY)
				.setTextColorCenter(Color.BLACK) //设置选中项文字颜色
				.setContentTextSize(20)
				.build<String>()

		pvOptions.setPicker(options1Items, options2Items)//联动效果
		// Restores the previous selection; it is 0,0 until something has been picked.
		pvOptions.setSelectOptions(select1, select2)
		pvOptions.show()
	}

	//获取行业分类
	fun getSellerManagerType() {

		// Each successful, non-empty response replaces list1 and list2 and opens the picker. An
		// empty response changes nothing and shows nothing.
		ApiService.getInstance().getSellerManagerType().enqueue(object : BaseCallBack<BaseRsps<List<ManagerTypeBean>>>() {
			override fun onSuccess(baseRsps: BaseRsps<List<ManagerTypeBean>>?) {
				if (baseRsps?.data.isNullOrEmpty()) return
				managerTypeList.clear()
				list1.clear()
				list2.clear()
				list1.addAll(baseRsps?.data as List<ManagerTypeBean>)
				for (b in list1) {
					val options2ItemsItem = ArrayList<ManagerTypeBean>()
					//如果不为空,循环加入到2级列表中
					if (b.listManagerTypes != null && b.listManagerTypes.isNotEmpty()) {
						options2ItemsItem.addAll(b.listManagerTypes)
					} else {
						// The blank placeholder keeps the second column non-empty for this parent.
						// Its empty cat_name tells showManagerTypePickerView to treat the choice
						// as first-level only.
						options2ItemsItem.add(ManagerTypeBean("", "", "", ""))
					}
					list2.add(options2ItemsItem)
				}

				showManagerTypePickerView()

			}

			override fun onError(code: Int?, error: ErrorRsps?) {

			}
		})
	}

	@SuppressLint("CheckResult")
	fun showManagerTypePickerView() {// 弹出选择器/
		// Turns the two picked indexes into the industry text, number and percent id stored in the
		// bean.
		val pvOptions = OptionsPickerBuilder(activity, OnOptionsSelectListener { options1, option2, options3, v ->
			//返回的分别是三个级别的选中位置
			val an = list1[options1].cat_name//一级名称
			val bn = list2[options1][option2].cat_name//二级名称
			var tx : String=""
			// A blank second-level name means the placeholder was picked, so the text is just the
			// first-level name and industryNum comes from list1. Otherwise the text is "an-bn" and
			// industryNum is the second-level cat_id.
			if(TextUtils.isEmpty(bn)){
				tx+=an
				mPresenter?.merchantInfoBean?.let {
					it.industryNum = list1[options1].cat_id
				}
			}else{
				tx = an + "-" + bn
				mPresenter?.merchantInfoBean?.let {
					it.industryNum = list2[options1][option2].cat_id
				}
			}

			mPresenter?.merchantInfoBean?.let {
				it.industryType = tx
			}
			mPresenter?.merchantInfoBean?.let {
				// The percent id always comes from the first-level entry, whichever level was
				// picked.
				it.industryPercentId = list1[options1].percent_id
			}
			tv_company_type.text = tx
			tv_company_type.setTextColor(ContextCompat.getColor(AppManager.getInstance(), R.color.txt_black))
			isSelectedSellerType = true
		})
				.setTitleText("行业类型")
				.setDividerColor(Color.GRAY)
				.setTextColorCenter(Color.BLACK) //设置选中项文字颜色
				.setContentTextSize(20)
				.build<ManagerTypeBean>()

		pvOptions.setPicker(list1, list2)//联动效果
		// This picker always opens at the first entries; unlike showPickerView, it does not
		// remember the previous choice.
		pvOptions.setSelectOptions(0,0)
		pvOptions.show()
	}
}
