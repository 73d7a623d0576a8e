/*
 * Runs a Bluetooth card-reader payment screen: it picks one reader family from an integer intent
 * extra, scans for readers, lets the user choose one in a dialog, connects, starts a swipe for the
 * order amount, collects an optional six-digit PIN and passes the filled PayInfo to
 * HandSignActivity, then forwards that screen's result. Three controllers (CDCSwiperController,
 * CAFSwiperController, JHLEmv) each report through one inner listener class, and those listeners
 * route UI work through the updateUI Handler by message code. Connection state lives in static
 * per-model flags and static controller references; the listeners set them and cleanData resets
 * them all in onStop. When PayInfo's type is "getTerminalDeposit", connecting instead reads the
 * terminal serial, requests a deposit amount, requests an order for it and starts the swipe
 * without a button press.
 */
package com.vallanor.impay.zaldalia.p27;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.selledex.base.GlobalVariable;
import cn.com.selledex.base.JfpalApplication;
import cn.com.selledex.butt.ICallBackMsg;
import cn.com.selledex.butt.SdkWrap;
import cn.com.selledex.data.PayInfo;
import cn.com.selledex.data.RequestInfo;
import cn.com.selledex.sdk_libray.R;
import cn.com.selledex.sdk_libray.activity.HandSignActivity;
import cn.com.selledex.utils.CryptoUtils;
import cn.com.selledex.utils.GifView2;
import cn.com.selledex.utils.MoneyEncoder;
import cn.com.selledex.widget.keyboard.DefineKeyboardUtil;
import cn.com.selledex.widget.keyboard.StockKeyboardView;

import com.zenrebex.anf01.lib.bluetooth4.AFBleDevice;
import com.zenrebex.anf01.lib.inter.AFSwiperControllerListener;
import com.zenrebex.anf01.lib.inter.CAFSwiperController;
import com.zaldalia.p27.lib.bluetooth4.DcBleDevice;
import com.zaldalia.p27.lib.inter.CDCSwiperController;
import com.zaldalia.p27.lib.inter.DCSwiperControllerListener;
import com.jhl.bluetooth.ibridge.BluetoothIBridgeDevice;
import com.jhl.jhlemv.JHLEmv;
import com.jhl.jhlemv.JHLEmvCallback;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ICallBackMsg so that SdkWrap requests made with this activity as the callback report
 * back through callBackMessage and callBackSuccess.
 */
public class P27Activity extends Activity implements View.OnClickListener, View.OnTouchListener, ICallBackMsg {

	protected static final String[] DEVICE_NAMES = new String[] { "V27", "P27" };
	private AnfDeviceListAdapter adapter;

	/**
	 * Reader families. onCreate can select only DYNAMIC_P27, DYNAMIC_P84, ANF01, G30, A80, M60 and
	 * AF60, and the scan, connect and swipe branches test only those seven.
	 */
	public enum BLUE_DEV_TYPES {

		DYNAMIC_P27, DYNAMIC_P84, ANF01, G30, AF60, M188, M198, M360, M361, ZF200, ITRON, V50, A80, M60,

	};

	/**
	 * Controller references are static, so they outlive a single activity instance;
	 * startBlueSearchDevice assigns them, and cleanData disconnects and nulls them when the
	 * activity stops.
	 */
	public static JHLEmv a80Conntoller;
	private static CAFSwiperController anfSwiperController;
	private static CDCSwiperController m_dcswiperController;
	LinearLayout llBankcard;

	// 按钮相关控件
	private Button connectButton, disconnectButton, getDeviceInfoButton, startSwiperButton, calcMacButton,
			importWorkingKeyButton, clearTextButton, batteryButton;
	private EditText deviceEditText, statusEditText;

	RelativeLayout rel_swiper, layoutPwd;
	LinearLayout line_start;
	TextView tv_bankcard_balance, tv_bankcard_id;
	TextView tv_title;
	Button btn_ok;
	private GifView2 gifView;
	public static String deviceType = "deviceType";
	private static final String TAG = "SDKActivity=====";
	/**
	 * Selected reader family, static and read by every listener branch. onCreate sets it from the
	 * deviceType extra and connectSwiper may set it again; it must be non-null before any listener
	 * callback arrives, because the branches call equals on it directly.
	 */
	public static BLUE_DEV_TYPES checkedDevType;
	/**
	 * One connected flag per model. onClick starts a swipe when any flag is true and otherwise
	 * reopens the connect dialog; cleanData clears them all in onStop.
	 */
	public static boolean isP27Connected = false;
	public static boolean isP84Connected = false;
	public static boolean isAnf01Connected = false;
	public static boolean isAF60Connected = false;
	public static boolean isG30Connected = false;
	public static boolean isA80Connected = false;
	public static boolean isM60Connected = false;

	/**
	 * Debounce window in milliseconds for device-list clicks, measured against lastClickTime. If a
	 * click is accepted at 5000 ms, a second click at 5600 ms differs by 600 and is dropped, while
	 * one at 6100 ms differs by 1100 and is accepted.
	 */
	public static final int MIN_CLICK_DELAY_TIME = 1000;
	private long lastClickTime = 0;
	private Dialog dialog;
	private int device;
	EditText pinEditText;
	Button cancelButton, confirmButton;
	/**
	 * Message codes for updateUI. Each must be distinct, because handleMessage chooses its branch
	 * by msg.what alone.
	 */
	private final int MSG_GET_CARD_FINAL_DATA = 1001;
	private final int MSG_SHOW_DIALOG = 1002;
	private final int MSG_SHOW_ERROR_DIALOG = 1003;
	private final int MSG_SHOW_SHORT_TOAST = 1004;
	private final int MSG_SHOW_BALANCE = 888;
	private final int MSG_QUERY_CARDNUM = 777;
	private final int MSG_GET_CARDNUM = 778;
	private final int MSG_NOFOND_DEVICE = 6666;
	private final int MSG_DEVICE_INITIALIZATION = 666;
	private final int MSG_SHOW_PRODIALOG = 304;
	private final int MSG_DISMISS_PRODIALOG = 303;
	private final int MSG_START_SWIPE = 1200;
	private final int CALLBACKSUCCESS = 1201;
	private final int DEPOSITAMT = 1202;
	private final int DEPOSITAMT_REQUESTORDER = 1203;
	ProgressDialog proDialog;
	private MyControllerListener listener;
	private AnfControllerListener anfListener;
	private ListView devicemanager_listv;
	List<DcBleDevice> m_devices = null;

	private GifView2 img_swiper;
	Dialog dialogConnect = null;
	BlueConnectDeviceAdater adaterConnect;
	/**
	 * Raw TerminalDeposit response body, kept for the CALLBACKSUCCESS branch of updateUI.
	 */
	private String callback_data;// 统一返回信息
	/**
	 * Deposit amount from the TerminalDeposit response, sent unchanged as orderAmt by
	 * requestorder.
	 */
	private String depositamt;

	private RequestInfo requestInfo;
	private PayInfo payInfo;

