/*
 * Drives a merchant-registration form that collects identity data, two ID-card photos, the
 * merchant name, area and address, and a bank account, then submits them to the server. initUI
 * reads the TransInfo from the launching intent, binds every view and listener, and ends with
 * modifyModeInit, which prefills the form from AppConfig.merchantInfo and locks the fields the
 * config marks as fixed. Tapping the submit button runs isInputValid, which copies each checked
 * value into registerInfo, then disables the button and hands startResgister to NetExecutor. The
 * worker reports back through defaultHandler, which either finishes the screen or re-enables the
 * button. Photo, bank and branch pickers are separate activities whose results arrive in
 * onActivityResult, which updates photo1, photo2, the per-account-type branch holders and
 * registerInfo.
 */
package com.fenvetix.cashier.ui.common;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenvetix.cashier.trans.TransInfo;
import com.fenvetix.cashier.bean.ApiResponse;
import com.fenvetix.cashier.bean.ApiResponse2;
import com.fenvetix.cashier.bean.MerchantInfo;
import com.fenvetix.cashier.bean.OpenBankInfo;
import com.fenvetix.cashier.common.AppConfig;
import com.fenvetix.cashier.util.CashierUtils;
import com.fenvetix.cashier.util.ResourceUtil;
import com.fenvetix.cashier.net.NetExecutor;
import com.fenvetix.cashier.net.api.ApiClient;
import com.fenvetix.cashier.net.api.CashierApi2;
import com.fenvetix.cashier.ui.BaseActivity;
import com.fenvetix.cashier.ui.component.BtnWithTopLine;
import com.fenvetix.cashier.ui.component.SpaceTextWatcher;
import com.fenvetix.cashier.ui.core.BusinessCode;
import com.fenvetix.cashier.ui.custom.CustomDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

public class CorrectMerchantInfoActivity extends BaseActivity
{
	/**
	 * Longest-side cap in pixels applied by decodeBitmap(Bitmap, Bitmap). A photo whose width and
	 * height are both below 600 is kept as it is, and any larger photo is scaled down so that its
	 * longer side becomes exactly 600.
	 */
	private static int BITMAP_SIZE = 600;

	// 跳转到OpenBankAvtivity 回来request code
	private static final int REQUEST_OPENBANK_LIST = 99;
	/**
	 * onActivityResult only prints a line when this request code comes back. It does not change
	 * any form state.
	 */
	private static final int REQUEST_AREA_LIST = 560;

	/**
	 * The account type codes sent in registerInfo.
	 */
	private final String COMPANY_ACCOUNT = "1";
	private final String INDIVIDUAL_ACCOUNT = "0";

	/**
	 * Codes for defaultHandler. 21 ends the screen after a successful submit, and 24 undoes the
	 * disabled submit button after a failed one. The handler's switch has cases for only these
	 * two.
	 */
	private final int MESSAGE_WHAT_RESULT_SUCCESS = 21;
	private final int MESSAGE_WHAT_ENABLE_BUTTON = 24;
	private final int LOADING_ID_PIC_FINISHED = 26;

	/**
	 * The record that is sent to the server. isInputValid writes each field into it as that field
	 * passes its check. modifyModeInit may replace it with the AppConfig.merchantInfo object
	 * itself, and after that both names refer to one shared object.
	 */
	MerchantInfo registerInfo = new MerchantInfo();
	/**
	 * Read from the "trans_info" intent extra in initUI and dereferenced right away, so the
	 * launching intent must carry a TransInfo under that key.
	 */
	private TransInfo paymentForCallTransInfo;

	RadioButton individualAccount;
	RadioButton companyAccount;

	EditText bankAccountNo;
	EditText bankAccountName;

	/**
	 * Branch name and branch code are held separately for the individual and the company account.
	 * This lets a switch between the two tabs restore the branch last chosen for each type.
	 */
	BankInfo personBankInfo = new BankInfo(this);
	BankInfo companyBankInfo = new BankInfo(this);

	/**
	 * Both are tappable labels. The bank label opens the bank list, and the branch label opens the
	 * branch query for the bank chosen at that moment.
	 */
	TextView mOpenBankBranchEdit;
	TextView mOpenBankEdit;

	BtnWithTopLine registerComfirm;
	ImageView idPhotoFront;
	ImageView idPhotoBack;

	private EditText id;
	private EditText realName;
	private EditText email;

	private EditText mrchName;
	private EditText mrchAddress;

	private OpenBankInfo mOpenBankInfo;

	/**
	 * Holds INDIVIDUAL_ACCOUNT or COMPANY_ACCOUNT. initUI sets the default, modifyModeInit can
	 * override it, and the two tab buttons toggle it. isInputValid, onResume and the branch result
	 * handler all branch on it.
	 */
	String accountType;

	/**
	 * Created during construction on the main thread, so it runs on the main looper. Background
	 * workers post here instead of touching views directly.
	 */
	Handler defaultHandler = new Handler()
	{
		@Override
		public void handleMessage(final Message msg)
		{
			switch (msg.what) {
				// Success path: it confirms with a toast and a sound and sets the activity result
				// before closing the screen.
				case MESSAGE_WHAT_RESULT_SUCCESS:
					showToast("提交成功!");
					finishSoundPlay();
					setResultNotFinish();
					finish();
					break;

				// Failure path: it lets the user retry by re-enabling the submit button that was
				// disabled before the request started.
				case MESSAGE_WHAT_ENABLE_BUTTON:
					enableView(registerComfirm);
					closeProgressDialog();
					break;
			}
		}
	};

	String authStatus = "REJECT";

