/*
 * Runs a three-step merchant sign-up form (personal and ID details, merchant details, payout bank
 * account) and writes each step's values into the shared AppConfig.merchantInfo object as the step
 * passes validation. The checked button of a radio group marks the current step. The Next buttons
 * run that step's validator and then showNext, which slides the layouts; on the last step it
 * uploads both ID photos and then the form on a NetExecutor thread. ID photos come back from the
 * camera through onActivityResult, steered by clickIndex. The first step also needs a liveness
 * check whose captured bytes are uploaded, and the server's result code sets faceAuthentication on
 * the UI thread.
 */
package com.fenvetix.cashier.ui.common;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.kaola.sdk.MainActivity;
import com.fenvetix.cashier.trans.TransInfo;
import com.fenvetix.cashier.bean.ApiResponse;
import com.fenvetix.cashier.bean.OpenBankInfo;
import com.fenvetix.cashier.bean.ApiResponse2;
import com.fenvetix.cashier.bean.MerchantInfo;
import com.fenvetix.cashier.common.AppConfig;
import com.fenvetix.cashier.util.ExceptionLogger;
import com.fenvetix.cashier.util.CashierUtils;
import com.fenvetix.cashier.util.ImageUtils2;
import com.fenvetix.cashier.util.ResourceUtil;
import com.fenvetix.cashier.net.api.ApiClient;
import com.fenvetix.cashier.net.api.CashierApi2;
import com.fenvetix.cashier.net.NetExecutor;
import com.fenvetix.cashier.ui.BaseActivity;
import com.fenvetix.cashier.ui.component.SpaceTextWatcher;
import com.fenvetix.cashier.ui.custom.CustomDialog;
import com.fenvetix.cashier.ui.custom.DialogCreator;
import com.fenvetix.cashier.ui.phone.common.ValidateActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Handles clicks for most widgets in onClick by comparing the view id with ids looked up by name.
 * Background work runs on NetExecutor or plain threads, and results come back through
 * runOnUiThread or through defaultHandler messages that handleMessage processes.
 */