	/**
	 * Set by each listener when card data arrives; the IC-data path blanks it unless the number
	 * passes the prefix and length filter.
	 */
	String maskedPAN = "";// 银行卡号
	AnimationDrawable animationDrawable;
	String balance = "";// 银行卡余额
	/**
	 * Amount string handed to the reader. onCreate derives it from PayInfo.getRealAmt through
	 * MoneyEncoder, and the terminal-deposit flow replaces it from depositamt before the swipe
	 * starts.
	 */
	String price = "";// 交易金额
	private String m_deviceAddress = "";


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is used both by the Bluetooth-enable prompt in connectSwiper and by the
		// HandSignActivity launch in returnDataDeal, so the result code tells them apart.
		// PAY_RESULT_CODE is forwarded to the caller and ends this screen; ACTIVATION is forwarded
		// for any request code; RESULT_OK while the connect dialog is open restarts the scan once
		// Bluetooth has been enabled.
		if (requestCode == 1 && resultCode == SdkWrap.PAY_RESULT_CODE) {
			setResult(SdkWrap.PAY_RESULT_CODE, data);
			finish();
		}else if (resultCode == SdkWrap.ACTIVATION) {
			setResult(SdkWrap.ACTIVATION, data);
			finish();
		} else if (requestCode == 1 && resultCode == RESULT_OK && dialogConnect != null && dialogConnect.isShowing()) {
			startBlueSearchDevice(checkedDevType);
		}	
	};

	/**
	 * A Handler built with no arguments binds to the looper of the thread that constructs the
	 * activity, which is the main thread. Listener callbacks therefore post here instead of
	 * touching views, dialogs and reader calls directly.
	 */
	public Handler updateUI = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Card-number query: routes to the controller of the selected family. Its listener
			// answers through onReturnCardNum or onJHLCardNumber, which post MSG_GET_CARDNUM.
			if (msg.what == MSG_QUERY_CARDNUM) {
				if (checkedDevType.equals(BLUE_DEV_TYPES.ANF01) || checkedDevType.equals(BLUE_DEV_TYPES.G30)
						|| checkedDevType.equals(BLUE_DEV_TYPES.AF60)) {
					anfSwiperController.getCardNumber(10);
				} else if (checkedDevType.equals(BLUE_DEV_TYPES.DYNAMIC_P27)
						|| checkedDevType.equals(BLUE_DEV_TYPES.DYNAMIC_P84)) {
					m_dcswiperController.getCardNumber(10);
				} else if (checkedDevType.equals(BLUE_DEV_TYPES.A80) || checkedDevType.equals(BLUE_DEV_TYPES.M60)) {
					a80Conntoller.getCardNumber();
				}
			} else if (msg.what == MSG_GET_CARDNUM) {
				// Closes any progress dialog before finishing. The listeners replace a null or
				// empty card number with "", so the result extra is always a string.
				updateUI.sendEmptyMessage(MSG_DISMISS_PRODIALOG);
				// The card number is put in an Intent and passed to setResult before the
				// activity finishes.
				String cardnum = (String) msg.obj;
				Intent intent = new Intent();
				intent.putExtra("result", cardnum);
				setResult(RESULT_OK, intent);
				finish();

			} else if (msg.what == MSG_START_SWIPE) {		
				// Clears the transaction-log update flag, then reads the log number into PayInfo
				// and again into transLogNo for the reader call.
				CryptoUtils.getInstance().setTransLogUpdate(false);
				payInfo.setTransLogNo(CryptoUtils.getInstance().getTransLogNo());
				String orderNo = payInfo.getOrderId();
				String transLogNo = CryptoUtils.getInstance().getTransLogNo();//交易流水号
				
				try {
					// A80 and M60 take the amount as a long. price is converted by
					// MoneyEncoder.decode2UnitFen and parsed; an empty result leaves 0. A
					// non-numeric result throws NumberFormatException, which is caught below, so
					// no swipe starts.
					if (checkedDevType.equals(BLUE_DEV_TYPES.A80) || checkedDevType.equals(BLUE_DEV_TYPES.M60)) {
						Long tradeAmt = 0L;
						String strPrice = MoneyEncoder.decode2UnitFen(price);
						if(!TextUtils.isEmpty(strPrice)) {
							tradeAmt = Long.parseLong(strPrice);
						}
						//(String orderNo, String tradetransno, Long transAmt, int cardType)
						a80Conntoller.startPOS(orderNo, transLogNo, tradeAmt, 0);// 注意：单位分
					} else if (checkedDevType.equals(BLUE_DEV_TYPES.ANF01) || checkedDevType.equals(BLUE_DEV_TYPES.G30)
							|| checkedDevType.equals(BLUE_DEV_TYPES.AF60)) {
						//(String orderNo, String tradetransno, String transAmt, int type, long timout, boolean isNotSign)
						anfSwiperController.startSwiper(orderNo, transLogNo, price, 2, 30, false);
					} else if (checkedDevType.equals(BLUE_DEV_TYPES.DYNAMIC_P27)) {
						// P27 and P84 use the same startSwiper call as the AF controller; the card
						// data comes back through MyControllerListener.onReturnCardInfo.
						m_dcswiperController.startSwiper(orderNo, transLogNo, price, 2, 30, false);
					} else if (checkedDevType.equals(BLUE_DEV_TYPES.DYNAMIC_P84)) {
						//(String orderNo, String tradetransno, String transAmt, int type, long timeout, boolean isNotSign)
						m_dcswiperController.startSwiper(orderNo, transLogNo, price, 2, 30, false);
					}
				} catch (Exception e) {
					// A failure to start the reader is only printed; the screen stays on the
					// swiping layout the caller has already shown.
					e.printStackTrace();
				}
			} else if (msg.what == MSG_GET_CARD_FINAL_DATA) {
				// PayInfo now holds the final card data. This step closes progress, hides the PIN
				// panel and the custom keyboard, and then returnDataDeal launches the signature
				// screen.
				updateUI.sendEmptyMessage(MSG_DISMISS_PRODIALOG);
				layoutPwd.setVisibility(View.GONE);
				if(JfpalApplication.mDefineKeyboardUtil != null && JfpalApplication.mDefineKeyboardUtil.isShowKeyboard()){
					JfpalApplication.mDefineKeyboardUtil.hideKeyboard();
				}
			
				returnDataDeal();

			} else if (msg.what == MSG_SHOW_PRODIALOG) {
				// msg.obj must be non-null here, because its toString becomes the dialog text.
				proDialog = ProgressDialog.show(P27Activity.this, null, msg.obj.toString());
			
			} else if (msg.what == MSG_DISMISS_PRODIALOG) {
				if (proDialog != null && proDialog.isShowing()) {
					proDialog.dismiss();
				}
			} else if (msg.what == MSG_SHOW_ERROR_DIALOG) {
				try {
					// Error dialog whose OK returns to the start layout (layout 0); any exception
					// while building or showing it is swallowed.
					new AlertDialog.Builder(P27Activity.this)
							.setTitle(returnIdentityForView("string", "hint_info"))
							.setIcon(returnIdentityForView("drawable", "icon_failed"))
							.setMessage(msg.obj.toString())
							.setPositiveButton(returnIdentityForView("string", "button_ok"),
									new DialogInterface.OnClickListener() {

										public void onClick(DialogInterface dialogInterface, int i) {
											showLayoutSwipe(0);

										}
									})
							.show();
				} catch (Exception e) {

				}
			} else if (msg.what == MSG_SHOW_SHORT_TOAST) {
				showShortToast(msg.obj.toString());
			} else if (msg.what == MSG_NOFOND_DEVICE) {
				// This text also acts as state: onClick compares btn_ok's text with the same
				// literal and shows a hint instead of opening the connect dialog.
				btn_ok.setText("没有搜索到蓝牙设备");
			}else if(msg.what == CALLBACKSUCCESS){
				showDialog(callback_data, R.drawable.icon_success);
			}else if(msg.what == DEPOSITAMT){//终端注册获取金额后
			}else if(msg.what == DEPOSITAMT_REQUESTORDER){//终端注册获取金额后
				// Second step of terminal deposit: after callBackSuccess has checked the deposit
				// amount, an order is requested for it.
				requestorder();
			}

		}

		;
	};
	
    /**
     * Builds an order request for depositamt with a random remark. Each factor lies in [1,10) and
     * is multiplied by 10,000,000, giving an eight-digit int; for example, Math.random() of 0.5
     * yields 55000000, so the concatenated remark has sixteen digits. callBackSuccess handles an
     * opt of "RequestOrder" by filling PayInfo and starting the swipe.
     */
    private void requestorder(){
    	 int r1 = (int) ((Math.random() * 9 + 1) * 10000000);
         int r2 = (int) ((Math.random() * 9 + 1) * 10000000);
         SdkWrap sdk = new SdkWrap(P27Activity.this, SdkWrap.LOCATION_BAIDU, false);
         Bundle bn = new Bundle();
     	 bn.putString("orderAmt", depositamt);
     	 bn.putString("orderRemark", r1 + "" + r2);
     	 sdk.requestRemoteTermianalRequestOrder(bn,this);
    }
	

	/**
	 * Receives CAFSwiperController events for ANF01, G30 and AF60. startBlueSearchDevice installs
	 * a new instance for each search, and cleanData drops it.
	 */
	class AnfControllerListener implements AFSwiperControllerListener {

		@Override
		public void onDeviceScanning() {
			Toast.makeText(P27Activity.this, "设备搜索中……", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onDeviceScanStopped() {
			if (GlobalVariable.isprint)
				Log.e("=====", "=====AnfControllerListener:onDeviceScanStopped");
		}

		@Override
		public void onDeviceListRefresh(final List<AFBleDevice> list) {
			if (GlobalVariable.isprint)
				Log.e("=====", "=====AnfControllerListener:onDeviceListRefresh");
			// The list is forwarded only when an AF-family model is selected, because
			// devBlueListRefresh casts the entries according to the selected type.
			if (BLUE_DEV_TYPES.ANF01.equals(checkedDevType) || BLUE_DEV_TYPES.AF60.equals(checkedDevType)
					|| BLUE_DEV_TYPES.G30.equals(checkedDevType)) {
				devBlueListRefresh(list);
			}
		}

		@Override
		public void onDeviceConnected() {
			if (GlobalVariable.isprint)
				Log.e("=====", "=====AnfControllerListener:onDeviceConnected");
			// Sets the connected flag for the model and closes the connect dialog. In
			// terminal-deposit mode it also requests device info on a worker thread, and
			// onReturnDeviceInfo handles the answer.
			if (checkedDevType.equals(BLUE_DEV_TYPES.ANF01)) {
				isAnf01Connected = true;
			} else if (checkedDevType.equals(BLUE_DEV_TYPES.G30)) {
				isG30Connected = true;
			} else if (checkedDevType.equals(BLUE_DEV_TYPES.AF60)) {
				isAF60Connected = true;
			}
			closeConnectDialog();
			updateUI.sendMessage(updateUI.obtainMessage(MSG_SHOW_SHORT_TOAST, "设备已连接"));
			if ("getTerminalDeposit".equals(payInfo.getType())) {
				new Thread(new Runnable() {
					public void run() {
						if (GlobalVariable.isprint)
							Log.e("=====", "=====AnfControllerListener:to getDeviceInfo");
						anfSwiperController.getDeviceInfo();
					};
				}).start();
			}

		}

		@Override
		public void onDeviceDisconnected() {
			if (GlobalVariable.isprint)
				Log.e("=====", "=====AnfControllerListener:onDeviceDisconnected");
			if (checkedDevType.equals(BLUE_DEV_TYPES.ANF01)) {
				isAnf01Connected = false;
			} else if (checkedDevType.equals(BLUE_DEV_TYPES.G30)) {
				isG30Connected = false;
			} else if (checkedDevType.equals(BLUE_DEV_TYPES.AF60)) {
				isAF60Connected = false;
			}
			showShortToast("设备已断开!");

		}

		@Override
		public void onWaitingForDevice() {
			if (GlobalVariable.isprint)
				Log.e("======", "=======:onWaitingForDevice");
		}

		@Override
		public void onReturnDeviceInfo(Map<String, String> argItemGroups) {
			if (GlobalVariable.isprint)
				Log.e("=====", "=====AnfControllerListener:onReturnDeviceInfo");
			//终端注册中获取终端号
			if ("getTerminalDeposit".equals(payInfo.getType())) {
				// Looks for the TERMINALSN entry and drops its first four characters to form
				// psamid: a value "ABCD1234" gives "1234". A value of one to three characters
				// would throw StringIndexOutOfBoundsException. The first non-empty match is sent
				// to requestTerminalDeposit, and then the loop stops.
				for (Map.Entry<String, String> entry : argItemGroups.entrySet()) {
					String tag = entry.getKey();
					String value = entry.getValue();
					if (tag.equals("TERMINALSN") && !TextUtils.isEmpty(value)) {
						String psamid = value.substring(4, value.length());
						if (GlobalVariable.isprint)
							Log.e(TAG, "psamid::" + psamid);
						Bundle bn = new Bundle();
						bn.putString("psamid", psamid);
						SdkWrap sdk = new SdkWrap(P27Activity.this, SdkWrap.LOCATION_BAIDU, false);
						sdk.requestTerminalDeposit(bn,P27Activity.this);
						break;
					}

				}
			}
		}

		@Override
		public void onWaitingForCardSwipe() {
			if (GlobalVariable.isprint)
				Log.e("=====", "=====AnfControllerListener:onWaitingForCardSwipe");
			
		}

		@Override
		public void onDetectedCard() {
			if (GlobalVariable.isprint)
				Log.e("=====", "=====AnfControllerListener:onDetectedCard");
			showShortToast("检测到银行卡...");

		}

		@Override
		public void onPressCancleKey() {
			if (GlobalVariable.isprint)
				Log.e("=====", "=====AnfControllerListener:onPressCancleKey");
			// A cancel on the reader returns to the start layout and then queues the cancel error
			// dialog.
			showLayoutSwipe(0);
			updateUI.sendMessage(updateUI.obtainMessage(MSG_SHOW_ERROR_DIALOG, "交易取消"));

		}

		@Override
		public void onDisplayBalance() {
			if (GlobalVariable.isprint)
				Log.e("=====", "=====AnfControllerListener:onDisplayBalance");
		}

		@Override
		public void onNeedInsertICCard() {
			if (GlobalVariable.isprint)
				Log.e("=====", "=====AnfControllerListener:onNeedInsertICCard");
		}

		@Override
		public void onReturnCardInfo(final String cardInfos, String maskedPAN, String trackData3) {
			if (GlobalVariable.isprint)
				Log.e("=====", "=====AnfControllerListener:onReturnCardInfo");
			P27Activity.this.maskedPAN = maskedPAN;
			dismissDialog();
			
			// G30、AF60无需输入密码
			if (checkedDevType.equals(BLUE_DEV_TYPES.G30) || checkedDevType.equals(BLUE_DEV_TYPES.AF60)) {
					if (!TextUtils.isEmpty(cardInfos)) {
							payInfo.setCardId(payInfo.getOrderId());
							payInfo.setCardNum(cardInfos);
							updateUI.sendMessage(updateUI.obtainMessage(MSG_GET_CARD_FINAL_DATA, null));
					} else {
						errShuaka("刷卡器数据错误!");
					}
			} else {
				// The PIN panel's buttons are bound again on each card read, so the confirm
				// handler captures this call's cardInfos rather than an earlier read.
				layoutPwd.setVisibility(View.VISIBLE);
				confirmButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String pwd = pinEditText.getText().toString();
						int len = pwd.length();
						// Accepts only an empty PIN or exactly six characters: "" and "123456"
						// proceed, while "1234" shows the mismatch toast and leaves the panel open
						// for another try.
						if (len == 0 || len == 6) {
							// 确认支付密码可为空，但输入密码只能是六位
							if (!TextUtils.isEmpty(cardInfos)) {
								payInfo.setCardPwd(pwd);
								payInfo.setCardId(payInfo.getOrderId());
								payInfo.setCardNum(cardInfos);//存数据
								updateUI.sendMessage(updateUI.obtainMessage(MSG_GET_CARD_FINAL_DATA, null));
							} else {
								errShuaka("刷卡器数据错误!");
							}
						} else {
							showToastInfo(P27Activity.this,
									getResources().getString(
											returnIdentityForView("string", "msg_error_bank_pwd_not_match")),
									Toast.LENGTH_SHORT);
						}
					}
				});

				cancelButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						finish();
					}
				});
			}
		}
		
		@Override
		public void onReturnCardNum(String cardNum) {
			if (GlobalVariable.isprint)
				Log.e("=====", "=====AnfControllerListener:onReturnCardNum");
			dismissDialog();
			// Replaces null or empty with "", so MSG_GET_CARDNUM always carries a string to the
			// result intent.
			if(TextUtils.isEmpty(cardNum)){
				cardNum = "";
			}
			updateUI.sendMessage(updateUI.obtainMessage(MSG_GET_CARDNUM, cardNum));
		}

		@Override
		public void onTimeout() {
			if (GlobalVariable.isprint)
				Log.e("=====", "=====AnfControllerListener:onTimeout");
			showShortToast("连接超时!");
		}

		@Override
		public void onError(int errorCode) {
			if (GlobalVariable.isprint)
				Log.e("=====", "=====AnfControllerListener:onError" + errorCode);
			dismissDialog();
			String errorMsg;
			// Maps reader error codes to messages. 10001 and 1001 share one message, 1008 shows
			// nothing and returns early, and any unlisted code falls back to the default message.
			switch (errorCode) {
			case 10001:
				errorMsg = "刷卡参数异常";
				break;
			case 1001:
				errorMsg = "刷卡参数异常";
				break;
			case 1002:
				errorMsg = "读卡号错误";
				break;
			case 1003:
				errorMsg = "读磁道1错误";
				break;
			case 1004:
				errorMsg = "读磁道2错误";
				break;
			case 1005:
				errorMsg = "读磁道3错误";
				break;
			case 1006:
				errorMsg = "请刷IC卡";
				break;
			case 1007:
				errorMsg = "设备正在通信中";
				break;
			case 1008:
				// 不提示
				return;
			case 1009:
				errorMsg = "请刷IC卡";
				break;
			case 2000:
				errorMsg = "交易拒绝";
				break;
			case 2001:
				errorMsg = "服务不允许";
				break;
			case 2002:
				errorMsg = "交易异常";
				break;
			case 2003:
				errorMsg = "蓝牙没有打开";
				break;
			case 2004:
				errorMsg = "交易终止";
				break;
			case 2005:
				errorMsg = "POS设备连接失败";
				break;
			case 2006:
				errorMsg = "连接超时";
				break;
			default:
				errorMsg = "刷卡超时";
				break;
			}
			updateUI.sendMessage(updateUI.obtainMessage(MSG_SHOW_ERROR_DIALOG, errorMsg));

		}

		@Override
		public void onDeviceConnectedFailed() {
			if (GlobalVariable.isprint)
				Log.e("=====", "=====AnfControllerListener:onDeviceConnectedFailed");
			Toast.makeText(P27Activity.this, "设备连接失败！", Toast.LENGTH_SHORT).show();

		}

	};

	/**
	 * Receives CDCSwiperController events for DYNAMIC_P27 and DYNAMIC_P84. A new instance is
	 * installed for each search, and connect success goes through devConnected.
	 */
	class MyControllerListener implements DCSwiperControllerListener {

		@Override
		public void onDeviceScanning() {
			if (GlobalVariable.isprint)
				Log.e("========", "MyControllerListener>>>onDeviceScanning....");
		}

		@Override
		public void onDeviceScanStopped() {
			if (GlobalVariable.isprint)
				Log.e("========", "MyControllerListener>>>>>onDeviceScanStopped....");
		}

		@Override
		public void onDeviceListRefresh(final List<DcBleDevice> list) {
			if (GlobalVariable.isprint)
				Log.e(TAG, "MyControllerListener>>>>>onDeviceListRefresh....");
			if (BLUE_DEV_TYPES.DYNAMIC_P27.equals(checkedDevType) || BLUE_DEV_TYPES.DYNAMIC_P84.equals(checkedDevType))
				devBlueListRefresh(list);

		}

		@Override
		public void onDeviceConnected() {
			if (GlobalVariable.isprint)
				Log.e(TAG, "MyControllerListener>>>>>onDeviceConnected....");
			// In terminal-deposit mode, device info is requested on a worker thread. In either
			// mode, devConnected sets the P27 or P84 flag and closes the dialog.
			if ("getTerminalDeposit".equals(payInfo.getType())) {
				new Thread(new Runnable() {
					public void run() {
						m_dcswiperController.getDeviceInfo();
					};
				}).start();
			}
			if (checkedDevType.equals(BLUE_DEV_TYPES.DYNAMIC_P84)) {
				devConnected(BLUE_DEV_TYPES.DYNAMIC_P84);
			} else if(checkedDevType.equals(BLUE_DEV_TYPES.DYNAMIC_P27)){
				devConnected(BLUE_DEV_TYPES.DYNAMIC_P27);
			}

		}

		@Override
		public void onDeviceDisconnected() {
			if (GlobalVariable.isprint)
				Log.e(TAG, "MyControllerListener>>>>>onDeviceDisconnected....");
			if (checkedDevType.equals(BLUE_DEV_TYPES.DYNAMIC_P84)) {
				isP84Connected = false;
			} else if(checkedDevType.equals(BLUE_DEV_TYPES.DYNAMIC_P27)){
				isP27Connected = false;
			}
			showShortToast("设备已断开!");
		}

		@Override
		public void onDeviceConnectedFailed() {

		}

		@Override
		public void onWaitingForDevice() {
			if (GlobalVariable.isprint)
				Log.e(TAG, "MyControllerListener>>>>>onWaitingForDevice....");

		}

		@Override
		public void onWaitingForCardSwipe() {
			if (GlobalVariable.isprint)
				Log.e("", "MyControllerListener>>>>>onWaitingForCardSwipe....");
		}

		@Override
		public void onDetectedCard() {
			if (GlobalVariable.isprint)
				Log.e(TAG, "onDetectedCard....");
			showShortToast("检测到银行卡...");
		}

		@Override
		public void onNeedInsertICCard() {
			if (GlobalVariable.isprint)
				Log.e(TAG, "onNeedInsertICCard....");
		}

		@Override
		public void onPressCancleKey() {
			if (GlobalVariable.isprint)
				Log.e(TAG, "onPressCancleKey....");
			updateUI.sendMessage(updateUI.obtainMessage(MSG_SHOW_ERROR_DIALOG, "交易取消"));

		}

		@Override
		public void onTimeout() {
			if (GlobalVariable.isprint)
				Log.e(TAG, "MyControllerListener>>>>>onTimeout....");
		}

		@Override
		public void onError(int errorCode) {
			if (GlobalVariable.isprint)
				Log.e(TAG, "MyControllerListener>>>>>onError...." + String.valueOf(errorCode));
			dismissDialog();
			String errorMsg = "";
			// Same code table as the AF listener, except that 1008 gets its own message. An
			// unlisted code leaves errorMsg empty, and the error dialog is still posted with empty
			// text.
			switch (errorCode) {
			case 10001:
				errorMsg = "一般错误";
				break;
			case 1002:
				errorMsg = "读卡号错误";
				break;
			case 1003:
				errorMsg = "读磁道1错误";
				break;
			case 1004:
				errorMsg = "读磁道2错误";
				break;
			case 1005:
				errorMsg = "读磁道3错误";
				break;
			case 1006:
				errorMsg = "请刷IC卡";
				break;
			case 1007:
				errorMsg = "设备正在通信中";
				break;
			case 1008:
				errorMsg = "卡操作错误";
				break;
			case 1009:
				errorMsg = "请刷IC卡";
				break;
			case 2000:
				errorMsg = "交易拒绝";
				break;
			case 2001:
				errorMsg = "服务不允许";
				break;
			case 2002:
				errorMsg = "交易异常";
				break;
			case 2003:
				errorMsg = "蓝牙没有打开";
				break;
			case 2004:
				errorMsg = "交易终止";
				break;
			case 2005:
				errorMsg = "POS设备连接失败";
				break;
			case 2006:
				errorMsg = "连接超时";
				break;
			default:
				break;
			}
			updateUI.sendMessage(updateUI.obtainMessage(MSG_SHOW_ERROR_DIALOG, errorMsg));

		}

		@Override
		public void onReturnCardInfo(final String cardInfos, String maskedPAN, String PAN) {
			if (GlobalVariable.isprint)
				Log.e(TAG, "MyControllerListener>>>>>onReturnCardInfo....");
			P27Activity.this.maskedPAN = maskedPAN;
			dismissDialog();
			// P84 skips the PIN panel and stores a fixed PIN of six zeros. P27 opens the panel
			// with the same rule as the AF listener: the PIN must be empty or six characters.
			if (checkedDevType.equals(BLUE_DEV_TYPES.DYNAMIC_P84)) {
				if (!TextUtils.isEmpty(cardInfos)) {
					payInfo.setCardPwd("000000");
					payInfo.setCardId(payInfo.getOrderId());
					payInfo.setCardNum(cardInfos);
					// 银行卡信息，json格式
					updateUI.sendMessage(updateUI.obtainMessage(MSG_GET_CARD_FINAL_DATA, null));
				} else {
					errShuaka("刷卡器数据错误!");
				}
			} else if(checkedDevType.equals(BLUE_DEV_TYPES.DYNAMIC_P27)){
				layoutPwd.setVisibility(View.VISIBLE);
				
				confirmButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String pwd = pinEditText.getText().toString();
						int len = pwd.length();
						if (len == 0 || len == 6) {
							// 确认支付密码可为空，但输入密码只能是六位
							if (!TextUtils.isEmpty(cardInfos)) {
								payInfo.setCardPwd(pwd);
								payInfo.setCardId(payInfo.getOrderId());
								payInfo.setCardNum(cardInfos);//存数据
								updateUI.sendMessage(updateUI.obtainMessage(MSG_GET_CARD_FINAL_DATA, null));
							} else {
								errShuaka("刷卡器数据错误!");
							}
						} else {
							showToastInfo(P27Activity.this,
									getResources().getString(
											returnIdentityForView("string", "msg_error_bank_pwd_not_match")),
									Toast.LENGTH_SHORT);
						}

					}
				});

				cancelButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
			}
		
		}
		
		@Override
		public void onReturnCardNum(String cardNum) {
			if (GlobalVariable.isprint)
				Log.e(TAG, "onReturnCardNum....");
			dismissDialog();
			if(TextUtils.isEmpty(cardNum)){
				cardNum = "";
			}
			updateUI.sendMessage(updateUI.obtainMessage(MSG_GET_CARDNUM, cardNum));
		}

		@Override
		public void onReturnDeviceInfo(Map<String, String> argItemGroups) {
			if (GlobalVariable.isprint)
				Log.e(TAG, "MyControllerListener>>>>>onReturnDeviceInfo....");
			// Same TERMINALSN handling as the AF listener: the first four characters are dropped,
			// and only the first non-empty match is sent.
			if ("getTerminalDeposit".equals(payInfo.getType())) {
				for (Map.Entry<String, String> entry : argItemGroups.entrySet()) {
					String tag = entry.getKey();
					String value = entry.getValue();
					if (tag.equals("TERMINALSN") && !TextUtils.isEmpty(value)) {
						String psamid = value.substring(4, value.length());
						if (GlobalVariable.isprint)
							Log.e(TAG, "psamid::" + psamid);
						Bundle bn = new Bundle();
						bn.putString("psamid", psamid);
						SdkWrap sdk = new SdkWrap(P27Activity.this, SdkWrap.LOCATION_BAIDU, false);
						sdk.requestTerminalDeposit(bn,P27Activity.this);
						break;
					}

				}
			}
		}

	}

	private A80Listener a80Listener = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout is resolved by name. An id of 0 means there is no such layout; then no
		// content view is set, and the later findViewById calls find nothing.
		int p27_activity_sdk = getResources().getIdentifier("p27_activity_sdk", "layout", getPackageName());

		if (p27_activity_sdk > 0) {
			setContentView(p27_activity_sdk);
		}
		
		// The deviceType extra picks the family: 0 P27 (also the default when the extra is
		// absent), 1 P84, 2 ANF01, 3 G30, 4 A80, 5 M60, 6 AF60. Any other value leaves the static
		// checkedDevType as it was.
		device = getIntent().getIntExtra(deviceType,0);
		if(device == 0){
			checkedDevType = BLUE_DEV_TYPES.DYNAMIC_P27;
		}else if(device ==1){
			checkedDevType = BLUE_DEV_TYPES.DYNAMIC_P84;
		}else if(device ==2){
			checkedDevType = BLUE_DEV_TYPES.ANF01;	
		}else if(device ==3){
			checkedDevType = BLUE_DEV_TYPES.G30;
		}else if(device ==4){
			checkedDevType = BLUE_DEV_TYPES.A80;	
		}else if(device ==5){
			checkedDevType = BLUE_DEV_TYPES.M60;
		}else if(device ==6){
			checkedDevType = BLUE_DEV_TYPES.AF60;		
		}
		
		// PayInfo must be in the intent, because it is used right away. realAmt passes through
		// MoneyEncoder.delStartWithZero and then decodeNum to become price.
		payInfo = (PayInfo) getIntent().getSerializableExtra("payInfo");
		
		//将蓝牙类型也传进去
		payInfo.setPosType(checkedDevType);
		String decodePrice = MoneyEncoder.delStartWithZero(payInfo.getRealAmt());
		price = MoneyEncoder.decodeNum(decodePrice);
		if (GlobalVariable.isprint)
			Log.e("=======", "price="+price);
		// connectSwiper runs before initViews and initPwdLayout bind btn_ok, layoutPwd and the PIN
		// widgets, which the listeners use later.
		connectSwiper(checkedDevType);
		initGifView();
		initViews();
		initPwdLayout();
		setDefineKeyboard();
		// btn_ok stays hidden until a device is chosen in the connect dialog outside
		// terminal-deposit mode.
		btn_ok.setVisibility(View.GONE);

	}

	private void initPwdLayout() {
		layoutPwd = (RelativeLayout)this.findViewById(returnIdentityForView("id", "layoutPwd"));
		pinEditText = (EditText)this.findViewById(returnIdentityForView("id", "pinEditText"));
		confirmButton = (Button)this.findViewById(returnIdentityForView("id", "confirmButton"));
		cancelButton = (Button)this.findViewById(returnIdentityForView("id", "cancelButton"));

	}

	//按名称获取资源ID
	public int returnIdentityForView(String string, String strname) {
		// Resolves a resource id by type and name at runtime; the result is 0 when no such
		// resource exists.
		return getResources().getIdentifier(strname, string, getPackageName());

	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A touch on the PIN field builds a new keyboard helper bound to that field and to
		// keyboard_view, and stores it in the application-wide static. Returning false lets the
		// EditText still handle the touch itself.
		if(v.getId() == this.returnIdentityForView("id", "pinEditText")){
			JfpalApplication.mDefineKeyboardUtil = new DefineKeyboardUtil(this.getApplicationContext(), pinEditText,
					(StockKeyboardView) findViewById(this.returnIdentityForView("id","keyboard_view")));
		}
		
		// This listener is set only on pinEditText, so the helper created above is present when
		// this line runs.
		JfpalApplication.mDefineKeyboardUtil.showKeyboard();
		
		return false;
	}
	//自定义键盘
	private void setDefineKeyboard() {
		
		// Clears any helper left from an earlier screen; onTouch creates a new one on the first
		// touch.
		JfpalApplication.mDefineKeyboardUtil = null;

		pinEditText.setOnTouchListener(this);
		
		hideInputType();

	}
	
	@Override
	public void onBackPressed() {
		// Back first closes the custom keyboard if it is open; otherwise it finishes with result
		// code 900. In both cases each non-null controller then has its transaction or PIN entry
		// cancelled.
		if (JfpalApplication.mDefineKeyboardUtil != null && JfpalApplication.mDefineKeyboardUtil.isShowKeyboard()) {
			JfpalApplication.mDefineKeyboardUtil.hideKeyboard();
		} else {
			setResult(900);
			finish();
		}
		if (anfSwiperController != null) {
			anfSwiperController.cancleTrans();
		}
		if (a80Conntoller != null) {
			a80Conntoller.cancelPinInput();
		}
		if (m_dcswiperController != null) {
			m_dcswiperController.cancleTrans();
		}
		
	}
	
	 // 屏蔽系统软键盘
	 private void hideInputType() {  
	        // At API 10 and below, TYPE_NULL keeps the system keyboard away. On newer versions the
	        // window hides the keyboard and setShowSoftInputOnFocus(false) is called through
	        // reflection; if the lookup or call fails, only the window flag applies.
	        if (android.os.Build.VERSION.SDK_INT <= 10) {  
	            pinEditText.setInputType(InputType.TYPE_NULL);  
	        } else {  
	            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);  
	            try {  
	                Class<EditText> cls = EditText.class;  
	                Method setShowSoftInputOnFocus;  
	                setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);  
	                setShowSoftInputOnFocus.setAccessible(true);  
	                setShowSoftInputOnFocus.invoke(pinEditText, false);  
	            } catch (Exception e) {  
	                e.printStackTrace();  
	            }  
	        }  
	    }  
	

	/**
	 * Filters a scan result by the name prefix of the selected family and loads it into the
	 * connect dialog's adapter. For P27, names starting "P27" or "YJ" are kept; P84 needs "P8",
	 * ANF01 "AF", G30 "G30" and AF60 "AF60". A80 and M60 lists arrive already filtered and are set
	 * as they are. With no adapter or a null list, it posts MSG_NOFOND_DEVICE.
	 */
	private void devBlueListRefresh(List<?> devs) {
		if (GlobalVariable.isprint)
			Log.e("====", "======checkedDevType:" + checkedDevType);
		if (adaterConnect != null && devs != null) {
			if (checkedDevType != null) {
				if (checkedDevType.equals(BLUE_DEV_TYPES.DYNAMIC_P27) || checkedDevType.equals(BLUE_DEV_TYPES.DYNAMIC_P84)
						|| checkedDevType.equals(BLUE_DEV_TYPES.ANF01) || checkedDevType.equals(BLUE_DEV_TYPES.G30)
						|| checkedDevType.equals(BLUE_DEV_TYPES.AF60)) {
					// 按设备名前缀过滤
					List<Object> list = new ArrayList<Object>();
					if (devs != null && devs.size() > 0) {
						for (int index = 0; index < devs.size(); ++index) {
							if (checkedDevType.equals(BLUE_DEV_TYPES.DYNAMIC_P27)) {
								// Entries are cast according to the selected family, which is why
								// each listener forwards lists only when its own family is
								// selected.
								DcBleDevice device = (DcBleDevice) devs.get(index);
								if(device.getDeviceName().startsWith("YJ") || device.getDeviceName().startsWith("P27")){
									list.add(device);
								}
								
							} else if (checkedDevType.equals(BLUE_DEV_TYPES.DYNAMIC_P84)) {
								DcBleDevice device = (DcBleDevice) devs.get(index);
								if (device.getDeviceName().startsWith("P8")) {
									list.add(device);
								}
							} else if (checkedDevType.equals(BLUE_DEV_TYPES.ANF01)) {
								AFBleDevice device = (AFBleDevice) devs.get(index);
								if (device.getDeviceName().startsWith("AF")) {
									list.add(device);
								}

							} else if (checkedDevType.equals(BLUE_DEV_TYPES.G30)) {
								AFBleDevice device = (AFBleDevice) devs.get(index);
								if (device.getDeviceName().startsWith("G30")) {
									list.add(device);
								}
							} else if (checkedDevType.equals(BLUE_DEV_TYPES.AF60)) {
								AFBleDevice device = (AFBleDevice) devs.get(index);
								if (device.getDeviceName().startsWith("AF60")) {
									list.add(device);
								}
							}
						}
					}

					// An empty filtered list leaves the adapter's earlier entries in place.
					if (list.size() != 0) {
						adaterConnect.setList(list);
					}
				} else {
					adaterConnect.setList((List) devs);
				}

				adaterConnect.notifyDataSetChanged();

			}
		} else {
			if (GlobalVariable.isprint)
				Log.e("=====", "没有找到刷卡器");
			updateUI.sendEmptyMessage(MSG_NOFOND_DEVICE);
		}
	}

	@SuppressLint("ResourceAsColor")
	private void initViews() {

		setTitle();

		rel_swiper = (RelativeLayout) findViewById(returnIdentityForView("id", "rel_swiper"));
		line_start = (LinearLayout) findViewById(returnIdentityForView("id", "line_start"));
		btn_ok = (Button) findViewById(returnIdentityForView("id", "btn_ok"));
		btn_ok.setOnClickListener(this);

		llBankcard = (LinearLayout) findViewById(returnIdentityForView("id", "llBankcard"));
		tv_bankcard_balance = (TextView) findViewById(returnIdentityForView("id", "tv_bankcard_balance"));
		tv_bankcard_id = (TextView) findViewById(returnIdentityForView("id", "tv_bankcard_id"));

		tv_title = (TextView) findViewById(returnIdentityForView("id", "tv_title"));
		tv_title.setText("刷卡");
		tv_title.setBackgroundColor(getResources().getColor(R.color.template_10_blue));

		connectButton = (Button) findViewById(returnIdentityForView("id", "connectbtn"));
		disconnectButton = (Button) findViewById(returnIdentityForView("id", "disconnectbtn"));
		getDeviceInfoButton = (Button) findViewById(returnIdentityForView("id", "getdevinfobtn"));
		startSwiperButton = (Button) findViewById(returnIdentityForView("id", "startswiperbtn"));
		clearTextButton = (Button) findViewById(returnIdentityForView("id", "cleartext"));
		calcMacButton = (Button) findViewById(returnIdentityForView("id", "calcMacbtn"));
		importWorkingKeyButton = (Button) findViewById(returnIdentityForView("id", "importworkingkeybtn"));
		batteryButton = (Button) findViewById(returnIdentityForView("id", "batteryButton"));// 获取电量

		deviceEditText = (EditText) findViewById(returnIdentityForView("id", "amountEditText"));
		statusEditText = (EditText) findViewById(returnIdentityForView("id", "statusEditText"));
		statusEditText.setMovementMethod(ScrollingMovementMethod.getInstance());// 滚动条

		// Reports whether the static DC controller exists at this moment. For P27 and P84, the
		// search started in connectSwiper has created it, unless no Bluetooth adapter was found.
		if (m_dcswiperController != null) {
			statusEditText.setText("SDK initialized");
		} else {
			statusEditText.setText("SDK initialize failed");
		}
		if (m_deviceAddress.length() != 0) {
			deviceEditText.setText(m_deviceAddress);
		}
		
		// Starts the frame animation from the drawable named frame; onDestroy stops it.
		ImageView imageView = (ImageView) findViewById(returnIdentityForView("id", "image"));
		imageView.setBackgroundResource(returnIdentityForView("drawable", "frame"));
		animationDrawable = (AnimationDrawable) imageView.getBackground();
		animationDrawable.start();

	}

	
	@Override
	public void onClick(View v) {

		//未连接时点击btn_ok重新搜索蓝牙设备，已连接则开始刷卡
		if (v.getId() == returnIdentityForView("id", "btn_ok")) {
			TextView btnview = (TextView) v;

			// If no readers were found, the button only shows a hint. If no model is connected, it
			// reopens the connect dialog. Otherwise it switches to the swiping layout and posts
			// MSG_START_SWIPE.
			if (btnview.getText().equals("没有搜索到蓝牙设备")) {
				showShortToast("没有搜索到蓝牙设备，请搜索蓝牙设备");
			} else {
				if(!isM60Connected && !isA80Connected && !isP27Connected && !isP84Connected && !isAnf01Connected && !isG30Connected && !isAF60Connected){
					showConnectDialog(checkedDevType);

				}else{
				
				showLayoutSwipe(1);
				updateUI.sendMessage(updateUI.obtainMessage(MSG_START_SWIPE));
				}
			}

		}

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// When the screen returns to the foreground with the connect dialog still open, the scan
		// restarts. cleanData in onStop has disconnected and dropped the controllers, and
		// startBlueSearchDevice creates them again.
		if (dialogConnect != null && dialogConnect.isShowing()) {
			startBlueSearchDevice(checkedDevType);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Keeps PayInfo's pos type in step with checkedDevType, which connectSwiper can reassign.
		payInfo.setPosType(checkedDevType);

	}

	@Override
	public void onStop() {
		super.onStop();
		// Each stop tears down the reader connection, so leaving this screen disconnects the
		// reader, including when HandSignActivity covers it.
		cleanData();
	}

	private void cleanData() {
		// Resets every static connected flag and drops the listeners. For each controller that
		// exists, it cancels the transaction or PIN entry and disconnects before nulling it, so
		// the next startBlueSearchDevice builds fresh ones.
		isAnf01Connected = false;
		isAF60Connected = false;
		isG30Connected = false;
		isA80Connected = false;
		isM60Connected = false;
		isP27Connected = false;
		isP84Connected = false;
		anfListener = null;
		a80Listener = null;
		listener = null;

		if (m_dcswiperController != null) {
			m_dcswiperController.cancleTrans();
			m_dcswiperController.disconnectDevice();
			m_dcswiperController = null;
		}
		if (a80Conntoller != null) {
			a80Conntoller.cancelPinInput();
			a80Conntoller.disconnectBT();
			a80Conntoller = null;
		}
		if (anfSwiperController != null) {
			anfSwiperController.cancleTrans();
			anfSwiperController.disconnectDevice();
			anfSwiperController = null;
		}

	}

	@Override
	public void onDestroy() {
		// Dismisses the held dialog and stops the animation before the window goes away.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		if (animationDrawable != null && animationDrawable.isRunning()) {
			animationDrawable.stop();
		}
		super.onDestroy();
	}

	/**
	 * Callback for the JHLEmv controller used by A80 and M60. Between calls it keeps the latest
	 * track value and the filtered scan list.
	 */
	class A80Listener implements JHLEmvCallback {
		/**
		 * Value of the encTrack entry from the latest track or IC callback. The PIN confirm
		 * handler reads it later, so a newer callback replaces what gets stored.
		 */
		String trackData = "";
		/**
		 * Scan results whose names match the model prefix; the list is cleared and refilled on
		 * each found-list callback.
		 */
		ArrayList<BluetoothIBridgeDevice> ListName = new ArrayList<BluetoothIBridgeDevice>();

		@Override
		public void JHLEMVBatteryLow(int argBoolean) { // 电量低
			updateUI.sendMessage(updateUI.obtainMessage(MSG_SHOW_SHORT_TOAST, "电量低,请充电后交易"));
		}

		@Override
		public void JHLEMVReturnDeviceInfo(Map<String, String> argItemGroups) {
			if (GlobalVariable.isprint)
				Log.e("=====", "=====A80Listener:JHLEMVReturnDeviceInfo"+argItemGroups.size());
			//终端注册中获取终端号
			if ("getTerminalDeposit".equals(payInfo.getType())) {
				// Same pattern as the other listeners, but keyed on terminalId. Map keys are
				// unique, so at most one deposit request is sent per callback.
				for (Map.Entry<String, String> entry : argItemGroups.entrySet()) {
					String key = entry.getKey();
					String value = entry.getValue();
					if(key.equals("terminalId") && !TextUtils.isEmpty(value)){
						String psamid = value.substring(4, value.length());
						Bundle bn = new Bundle();
						bn.putString("psamid", psamid);
						SdkWrap sdk = new SdkWrap(P27Activity.this, SdkWrap.LOCATION_BAIDU, false);
						sdk.requestTerminalDeposit(bn,P27Activity.this);
					}
				}
			}
		}

		@Override
		public void onJHLCardNumber(String cardNumber) {
			dismissDialog();
			if(TextUtils.isEmpty(cardNumber)){
				cardNumber = "";
			}
			updateUI.sendMessage(updateUI.obtainMessage(MSG_GET_CARDNUM, cardNumber));
		}

		@Override
		public void onJHLEMVBluetoothPowerOff() { // 蓝牙关闭
			updateUI.sendMessage(updateUI.obtainMessage(MSG_SHOW_SHORT_TOAST, "蓝牙关闭"));
		}

		@Override
		public void onJHLEMVBluetoothPowerOn() { // 蓝牙开启
			updateUI.sendMessage(updateUI.obtainMessage(MSG_SHOW_SHORT_TOAST, "蓝牙开启"));
		}

		@Override
		public void onJHLEMVBTConnected(BluetoothDevice peripheral) {
			if (GlobalVariable.isprint)
				Log.e("=====", "=====A80Listener:onJHLEMVBTConnected");
			// In terminal-deposit mode this only fetches device info: the connected flag is not
			// set, and the connect dialog stays open until callBackSuccess closes it. In the other
			// mode, the A80 or M60 flag is set and the dialog is closed.
			if ("getTerminalDeposit".equals(payInfo.getType())) {
				new Thread(new Runnable() {
					public void run() {
						a80Conntoller.getDeviceInfo();
					};
				}).start();
			
			}else{
			if (checkedDevType.equals(BLUE_DEV_TYPES.A80)) {
				isA80Connected = true;
			} else if (checkedDevType.equals(BLUE_DEV_TYPES.M60)) {
				isM60Connected = true;
			}
			closeConnectDialog();
			updateUI.sendMessage(updateUI.obtainMessage(MSG_SHOW_SHORT_TOAST, "设备已连接"));
			}
		}

		@Override
		public void onJHLEMVBTConnectTimeout() {
			if (GlobalVariable.isprint)
				Log.e("=====", "=====A80Listener:onJHLEMVBTConnected：蓝牙连接超时");
			updateUI.sendMessage(updateUI.obtainMessage(MSG_SHOW_SHORT_TOAST, "蓝牙连接超时"));
		}

		@Override
		public void onJHLEMVBTDisconnected() {

			if (checkedDevType.equals(BLUE_DEV_TYPES.A80)) {
				isA80Connected = false;
			} else if (checkedDevType.equals(BLUE_DEV_TYPES.M60)) {
				isM60Connected = false;
			}
			updateUI.sendMessage(updateUI.obtainMessage(MSG_SHOW_SHORT_TOAST, "设备已断开"));

		}

		@Override
		public void onDeviceFoundList(final ArrayList<BluetoothIBridgeDevice> args) {
			
			if (BLUE_DEV_TYPES.A80.equals(checkedDevType) || BLUE_DEV_TYPES.M60.equals(checkedDevType)) {
				// Results are processed only above API 10. An empty list shows the no-device text;
				// otherwise names starting "JHLA" for A80 or "JHLM" for M60 are kept.
				if (Build.VERSION.SDK_INT > 10) {
					ListName.clear();
					
					if(args.size()==0){
						updateUI.sendEmptyMessage(MSG_NOFOND_DEVICE);
					}else{
					// Iterates while holding the list's monitor. Devices without a name are
					// printed as unknown and never kept.
					synchronized (args) {
						for (BluetoothIBridgeDevice device : args) {
							String str = "";
							if (device.getDeviceName() != null) {
								str = device.getDeviceName() + "=" + device.getDeviceAddress();
							} else {
								str = "unknown" + "=" + device.getDeviceAddress();
							}
							System.out.println(str);
							if (checkedDevType.equals(BLUE_DEV_TYPES.A80)) {
								if (device.getDeviceName() != null && device.getDeviceName().startsWith("JHLA")) {
									ListName.add(device);
								}
							} else if (checkedDevType.equals(BLUE_DEV_TYPES.M60)) {
								if (device.getDeviceName() != null && device.getDeviceName().startsWith("JHLM")) {
									ListName.add(device);
								}
							}
						}
					}

					// Only a non-empty match list reaches the adapter, and that happens on the UI
					// thread, because devBlueListRefresh updates the adapter and the dialog's
					// list.
					if (ListName.size() > 0) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								devBlueListRefresh(ListName);
							}
						});
					}
					}
				} else {
					if (GlobalVariable.isprint)
						Log.d("onDeviceFound", "is Destroyed");
				}
			}
		}

		@Override
		public void onJHLEMVBTScanTimeout() {// 蓝牙搜索超时
			if (GlobalVariable.isprint)
				Log.e("=====", "=====A80Listener:onJHLEMVBTScanTimeout：蓝牙搜索超时");
			updateUI.sendMessage(updateUI.obtainMessage(MSG_SHOW_SHORT_TOAST, "蓝牙搜索超时"));
		}

		@Override
		public void onJHLEMVDeviceNotConnect() {

			updateUI.sendMessage(updateUI.obtainMessage(MSG_SHOW_SHORT_TOAST, "设备未连接"));
		}

		@Override
		public void onJHLEMVError(int argErrCode, String argString) {
			updateUI.sendMessage(updateUI.obtainMessage(MSG_SHOW_ERROR_DIALOG, argString));
		}

		@Override
		public void onJHLEMVTrackData(Map<String, String> argItemGroups) {
			// Collects the encTrack and pan entries. M60 needs no PIN and goes straight to final
			// data; other models show the PIN panel on the UI thread. On this path, a PIN of any
			// length other than 0 or 6 is ignored without a message.
			trackData = "";
			for (Map.Entry<String, String> entry : argItemGroups.entrySet()) {
				if (entry.getKey().equals("encTrack")) {
					trackData = entry.getValue();
				}
				if (entry.getKey().equals("pan")) {
					maskedPAN = entry.getValue();
				}
			}
			if (checkedDevType.equals(BLUE_DEV_TYPES.M60)) {
				if (!TextUtils.isEmpty(trackData)) {
					payInfo.setCardId(payInfo.getOrderId());
					payInfo.setCardNum(trackData);
					updateUI.sendMessage(updateUI.obtainMessage(MSG_GET_CARD_FINAL_DATA, null));
				} else {
					runOnUiThread(new Runnable() {
						public void run() {
							errShuaka("刷卡器数据错误!");
						}
					});
				}
			} else {
				runOnUiThread(new Runnable() {
					public void run() {
						dismissDialog();
						layoutPwd.setVisibility(View.VISIBLE);
						confirmButton.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								String pwd = pinEditText.getText().toString();
								int len = pwd.length();
								if (len != 0 && len != 6) {
									return;
								}
								if (!TextUtils.isEmpty(trackData)) {
									payInfo.setCardPwd(pwd);
									payInfo.setCardId(payInfo.getOrderId());
									payInfo.setCardNum(trackData);
									updateUI.sendMessage(updateUI.obtainMessage(MSG_GET_CARD_FINAL_DATA, null));
								} else {
									errShuaka("刷卡器数据错误!");
								}
							}
						});
						
						cancelButton.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								finish();
							}
						});
					}
				});
			}
		}

		@Override
		public void onJHLEMVICData(Map<String, String> argItemGroups) {
			trackData = "";
			for (Map.Entry<String, String> entry : argItemGroups.entrySet()) {
				if (entry.getKey().equals("encTrack")) {
					trackData = entry.getValue();
				}
				if (entry.getKey().equals("pan")) {
					maskedPAN = entry.getValue();
					// 只保留以62开头且长度小于20的卡号
					if (maskedPAN != null && maskedPAN.length() < 20 && maskedPAN.startsWith("62")) {
						continue;
					}
					maskedPAN = "";
				}
			}

			if (checkedDevType.equals(BLUE_DEV_TYPES.M60)) {
				if (!TextUtils.isEmpty(trackData)) {
					payInfo.setCardId(payInfo.getOrderId());
					payInfo.setCardNum(trackData);
					updateUI.sendMessage(updateUI.obtainMessage(MSG_GET_CARD_FINAL_DATA, null));
				} else {
					runOnUiThread(new Runnable() {
						public void run() {
							errShuaka("刷卡器数据错误!");
						}
					});
				}
			} else {
				runOnUiThread(new Runnable() {
					public void run() {
						dismissDialog();
						layoutPwd.setVisibility(View.VISIBLE);
						confirmButton.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								String pwd = pinEditText.getText().toString();
								int len = pwd.length();
								// Unlike the track-data path, a PIN of the wrong length here shows
								// the mismatch toast before returning.
								if (len != 0 && len != 6) {
									showToastInfo(P27Activity.this,
											getResources().getString(returnIdentityForView("string","msg_error_bank_pwd_not_match")),
											Toast.LENGTH_SHORT);
									return;
								}
								if (!TextUtils.isEmpty(trackData)) {
									payInfo.setCardPwd(pwd);
									payInfo.setCardId(payInfo.getOrderId());
									payInfo.setCardNum(trackData);
									updateUI.sendMessage(updateUI.obtainMessage(MSG_GET_CARD_FINAL_DATA, null));
								} else {
									errShuaka("刷卡器数据错误!");
								}
							}
						});
						
						cancelButton.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								finish();
							}
						});
					}
				});
			}
		}

		@Override
		public void onJHLEMVPOSCancel(boolean argBoolean) {
			// A cancel on the reader ends the screen without calling setResult, so the caller gets
			// RESULT_CANCELED unless a result was set earlier.
			updateUI.sendMessage(updateUI.obtainMessage(MSG_SHOW_SHORT_TOAST, "取消刷卡"));
			finish();
		}

		@Override
		public void onJHLEMVWaitingForCard() {

			updateUI.sendMessage(updateUI.obtainMessage(MSG_SHOW_SHORT_TOAST, "请刷卡/插卡..."));
		}

		@Override
		public void onJHLEMVBTFindNewPeripheral(BluetoothDevice peripheral) {// 发现蓝牙外设
		}

		@Override
		public void onJHLEMVReturnPayResultData(String result) {
		}

		@Override
		public void onSendDataTimeout() {
		}

	}

	/**
	 * Builds a fresh empty adapter on every call, but creates the dialog only once and reuses it.
	 * The item, back and dismiss listeners are bound again for the given type, and then the dialog
	 * is shown and scanning starts.
	 */
	private void showConnectDialog(final BLUE_DEV_TYPES type) {

		adaterConnect = new BlueConnectDeviceAdater(this, type, new ArrayList<Object>());
		if (dialogConnect == null) {
			dialogConnect = new Dialog(this, this.returnIdentityForView("style", "Dialog_Fullscreen"));
			
			dialogConnect.setContentView(dialogConnect.getContext()
					.getResources()
					.getIdentifier("bluetooth_connect_dialog",
							"layout",
							getPackageName()));
			
			dialogConnect.setCancelable(true);

		}
		gifView = (GifView2) dialogConnect.findViewById(this.returnIdentityForView("id", "gifView"));
		gifView.setBackgroundResource(0);
		gifView.setMovieResource(this.returnIdentityForView("drawable", "gif_blue"));
		gifView.setPaused(false);
		
		ListView list = (ListView) dialogConnect.findViewById(this.returnIdentityForView("id", "devList"));
		list.setAdapter(adaterConnect);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// 防止重复点击
				long currentTime = System.currentTimeMillis();
				// Clicks within MIN_CLICK_DELAY_TIME of the last accepted click are dropped, so
				// one tap cannot start two connects.
				if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
					lastClickTime = currentTime;
				
					// Terminal-deposit mode just connects. Otherwise btn_ok and the connecting
					// hint appear first, and closeConnectDialog hides the gif and hint again once
					// the listener reports the connection.
					if("getTerminalDeposit".equals(payInfo.getType())){
						if(GlobalVariable.isprint)
						Log.e("======", "=======获取终端信息");
						connectBlueDev(type, position);
					}else{
						btn_ok.setVisibility(View.VISIBLE);
					try {
						gifView.setVisibility(View.VISIBLE);
					} catch (Exception e) {
							e.printStackTrace();
					}
					tvHint = (TextView) dialogConnect.findViewById(returnIdentityForView("id","tvHint"));
					tvHint.setVisibility(View.VISIBLE);
					connectBlueDev(type, position);
					}

				}
			}
		});

		TextView tv_title = (TextView) dialogConnect.findViewById(returnIdentityForView("id", "tv_title"));
		tv_title.setText("请选择");

		View button = dialogConnect.findViewById(returnIdentityForView("id", "btn_pre"));
		button.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// The back button stops the scan for this type, closes the dialog and ends the
				// screen.
				stopBlueSearch(type);
				closeConnectDialog();
				finish();
			}
		});

		dialogConnect.show();
		startBlueSearchDevice(type);

		dialogConnect.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				// Dismissing the dialog while the adapter reports no devices ends the screen.
				// After a connect the list holds the chosen device, so the screen stays.
				if (adaterConnect.getDeviceList().size() == 0) {
					finish();

				}
			}
		});

	}

	
	private TextView tvHint; 
	private void closeConnectDialog() {
		// Hides the connecting gif and hint so that the reused dialog opens clean next time, then
		// dismisses it.
		if (dialogConnect != null && dialogConnect.isShowing()) {
			if(gifView != null && gifView.getVisibility() == View.VISIBLE){
				gifView.setVisibility(View.GONE);
			}
			if (tvHint != null && tvHint.getVisibility() == View.VISIBLE) {
				tvHint.setVisibility(View.GONE);
			}
			dialogConnect.dismiss();
		}
	}

	private void stopBlueSearch(BLUE_DEV_TYPES bleDevType) {
		// Stops the scan on the controller for the type. That controller must already exist, which
		// startBlueSearchDevice guarantees once a search has begun.
		if (bleDevType.equals(BLUE_DEV_TYPES.A80) || bleDevType.equals(BLUE_DEV_TYPES.M60)) {
			 a80Conntoller.stopScanBT();
		} else if (bleDevType.equals(BLUE_DEV_TYPES.DYNAMIC_P27) || bleDevType.equals(BLUE_DEV_TYPES.DYNAMIC_P84)) {
			 m_dcswiperController.stopScan();
		} else if (bleDevType.equals(BLUE_DEV_TYPES.ANF01) || bleDevType.equals(BLUE_DEV_TYPES.G30) || checkedDevType.equals(BLUE_DEV_TYPES.AF60)) {
			 anfSwiperController.stopScan();
		}

	}

	// 连接刷卡器类型
	public void connectSwiper(BLUE_DEV_TYPES type) {

		// With no Bluetooth adapter it returns before any dialog opens. If Bluetooth is off, it
		// asks the user to enable it with request code 1 and still opens the connect dialog;
		// onActivityResult restarts the scan once enabling succeeds.
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, "没有找到蓝牙硬件或驱动!", Toast.LENGTH_LONG).show();
			return;
		}

		// 如果本地蓝牙没有开启，则开启
		if (!mBluetoothAdapter.isEnabled()) {
			// 我们通过startActivityForResult()方法发起的Intent将会在onActivityResult()回调方法中获取用户的选择，比如用户单击了Yes开启，
			// 或者No不开启蓝牙
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, 1);
		}
		
		// The dialog opens only for a model that is not yet connected. Every branch except M60
		// also selects checkedDevType again.
		if (type.equals(BLUE_DEV_TYPES.M60)) {
			if (!isM60Connected) {
				showConnectDialog(BLUE_DEV_TYPES.M60);
			}
		} else if (type.equals(BLUE_DEV_TYPES.A80)) {
			if (!isA80Connected) {
				checkedDevType = BLUE_DEV_TYPES.A80;
				showConnectDialog(BLUE_DEV_TYPES.A80);
			}
			
		} else if (type.equals(BLUE_DEV_TYPES.DYNAMIC_P27)) {
			if (!isP27Connected) {
				checkedDevType = BLUE_DEV_TYPES.DYNAMIC_P27;
				showConnectDialog(BLUE_DEV_TYPES.DYNAMIC_P27);	
			}
			
		} else if (type.equals(BLUE_DEV_TYPES.ANF01)) {
			if (!isAnf01Connected) {
				checkedDevType = BLUE_DEV_TYPES.ANF01;
				showConnectDialog(BLUE_DEV_TYPES.ANF01);
			}
			
		} else if (type.equals(BLUE_DEV_TYPES.G30)) {
			if (!isG30Connected) {
				checkedDevType = BLUE_DEV_TYPES.G30;
				showConnectDialog(BLUE_DEV_TYPES.G30);
			}
		} else if (type.equals(BLUE_DEV_TYPES.AF60)) {
			if (!isAF60Connected) {
				checkedDevType = BLUE_DEV_TYPES.AF60;
				showConnectDialog(BLUE_DEV_TYPES.AF60);
			}
		
		} else if (type.equals(BLUE_DEV_TYPES.DYNAMIC_P84)) {
			if (!isP84Connected) {
				checkedDevType = BLUE_DEV_TYPES.DYNAMIC_P84;
				showConnectDialog(BLUE_DEV_TYPES.DYNAMIC_P84);				
			}
		}
	}

	private void connectBlueDev(BLUE_DEV_TYPES bleDevType, int position) {

		// 连接刷卡器
		if (bleDevType.equals(BLUE_DEV_TYPES.A80) || bleDevType.equals(BLUE_DEV_TYPES.M60)) { // A80
			// Casts the adapter item at the clicked position to the device type each controller
			// scans for. The outcome arrives through the matching listener's connect callbacks.
			BluetoothIBridgeDevice menuAdapterItem = (BluetoothIBridgeDevice) adaterConnect.getItem(position);
			a80Conntoller.connectBT(menuAdapterItem.mDevice, 20);// 最长连接时间为20s
		} else if (bleDevType.equals(BLUE_DEV_TYPES.DYNAMIC_P27) || bleDevType.equals(BLUE_DEV_TYPES.DYNAMIC_P84)) { // 动态sdk
			DcBleDevice menuAdapterItem = (DcBleDevice) adaterConnect.getItem(position);
			m_dcswiperController.connectDevice(menuAdapterItem.getAddress(), 20);// 最长连接时间为20s

		} else if (bleDevType.equals(BLUE_DEV_TYPES.ANF01) || bleDevType.equals(BLUE_DEV_TYPES.G30) || bleDevType.equals(BLUE_DEV_TYPES.AF60)) { // ANF01
			AFBleDevice menuAdapterItem = (AFBleDevice) adaterConnect.getItem(position);
			anfSwiperController.connectDevice(menuAdapterItem.getAddress(), 20);// 最长连接时间为20s
		}
	}

	/**
	 * Sets the flag for the given model and closes the connect dialog; in the shown code only
	 * MyControllerListener calls it.
	 */
	private void devConnected(BLUE_DEV_TYPES blue_type) {
		if (blue_type.equals(BLUE_DEV_TYPES.M60)) {
			isM60Connected = true;

		} else if (blue_type.equals(BLUE_DEV_TYPES.A80)) {
			isA80Connected = true;

		} else if (blue_type.equals(BLUE_DEV_TYPES.DYNAMIC_P27)) {
			isP27Connected = true;

		} else if (blue_type.equals(BLUE_DEV_TYPES.DYNAMIC_P84)) {
			isP84Connected = true;

		} else if (blue_type.equals(BLUE_DEV_TYPES.ANF01)) {
			isAnf01Connected = true;

		} else if (blue_type.equals(BLUE_DEV_TYPES.G30)) {
			isG30Connected = true;
		} else if (blue_type.equals(BLUE_DEV_TYPES.AF60)) {
			isAF60Connected = true;
		}
		closeConnectDialog();
	}

	private void startBlueSearchDevice(BLUE_DEV_TYPES bleDevType) {

		// Each call builds a new listener and attaches it to the family's controller before
		// scanning: JHLEmv.sharedJHLEMV for A80 and M60, getInstance for the DC and AF
		// controllers. Results come back in onDeviceFoundList or onDeviceListRefresh.
		if (bleDevType.equals(BLUE_DEV_TYPES.A80) || bleDevType.equals(BLUE_DEV_TYPES.M60)) { // A80||M60
			a80Listener = new A80Listener();

			a80Conntoller = JHLEmv.sharedJHLEMV(a80Listener, getApplicationContext());

			a80Conntoller.scanBTListDevice(5);// 搜索时间5s

		} else if (bleDevType.equals(BLUE_DEV_TYPES.DYNAMIC_P27) || bleDevType.equals(BLUE_DEV_TYPES.DYNAMIC_P84)) { // 动态P27||P84
			listener = new MyControllerListener();

			m_dcswiperController = CDCSwiperController.getInstance(getApplicationContext());

			m_dcswiperController.setM_swiperControllerListener(listener);

			m_dcswiperController.startScan(null, 15);// 搜索时间15s

		} else if (bleDevType.equals(BLUE_DEV_TYPES.ANF01) || bleDevType.equals(BLUE_DEV_TYPES.G30) || bleDevType.equals(BLUE_DEV_TYPES.AF60)) { // ANF01
			anfListener = new AnfControllerListener();

			anfSwiperController = CAFSwiperController.getInstance(getApplicationContext());

			anfSwiperController.setM_swiperControllerListener(anfListener);

			anfSwiperController.startScan(null, 15);// 搜索时间15s
		}

	}

	/**
	 * Dismisses the held dialog field when it is set; the listeners call this on card data and
	 * errors.
	 */
	public void dismissDialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	private void returnDataDeal() {
		if(GlobalVariable.isprint)
			Log.e("======", "======returnDataDeal"+payInfo.getMerchantId());
		// Only the terminal merchant id and the T0/T1 ids move the flow on: the connect dialog is
		// dismissed and HandSignActivity starts with PayInfo under request code 1, and
		// onActivityResult forwards its PAY_RESULT_CODE. Any other merchant id leaves the screen
		// as it is.
		payInfo.setCardId(payInfo.getOrderId());
		if (payInfo.getMerchantId().equals(GlobalVariable.MERCHANTID_TERMIANAL)) {
			dialogConnect.dismiss();
			Intent intent = new Intent(this, HandSignActivity.class);
			intent.putExtra("payInfo", payInfo);
			startActivityForResult(intent, 1);
			
		}else if (payInfo.getMerchantId().equals(GlobalVariable.MERCHANTID_T0) || payInfo.getMerchantId().equals(GlobalVariable.MERCHANTID_T1)) {
			dialogConnect.dismiss();
			Intent intent = new Intent(this, HandSignActivity.class);
			intent.putExtra("payInfo", payInfo);
			startActivityForResult(intent, 1);
		
		}
		
	
	}
	
	private void showShortToast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();

	}

	// 刷卡界面切换
	private void showLayoutSwipe(int layoutnum) {
		// Layout 0 shows the start panel, 1 the swiping panel and 2 the bank-card panel; any other
		// value changes nothing.
		switch (layoutnum) {
		case 0:
			line_start.setVisibility(View.VISIBLE);
			rel_swiper.setVisibility(View.GONE);
			llBankcard.setVisibility(View.GONE);
			break;
		case 1:
			line_start.setVisibility(View.GONE);
			rel_swiper.setVisibility(View.VISIBLE);
			llBankcard.setVisibility(View.GONE);
			break;
		case 2:
			line_start.setVisibility(View.GONE);
			rel_swiper.setVisibility(View.GONE);
			llBankcard.setVisibility(View.VISIBLE);
			break;

		}
	}

	// 报错刷卡失败
	private void errShuaka(String error) {
		// Shows a failure dialog whose OK finishes the screen; nothing is shown once the activity
		// is already finishing.
		if (!isFinishing()) {
			new AlertDialog.Builder(this).setTitle(returnIdentityForView("string", "hint_info"))
					.setIcon(returnIdentityForView("drawable", "icon_failed")).setMessage(error)
					.setPositiveButton(returnIdentityForView("string", "button_ok"),
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							})
					.show();
		}
	}

	// handleErrorMsg
	private void handleErrorMsg(String error) {
		// Same dialog as errShuaka; it is used for TerminalDeposit and RequestOrder failures, and
		// its OK finishes the screen.
		if (!isFinishing()) {
			new AlertDialog.Builder(this).setTitle(returnIdentityForView("string", "hint_info"))
					.setIcon(returnIdentityForView("drawable", "icon_failed")).setMessage(error)
					.setPositiveButton(returnIdentityForView("string", "button_ok"),
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							})
					.show();
		}
	}
	
	//密码错误提示
	public void showToastInfo(Context context,String simpleInfo, int millis) {
		Toast toast = Toast.makeText(this, simpleInfo, Toast.LENGTH_SHORT);
		// Casts the toast's default view to LinearLayout and inserts a failure icon at index 0,
		// above the text.
		LinearLayout linearLayout = (LinearLayout) toast.getView();
		ImageView imageCodeProject = new ImageView(getApplicationContext());
		//添加图片的资源ID 
		imageCodeProject.setImageResource(this.returnIdentityForView("drawable", "icon_failed"));
		// 将ImageView添加到Toast top
		linearLayout.addView(imageCodeProject, 0);
		toast.show();
	}

	/* 跟刷卡相关的返回回调 */

	@Override
	public void callBackMessage(String msg) {
		// Any failure message from a request made with this activity as the callback shows a
		// dialog with the failure icon that cannot be cancelled.
		showDialog(msg, R.drawable.icon_failed);
	}

	@Override
	public void callBackSuccess(String data, String opt) {
		// TerminalDeposit expects JSON with code and data.depositamt, and the deposit amount
		// becomes the new price. Success requires code "0000" and a non-empty amount, and then the
		// order request is queued. Anything else, including a missing key, which throws
		// JSONException, shows an error that finishes the screen.
		if ("TerminalDeposit".equals(opt)) {
			callback_data = data;
				try {
					JSONObject json = new JSONObject(data);
					String resultCode = json.getString("code");
					JSONObject json2 = json.getJSONObject("data");
					depositamt = json2.getString("depositamt");
					String decodePrice = MoneyEncoder.delStartWithZero(depositamt);
					price = MoneyEncoder.decodeNum(decodePrice);
					if (GlobalVariable.isprint)
						Log.e("=======", "======="+depositamt);
					btn_ok.setVisibility(View.GONE);
					closeConnectDialog();
					if ("0000".equals(resultCode) && !TextUtils.isEmpty(depositamt)) {
					updateUI.sendEmptyMessage(DEPOSITAMT_REQUESTORDER);

					} else {
						handleErrorMsg("终端注册失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handleErrorMsg("终端注册失败");
				}
		
		}else if(opt.equals("RequestOrder")){
			try {
				JSONObject json = new JSONObject(data);
				JSONObject json2 = json.getJSONObject("data");
				// A missing field becomes "". When parsing fails, an error is shown and the swipe
				// below does not start.
				payInfo.setMerchantId(json2.has("merchantId") ? json2.getString("merchantId") : "");
				payInfo.setProductId(json2.has("productId") ? json2.getString("productId") : "");
				payInfo.setOrderId(json2.has("orderId") ? json2.getString("orderId") : "");
				payInfo.setMerchantName(json2.has("merchantName") ? json2.getString("merchantName") : "");
				payInfo.setOrderAmt(json2.has("orderAmt") ? json2.getString("orderAmt") : "");
				payInfo.setRealAmt(json2.has("realAmt") ? json2.getString("realAmt") : "");
			} catch (JSONException e) {
				e.printStackTrace();
				handleErrorMsg("订单数据错误");
				return;
			}
			showLayoutSwipe(1);
			updateUI.sendEmptyMessage(MSG_START_SWIPE);
			
		}

	}
	
	@Override
	public void callBackSuccess(String data) {

	}
	
	public void showDialog(String msg,int id){
		// Modal confirmation dialog that cannot be cancelled with back; OK only dismisses it.
		new AlertDialog.Builder(this).setIcon(id).setTitle("提示").setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setCancelable(false).show();
	}
	
	private void initGifView(){
	}
	
	private void setTitle() {
	}

}