	@Override
	protected void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		// The layout is looked up by name. initUI must come after this call, because every
		// findViewById in it depends on the inflated layout.
		setContentView(getLayout("fenvetix_activity_correct_merchant_info"));
		initUI();
	}

	@Override
	protected void onDestroy()
	{
		// Releases the native memory of the decoded ID photos before the activity is torn down.
		if (photo1 != null) {
			photo1.recycle();
		}
		if (photo2 != null) {
			photo2.recycle();
		}
		super.onDestroy();
	}

	final void getChina()
	{
		// The area list is fetched only while no dialog has been built. After that, the cached
		// dialog ignores the list, so null is passed. If the fetch fails, no dialog is built.
		if (null == areaSelecitonDialog) {
			// The area list is fetched off the main thread. Only the dialog creation is posted
			// back to the UI thread.
			NetExecutor.execute("get china", new Runnable()
			{
				@Override
				public void run()
				{
					// Any exception from the fetch leaves this null. The UI thread then shows it
					// as a network error instead of opening the dialog.
					List chinaAreaList = null;
					try {
						chinaAreaList = ApiClient.getInstance().getChinaAreaList();
					}
					catch (Exception e) {
					}
					final List areas = chinaAreaList;
					// The dialog has to be built and shown on the main thread, so the result is
					// handed over here.
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							if (areas != null && !areas.isEmpty()) {
								showAreaSelectionDialog(areas);
							}
							else {
								showToast("网络异常,请稍后重试");
							}
						}
					});
				}
			});
		}
		else {
			showAreaSelectionDialog(null);
		}
	}

	private void getIdCardPicture(final String idCardF, final String idCardB)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
			}
		}).start();
	}

	/**
	 * Individual accounts need no branch, so the branch row is removed from the layout.
	 * showSubbankSelection brings it back for company accounts.
	 */
	final void hideSubbankSelection()
	{
		View subbank = findViewById(getId("shoudan_openbank_branch"));
		subbank.setVisibility(View.GONE);
	}

	/**
	 * Clears the bank choice on screen and in registerInfo. With an empty bank code, isInputValid
	 * rejects the form until a bank is picked again.
	 */
	final void initBankInfo()
	{
		mOpenBankInfo = null;

		mOpenBankEdit.setText("");
		mOpenBankBranchEdit.setText("");
		bankAccountNo.setText("");
		bankAccountName.setText("");

		registerInfo.setBankName("");
		registerInfo.setBankCode("");
	}

	private void modifyModeInit()
	{
		// With no saved merchant record, the blank registerInfo stays in place. It already holds
		// the security param that initUI copied into it.
		final MerchantInfo regInfo = AppConfig.merchantInfo;
		if (regInfo == null)
			return;

		// From here on, every setter that isInputValid calls writes into AppConfig.merchantInfo as
		// well, because both refer to the same object.
		registerInfo = regInfo;

		getIdCardPicture(regInfo.getIdPhotoFront(), regInfo.getIdPhotoBack());

		id.setText(regInfo.getIdCard());
		realName.setText(regInfo.getRealName());
		email.setText(regInfo.getEmail());

		{
			((TextView) findViewById(getId("userAddress_province")))
				.setText(registerInfo.getProvince());
		}

		mrchName.setText(regInfo.getMerchantName());
		mrchAddress.setText(regInfo.getMerchantAddress());

		accountType = regInfo.getAccountType();
		// Any value other than the two account types, including null, is treated as an
		// individual account.
		if (accountType == null || !(accountType.equals(INDIVIDUAL_ACCOUNT) || accountType.equals(COMPANY_ACCOUNT)))
			accountType = INDIVIDUAL_ACCOUNT;
		// onResume runs after onCreate and redraws both tab backgrounds from accountType, so the
		// backgrounds set in this branch are what the screen shows only until then.
		if (accountType.equals(INDIVIDUAL_ACCOUNT)) {
			companyAccount.setBackgroundResource(getDrawable("fenvetix_tab_2way_right_selected"));
			individualAccount.setBackgroundResource(getDrawable("fenvetix_tab_2way_left_normal"));
			individualAccount.setChecked(true);
			// The selected tab is disabled, which makes tapping it again a no-op. The other tab
			// stays enabled so the user can switch.
			disableView(individualAccount);
			enableView(companyAccount);
			// Seeds the holder for the saved account type with the saved branch, so switching tabs
			// and back restores it.
			personBankInfo.bankBranchCode = registerInfo.getBankBranchCode();
			personBankInfo.bankbranch = registerInfo.getBankBranch();

			hideSubbankSelection();
		}
		else {
			companyAccount.setBackgroundResource(getDrawable("fenvetix_tab_2way_right_normal"));
			individualAccount.setBackgroundResource(getDrawable("fenvetix_tab_2way_left_selected"));
			companyAccount.setChecked(true);
			disableView(companyAccount);
			enableView(individualAccount);
			companyBankInfo.bankBranchCode = registerInfo.getBankBranchCode();
			companyBankInfo.bankbranch = registerInfo.getBankBranch();

			showSubbankSelection();
		}

		// Only the name is put on screen here. registerInfo, which is the saved record, already
		// carries the bank code that isInputValid checks.
		setOpenBackInfo(regInfo.getBankName(), regInfo.getBankCode());
		bankAccountNo.setText(regInfo.getBankAccountNo());
		bankAccountName.setText(regInfo.getBankAccountName());

		// 是否可以更改身份证信息，不能更改时不能点击
		if (!AppConfig.isUserInfoEditable) {
			// Marking the photos as supplied here lets the photo check in isInputValid pass even
			// though the photo views can no longer be tapped.
			setUsrInfoUnEditable();
		}

		// 公司账户和个人账户不能修改
		if (AppConfig.merchantStatus == 2
			|| AppConfig.merchantStatus == 1
			|| AppConfig.merchantStatus == 4) {
			// For these merchant status values, the merchant, email, bank and area fields are
			// locked as well, not just the account type.
			setMerchantInfoUnEdita();
		}

		mOpenBankBranchEdit.setText(registerInfo.getBankBranch());

		// Each entry is used as a view id name. The list must not be null. "accountType" is
		// handled apart from the loop because it covers two radio buttons rather than one view id.
		List nonEditableFields = registerInfo.getNonEditableFields();
		if (nonEditableFields.contains("accountType")) {
			individualAccount.setClickable(false);
			individualAccount.setFocusable(false);
			companyAccount.setClickable(false);
			companyAccount.setFocusable(false);
		}

		// Entries without a matching view are skipped. Each element is cast to String, so any
		// other element type throws here.
		for (Iterator iterator = nonEditableFields.iterator(); iterator.hasNext();) {
			String field = (String) iterator.next();
			if (findViewById(getId(field)) != null) {
				findViewById(getId(field)).setClickable(false);
				findViewById(getId(field)).setFocusable(false);
			}
		}
		// Copied again because registerInfo was swapped for the saved record, which may not carry
		// the current transaction's security param.
		registerInfo.setSecurityParam(paymentForCallTransInfo.getSecurityParam());
	}

	/**
	 * Shrinks both photos with decodeBitmap(Bitmap, Bitmap), encodes each as JPEG at quality 100,
	 * and uploads them with the name, mobile, ID number and email. It returns true only when the
	 * response code is "0000". Both photo1 and photo2 must be non-null.
	 */
	final boolean postPicData()
	{
		InputStream isFront = null;
		InputStream isBack = null;
		try {
			ApiClient apiClient = ApiClient.getInstance();
			Bitmap[] bmps = decodeBitmap(photo1, photo2);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bmps[0].compress(Bitmap.CompressFormat.JPEG, 100, baos);
			isFront = new ByteArrayInputStream(baos.toByteArray());

			// The stream wraps a byte array, so available() is the whole length and the single
			// read fills the buffer completely.
			byte[] idCardF = new byte[isFront.available()];
			isFront.read(idCardF);

			baos = new ByteArrayOutputStream();
			bmps[1].compress(Bitmap.CompressFormat.JPEG, 100, baos);
			isBack = new ByteArrayInputStream(baos.toByteArray());

			byte[] idCardB = new byte[isBack.available()];
			isBack.read(idCardB);
			ApiResponse2 registerResponse = apiClient.uploadIdCardImages(
				AppConfig.UserSession.userId,
				idCardF, idCardB,
				registerInfo.getRealName(), registerInfo.getMobile(), registerInfo.getIdCard(),
				registerInfo.getEmail());
			// A failing code ends the SDK flow with the server's message. A null returnCode throws
			// and lands in the catch block below.
			if (registerResponse.returnCode.equals("0000")) {
				// 继续开通
				return true;
			}
			else {
				// 开通失败
				showErrorMsgAndExitSdk(registerResponse.returnMessage);
			}
		}
		catch (Exception e1) {
			if (AppConfig.isDebug) {
				Log.d("***", "Exception", e1);
			}
			// This may run off the main thread, so the button is re-enabled through the handler
			// rather than directly.
			defaultHandler.sendEmptyMessage(MESSAGE_WHAT_ENABLE_BUTTON);
			showErrorMessage("网络异常,请稍后重试");
		} finally {
			try {
				if (isFront != null) {
					isFront.close();
				}
				if (isBack != null) {
					isBack.close();
				}
			} catch (IOException e) {
				Log.e("postPicData", e.toString());
			}
		}
		// Reached after a non-"0000" response or after any exception.
		return false;
	}

	// 开始注册
	final void registerThread()
	{
		// The submit request runs on NetExecutor so the network call stays off the UI thread. The
		// submit button stays disabled until a handler message or onResume enables it again.
		NetExecutor.execute("Register", new Runnable() {
			@Override
			public void run()
			{
				// 开始开通
				startResgister();
			}
		});
	}

	/**
	 * Scales so that the longer side equals size and the aspect ratio is kept, with the other side
	 * truncated to an int. For example, w=1200, h=900, size=600 gives rate 2.0 and a 600x450
	 * bitmap. A square image takes the else branch.
	 */
	private Bitmap setBitmapSize(Bitmap bmp, int w, int h, int size)
	{
		if (w > h) {
			double rate = (double) w / size;
			bmp = Bitmap.createScaledBitmap(bmp, size, (int) (h / rate), false);
		}
		else {
			double rate = (double) h / size;
			bmp = Bitmap.createScaledBitmap(bmp, (int) (w / rate), size, false);
		}
		return bmp;
	}

	/* 设置提示为红色的字体 */
	private void setEditTagRed()
	{
		// Without a saved merchant record there is nothing to highlight, and all labels keep their
		// layout colour.
		if (AppConfig.merchantInfo == null) {
			return;
		}

		// Each label view carries a String tag. The saved record decides per tag whether that
		// label turns orange, so every id listed must exist in the layout.
		final int[] ids = {
			getId("id_tag"), getId("name_tag"), getId("email_tag"), getId("mer_name_tag"),
			getId("mer_addr_tag"), getId("bank_tag"), getId("bank_account_tag"),
			getId("account_name_tag")
		};
		for (final int i : ids) {
			final String tag = (String) findViewById(i).getTag();
			if (AppConfig.merchantInfo.needsHighlight(tag)) {
				((TextView) findViewById(i)).setTextColor(getResources().getColor(
					getColor("fenvetix_orange")));
			}
		}

	}

	/**
	 * Removes focus or click from the merchant, email, account-type, account and bank and area
	 * pickers. The values already in the views are still read and submitted by isInputValid.
	 */
	private void setMerchantInfoUnEdita()
	{
		email.setFocusable(false);
		mrchName.setFocusable(false);
		mrchAddress.setFocusable(false);
		companyAccount.setClickable(false);
		companyAccount.setFocusable(false);
		individualAccount.setClickable(false);
		individualAccount.setFocusable(false);
		bankAccountNo.setClickable(false);
		bankAccountNo.setFocusable(false);
		bankAccountName.setClickable(false);
		bankAccountName.setFocusable(false);
		findViewById(getId("bankName")).setClickable(false);
		findViewById(getId("userAddress_province")).setFocusable(false);
		findViewById(getId("userAddress_province")).setClickable(false);
	}

	/**
	 * Puts the bank name on screen. registerInfo is not changed here.
	 */
	private void setOpenBackInfo(String bankName, String bankCode)
	{
		mOpenBankEdit.setText(bankName);
	}

	/**
	 * The two flags stand in for the photo choice, which is blocked together with the ID number
	 * and real name fields.
	 */
	private void setUsrInfoUnEditable()
	{
		isOneModified = true;
		isAnotherModified = true;
		idPhotoFront.setClickable(false);
		idPhotoBack.setClickable(false);
		id.setFocusable(false);
		realName.setFocusable(false);
	}

	/**
	 * Built once and then reused. Area lists passed on later calls are ignored.
	 */
	private Dialog areaSelecitonDialog;

	final void showAreaSelectionDialog(List chinaAreaList)
	{
		if (null == areaSelecitonDialog) {
			// The area list is needed only here, at construction time.
			final SpinnerDialog spinnerDialog = new SpinnerDialog(this, this, chinaAreaList);
			spinnerDialog.setPositiveButton("确定", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// The positive button stores the chosen province as both the area and the
					// province and stores the province name as the city name. It then refreshes
					// the area label.
					String strProvinceName = spinnerDialog.getProvinceName();

					registerInfo.setArea(spinnerDialog.getProvince());
					registerInfo.setCityName(strProvinceName);

					registerInfo.setProvince(spinnerDialog.getProvince());
					((TextView)
						findViewById(getId("userAddress_province")))
						.setText(registerInfo.getProvince());
				}
			});
			spinnerDialog.setNegativeButton("取消", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{

				}
			});

			areaSelecitonDialog = spinnerDialog.create();
		}

		areaSelecitonDialog.show();
	}

	/**
	 * A single-button notice. The OK button only closes it, and every validation message is shown
	 * this way.
	 */
	final void showInputTipsDialog(String reason)
	{
		CustomDialog alertDialog = new CustomDialog(this);
		alertDialog.setTitle("提示");
		alertDialog.setMessage(reason);
		alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{

			}
		});
		alertDialog.show();
	}

	/**
	 * Company accounts must pick a branch, so the row is made visible. isInputValid then requires
	 * its text.
	 */
	final void showSubbankSelection()
	{
		View subbank = findViewById(getId("shoudan_openbank_branch"));
		subbank.setVisibility(View.VISIBLE);
	}

	/**
	 * Runs on a NetExecutor thread. On success it passes the returned securityParam, or null when
	 * the response has no data, to the payment object. It then retries the payment and posts the
	 * success message. Any exception re-enables the submit button through the handler.
	 */
	final void startResgister()
	{
		try {
			CashierApi2 ca2 = CashierApi2.getInstance();
			ApiResponse ar = ca2.parseUploadResult(registerInfo);
			if (ar.isSuccess()) {
				String payResult = null;
				if (ar.getData() != null) {
					payResult = ar.getData().optString("securityParam");
				}
				fenvetixPayment.onPaymentSuccess(payResult);
				fenvetixPayment.setIfFinish(true);
				fenvetixPayment.retryPay(
					this,
					new FenvetixGetTransDetailCallBack() {
						@Override
						protected void callback(Object fenvetixBean)
						{

						}
					}, payResult);
				// The screen is finished from the main thread through the handler.
				defaultHandler.sendEmptyMessage(MESSAGE_WHAT_RESULT_SUCCESS);
			}
			else {
				// A rejected submission leaves the SDK flow with the server's message instead of
				// letting the user retry.
				showErrorMsgAndExitSdk(ar.getMessage());
			}
		}
		catch (Exception e) {
			CashierUtils.logException(e);
			defaultHandler.sendEmptyMessage(MESSAGE_WHAT_ENABLE_BUTTON);
			showErrorMessage("网络连接错误");
		}
	}

	/**
	 * The caller must set clickIndex first, because onActivityResult uses it to decide whether the
	 * chosen image becomes the front or the back photo.
	 */
	final void takePhotos()
	{
		// Hides the soft keyboard so it does not cover the source dialog.
		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		}
		String[] items = { "用户相册", "拍照" };
		final ListView listDialog = new ListView(this);
		listDialog.setBackgroundColor(Color.WHITE);
		listDialog.setAdapter(new ArrayAdapter(this,
			ResourceUtil.getLayoutId(this, "fenvetix_select_phone_number_item"), items));

		final CustomDialog dialogShare = new CustomDialog(this);
		dialogShare.setTitle("请选择身份证照片来源");
		dialogShare.setView(listDialog);
		listDialog.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int nPosition,
				long arg3)
			{
				switch (nPosition) {
					case 0:// 从相册中选择
						Intent intent;
						// Before KitKat, the generic content picker with an image MIME type is
						// used. From KitKat on, the picker points straight at external images.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
							intent = new Intent(Intent.ACTION_GET_CONTENT);
							intent.setType(IMAGE_UNSPECIFIED);
						}
						else {
							intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						}
						startActivityForResult(intent, REQ_CODE_PICTURE);
						break;
					case 1:

						// 拍照
						Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent2.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
						startActivityForResult(intent2, REQ_CODE_CAMERA);
						break;
				}
				// The dialog closes after either choice. The result arrives later in
				// onActivityResult.
				dialogShare.dismiss();
			}
		});
		dialogShare.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		dialogShare.show();
	}

	/**
	 * Changes state only when it is needed. It also clears the pressed look that disableView sets.
	 */
	@Override
	protected void enableView(View view)
	{
		if (view != null && !view.isEnabled()) {
			view.setEnabled(true);
			view.setPressed(false);
		}
	}

	/**
	 * A disabled view is also shown as pressed, which makes the selected tab look held down.
	 */
	@Override
	protected void disableView(View view)
	{
		if (view != null && view.isEnabled()) {
			view.setEnabled(false);
			view.setPressed(true);
		}
	}

	/**
	 * Used as the request code when the branch query is opened. onActivityResult compares it with
	 * the result code, so the branch screen has to reply with this value.
	 */
	public static final int QUERY_BANK_BRANCH_RESULT = 816;

	@Override
	protected void initUI()
	{
		initNavigation();
		setTitle("商户开通");

		// This must come before the line below that reads the security param, which dereferences
		// this object.
		paymentForCallTransInfo = (TransInfo) getIntent().getSerializableExtra("trans_info");
		// Sets the business code on the inherited payment object before any submit.
		fenvetixPayment.setBusinessCode(BusinessCode.DEVICE_BIND);

		registerInfo.setSecurityParam(paymentForCallTransInfo.getSecurityParam());

		// Must be set before takePhotos or onTouchEvent can run, since both use it to hide the
		// keyboard.
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		((TextView) findViewById(getId("fenvetix_cashier_id_titlebar_title"))).setText("商户开通");
		id = (EditText) findViewById(getId("idCardId"));
		realName = (EditText) findViewById(getId("realName"));
		email = (EditText) findViewById(getId("email"));

		id.addTextChangedListener(new SpaceTextWatcher());
		realName.addTextChangedListener(new SpaceTextWatcher());
		email.addTextChangedListener(new SpaceTextWatcher());

		idPhotoFront = (ImageView) findViewById(getId("shoudan_id_photo_front"));
		idPhotoFront.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view)
			{
				// Records which photo slot the upcoming picker result fills.
				clickIndex = PHOTO_1_CLICK_2;
				takePhotos();
			}
		});
		idPhotoBack = (ImageView) findViewById(getId("shoudan_id_photo_back"));
		idPhotoBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view)
			{
				clickIndex = PHOTO_2_CLICK_2;
				takePhotos();
			}
		});

		mrchName = (EditText) findViewById(getId("businessName"));
		mrchName.addTextChangedListener(new SpaceTextWatcher());
		mrchAddress = (EditText) findViewById(getId("userAddress_homeAddr"));
		mrchAddress.addTextChangedListener(new SpaceTextWatcher());
		mOpenBankEdit = (TextView) findViewById(getId("bankName"));
		mOpenBankEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0)
			{
				Intent intent2 = new Intent(CorrectMerchantInfoActivity.this, OpenBankActivity.class);
				startActivityForResult(intent2, REQUEST_OPENBANK_LIST);
				overridePendingTransition(getId("fenvetix_slide_right_in"), getId("fenvetix_keep"));
			}
		});

		mOpenBankBranchEdit = (TextView) findViewById(getId("subBankCode"));
		mOpenBankBranchEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0)
			{
				Intent intent = new Intent(CorrectMerchantInfoActivity.this,
					QuerySubBankCodeActivity.class);
				// Passes the bank code chosen at this moment, which is empty until a bank is
				// picked.
				intent.putExtra("bankCode", registerInfo.getBankCode());
				startActivityForResult(intent, QUERY_BANK_BRANCH_RESULT);
			}
		});

		bankAccountNo = (EditText) findViewById(getId("accountNo"));
		bankAccountNo.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
			{
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
			{
			}

			@Override
			public void afterTextChanged(android.text.Editable arg0)
			{
			}
		});
		bankAccountName = (EditText) findViewById(getId("accountName"));

		bankAccountNo.addTextChangedListener(new SpaceTextWatcher());
		bankAccountName.addTextChangedListener(new SpaceTextWatcher());

		registerComfirm = (BtnWithTopLine) findViewById(getId("shoudan_register_comfirm"));
		registerComfirm.setBtnText("确定");
		registerComfirm.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// isInputValid shows its own dialog on failure, so this returns quietly.
				if (!isInputValid()) {
					return;
				}

				// The button is disabled before the thread starts, which blocks a second submit
				// while one is in flight.
				disableView(registerComfirm);
				registerThread();
			}
		});

		// The default is an individual account. modifyModeInit, which runs later in this method,
		// may override it.
		accountType = INDIVIDUAL_ACCOUNT;
		companyAccount = (RadioButton) findViewById(getId("radio_enterprise_account"));
		individualAccount = (RadioButton) findViewById(getId("radio_private_account"));
		companyAccount.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				enableView(individualAccount);
				disableView(companyAccount);
				accountType = COMPANY_ACCOUNT;
				// Before switching to company, the current branch is stored in the individual
				// holder. The company holder's branch is then shown and its code made current.
				personBankInfo.bankBranchCode = registerInfo.getBankBranchCode();
				personBankInfo.bankbranch = registerInfo.getBankBranch();
				mOpenBankBranchEdit.setText(companyBankInfo.bankbranch);
				registerInfo.setBankBranchCode(companyBankInfo.bankBranchCode);
				companyAccount.setBackgroundResource(getDrawable("fenvetix_tab_2way_right_selected"));
				individualAccount.setBackgroundResource(getDrawable("fenvetix_tab_2way_left_normal"));
				showSubbankSelection();
			}
		});
		individualAccount.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				enableView(companyAccount);
				disableView(individualAccount);
				accountType = INDIVIDUAL_ACCOUNT;
				// The reverse of the company switch: the branch code and the branch text on screen
				// go into the company holder, and the individual branch is restored.
				companyBankInfo.bankBranchCode = registerInfo.getBankBranchCode();
				companyBankInfo.bankbranch = mOpenBankBranchEdit.getText().toString().trim();
				mOpenBankBranchEdit.setText(personBankInfo.bankbranch);
				registerInfo.setBankBranchCode(personBankInfo.bankBranchCode);
				companyAccount.setBackgroundResource(getDrawable("fenvetix_tab_2way_right_normal"));
				individualAccount.setBackgroundResource(getDrawable("fenvetix_tab_2way_left_selected"));
				hideSubbankSelection();
			}
		});

		// Opens the area dialog. The first tap fetches the list from the network.
		findViewById(getId("userAddress_province")).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				getChina();
			}
		});
		// Runs last because it fills and locks the views found above.
		modifyModeInit();
	}

	/**
	 * Checks the fields in a fixed order: ID, name, email, photos, merchant name and length, area,
	 * address, bank, branch for company accounts, account number, and account name. The first
	 * failure is shown in a dialog. Values that already passed stay written in registerInfo, so a
	 * failed call still updates them.
	 */
	protected boolean isInputValid()
	{
		String inputErrMsg = "";
		// The certificate type is set to "ID" on each call, before any check runs.
		registerInfo.setCertType("ID");
		String id = this.id.getText().toString().trim();
		// The ID must be non-empty and pass CashierUtils.isValidIdCard.
		if (id.length() == 0 || !CashierUtils.isValidIdCard(id)) {
			inputErrMsg = "您未输入身份证号,或者输入不正确";
		}
		else {
			registerInfo.setIdCard(id);

			String realName = this.realName.getText().toString().trim();

			if (realName.length() == 0) {
				inputErrMsg = "您未输入真实姓名,或者输入不正确";
			}
			else {
				registerInfo.setRealName(realName);

				String email = this.email.getText().toString().trim();
				if (email.length() == 0 || !CashierUtils.isValidEmail(email)) {
					inputErrMsg = "您未输入电子邮件,或者输入不正确";
				}
				else {
					registerInfo.setEmail(email);

					// Both photos must be supplied. The flags come from onActivityResult or from
					// setUsrInfoUnEditable.
					if (!(isOneModified && isAnotherModified)) {
						inputErrMsg = "您未提交身份证正反面";
					}
					else {
						String msname = mrchName.getText().toString().trim();
						if (msname.length() == 0) {
							inputErrMsg = "您未输入商户名,或者输入不正确";
						}
						else {

							try {
								// Encoding to GBK and mapping each byte to one ISO-8859-1
								// character makes the length equal to the byte count. With a
								// 64-byte limit, 32 Chinese characters at two GBK bytes each pass,
								// and 33 fail.
								String str = new String(msname.getBytes("GBK"), "ISO8859_1");
								if (str.length() > 64) {
									showInputTipsDialog("商户名称过长");
									return false;
								}

							}
							catch (Exception e) {
								// If the charset is not available, the length check is skipped and
								// the name is accepted.
								if (AppConfig.isDebug) {
									Log.d(getClass().getName(), "Unsupported encoding", e);
								}
							}

							registerInfo.setMerchantName(msname);

							// Only an empty-string area counts as missing.
							if ("".equals(registerInfo.getArea())) {
								inputErrMsg = "请选择地区";
							}
							else {
								String madd = mrchAddress.getText().toString().trim();
								if ("".equals(madd)) {
									inputErrMsg = "您未输入经营地址,或者输入不正确";
								}
								else {
									registerInfo.setMerchantAddress(madd);
									registerInfo.setAccountType(accountType);
									if (registerInfo.getBankCode() == null
										|| registerInfo.getBankCode().length() == 0) {
										inputErrMsg = "未选择开户行";
									}
									else {

										// Individual accounts submit an empty branch code,
										// whatever branch was chosen before.
										if (INDIVIDUAL_ACCOUNT.equals(accountType)) {
											// 个人账户，不需要选择支行
											registerInfo.setBankBranchCode("");
										}
										else {
											// 企业账户，需要选择支行
											String bankBranch = mOpenBankBranchEdit.getText().toString().trim();
											// The branch text is required for company accounts.
											// The submitted code comes from the company holder,
											// not from the text.
											if (bankBranch == null || "".equals(bankBranch)) {
												showInputTipsDialog("未选择支行");
												return false;
											}

											registerInfo.setBankBranchCode(companyBankInfo.bankBranchCode);
										}

										// Spaces are removed anywhere in the number before its
										// length is checked. For example, "6222 0200 1234" becomes
										// 12 digits, and 1 to 32 characters pass.
										String bankAccountNo = this.bankAccountNo.getText().toString().trim().replace(" ", "");
										if (bankAccountNo.length() <= 0
											|| bankAccountNo.length() > 32) {
											inputErrMsg = "您未输入银行帐号,或者输入不正确";
										}
										else {
											registerInfo.setBankAccountNo(bankAccountNo);
											String bankAccountName = this.bankAccountName.getText().toString().trim();

											if (bankAccountName.length() == 0) {
												inputErrMsg = "您未输入开户名,或者输入不正确";
											}
											else if (INDIVIDUAL_ACCOUNT.equals(accountType)
												&& !bankAccountName.equals(realName)) {
												// For individual accounts, the account name must
												// exactly match the trimmed local realName read
												// above, not the EditText field.
												inputErrMsg = "真实姓名和开户姓名必须一致";

											}
											else {
												registerInfo.setBankAccountName(bankAccountName);
												return true;
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}

		// The shared exit for every failure that set a message. The two checks that show their own
		// dialog return earlier.
		showInputTipsDialog(inputErrMsg);
		return false;
	}

	@Override
	protected void onResume()
	{
		// The submit button is re-enabled each time the screen resumes, including on return from
		// any picker.
		enableView(registerComfirm);

		// The tab backgrounds are redrawn from accountType each time the screen resumes. An
		// individual account selects the left tab.
		if (accountType.equals(INDIVIDUAL_ACCOUNT)) {
			companyAccount.setBackgroundResource(getDrawable("fenvetix_tab_2way_right_normal"));
			individualAccount.setBackgroundResource(getDrawable("fenvetix_tab_2way_left_selected"));
		}
		else {
			companyAccount.setBackgroundResource(getDrawable("fenvetix_tab_2way_right_selected"));
			individualAccount.setBackgroundResource(getDrawable("fenvetix_tab_2way_left_normal"));
		}
		super.onResume();
	}

	/* /////////////////////////////////////////////// */
	// 商户注册部分
	/* /////////////////////////////////////////////// */

	public static final String IMAGE_UNSPECIFIED = "image/*";

	/**
	 * Front and back ID images at their decoded size. They are set to null before a replacement is
	 * decoded and recycled in onDestroy.
	 */
	protected Bitmap photo1;
	protected Bitmap photo2;
	// 选择图片的请求码（）
	private final int REQ_CODE_CAMERA = 0;
	private final int REQ_CODE_PICTURE = 1;

	// 上传图片 下载图片
	private final int POST_IMG_OK = 11;
	private final int POST_IMG_FINISH = 12;
	private final int ERROR_MSG = 13;

	/**
	 * Slot states for clickIndex. The shown code assigns only PHOTO_CLICK_START, PHOTO_1_CLICK_2
	 * and PHOTO_2_CLICK_2.
	 */
	public static final int PHOTO_CLICK_START = 0;
	public static final int PHOTO_1_CLICK_1 = 1;
	public static final int PHOTO_2_CLICK_1 = 2;
	public static final int PHOTO_1_CLICK_2 = 3;
	public static final int PHOTO_2_CLICK_2 = 4;

	int clickIndex = PHOTO_CLICK_START;

	// InputMethodManager
	InputMethodManager imm;

	protected final int PUT_DATA_DIALOG_SHOW = 7;
	protected final int PUT_DATA_DIALOG_CANCEL = 8;

	/**
	 * True once the front or back photo is supplied. Both must be true for isInputValid to pass.
	 */
	boolean isOneModified = false;
	boolean isAnotherModified = false;
	private boolean isNeedUploadPic = false;

	private Uri imgUri;

	/**
	 * Only touches that no child view consumed reach the activity, so a tap on empty space hides
	 * the keyboard.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Decodes in two passes. The first reads only the bounds, and the second decodes with a
	 * power-of-two sample size. The stream is opened twice because the bounds pass uses it up. An
	 * IOException returns null.
	 */
	private Bitmap decodeBitmap(ContentResolver cr, Uri uri)
	{
		Bitmap bt1 = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			InputStream input;

			input = cr.openInputStream(uri);
			BitmapFactory.decodeStream(input, null, opts);
			input.close();

			int BITMAP_SIZE2 = 1256;
			int originalHeight = opts.outHeight;
			int originalWidth = opts.outWidth;
			float scale = 1f;

			if (originalHeight > BITMAP_SIZE2 || originalWidth > BITMAP_SIZE2) {
				// Picks the power of two nearest to the ratio between the longest side and 1256.
				// For example, 4000x3000 gives log(1256/4000)/log(0.5) of about 1.67, which rounds
				// to 2, so scale is 4 and the decode is about 1000x750. Images within 1256 on both
				// sides keep scale 1.
				double scaleTwoExponent = Math.log((double) BITMAP_SIZE2 / Math.max(originalHeight, originalWidth)) / Math.log(0.5);
				scale = (float) Math.pow(2, (int) Math.round(scaleTwoExponent));
			}

			opts = new BitmapFactory.Options();
			opts.inSampleSize = (int) scale;

			input = cr.openInputStream(uri);
			bt1 = BitmapFactory.decodeStream(input, null, opts);
			input.close();

		}
		catch (IOException e) {
		}

		return bt1;
	}

	private Bitmap decodeBitmap(Bitmap bitmap)
	{
		ByteArrayInputStream input = null;
		Bitmap bt1 = bitmap;
		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			input = new ByteArrayInputStream(baos.toByteArray());
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(input, null, opts);
			input.close();
			int BITMAP_SIZE2 = 1256;
			int originalHeight = opts.outHeight;
			int originalWidth = opts.outWidth;
			float scale = 1f;

			if (originalHeight > BITMAP_SIZE2 || originalWidth > BITMAP_SIZE2) {
				double scaleTwoExponent = Math.log((double) BITMAP_SIZE2 / Math.max(originalHeight, originalWidth)) / Math.log(0.5);
				scale = (float) Math.pow(2, (int) Math.round(scaleTwoExponent));
			}

			opts = new BitmapFactory.Options();
			opts.inSampleSize = (int) scale;

			bt1 = BitmapFactory.decodeStream(input, null, opts);
		}
		catch (IOException e) {
			return bitmap;
		} finally {
			try {
				baos.close();
				input.close();
			} catch (IOException e) {
				return bt1;
			}
		}
		return bt1;
	}

	/**
	 * Both bitmaps must be non-null. Each is kept if both sides are below BITMAP_SIZE, and
	 * otherwise setBitmapSize scales it. For example, 599x599 passes through, and 600x400 goes
	 * through scaling because the test is strict.
	 */
	private Bitmap[] decodeBitmap(Bitmap bitmap, Bitmap bitmap2)
	{
		int h1 = bitmap.getHeight();
		int w1 = bitmap.getWidth();
		int h2 = bitmap2.getHeight();
		int w2 = bitmap2.getWidth();
		Bitmap[] bmp = new Bitmap[2];

		if (h1 < BITMAP_SIZE && w1 < BITMAP_SIZE) {
			bmp[0] = bitmap;
		}
		else {
			bmp[0] = setBitmapSize(bitmap, w1, h1, BITMAP_SIZE);
		}

		if (w2 < BITMAP_SIZE && h2 < BITMAP_SIZE) {
			bmp[1] = bitmap2;
		}
		else {
			bmp[1] = setBitmapSize(bitmap2, w2, h2, BITMAP_SIZE);
		}
		return bmp;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A cancelled picker leaves both photos and clickIndex as they were.
		if (resultCode == RESULT_OK) {
			// 判断是哪个按钮点击的设置的图片
			if (clickIndex == PHOTO_1_CLICK_2) {
				// The old photo of the target slot is dropped before the new one is decoded.
				if (photo1 != null) {
					photo1 = null;
					System.gc();
				}
			}
			else if (clickIndex == PHOTO_2_CLICK_2) {
				if (photo2 != null) {
					photo2 = null;
					System.gc();
				}
			}

			switch (requestCode) {
				case REQ_CODE_CAMERA: {
					try {
						// A camera result with extras uses the bitmap in "data". Without extras,
						// the image is decoded from the returned URI.
						Bundle bundle = data.getExtras();
						Bitmap bmp = null;
						if (bundle == null) {
							Uri uri = data.getData();
							bmp = decodeBitmap(getContentResolver(), uri);
						}
						else {
							bmp = (Bitmap) bundle.get("data");
						}

						Bitmap temp = null;
						// After the front slot is filled, clickIndex is reset to
						// PHOTO_CLICK_START. That makes the back-slot check below fail, so one
						// result never fills both slots.
						if (clickIndex == PHOTO_1_CLICK_2) {
							photo1 = bmp;
							// The preview is scaled to the view's current size, while photo1 keeps
							// the decoded size that is used for upload.
							Bitmap bm = Bitmap.createScaledBitmap(photo1, idPhotoFront.getWidth(), idPhotoFront.getHeight(), false);
							idPhotoFront.setImageBitmap(bm);
							isOneModified = true;
							System.gc();
							idPhotoFront.setAdjustViewBounds(true);
							clickIndex = PHOTO_CLICK_START;
							System.gc();
						}
						else {
							temp = bmp;
						}

						if (clickIndex == PHOTO_2_CLICK_2) {
							photo2 = temp;
							System.gc();
							Bitmap bm2 = Bitmap.createScaledBitmap(photo2, idPhotoBack.getWidth(), idPhotoBack.getHeight(), false);
							idPhotoBack.setImageBitmap(bm2);
							isAnotherModified = true;
							idPhotoBack.setAdjustViewBounds(true);
							clickIndex = PHOTO_CLICK_START;
							System.gc();
						}
					}
					catch (final Exception ex) {
						CashierUtils.logException(ex);
					}
					break;
				}
				case REQ_CODE_PICTURE: {
					try {
						// The file path from the media DATA column decides whether to decode.
						// Paths not ending in jpg or png leave bt null, so the scaling below
						// throws and the inner catch drops the pick.
						Uri uri = data.getData();
						String[] proj = { MediaStore.Images.Media.DATA };
						try {
							Cursor cursor = CorrectMerchantInfoActivity.this.managedQuery(uri, proj, null, null, null);
							Bitmap bt = null;

							if (cursor != null) {
								ContentResolver cr = getContentResolver();
								int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

								cursor.moveToFirst();
								String str = cursor.getString(column_index);

								if (str.endsWith("jpg") || str.endsWith("png")) {
									bt = decodeBitmap(cr, uri);
								}
							}
							else {
								bt = decodeBitmap(getContentResolver(), uri);
							}

							// The preview is sized from the front view and also used for the back
							// slot.
							Bitmap ga = Bitmap.createScaledBitmap(bt, idPhotoFront.getWidth(), idPhotoFront.getHeight(), false);
							Bitmap temp = null;
							if (clickIndex == PHOTO_1_CLICK_2) {
								photo1 = bt;
								idPhotoFront.setImageBitmap(ga);
								isOneModified = true;
								System.gc();
								idPhotoFront.setAdjustViewBounds(true);
								clickIndex = PHOTO_CLICK_START;
								ga = null;
								System.gc();
							}
							else {
								temp = bt;
							}

							if (clickIndex == PHOTO_2_CLICK_2) {
								photo2 = temp;
								idPhotoBack.setImageBitmap(ga);
								isAnotherModified = true;

								System.gc();
								idPhotoBack.setAdjustViewBounds(true);
								clickIndex = PHOTO_CLICK_START;
								System.gc();
							}

						} catch (Exception ex) {
							ex.printStackTrace();
						}
					} catch (Exception e) {
						CashierUtils.logException(e);
					}

					break;
				}
			}
		}

		// 若开户行列表和智能搜索界面 返回
		// 设置开户行名称
		if (requestCode == REQUEST_OPENBANK_LIST && 2457 == resultCode) {
			// The bank list replies with result code 2457. The chosen bank replaces the old one,
			// and the branch is cleared.
			mOpenBankInfo = (OpenBankInfo) data.getSerializableExtra("openBankInfo");
			updateBankInfo();
		}

		// 区域列表返回
		if (requestCode == REQUEST_AREA_LIST) {
			// Only logs. It updates neither the area nor registerInfo.
			System.out.println("地区选择");
		}

		// 支行列表返回 设置支行名称
		if (resultCode == QUERY_BANK_BRANCH_RESULT) {
			// The branch code goes into the holder for the current account type and into
			// registerInfo. Only the branch name is shown on screen.
			Bundle result = data.getExtras();
			String provice_name = result.getString("provice_name");
			String provice_code = result.getString("provice_code");
			String area_name = result.getString("area_name");
			String area_code = result.getString("area_code");
			String bank_branch_name = result.getString("bank_branch_name");
			String bank_branch_code = result.getString("bank_branch_code");
			if (INDIVIDUAL_ACCOUNT.equals(accountType)) {
				personBankInfo.bankBranchCode = bank_branch_code;
			}
			else {
				companyBankInfo.bankBranchCode = bank_branch_code;
			}
			registerInfo.setBankBranchCode(bank_branch_code);
			mOpenBankBranchEdit.setText(bank_branch_name);
		}
	}

	/** 更新开户行信息 */
	private void updateBankInfo()
	{
		// Requires mOpenBankInfo to be set. This is called only right after the bank list result
		// fills it.
		mOpenBankEdit.setText(mOpenBankInfo.bankName);

		registerInfo.setBankName(mOpenBankInfo.bankName);
		registerInfo.setBankCode(mOpenBankInfo.bankCode);

		// The old branch belongs to the previous bank, so it is cleared. A company account then
		// has to pick a branch again before isInputValid passes.
		mOpenBankBranchEdit.setText("");
	}
}