public class MerchantRegisterActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Pixel length at or above which a photo is shrunk before upload: if either side reaches 600,
	 * decodeBitmap(Bitmap, Bitmap) scales the longer side down to exactly this value.
	 */
	private static int BITMAP_SIZE = 600;

	/**
	 * Message id whose handler clears and locks the F code field and re-enables the submit button.
	 */
	private static final int FCODE_TIME_OUT = 0x23333;

	private final String Tag = "MerchantRegisterActivit";

	/**
	 * Refers to the same object as AppConfig.merchantInfo, not a copy, so every setter called
	 * during validation changes the shared instance; initUI also prefills the form from it.
	 */
	MerchantInfo registerInfo = AppConfig.merchantInfo;
	
	/**
	 * 公司账户
	 */
	private final String COMPANY_ACCOUNT = "1";
	/**
	 * 个人账户(默认)
	 */
	private final String INDIVIDUAL_ACCOUNT = "0";

	// message interaction id and type
	private final int FCODE_COUNT_WILL_OUT = 9011;
	/**
	 * Sent by postFCode when the server accepts the F code; handleMessage in this class has no
	 * branch for it, so it only reaches the base class handler.
	 */
	private final int MESSAGE_WHAT_RESULT_SUCCESS = 21;
	/**
	 * Sent when the upload throws, so that handleMessage re-enables the submit button that
	 * showNext disabled.
	 */
	private final int MESSAGE_WHAT_ENABLE_BUTTON = 24;
	private final int MESSAGE_WHAT_BACK_TO_MAIN = 25;
	/**
	 * Posted by getIdCardPicture's thread; handleMessage then draws photo1 and photo2 into the two
	 * ID views and marks each drawn photo as set.
	 */
	private final int LOADING_ID_PIC_FINISHED = 26;

	private EditText id;

	private EditText realName;

	private EditText mrchName;

	private EditText mrchAddress; // 营业地址

	private EditText email;
	
	private String imagePathString = "";
	
	Button btnFaceCheck;
	
	private ImageView ivFaceCheckForwd;
	
	/**
	 * Set only by faceRecognition, which makes it true for result code "00" and false otherwise;
	 * isBaseInfoInputValid keeps the first step closed until it is true.
	 */
	boolean faceAuthentication = false;

	/**
	 * Its checked button is the single record of the current step; isInputValid, showNext and
	 * showPre all branch on it.
	 */
	private RadioGroup rgStep; // 流程

	private RadioButton rbBaseInfo;

	private RadioButton rbMerchantInfo;

	private RadioButton rbBankAccountInfo;

	private RadioButton individualAccount;

	private RadioButton companyAccount;

	private TextView btnPre; // 上一步

	private TextView registerComfirm; // 提交审核

	private View layoutBaseInfo;

	private View layoutMerchantInfo;

	private View layoutBankAccountInfo;

	/**
	 * Four slide animations built in initUI: the right-in and right-out pair moves content
	 * rightwards when going back, and the left-in and left-out pair moves it leftwards when going
	 * forward.
	 */
	private TranslateAnimation rightinanimation;

	private TranslateAnimation rightoutanimation;

	private TranslateAnimation leftinanimation;

	private TranslateAnimation leftoutanimation;

	private int checkNoFace = 0;
	
	/**
	 * 银行信息的一个简单bean
	 */
	class BankInfo {
		String bankName;
		String bankBranchCode;
	}

	/**
	 * Branch data is kept per account type, so a branch picked in onActivityResult is stored under
	 * the type selected at that moment; validation copies only companyBankInfo's code into
	 * registerInfo.
	 */
	BankInfo personBankInfo = new BankInfo(); // 个人
	BankInfo companyBankInfo = new BankInfo();

	/**
	 * number of failed F code checks
	 */
	int checkFCodeCount = 0;

	/**
	 * Compared with "REJECT" in handleMessage: with that value the photos are shown as they are,
	 * and with any other value they first pass through ImageUtils2.transformBitmap.
	 */
	private String authStatus = "REJECT";
	EditText bankAccountNo;

	EditText bankAccountName;

	TextView mOpenBankBranchEdit;

	TextView mOpenBankEdit;
	
	TextView tvOpenBankType; //收款方账户类型 0个人账户1公司账户
	
	/**
	 * Holds INDIVIDUAL_ACCOUNT or COMPANY_ACCOUNT; initUI sets it from the saved merchant info and
	 * the account-type chooser changes it.
	 */
	String accountType;

	private CheckBox checkBox;

	/**
	 * Full-size decoded ID photos. The image views show scaled copies, while these originals are
	 * what postPicData uploads and onDestroy recycles.
	 */
	protected Bitmap photo1;

	protected Bitmap photo2;

	private ImageView idPhotoFront;

	private ImageView idPhotoBack;

	private Uri imgUri;

	/**
	 * take picture and select picture tag
	 */
	private final int REQ_CODE_CAMERA = 0;

	private final int REQ_CODE_PICTURE = 1;

	private final int POST_IMG_OK = 11;

	private final int POST_IMG_FINISH = 12;

	private final int ERROR_MSG = 13;

	/**
	 * Photo-capture state: onClick sets PHOTO_1_CLICK_2 or PHOTO_2_CLICK_2 before starting the
	 * camera. onActivityResult stores the bitmap in the matching photo and resets this to
	 * PHOTO_CLICK_START, so a result that arrives in any other state stores nothing.
	 */
	private int clickIndex = 0;

	/**
	 * Built on the first area click and then kept, so later clicks show the same dialog and its
	 * last selection again instead of rebuilding the province list.
	 */
	private Dialog areaSelecitonDialog;

	/**
	 * whether the front photo is set
	 */
	private boolean isOneModified = false;

	/**
	 * whether the back photo is set
	 */
	private boolean isAnotherModified = false;

	/**
	 * whether we need to upload pictures
	 */
	private boolean isNeedUploadPic = false;

	/**
	 * Request code for the bank list; onActivityResult accepts its result only together with
	 * result code 2457.
	 */
	private static final int REQUEST_OPENBANK_LIST = 99;

	/**
	 * Serves both as the request code for the branch query and as the result code that
	 * onActivityResult checks before it reads the branch extras.
	 */
	public static final int QUERY_BANK_BRANCH_RESULT = 0x330;

	private static final int REQUEST_AREA_LIST = 560;

	protected final int PUT_DATA_DIALOG_SHOW = 7;

	protected final int PUT_DATA_DIALOG_CANCEL = 8;

	InputMethodManager imm;

	private OpenBankInfo mOpenBankInfo;
	
	
	 /**
	  * Values for clickIndex: takePhotos promotes the _1 states to the matching _2 states, and
	  * onActivityResult acts only on the _2 states.
	  */
	 public static final int PHOTO_CLICK_START = 0x0;
	    public static final int PHOTO_1_CLICK_1 = 0x1;
	    public static final int PHOTO_2_CLICK_1 = 0x2;
	    public static final int PHOTO_1_CLICK_2 = 0x3;
	    public static final int PHOTO_2_CLICK_2 = 0x4;
	    
	    /**
	     * Request code for the liveness capture activity, whose result carries a "result" bundle
	     * that onActivityResult reads.
	     */
	    public static final int START_LIVEDETECT = 1111;
	    
	    public static final String IMAGE_UNSPECIFIED = "image/*";
	    
	    /**
	     * Starts liveness capture at once below Android 6.0, or when camera and write-storage
	     * access are already granted. Otherwise this call only asks for the three permissions with
	     * request code 1000 and does not start capture itself.
	     */
	    public void checkFaceCameraPermission(String idNo,String realName) {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
				if (ActivityCompat.checkSelfPermission(this,
						Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
						|| ActivityCompat.checkSelfPermission(this,
								Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(this, new String[] {
							Manifest.permission.CAMERA,
							Manifest.permission.WRITE_EXTERNAL_STORAGE,
							Manifest.permission.READ_EXTERNAL_STORAGE },
							1000);
				} else {
					startLivenessActivity( idNo, realName);
				}
			} else {
				startLivenessActivity(idNo, realName);
			}

		}
	    
		/**
		 * 验证输入信息是否合法
		 * */
	    private boolean canFaceValid(){
			// Checks only what liveness capture needs: a non-blank name, an ID number accepted by
			// CashierUtils.isValidIdCard, and both ID photos. The name, cert type "ID" and number
			// are written to registerInfo as each one passes, so a later failure still leaves the
			// earlier values stored.
			String realNameString = realName.getText().toString().trim();
			String idCardId = id.getText().toString().trim();
            if (realNameString.length() == 0) {
                CashierUtils.showToast("您未输入真实姓名,或者输入不正确");
                return false;
            }
            registerInfo.setRealName(realNameString);
            registerInfo.setCertType("ID");
            if (idCardId.length() == 0 || !CashierUtils.isValidIdCard(idCardId)) {
                CashierUtils.showToast("您未输入身份证号,或者输入不正确");
                return false;
			}
            registerInfo.setCertNo(idCardId);
            if(!isOneModified){
            	CashierUtils.showToast("请选择身份证正面照");
                return false;
            }
            if(!isAnotherModified){
            	CashierUtils.showToast("请选择身份证反面照");
                return false;
            }
            return true;
	    }

	    /**
	     * Makes a blocking network query, so it has to run off the UI thread. A "0000" response
	     * with biopsyStatus "0" marks the face check as passed through faceRecognition on the UI
	     * thread, and any other status clears faceAuthentication; a different code or an exception
	     * leaves the state unchanged.
	     */
	    private void checkFaceStatus() {
	    	try {
	    		ApiResponse2 response = ApiClient.getInstance().queryFaceStatus("B00002", AppConfig.UserSession.userId,
	    				AppConfig.UserSession.deviceId, AppConfig.UserSession.loginName, "1");
	    		if ("0000".equals(response.code)) {
	    			String biopsyStatus = ((JSONObject) response.data).optString("biopsyStatus");
	    			Runnable runnable;
	    			if (biopsyStatus != null && biopsyStatus.equals("0")) {
	    				runnable = new Runnable() {
	    					@Override
	    					public void run() {
	    						faceRecognition("00", "");
	    					}
	    				};
	    			} else {
	    				runnable = new Runnable() {
	    					@Override
	    					public void run() {
	    						faceAuthentication = false;
	    					}
	    				};
	    			}
	    			runOnUiThread(runnable);
	    			return;
	    		}
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
	    }

	    /**
	     * Makes a blocking call that reports a face result code and message, along with the name
	     * and ID text exactly as typed (untrimmed); exceptions are only printed.
	     */
	    private void submitFaceStatus(String code, String msg) {
	    	String certNo = id.getText().toString();
	    	String name = realName.getText().toString();
	    	try {
	    		ApiResponse2 response = ApiClient.getInstance().commitFaceStatus("B00002", name, certNo,
	    				AppConfig.UserSession.userId, AppConfig.UserSession.deviceId, AppConfig.UserSession.loginName,
	    				"1", code, msg);
	    		if ("0000".equals(response.code)) {
	    			JSONObject data = (JSONObject) response.data;
	    			return;
	    		}
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
	    }
	    
		 /**
		  * Handles each kind of result in its own independent check, so one callback can pass
		  * through several of them: liveness, photos (only on RESULT_OK), the bank list and the
		  * branch query.
		  */
		 @Override
		 protected void onActivityResult(int requestCode, int resultCode,
					Intent data) {
			 
			 	// The liveness result is handled whatever resultCode is. Only a bundle with
			 	// isLivePassed true and non-null spree bytes goes on to upload; every other
			 	// outcome that has a bundle reports code "03" through handleResult.
			 	if(START_LIVEDETECT == requestCode && data != null){
					 Bundle resultBundle = data.getBundleExtra("result");
					 if(resultBundle != null){
						 boolean islivePassed = resultBundle.getBoolean("isLivePassed");
						 if(islivePassed){
							 byte[] spree = resultBundle.getByteArray("spree");
							 if (spree != null) {
								 if (AppConfig.debug){
				    					Log.d(Tag, "活检sdk采集通过，考拉大礼包大小为：" + spree.length/1024 + "Kb");
								 }
								 // Sends the raw typed name and ID, not the trimmed values that
								 // canFaceValid stored.
								 upLoadFileFace(realName.getText().toString(), id.getText().toString(), spree);
				    			}else{
				    				handleResult("03", "", "认证失败，请按照规范动作操作。");
				    				if (AppConfig.debug){
				    					Log.d(Tag, "失败，考拉大礼包为空！");
				    				}
				    			}
						 }else{
		    				handleResult("03", "", "认证失败，请按照规范动作操作。");
		    				if (AppConfig.debug){
		    					Log.d(Tag, "失败，未获得考拉大礼包！");
		    				}
						 }
						
					 }
				 }
				 // Whether UI need to updated or not
			 if (resultCode == RESULT_OK) {
				
				 // Drops the old bitmap for the slot being replaced before the new one is decoded,
				 // which lowers peak memory when full-size images are involved.
				 if (clickIndex == PHOTO_1_CLICK_2) {
					 if (photo1 != null) {
						 photo1 = null;
						 System.gc();
					 }
				 } else if (clickIndex == PHOTO_2_CLICK_2) {
					 if (photo2 != null) {
						 photo2 = null;
						 System.gc();
					 }
				 }
				 switch (requestCode) {
				 // if select from camera
				 case REQ_CODE_CAMERA:
					 try {
						 Bitmap bmp = null;
						 // An extras bundle is read as a bitmap under "data"; without extras the
						 // image is read from the returned Uri and downsampled by decodeBitmap.
						 Bundle extras = data.getExtras();
						 if (extras == null) {
							 Uri uri = data.getData();
							 bmp = decodeBitmap(getContentResolver(), uri);
						 } else {
							 bmp = (Bitmap) extras.get("data");
						 }
						 if (clickIndex == PHOTO_1_CLICK_2) {
							 photo1 = bmp;
							 // The view gets a copy stretched to its current width and height,
							 // while photo1 keeps the unscaled bitmap for upload.
							 Bitmap tempBmp = Bitmap.createScaledBitmap(photo1,
								idPhotoFront.getWidth(),
								idPhotoFront.getHeight(), false);
							 idPhotoFront.setImageBitmap(tempBmp);
							 isOneModified = true;
							 System.gc();
							 idPhotoFront.setAdjustViewBounds(true);
							 clickIndex = PHOTO_CLICK_START;
							 System.gc();
							 }
							 // This is a separate if, not an else-if, yet it cannot also match
							 // after the front branch, because that branch has already reset
							 // clickIndex to PHOTO_CLICK_START.
							 if (clickIndex == PHOTO_2_CLICK_2) {
							 photo2 = bmp;
							 System.gc();
							 Bitmap tempPhoto2 = Bitmap.createScaledBitmap(photo2,
										idPhotoBack.getWidth(),
										idPhotoBack.getHeight(), false);
							 idPhotoBack.setImageBitmap(tempPhoto2);
							 isAnotherModified = true;
							 idPhotoBack.setAdjustViewBounds(true);
							 clickIndex = PHOTO_CLICK_START;
							 System.gc();
							 }
					 } catch (Exception e) {
					 }
						break;
					 // if select from picture fold
					case REQ_CODE_PICTURE:
						try {
							Bitmap bmp = null;
							Uri uri = data.getData();
							try {
								// Looks up the file path of the chosen image and decodes only
								// paths ending in jpg or png. For other types bmp stays null, the
								// scaling call below throws, and the inner catch prints the error,
								// so neither photo changes.
								Cursor c = managedQuery(uri,
										new String[] { MediaStore.Images.Media.DATA },
										null, null, null);
								if (c != null) {
									ContentResolver cr = getContentResolver();
									int index = c.getColumnIndexOrThrow("_data");
									c.moveToFirst();
									String url = c.getString(index);
									if (url.endsWith("jpg") || url.endsWith("png")) {
										bmp = decodeBitmap(cr, uri);
									}
								} else {
									bmp = decodeBitmap(getContentResolver(), uri);
								}
								Bitmap tempBmp = Bitmap.createScaledBitmap(bmp,
										idPhotoFront.getWidth(),
										idPhotoFront.getHeight(), false);
								if (clickIndex == PHOTO_1_CLICK_2 ) {
									photo1 = bmp;
									idPhotoFront.setImageBitmap(tempBmp);
									isOneModified = true;
									System.gc();
									idPhotoFront.setAdjustViewBounds(true);
									clickIndex = PHOTO_CLICK_START;
									System.gc();
									tempBmp = null;
								}
								if (clickIndex == PHOTO_2_CLICK_2 ) {
									photo2 = bmp;
									idPhotoBack.setImageBitmap(tempBmp);
									isAnotherModified = true;
									System.gc();
									idPhotoBack.setAdjustViewBounds(true);
									clickIndex = PHOTO_CLICK_START;
									System.gc();
								}
							} catch (Exception err) {
								err.printStackTrace();
							}
						} catch (Exception e) {
						}
				 }
				}
			 // The bank list result replaces the current bank through updateBankInfo, which also
			 // clears the branch.
			 if (requestCode == REQUEST_OPENBANK_LIST
					&& 2457 == resultCode) {
				mOpenBankInfo = (OpenBankInfo) data.getSerializableExtra("openBankInfo");
				updateBankInfo();
			}
			 // Area results are only logged; in this class the area is chosen through the
			 // in-screen dialog.
			 if(requestCode == REQUEST_AREA_LIST){
				
				 System.out.println("地区选择");
			}
			 
			 // Keys on resultCode, so the extras are read whatever request produced them. The
			 // branch code goes into the BankInfo of the current account type and the branch name
			 // into the label.
			 if(resultCode == QUERY_BANK_BRANCH_RESULT){
				 Bundle extras = data.getExtras();
				 String bank_branch_name = extras.getString("bank_branch_name");
				 String bank_branch_code = extras.getString("bank_branch_code");
				 BankInfo info;
				if(INDIVIDUAL_ACCOUNT.equals(accountType)){
					info = personBankInfo;
				} else {
					info = companyBankInfo;
				}
				info.bankBranchCode = bank_branch_code;
				mOpenBankBranchEdit.setText(bank_branch_name);
			 }
		}
	 
	    
	    /**
	     * Checks only the name. The ID number parameter does not go into the intent that starts
	     * the capture activity under START_LIVEDETECT.
	     */
	    public void startLivenessActivity(String idnumber,String realname) {
	    	if(TextUtils.isEmpty(realname)){
	    		Toast.makeText(MerchantRegisterActivity.this, "您未输入真实姓名,或者输入不正确", Toast.LENGTH_SHORT).show();
	    		return;
	    	}
	    	Intent intent = new Intent(MerchantRegisterActivity.this, MainActivity.class);
			startActivityForResult(intent, START_LIVEDETECT);
		}

	// Conversation with server begin

	/**
	 * check F code
	 */
	private void postFCode(final String fCode) {
		// Called from a background thread. On "0000" with isSuccess it sends the success message.
		// On "0000" without isSuccess it raises the failure count and shows the server's msg, or
		// "申请失败" when msg is absent. On any other code it shows response.msg without counting. UI
		// work is posted through runOnUiThread.
		try {
			final ApiResponse2 response = CashierApi2.getInstance().uploadTicket(fCode);
			Runnable runnable;
			if (response.code.equals("0000")) {
				JSONObject dataStr = (JSONObject)response.data;
				if (dataStr.optBoolean("isSuccess")) {
					defaultHandler.sendEmptyMessage(MESSAGE_WHAT_RESULT_SUCCESS);
					return;
				}
				final String msg = dataStr.optString("msg","申请失败");
				runnable = new Runnable() {
					public void run() {
						upCheckFCodeCount();
						showInputTipsDialog(msg);
					}
				};
			}else{		
				final String msg = response.msg;
				runnable = new Runnable() {
				    @Override
				    public void run() {
				    	showInputTipsDialog(msg);
				    }
				};
			}
			runOnUiThread(runnable);
		} catch (Exception e) {
			if (AppConfig.debug) {
				Log.e("postFCode", e.toString());
			}
		}

	}

	/**
	 * upload picture
	 * 
	 * @return boolean
	 */
	final boolean postPicData() {
		// Runs on a NetExecutor thread: shrinks both photos, encodes each as JPEG at quality 100,
		// and posts them with the session id and the personal fields already saved in
		// registerInfo. It returns true only on code "0000"; other codes show the server message,
		// and exceptions re-enable submit and show a network error. A null photo throws inside
		// decodeBitmap and takes the exception path.
		InputStream is1 = null;
		InputStream is2 = null;

		try {
			ApiClient apiClient = ApiClient.getInstance();
			Bitmap[] bitmaps ;
			bitmaps = decodeBitmap(photo1, photo2);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmaps[0].compress(Bitmap.CompressFormat.JPEG, 100, baos);
			is1 = new ByteArrayInputStream(baos.toByteArray());
			// For a ByteArrayInputStream, available() is the whole remaining length, so one read
			// copies the entire encoded image.
			byte[] buffer = new byte[is1.available()];
			is1.read(buffer);
			ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
			bitmaps[1].compress(Bitmap.CompressFormat.JPEG, 100, baos2);
			is2 = new ByteArrayInputStream(baos2.toByteArray());

			byte[] buffer2 = new byte[is2.available()];
			is2.read(buffer2);
			
			ApiResponse2 response = apiClient.post(AppConfig.UserSession.sessionId, buffer, buffer2, registerInfo.getRealName(), registerInfo.getCertType(), registerInfo.getCertNo(), registerInfo.getEmail());
			if (response.code.equals("0000")) {
				return true;
			}
			showMessage(response.msg);
		} catch (Exception e) {
			if (AppConfig.debug) {
				Log.d("***", "Exception", e);
			}
			defaultHandler.sendEmptyMessage(MESSAGE_WHAT_ENABLE_BUTTON);
			showMessage("网络异常,请稍后重试");

		} finally {
			try {
				if (is1 != null)
					is1.close();
				if (is2 != null)
					is2.close();
			} catch (IOException e) {
				new ExceptionLogger().log(e);
			}
		}
		return false;
	}

	/**
	 * Runs the same upload-then-register sequence as registerThread, but without first asking for
	 * the progress dialog.
	 */
	private void registerThreadWithFCode() {

		NetExecutor.execute("RegisterWithFCode",new Runnable() {
			@Override
			public void run() {
				if (postPicData()) {
					startResgister();
				}
			}
		});
	}

	/**
	 * Runs the last step off the UI thread: it sends PUT_DATA_DIALOG_SHOW to the handler, uploads
	 * the photos, and submits the merchant info through startResgister only if the upload
	 * succeeded.
	 */
	private void registerThread() {
		
		NetExecutor.execute("Register",new Runnable() {
			@Override
			public void run() {
				defaultHandler.sendEmptyMessage(PUT_DATA_DIALOG_SHOW);
				if (postPicData()) {
					startResgister();
				}
			}
		});
	}

	// Conversation with server end

	/**
	 * set view UI value
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void initUI() {
		// Wires every view once at creation. It prefills fields from registerInfo, attaches
		// SpaceTextWatcher to the text fields and picks the account-type layout, and it disables
		// the views that registerInfo lists at the very end.
		super.initUI();
		if (AppConfig.debug) {
			Log.d(Tag, "" + AppConfig.mode);
			Log.d(Tag, registerInfo.toString());
		}
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		navigationBar.setTitle("商户开通");
		navigationBar.setOnBackClickListener(new OnBackClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Offsets are fractions of the view's own width. This animation slides in from one width
		// to the left; the next three slide out to the right, in from the right and out to the
		// left.
		rightinanimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				-1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f);
		rightinanimation.setInterpolator(new AccelerateInterpolator());
		rightinanimation.setDuration(500);

		rightoutanimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f);
		rightoutanimation.setInterpolator(new AccelerateInterpolator());
		rightoutanimation.setDuration(500);

		leftinanimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f);
		leftinanimation.setInterpolator(new AccelerateInterpolator());
		leftinanimation.setDuration(500);

		leftoutanimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f);
		leftoutanimation.setInterpolator(new AccelerateInterpolator());
		leftoutanimation.setDuration(500);
		
		// Opens the cooperation agreement in WebViewActivity and passes only its title.
		findViewById(getId("lkl_cooperation_agreement")).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MerchantRegisterActivity.this, WebViewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("title", "收款宝业务合作协议");
				intent.putExtras(bundle);
				startActivity(intent);
			}
			
		});

		checkBox = (CheckBox) findViewById(getId("agreement"));

		id = (EditText) findViewById(getId("idCardId"));
		id.setText(registerInfo.getCertNo());
		realName = (EditText) findViewById(getId("realName"));
		realName.setText(registerInfo.getRealName());
		email = (EditText) findViewById(getId("email"));
		email.setText(registerInfo.getEmail());
		id.addTextChangedListener(new SpaceTextWatcher());
		realName.addTextChangedListener(new SpaceTextWatcher());
		email.addTextChangedListener(new SpaceTextWatcher());

		idPhotoFront = (ImageView) findViewById(getId("shoudan_id_photo_front"));
		idPhotoFront.setOnClickListener(this);
		idPhotoBack = (ImageView) findViewById(getId("shoudan_id_photo_back"));
		idPhotoBack.setOnClickListener(this);
		
		btnFaceCheck = (Button) findViewById(getId("face_check"));
		ivFaceCheckForwd = (ImageView) findViewById(getId("forward_face"));
		btnFaceCheck.setOnClickListener(this);
		ivFaceCheckForwd.setOnClickListener(this);
		mrchName = (EditText) findViewById(getId("businessName"));
		mrchName.setText(registerInfo.getMerchantName());
		mrchName.addTextChangedListener(new SpaceTextWatcher());

		TextView area = (TextView) findViewById(getId("userAddress_province"));
		area.setText(registerInfo.getAreaName());
		mrchAddress = (EditText) findViewById(getId("userAddress_homeAddr"));
		mrchAddress.setText(registerInfo.getMerchantAddress());
		mrchAddress.addTextChangedListener(new SpaceTextWatcher());

		mOpenBankEdit = (TextView) findViewById(getId("bankName"));
		mOpenBankEdit.setText(registerInfo.getBankName());
		
		tvOpenBankType = (TextView) findViewById(getId("accountType"));
		
		// INDIVIDUAL_ACCOUNT selects the individual layout with the branch row hidden, and
		// COMPANY_ACCOUNT selects the company layout with the row shown. A value that matches
		// neither branch leaves accountType null and the label as the layout has it.
		if (INDIVIDUAL_ACCOUNT.equals(registerInfo.getAccountType()) || registerInfo.getAccountType() == "") {
			tvOpenBankType.setText("个人账户");			
			accountType = INDIVIDUAL_ACCOUNT;
			personBankInfo.bankBranchCode = registerInfo.getBranchBankCode();
			personBankInfo.bankName =  registerInfo.getBranchBankName();
			setSubBankViewVisibility(View.GONE);
		} else if (COMPANY_ACCOUNT.equals(registerInfo.getAccountType())) {
			tvOpenBankType.setText("企业账户");
			accountType = COMPANY_ACCOUNT;
			setSubBankViewVisibility(View.VISIBLE);
			companyBankInfo.bankBranchCode = registerInfo.getBranchBankCode();
			companyBankInfo.bankName = registerInfo.getBranchBankName();
		}
		
		tvOpenBankType.setOnClickListener(this);
		mOpenBankEdit.setOnClickListener(this);

		mOpenBankBranchEdit = (TextView) findViewById(getId("subBankCode"));
		mOpenBankBranchEdit.setText(registerInfo.getBranchBankName());
		// A branch can only be looked up after a bank is chosen. The displayed bank name and the
		// bank code stored in registerInfo go to BankBranchQueryAct, whose reply onActivityResult
		// handles.
		mOpenBankBranchEdit.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String bankName = mOpenBankEdit.getText().toString().trim();
						if (bankName == null || "".equals(bankName)) {
							showInputTipsDialog("未选择开户行");
							return;
						}
						Intent intent = new Intent(MerchantRegisterActivity.this, BankBranchQueryAct.class);
						Bundle bundle = new Bundle();
						bundle.putString("bankName", bankName);
						bundle.putString("bankCode", registerInfo.getBankCode());
						intent.putExtras(bundle);
						startActivityForResult(intent, QUERY_BANK_BRANCH_RESULT);
					}

				});

		bankAccountNo = (EditText) findViewById(getId("accountNo"));
		bankAccountNo.setText(registerInfo.getAccountNo());
		// Removes spaces before the card-number check, which runs only when the account type is
		// not COMPANY_ACCOUNT.
		bankAccountNo.addTextChangedListener(new SpaceTextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				super.onTextChanged(s, start, before, count);
				if(!COMPANY_ACCOUNT.equals(accountType)){
					isCardNoLegal(accountType, s.toString().replace(" ", ""));
				}
			}
		});

		bankAccountName = (EditText) findViewById(getId("accountName"));
		bankAccountName.setText(registerInfo.getAccountName());
		bankAccountNo.addTextChangedListener(new SpaceTextWatcher());
		bankAccountName.addTextChangedListener(new SpaceTextWatcher());
		findViewById(getId("userAddress_province")).setOnClickListener(this);
		 rgStep = (RadioGroup) findViewById(getId("rg_step")); 
		 rbBaseInfo = (RadioButton) findViewById(getId("rb_base_info"));
		 rbMerchantInfo = (RadioButton) findViewById(getId("rb_merchant_info"));
		 rbBankAccountInfo = (RadioButton) findViewById(getId("rb_bank_account_info"));

		btnPre = (TextView) findViewById(getId("btn_pre_bank"));
		btnPre.setOnClickListener(this);
		btnPre.setText("上一步");
		findViewById(getId("btn_pre_merchant")).setOnClickListener(this);
		findViewById(getId("btn_next_merchant")).setOnClickListener(this);
		((TextView) findViewById(getId("btn_pre_merchant"))).setText("上一步");
		((TextView) findViewById(getId("btn_next_merchant"))).setText("下一步");
		
		registerComfirm = (TextView) findViewById(getId("btn_next_bank"));
		 registerComfirm.setOnClickListener(this);
		registerComfirm.setText("提交审核");
		findViewById(getId("btn_next_baseinfo")).setOnClickListener(this);
		((TextView) findViewById(getId("btn_next_baseinfo"))).setText("下一步");
		layoutBaseInfo = findViewById(getId("layout_base_info"));
		layoutMerchantInfo = findViewById(getId("layout_merchant_info"));
		layoutBankAccountInfo = findViewById(getId("layout_bank_account_info"));
		
		// Underlined text that opens the dialog explaining how to get an F code.
		TextView describeFCodeTxt = (TextView) findViewById(getId("tv_description_f_code"));
		describeFCodeTxt.getPaint().setUnderlineText(true);
		describeFCodeTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showFCodeDescription();
			}
		});

		findViewById(getId("tv_btn_to_write_f")).setOnClickListener(this);

		// Tapping anywhere in the F code row puts focus on its text field.
		findViewById(getId("layout_edit_f_code")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((EditText) findViewById(getId("edit_f_code"))).requestFocus();
			}
		});
		// Has to run last: setOnClickListener makes a view clickable again, so disabling views
		// earlier would be undone by the listeners attached above.
		setDisableView();
  
	}

	// UI edit method begin

	private void setUsrInfoUnEditable() {
		// Locks the identity fields and photo views and marks both photos as set, so
		// isBaseInfoInputValid and canFaceValid pass the photo checks without new pictures.
		isOneModified = true;
		isAnotherModified = true;
		idPhotoFront.setClickable(false);
		idPhotoBack.setClickable(false);
		id.setFocusable(false);
		realName.setFocusable(false);
	}

	/**
	 * Colors a label orange when AppConfig.merchantInfo reports that label view's tag string as
	 * required.
	 */
	private void setEditTagRed() {
		int[] msgs = new int[] { getId("id_tag"), getId("name_tag"), getId("email_tag"), getId("mer_name_tag"),
				getId("mer_addr_tag"), getId("bank_tag"), getId("bank_account_tag"),
				getId("account_name_tag") };
		for (int msg : msgs) {
			if (AppConfig.merchantInfo.isRequiredTag((String) findViewById(msg).getTag())) {
				((TextView) findViewById(msg)).setTextColor(getResources().getColor(getColor("fenvetix_orange")));
			}
		}
	}
	
	/**
	 * Resolves each id name from registerInfo with getId; names with no view in this layout are
	 * skipped, and the rest are made neither clickable nor focusable.
	 */
	private void setDisableView() {
		List<String> list = registerInfo.getDisabledViewIds();
		for (String id : list) {
		  if(null == findViewById(getId(id))){
			  continue;
		  }
		  findViewById(getId(id)).setClickable(false);
		  findViewById(getId(id)).setFocusable(false);
		}
	}

	private void setMerchantInfoUnEdita() {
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
		findViewById(getId("bank")).setClickable(false);
		findViewById(getId("userAddress_province")).setFocusable(false);
		findViewById(getId("userAddress_province")).setClickable(false);
	}

	private void setOpenBackInfo(String bankName, String bankCode) {
		mOpenBankEdit.setText(bankName);
	}

	// UI edit method end

	private Bitmap decodeBitmap(ContentResolver cr, Uri uri) {
		// Decodes in two passes: the first reads only the image bounds, and the second decodes
		// with a power-of-two inSampleSize so that the longer side ends up near 1256. An
		// IOException returns null.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		InputStream is;
		Bitmap bm = null;
		try {
			is = cr.openInputStream(uri);
			// only read the image bounds
			BitmapFactory.decodeStream(is, null, options);

			is.close();
			int height = options.outHeight;
			int width = options.outWidth;
			int SIZE = 1256;
			int scale = 1;
			// Example: a 3000-pixel side gives log(1256/3000)/log(0.5) ≈ 1.26, rounded to 1, so
			// scale 2 and about 1500 pixels; a 5000-pixel side gives ≈ 1.99, rounded to 2, so
			// scale 4 and 1250 pixels. Images with both sides at most 1256 keep scale 1.
			if (height > SIZE || width > SIZE) {
				scale = (int) Math.pow(
						2,
						(int) Math.round(Math.log(SIZE
								/ (double) Math.max(height, width))
								/ Math.log(0.5)));
			}

			// A fresh Options object is needed because the first one has inJustDecodeBounds set,
			// which would make this decode return no bitmap.
			options = new BitmapFactory.Options();
			options.inSampleSize = scale;
			is = cr.openInputStream(uri);
			bm = BitmapFactory.decodeStream(is, null, options);
			is.close();
		} catch (IOException e) {
		}

		return bm;

	}

	/**
	 * Shrinks each photo on its own: a photo with both sides below BITMAP_SIZE is returned as it
	 * is, and any other photo has its longer side scaled to 600 by setBitmapSize. Both arguments
	 * must be non-null.
	 */
	private Bitmap[] decodeBitmap(Bitmap pic1, Bitmap pic2) {

		Bitmap[] bitmap = new Bitmap[2];
		int pic1Height = pic1.getHeight();
		int pic1Width = pic1.getWidth();

		int pic2Height = pic2.getHeight();
		int pic2Width = pic2.getWidth();

		// shrink pictures that reach BITMAP_SIZE

		if (pic1Width < BITMAP_SIZE && pic1Height < BITMAP_SIZE) {
			bitmap[0] = pic1;
		} else {
			bitmap[0] = setBitmapSize(pic1, pic1Width, pic1Height, BITMAP_SIZE);
		}

		if (pic2Width < BITMAP_SIZE && pic2Height < BITMAP_SIZE) {
			bitmap[1] = pic2;
		} else {
			bitmap[1] = setBitmapSize(pic2, pic2Width, pic2Height, BITMAP_SIZE);
		}

		return bitmap;
	}

	/**
	 * scale the bitmap so that its longer side equals target
	 * 
	 * @param bitmap
	 * @param bitmapWidth
	 * @param bitmapHeight
	 * @param target
	 * @return Bitmap
	 */
	private Bitmap setBitmapSize(Bitmap bitmap, int bitmapWidth,
			int bitmapHeight, int target) {
		// Keeps the aspect ratio. With target 600, 1200x800 gives temp 2 and a 600x400 result, and
		// 800x1200 gives 400x600. A square image takes the else branch and becomes 600x600. The
		// int cast truncates the short side.
		if (bitmapWidth > bitmapHeight) {
			double temp = bitmapWidth / (double) target;
			double tempHeight = bitmapHeight / temp;
			return Bitmap.createScaledBitmap(bitmap, target,
					(int) tempHeight, false);
		} else {
			double temp = bitmapHeight / (double) target;
			double tempWidth = bitmapWidth / temp;
			return Bitmap.createScaledBitmap(bitmap, (int) tempWidth,
					target, false);
		}
	}

	/**
	 * Uses DialogCreator's prompt dialog with a fixed error title; the String overload below
	 * builds a CustomDialog instead.
	 */
	private void showInputTipsDialog(int msg) {
		DialogCreator.createInputPromptDialog(this, "信息错误", msg).show();
	}

	private void showInputTipsDialog(String msg) {
		// Plain notice dialog whose only button has an empty click handler.
		CustomDialog dialog = new CustomDialog(this);
        dialog.setTitle("提示");
        dialog.setMessage(msg);
        dialog.setPositiveButton("确定",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
        dialog.show();
	}

	final void showFCodeDescription() {
		// Inflates the how-to-get-an-F-code layout into a styled dialog; the img_cancel view
		// dismisses it, and touches outside are ignored.
		final CustomDialog dialog1 = new CustomDialog(MerchantRegisterActivity.this,getSyle("fenvetix_dianyingpiao_progress_dialog_with_bg"));
        
        LayoutInflater layoutInflater = LayoutInflater.from(MerchantRegisterActivity.this);
        View view = layoutInflater.inflate(getLayout("fenvetix_activity_shoudan_register_howget_fcode"), null);
        final ImageView img_cancel = (ImageView) view.findViewById(getId("img_cancel"));
        img_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog1.dismiss();					
			}
        	
        });
        
        dialog1.setView(view);
        dialog1.setCanceledOnTouchOutside(false);
        dialog1.setCanable(false);
        dialog1.show();
	}

	/**
	 * Runs on the NetExecutor thread after the photo upload. It copies the security parameter from
	 * the "trans_info" TransInfo extra into registerInfo, sends registerInfo through
	 * parseUploadResult, and on failure passes the server message to showErrorMsgAndExitSdk. On
	 * success it opens the success screen and finishes fenvetixPayment's context when that context
	 * is a ValidateActivity. A missing extra throws and ends in the generic network error.
	 */
	final void startResgister() {
		try {
			TransInfo transInfo = (TransInfo)getIntent().getSerializableExtra("trans_info");
			registerInfo.setSecurityParam(transInfo.getSecurityParam());

			ApiResponse response = CashierApi2.getInstance().parseUploadResult(registerInfo);
			if (!response.isSuccess()) {
				showErrorMsgAndExitSdk(response.getMessage());
				return;
			}
			JSONObject dataStr = response.getData();
			if(dataStr != null) {
				dataStr.optString("securityParam");
			}
			Intent intent = new Intent(this,
					MerchantRegisterSucceedActivity.class);
			startActivity(intent);
            if (fenvetixPayment.getContext() != null && fenvetixPayment.getContext() instanceof ValidateActivity) {
                ValidateActivity act = (ValidateActivity) fenvetixPayment.getContext();
                act.finish();
            }
		} catch (Exception e) {
			CashierUtils.logException(e);
			showErrorMsgAndExitSdk("网络连接异常");
		}
	}

	/**
	 * Validates only the current step; a checked id that matches none of the three steps counts as
	 * valid.
	 */
	protected boolean isInputValid() {
		int checkedId = rgStep.getCheckedRadioButtonId();
		if (checkedId == getId("rb_base_info")) {
			if (!isBaseInfoInputValid()) {
				return false;
			}
		} else if (checkedId == getId("rb_merchant_info")) {
			if (!isMerchantInfoInputValid()) {
				return false;
			}
		} else if (checkedId == getId("rb_bank_account_info")) {
			if (!isBankAccountInfoInputValid()) {
				return false;
			}
			
		}
		return true;
	}

	/**
	 * 检查基本信息输入
	 * 
	 * @return true: 输入合法
	 */
	private boolean isBaseInfoInputValid() {
		// The order of checks decides which toast the user sees first: name, email, ID number,
		// front photo, back photo, then face check. Each valid field is saved into registerInfo
		// before the next check runs.
		String realname = realName.getText().toString().trim();
		if (realname.length() == 0) {
			CashierUtils.showToast("您未输入真实姓名,或者输入不正确");
			return false;
		}
		registerInfo.setRealName(realname);
		String emailAddr = email.getText().toString().trim();
		if (emailAddr.length() == 0
				|| !CashierUtils.isValidEmail(emailAddr)) {
			CashierUtils.showToast("您未输入电子邮件,或者输入不正确");
			return false;
		}
		registerInfo.setEmail(emailAddr);

		registerInfo.setCertType("ID");
		String certNo = id.getText().toString().trim();
		if (certNo.length() == 0
				|| !CashierUtils.isValidIdCard(certNo)) {
			CashierUtils.showToast("您未输入身份证号,或者输入不正确");
			return false;
		}
		registerInfo.setCertNo(certNo);

		if (!isOneModified) {
			CashierUtils.showToast("请选择身份证正面照");
			return false;
		}

		if (!isAnotherModified) {
			CashierUtils.showToast("请选择身份证反面照");
			return false;
		}
		
		// The face check is the last gate, so a step whose fields are all correct still stops here
		// until faceRecognition has seen code "00".
		if (!faceAuthentication) {
			CashierUtils.showToast("请进行人脸识别");
			return false;
		}
		return true;
	}

	final boolean isCardNoLegal(String accountType, String cardNo) {
		return true;
	}

	/**
	 * 检查商户信息输入
	 * 
	 * @return true: 输入合法
	 */
	private boolean isMerchantInfoInputValid() {
		// Two length rules apply: at least 7 characters, and at most 64 bytes in GBK.
		String merchantName = mrchName.getText().toString().trim();
		if (merchantName.length() < 7) {
			CashierUtils.showToast("商户名称不小于七位");
			return false;
		}
		if(!CashierUtils.isValidMerchantName(merchantName)){
			CashierUtils.showToast("商户名仅支持中文、字母、数字及半角括号、逗号和句号");
			return false;
		}else {
			try {
				// Reading the GBK bytes again as ISO8859_1 gives one char per byte, so the length
				// equals the GBK byte count, in which a Chinese character counts 2 and a letter or
				// digit counts 1. For example, 30 Chinese characters plus 5 letters make 65 and
				// are rejected. If the encoding is unavailable, the check is skipped.
				String merchantNameAscii = new String(merchantName.getBytes("GBK"), "ISO8859_1");
				if(merchantNameAscii.length() > 64){
					CashierUtils.showToast("商户名称过长");
					return false;
				}
			} catch (Exception e) {
				if (AppConfig.debug) {
					Log.d(getClass().getName(), "Unsupported encoding", e);
				}
			}
		}
		registerInfo.setMerchantName(merchantName);
		
		// The area check reads the code stored in registerInfo, not the label text that the area
		// dialog sets.
		if ("".equals(registerInfo.getAreaCode())) {
			CashierUtils.showToast("请选择地区");
			return false;
		}

		String merAddress = mrchAddress.getText().toString().trim();
		if ("".equals(merAddress)) {
			CashierUtils.showToast("您未输入经营地址,或者输入不正确");
			return false;
		}
		registerInfo.setMerchantAddress(merAddress);

		return true;
	}

	/**
	 * 检查收款账户信息输入
	 * 
	 * @return true: 输入合法
	 */
	private boolean isBankAccountInfoInputValid() {
		// Saves the account type before any check, so it stays stored even when validation fails.
		registerInfo.setAccountType(accountType);
		String bankType = tvOpenBankType.getText().toString().trim();
		if (null == bankType || "".equals(bankType)) {
			CashierUtils.showToast("请选择账户类型");
			return false;
		}
		if (!checkBox.isChecked()) {
			CashierUtils.showToast("请阅读并勾选收款宝业务合作协议");
			return false;
		}
		if (!"个人账户".equals(bankType) && !"企业账户".equals(bankType)) {
			CashierUtils.showToast("请选择账户类型");
			return false;
		}
		// A non-empty bank code in registerInfo is what counts as a chosen bank; updateBankInfo
		// sets it and initBankInfo clears it.
		if(registerInfo.getBankCode() != null && registerInfo.getBankCode().length() != 0){
			if(INDIVIDUAL_ACCOUNT.equals(accountType)){
				// Individual accounts send an empty branch code; company accounts need a branch
				// label and send the code stored in companyBankInfo.
				registerInfo.setBranchBankCode("");
			} else {
				String bankBracnchName = mOpenBankBranchEdit.getText().toString().trim();
				if (bankBracnchName == null || "".equals(bankBracnchName)) {
					showInputTipsDialog("未选择支行");
					return false;
				}
				registerInfo.setBranchBankCode(companyBankInfo.bankBranchCode);
			}
			String accountNo = bankAccountNo.getText().toString().trim().replace(" ", "");

                
			// Spaces are removed first, so "6222 0000 1111" counts as 12 characters; lengths from
			// 1 to 32 pass.
			if (accountNo.length() <= 0 || accountNo.length() > 32) {
				CashierUtils.showToast("您未输入银行帐号,或者输入不正确");
				return false;
			}
			registerInfo.setAccountNo(accountNo);
			
			String accountName = bankAccountName.getText().toString().trim();
			if (accountName.length() == 0) {
				CashierUtils.showToast("您未输入开户名,或者输入不正确");
				return false;
			}else if(INDIVIDUAL_ACCOUNT.equals(accountType) && !accountName.equals(registerInfo.getRealName())){
				CashierUtils.showToast("真实姓名和开户姓名必须一致");
				return false;
			}
			registerInfo.setAccountName(accountName);

		} else {
			CashierUtils.showToast("未选择开户行");
			return false;
		}
		 return true;
		
	}

	/**
	 * The caller must have set mOpenBankInfo. The branch label is cleared because a branch from
	 * the previous bank no longer applies.
	 */
	private void updateBankInfo() {
		mOpenBankEdit.setText(mOpenBankInfo.bankName);
		registerInfo.setBankName(mOpenBankInfo.bankName);
		registerInfo.setBankCode(mOpenBankInfo.bankCode);
		
		mOpenBankBranchEdit.setText("");
	}
	
	/**
	 * Lets the user pick individual or company from a two-item list: position 1 is company and
	 * shows the branch row, and position 0 is individual and hides it. Any pick clears the bank,
	 * account and branch fields through initBankInfo, even when the type stays the same.
	 */
	private void showPrivateOrPublicBankType() {
		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		final String[] array = new String[]{"个人账户","企业账户"};
		ListView listView = new ListView(this);
		listView.setBackgroundColor(Color.WHITE);
		ArrayAdapter<String> areaAdapter = new ArrayAdapter<String>(this, ResourceUtil.getLayoutResId(this, "fenvetix_select_phone_number_item"),array);
		listView.setAdapter(areaAdapter);

		 final CustomDialog dialog = new CustomDialog(this);
         dialog.setTitle("请选择账户类型");

		dialog.setView(listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				
				tvOpenBankType.setText(array[position]);
				if(1 == position) {
					accountType = COMPANY_ACCOUNT;
					setSubBankViewVisibility(View.VISIBLE);
				} else {
					accountType = INDIVIDUAL_ACCOUNT;
					setSubBankViewVisibility(View.GONE);
				}
				initBankInfo();
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});
		dialog.setCanable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Shows or hides the branch row and its separator together.
	 */
	final void setSubBankViewVisibility(int visibility) {
		findViewById(getId("shoudan_openbank_branch")).setVisibility(visibility);
		findViewById(getId("subbank_seperater")).setVisibility(visibility);
	}
	
	
	/**
	 * The first call builds the province list on a NetExecutor thread and shows the dialog back on
	 * the UI thread. Later calls reuse the cached dialog, so the null list passed then never
	 * builds a spinner.
	 */
	private void getChina() {
		if (areaSelecitonDialog == null) {
			NetExecutor.execute("get china", new Runnable() {
	    		@Override
	    		public void run() {
	    			String[] province = { "北京市", "安徽省", "福建省", "甘肃省", "广东省", "广西壮族自治区", "贵州省", "海南省",
	    					"河北省", "黑龙江省", "河南省", "湖北省", "湖南省", "吉林省", "江苏省", "江西省", "辽宁省", "内蒙古自治区",
	    					"宁夏回族自治区", "青海省", "陕西省", "上海市", "四川省", "山东省", "山西省", "天津市", "新疆维吾尔自治区", "西藏自治区",
	    					"云南省", "浙江省", "重庆市", "香港特别行政区", "澳门特别行政区", "中国台湾省" };
	    			final List<String> data = new ArrayList<String>();
	    			for (int i = 0; i < province.length; i++) {
	    				data.add(province[i]);
	    			}
	    			runOnUiThread(new Runnable() {
	    				@Override
	    				public void run() {
	    					showAreaSelectionDialog(data);
	    				}
	    			});
	    		}
	    	});
		} else {
			showAreaSelectionDialog(null);
		}
	}

	/**
	 * Dialog builder that keeps the province spinner so the positive button can read the
	 * selection; given a null list, the spinner gets no adapter.
	 */
	class SpinnerDialog extends AlertDialog.Builder {
		Spinner provinceSpinner;

		public SpinnerDialog(Context context,List<String> displayObjects) {
			super(context);
			final View locationSpinner = getLayoutInflater().inflate(
					getLayout("fenvetix_area_spinner"), null);
			provinceSpinner = (Spinner) locationSpinner.findViewById(getId("p_spinner"));
			if (displayObjects != null) {
				provinceSpinner.setAdapter(new ArrayAdapter<String>(context,
						android.R.layout.simple_spinner_item, displayObjects));
			}
			setView(locationSpinner);
		}
	
	}

	/**
	 * Builds the dialog only once. OK copies the selected province into the area label, and
	 * nothing else here changes; cancel just closes the dialog.
	 */
	final void showAreaSelectionDialog(List displayObjects) {
		if(areaSelecitonDialog == null){
			final SpinnerDialog dialog = new SpinnerDialog(this,displayObjects);
			dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					String provinceName = (String) dialog.provinceSpinner.getSelectedItem();
					if (provinceName != null) {
						TextView area = (TextView) findViewById(getId("userAddress_province"));
						area.setText(provinceName);
					}
				}
			});
	
			dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					return;
				}
			});

			areaSelecitonDialog = dialog.create();
		}
		areaSelecitonDialog.show();
	}

	/**
	 * Clears the bank choice and account fields in both the views and registerInfo; the branch
	 * codes held in the BankInfo objects stay as they are.
	 */
	final void initBankInfo() {
		mOpenBankInfo = null;
		mOpenBankEdit.setText("");
		bankAccountNo.setText("");
		bankAccountName.setText("");
		mOpenBankBranchEdit.setText("");
		registerInfo.setBankName("");
		registerInfo.setBankCode("");
	}
	
	/**
	 * Only posts LOADING_ID_PIC_FINISHED from a new thread, after which handleMessage draws
	 * whatever photo1 and photo2 already hold.
	 */
	private void getIdCardPicture(final String certNo, final String certName){
		new Thread(new Runnable() {

			@Override
			public void run() {
				defaultHandler.sendEmptyMessage(LOADING_ID_PIC_FINISHED);
			}
		}).start();

	}
	
	/**
	 * startActivityForResult returns at once, so changing clickIndex afterwards still happens
	 * before onActivityResult runs on the same thread; only the _1 states get promoted.
	 */
	private void takePhotos(){
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, REQ_CODE_CAMERA);
        if (clickIndex == PHOTO_1_CLICK_1) {
            clickIndex = PHOTO_1_CLICK_2;
        } else if (clickIndex == PHOTO_2_CLICK_1) {
            clickIndex = PHOTO_2_CLICK_2;
        }
	}

	/**
	 * Sends the warning only when the count reaches exactly 2, so it fires once; later failures
	 * move past 2 without any message.
	 */
	final void upCheckFCodeCount() {
		checkFCodeCount++;
		if (checkFCodeCount == 2) {
			defaultHandler.sendEmptyMessage(FCODE_COUNT_WILL_OUT);
		}
	}
	
	/**
	 * Advances one step: from base to merchant, and from merchant to bank, it slides the old
	 * layout out to the left, slides the new one in, and recolors the finished step's radio
	 * button. On the bank step it instead disables submit and starts the upload. Submit is enabled
	 * again by an upload exception, by FCODE_TIME_OUT, or in onResume.
	 */
	private void showNext() {
		int checkId = rgStep.getCheckedRadioButtonId();
		if (checkId == getId("rb_base_info")) {
			 rbMerchantInfo.setChecked(true);
			 btnPre.setVisibility(View.VISIBLE);
			 layoutBaseInfo.setVisibility(View.INVISIBLE);
			 rbBaseInfo.setBackgroundResource(getDrawable("fenvetix_bg_corner_blue_shape"));
			 rbBaseInfo.setTextColor(getResources().getColor(getColor("fenvetix_deepgray")));
			 layoutBaseInfo.clearAnimation();
			 layoutBaseInfo.startAnimation(leftoutanimation);
			 layoutMerchantInfo.setVisibility(View.VISIBLE);
			 layoutMerchantInfo.clearAnimation();
			 layoutMerchantInfo.startAnimation(leftinanimation);
			 // The toolbar back button is hidden past the first step, so the user goes back with
			 // the in-form Previous buttons.
			 navigationBar.setBackVisibility(View.INVISIBLE);
		} else if (checkId == getId("rb_merchant_info")) {
			 rbBankAccountInfo.setChecked(true);
			 layoutMerchantInfo.setVisibility(View.INVISIBLE);
			 rbMerchantInfo.setBackgroundResource(getDrawable("fenvetix_bg_corner_blue_shape"));
			 rbMerchantInfo.setTextColor(getResources().getColor(getColor("fenvetix_deepgray")));
			 layoutMerchantInfo.clearAnimation();
			 layoutMerchantInfo.startAnimation(leftoutanimation);
			 layoutBankAccountInfo.setVisibility(View.VISIBLE);
			 layoutBankAccountInfo.clearAnimation();
			 layoutBankAccountInfo.startAnimation(leftinanimation);
			 // Individual accounts must be held by the registrant, so the name field is filled
			 // with the saved real name and locked; company accounts get an editable field.
			 if(accountType == INDIVIDUAL_ACCOUNT){
				 bankAccountName.setEnabled(false);
				 bankAccountName.setFocusable(false);
				 bankAccountName.setFocusableInTouchMode(false);
				 bankAccountName.setText(registerInfo.getRealName());
			 }else{
				 bankAccountName.setEnabled(true);
				 bankAccountName.setFocusable(true);
				 bankAccountName.setFocusableInTouchMode(true);
			 }
		} else if (checkId == getId("rb_bank_account_info")) {
			// Disabled before the thread starts, so a second tap cannot launch a second upload.
			disableView(registerComfirm);
			registerThread();
		}
	}

	/**
	 * Reverses showNext using the rightward animations; from the merchant step it also brings back
	 * the toolbar back button. Only these two steps have a way back.
	 */
	private void showPre() {
		int checkId = rgStep.getCheckedRadioButtonId();
		if (checkId == getId("rb_merchant_info")) {
			 btnPre.setVisibility(View.INVISIBLE);
			 rbMerchantInfo.setBackgroundResource(getDrawable("fenvetix_bg_radio_selector"));
			 rbMerchantInfo.setTextColor(getResources().getColorStateList(getColor("fenvetix_text_blue_white_rg_selector")));
			 rbBaseInfo.setTextColor(getResources().getColor(getColor("fenvetix_text_blue_white_rg_selector")));
			 rbBaseInfo.setChecked(true);
			 layoutMerchantInfo
					.setVisibility(View.INVISIBLE);
			 layoutMerchantInfo.clearAnimation();
					layoutMerchantInfo.startAnimation(rightoutanimation);
			layoutBaseInfo.setVisibility(View.VISIBLE);
			layoutBaseInfo.clearAnimation();
			layoutBaseInfo.startAnimation(rightinanimation);
			realName.setGravity(Gravity.CENTER_VERTICAL);
			navigationBar.setBackVisibility(View.VISIBLE);
		} else if (checkId == getId("rb_bank_account_info")) {
			 rbMerchantInfo.setChecked(true);
			 rbBankAccountInfo.setBackgroundResource(getDrawable("fenvetix_bg_radio_selector"));
			 rbMerchantInfo.setTextColor(getResources().getColor(getColor("fenvetix_text_blue_white_rg_selector")));
			 layoutBankAccountInfo
					.setVisibility(View.INVISIBLE);
					layoutBankAccountInfo.startAnimation(rightoutanimation);
			layoutMerchantInfo.setVisibility(View.VISIBLE);
			layoutMerchantInfo.startAnimation(rightinanimation);
		}

	}

	/**
	 * Uploads the liveness bytes on a NetExecutor thread. Code "0000" passes on the server's
	 * recognition code and info. Code "0034" maps to code "02" and any other code to "01", both
	 * with the server message. Only a recognition code of "00" counts as passed in
	 * faceRecognition.
	 */
	private void upLoadFileFace(final String realname, final String idnumber,
			final byte[] file) {

		NetExecutor.execute("upLoadFileFace",new Runnable() {
			@Override
			public void run() {
				ApiResponse2 result = ApiClient.getInstance().uploadFace(realname, idnumber, file);
				if("0000".equals(result.code)){
					JSONObject data = (JSONObject)result.data;
					handleResult(data.optString("faceRecognitionResultCode"), "",
							data.optString("faceRecognitionResultInfo"));
				}else if("0034".equalsIgnoreCase(result.code)){ //同一账户人脸超限
					commitGetFaceImgFail("02","",result.msg);
				}else{
					commitGetFaceImgFail("01","03",result.msg);
				}
			}
		});
	}

	/**
	 * Runs handleResult on another executor thread; handleResult uses only the code and message.
	 */
	final void commitGetFaceImgFail(final String code, final String status, final String msg) {
		NetExecutor.execute("commitGetFaceImgFail", new Runnable() {
			@Override
			public void run() {
				handleResult(code, status, msg);
			}
		});
	}

	/**
	 * Can be called from any thread, because it switches to the UI thread before touching views.
	 */
	final void handleResult(String code,String status, String msg) {
		final String faceRecognitionResultCode  =code;
		final String faceRecognitionResultInfo  =msg;
		runOnUiThread(new Runnable() {
			public void run() {
				faceRecognition(faceRecognitionResultCode,faceRecognitionResultInfo);
				
			}
		}); 
	}

	// 人脸识别
	final void faceRecognition(final String resultCode,final String msg) {
		// Success locks the name and ID fields, so the verified identity cannot be edited
		// afterwards, and disables the face button. Any other code shows the message and makes the
		// button usable again.
		if("00".equals(resultCode)) {
			faceAuthentication = true;
			Toast.makeText(this, "恭喜您、认证成功", Toast.LENGTH_SHORT).show();
			realName.setGravity(Gravity.CENTER_VERTICAL);
			id.setGravity(Gravity.CENTER_VERTICAL);
			email.setGravity(Gravity.CENTER_VERTICAL);
			btnFaceCheck.setText("已认证");
			btnFaceCheck.setTextColor(Color.parseColor("#03aaf3"));
			btnFaceCheck.setClickable(false);
			btnFaceCheck.setEnabled(false);
			ivFaceCheckForwd.setVisibility(View.INVISIBLE);
			realName.setEnabled(false);
			id.setEnabled(false);
		}else{
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			faceAuthentication = false;
			btnFaceCheck.setText("去认证");
			btnFaceCheck.setTextColor(Color.parseColor("#FF8308"));
			btnFaceCheck.setClickable(true);
			btnFaceCheck.setEnabled(true);
		}
	}

	/**
	 * Runs for messages sent through defaultHandler; every message, handled here or not, is also
	 * passed on to the base class afterwards.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		int what = msg.what;
		if (what == MESSAGE_WHAT_ENABLE_BUTTON) {
			enableView(registerComfirm);
		} else if (what == LOADING_ID_PIC_FINISHED) {
			ImageView front = (ImageView) findViewById(getId("shoudan_id_photo_front"));
			if (photo1 != null) {
				// With authStatus "REJECT" the photo is shown as it is; otherwise a copy
				// transformed by ImageUtils2.transformBitmap is scaled into the view.
				front.setImageBitmap(Bitmap.createScaledBitmap(authStatus.equals("REJECT") ? photo1
						: ImageUtils2.transformBitmap(photo1), idPhotoFront.getWidth(),
						idPhotoFront.getHeight(), false));
				isOneModified = true;
			}
			ImageView back = (ImageView) findViewById(getId("shoudan_id_photo_back"));
			if (photo2 != null) {
				back.setImageBitmap(Bitmap.createScaledBitmap(authStatus.equals("REJECT") ? photo2
						: ImageUtils2.transformBitmap(photo2), idPhotoBack.getWidth(),
						idPhotoBack.getHeight(), false));
				isAnotherModified = true;
			}
		} else if (what == FCODE_TIME_OUT) {
			((EditText) findViewById(getId("edit_f_code"))).setText("");
			((EditText) findViewById(getId("edit_f_code"))).setEnabled(false);
			((EditText) findViewById(getId("edit_f_code"))).setFocusable(false);
			((EditText) findViewById(getId("edit_f_code"))).setFocusableInTouchMode(false);
			CashierUtils.showToast("F码错误次数超限");
			enableView(registerComfirm);
		} else if (what == FCODE_COUNT_WILL_OUT) {
			CashierUtils.showToast("您还剩最后一次输入F码的机会");
		}
		return super.handleMessage(msg);
	}

	/**
	 * Dispatches on the view id in a fixed order; every id except the face buttons returns as soon
	 * as it is handled.
	 */
	@Override
	public void onClick(View v) {

		if (v.getId() == getId("accountType")) {		
			// In modes 1, 2 and 4 the account type cannot be changed here, and the tap is ignored.
			if(AppConfig.mode != 2 && AppConfig.mode != 1){
				if(AppConfig.mode == 4){
					return;
				}
				showPrivateOrPublicBankType();
			}
			return;
		}
		if (v.getId() == getId("tv_btn_to_write_f")) {
			findViewById(getId("edit_f_code")).setVisibility(View.VISIBLE);
			findViewById(getId("tv_btn_to_write_f")).setVisibility(View.GONE);
			return;
		}
		if (v.getId() == getId("bankName")) {
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
			String bankType = tvOpenBankType.getText().toString().trim();
			// A blank type label blocks the bank list; company accounts ask CommonBankListActivity
			// for list "18X_2", and others ask for "18X".
			if (tvOpenBankType == null || "".equals(bankType)) {
				showInputTipsDialog("未选择账户类型");
				return;
			}
			Intent intent = CommonBankListActivity.getIntent(this, "", accountType.equals(COMPANY_ACCOUNT) ? "18X_2"
					: "18X");
			startActivityForResult(intent, REQUEST_OPENBANK_LIST);
			return;
		}
		if (v.getId() == getId("btn_next_baseinfo")
				|| v.getId() == getId("btn_next_bank")
				|| v.getId() == getId("btn_next_merchant")) {
			// All three Next buttons share this path; which check runs depends on the current
			// step, not on the button pressed.
			if (isInputValid()) {
				showNext();
			}
			return;
		}
		if (v.getId() == getId("btn_pre_bank")
				|| v.getId() == getId("btn_pre_merchant")) {
			showPre();
			return;
		}
		if (v.getId() == getId("shoudan_id_photo_front")) {
			// takePhotos leaves this index unchanged, so the result goes to the front photo.
			clickIndex = PHOTO_1_CLICK_2;
			takePhotos();
			return;
		}
		if (v.getId() == getId("shoudan_id_photo_back")) {
			// The camera result goes to the back photo.
			clickIndex = PHOTO_2_CLICK_2;
			takePhotos();
			return;
		}
		if (v.getId() == getId("userAddress_province")) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
			getChina();
			return;
		}
		
		// Liveness capture starts only after the name, ID number and both photos pass
		// canFaceValid.
		if (v.getId() == getId("face_check") || v.getId() == getId("forward_face")) {
			if(canFaceValid()){
				checkFaceCameraPermission(id.getText().toString(), realName.getText().toString());
			}
		}
		return;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * The layout must be set before initUI, which looks up every view by id.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayout("fenvetix_activity_merchant_register"));
		initUI();
	}

	/**
	 * Frees the memory of the full-size photos; the scaled copies held by the views are not
	 * recycled here.
	 */
	@Override
	protected void onDestroy() {
		if (photo1 != null) {
			photo1.recycle();
		}
		if (photo2 != null) {
			photo2.recycle();
		}
		super.onDestroy();
	}
	
	/**
	 * Re-enables submit every time the screen comes back to the foreground.
	 */
	@Override
	protected void onResume() {
		enableView(registerComfirm);
		super.onResume();
	}

	/**
	 * Touches that reach the activity, which are those no view consumed, hide the keyboard on
	 * touch-down.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN && getCurrentFocus() != null
				&& getCurrentFocus().getWindowToken() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		return super.onTouchEvent(event);
	}
}
