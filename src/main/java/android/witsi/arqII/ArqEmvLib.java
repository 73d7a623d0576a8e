/*
 * Wraps an EMV session on a remote device behind numbered commands, each sent as a frame under the
 * single command class CMD_TYPE_EMVLIB through the inherited sendMessage or sendRecvMessage. A
 * transaction starts with startEmv, then the resp* methods answer prompts and notices from the
 * device, and the req* methods send PIN and amount results and wait for a status; stopEmv or
 * abortEmv ends the session. Calls that expect a reply read a 16-bit status with getFrameRespond
 * and map it to negative int codes, and then read payload bytes with getFrameData. The optional
 * listener is registered under the EMV command class when a session or an input step starts, and
 * removed when it ends.
 */
package android.witsi.arqII;

import android.content.Context;

import java.io.Serializable;

public class ArqEmvLib extends ArqServerFunction {
	/**
	 * Command class byte sent as the first frame code by every method here except abortEmv, which
	 * sends 0x00/0x00; the listener is also keyed by this value masked to 0..255.
	 */
	private static final byte CMD_TYPE_EMVLIB = (byte) 0xe0;
	private static final byte CMD_START_EMV = (byte) 0x01;
	private static final byte CMD_STOP_EMV = (byte) 0x02;
	private static final byte CMD_GET_EMV_DATA = (byte) 0x03;
	private static final byte CMD_REQUEST_PIN_INPUT_DONE = 14;
	private static final byte CMD_REQUEST_INPUT_MONEY_DONE = 16;

	/**
	 * Sub-command codes for the resp* replies, each sent with a two-byte zero prefix and no reply
	 * read.
	 */
	private static final byte RSPD_PWDN_NFC_NOTICE = 4;
	private static final byte RSPD_DISP_PROMPT_DIALOG = 5;
	private static final byte RSPD_CONFIRM_DIALOG = 6;
	private static final byte RSPD_SELECT_ACCOUNT_DIALOG = 7;
	private static final byte RSPD_BANK_REFER_DIALOG = 8;
	private static final byte RSPD_APPLIST_SELECT_DIALOG = 9;
	private static final byte RSPD_CREDENTIALS_CONFIRM_DIALOG = 10;
	private static final byte RSPD_PIN_INPUT_NOTICE = 11;
	private static final byte RSPD_PIN_NUMBER_NOTICE = 12;
	private static final byte RSPD_PIN_INPUT_DONE_NOTICE = 13;
	private static final byte RSPD_INPUT_MONEY_NOTICE = 15;
	private static final byte RSPD_INPUT_MONEY_DONE_NOTICE = 17;
	private static final byte RSPD_INPUT_MONEY_VALUE_NOTICE = 18;

	private static final byte CMD_EMV_GET_LOG_FMT = 0x13;
	private static final byte CMD_EMV_GET_LOG_DATA = 0x14;

	/**
	 * Status words compared with getFrameRespond; anything not listed falls into each method's
	 * generic error code.
	 */
	private static final short EMVLIB_LOAD_FAILED = (short) 0xE001;
	private static final short EMVLIB_GET_DATA_FAILED = (short) 0xE002;
	private static final short EMVLIB_SUCCESS = (short) 0x0000;
	private static final short EMVLIB_COMMON_GET_LOG_FMT_FAIL = (short) 0xE003;
	private static final short EMVLIB_COMMON_GET_LOG_NULL = (short) 0xE004;
	private static final short EMVLIB_COMMON_GET_LOG_RECROD_FAIL = (short) 0xE005;

	/**
	 * Every enum here is sent as its ordinal in one byte, so reordering constants changes the
	 * values on the wire; here CANCEL is 0 and Credit is 4.
	 */
	public enum AccountSelRes implements Serializable
	{
		CANCEL ,
		Default ,
		Savings ,
		Cheque_Debit ,
		Credit ,
	}
	
	public enum TransRes  implements Serializable
	{
		TRAN_OTHER,
		TRAN_ACCEPT,
	}
	/**
	 * ESC=0, ENTER=1, BACKSPACE=2 by ordinal, as respConfirmDialog and reqInputAmountDone send it;
	 * reqPinInputDone uses its own mapping instead.
	 */
	public enum ConfirmRes  implements Serializable
	{
		ESC,
		ENTER,
		BACKSPACE,
	}
	public enum IssReqRes  implements Serializable
	{
		CANCEL , ACCEPT , DENIAL,
	}
	/**
	 * Null when the two-argument constructor is used, which makes every register and unregister
	 * helper a no-op.
	 */
	private ArqReceiverListener mListener;

	public ArqEmvLib(Context context, ArqService service, ArqReceiverListener listener) {
		super(context, service);
		this.mListener = listener;
	}

	public ArqEmvLib(Context context, ArqService service) {
		super(context, service);
	}
	
	/**
	 * The three register helpers differ only by name: each registers the same listener under the
	 * EMV command class, and each returns at once when there is no listener.
	 */
	private void registerAll()	
	{
		if(mListener == null){
			return;
		}
		registerListener(mListener, CMD_TYPE_EMVLIB & 0xff);	

	}
	private void registerInputAmt()	
	{
		if(mListener == null){
			return;
		}
		registerListener(mListener, CMD_TYPE_EMVLIB & 0xff);	
	}
	private void registerInputPin()	
	{
		if(mListener == null){
			return;
		}
		registerListener(mListener, CMD_TYPE_EMVLIB & 0xff);	
	}
	
	public void unRegisterAll()
	{
		if(mListener == null){
			return;
		}
		unregisterListener(mListener);
	}
	/**
	 * 
	 * @param emvTrans
	 * @return 
	 * 		0:success
	 * 		-1:exception
	 * 		-2:bad arguments
	 * 		-3:load lib failed
	 * 		-4:other error
	 */
	public int startEmv(EmvParam emvTrans) {
		// Sends the parameter block with sendMessage and reads only the status word; no EMV result
		// data is read here.
		int ret = 0;
		byte[] buffer = new byte[1024];
		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();

		if (emvTrans == null) {
			android.util.Log.e("startEmv", "Bad args: emvTrans == null.");
			return -2;
		}

		// outEmvParam writes into the 1024-byte buffer from offset 0 and returns the count, so
		// only that many bytes go out.
		ret = emvTrans.outEmvParam(buffer, 0);
		transceiver.appendParameter(buffer, ret);

		// Start...
		ret = sendMessage(CMD_TYPE_EMVLIB, CMD_START_EMV, transceiver);
		if (ret < 0) {
			android.util.Log.e("startEmv", "IO Error!");
			return -1;
		}
		// Registration happens as soon as the send succeeds, before the status is checked, so the
		// listener stays registered even when -3 or -4 is returned.
		registerAll();
		short respond = transceiver.getFrameRespond();
		if (respond == EMVLIB_SUCCESS) {
			return 0;
		} else if (respond == EMVLIB_LOAD_FAILED) {
			return -3;
		} else {
			return -4;
		}
	}
	/**
	 * Sends the parameters and waits up to 120 seconds for the final result, which is handed to
	 * emvReturn; unlike the one-argument form, it never registers the listener.
	 */
	public int startEmv(EmvParam emvParam,EmvReturn emvReturn){
		int ret = 0;
		byte[] buffer = new byte[1024];
		byte[] tmp;
		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();
		if (emvParam == null) {
			android.util.Log.e("startEmv", "Bad args: emvTrans == null.");
			return -2;
		}
		transceiver.setArqTimeOut(120 * 1000);
		ret = emvParam.outEmvParam(buffer, 0);
		transceiver.appendParameter(buffer, ret);
		// Start...
		ret = sendRecvMessage(CMD_TYPE_EMVLIB, CMD_START_EMV, transceiver);
		if (ret < 0) {
			android.util.Log.e("startEmv", "IO Error!");
			return -1;
		}
		short respond = transceiver.getFrameRespond();
		if (respond == EMVLIB_SUCCESS) {
			// get emv return data
			int datalen = transceiver.getFrameDataLen();
			int readlen = transceiver.getFrameData(buffer, 0, datalen);
			if(readlen != datalen){
				return -4;
			}
			// emvReturn receives a copy with two zero bytes in front of the frame data, read from
			// offset 0; with 10 data bytes it gets a 12-byte array.
			tmp = new byte[readlen + 2];
			tmp[0] = 0;
			tmp[1] = 0;
			System.arraycopy(buffer, 0, tmp, 2, readlen);
			emvReturn.inEmvReturn(tmp, 0);
			return 0;
		} else if (respond == EMVLIB_LOAD_FAILED) {
			return -3;
		} else {
			return -4;
		}
	}
	//other process 
	public int abortEmv(){
		// Unregistering comes first so no further callbacks arrive even if the send fails.
		unRegisterAll();
		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();
		// Both codes are 0x00 and the frame has no parameters, unlike every other command here.
		int ret = sendMessage((byte) 0x00, (byte) 0x00, transceiver);
		if(ret <0)
		{
			android.util.Log.e("abortEmv", "IO Error!");
			return -1;
		}
		return 0;
	}

	/**
	 * 
	 * @param cardType
	 * @param result
	 * @return 
	 * 		0:success
	 * 		-1:exception
	 * 		-2:bad arguments
	 * 		-3:other error
	 */
	public int stopEmv(EmvParam.TransMode cardType, TransRes result) {
		int ret = 0;
		// The listener is removed before the arguments are checked, so a -2 return still ends
		// callbacks.
		unRegisterAll();
		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();

		if ((cardType == null) || (result == null)) {
			android.util.Log.e("stopEmv", "Bad args: (cardType == null) || (result == null)");
			return -2;
		}

		// Timeout...
		transceiver.setArqTimeOut();

		// Two parameter bytes, the ordinals of cardType and result; for example TRAN_ACCEPT goes
		// out as 1.
		transceiver.appendParameter((byte) cardType.ordinal());
		transceiver.appendParameter((byte) result.ordinal());

		ret = sendRecvMessage(CMD_TYPE_EMVLIB, CMD_STOP_EMV, transceiver);
		if (ret < 0) {
			android.util.Log.e("stopEmv", "IO Error!");
			return -1;
		}

		short respond = transceiver.getFrameRespond();
		if (respond == EMVLIB_SUCCESS) {
			android.util.Log.e("stopEmv", "Stop emv Processing success.");
			return 0;
		} else {
			android.util.Log.e("stopEmv","serious error: respond = " + respond + "; ret = "+ ret);
			return -3;
		}
	}

	/**
	 * 
	 * @param numOfTag
	 * @param tagBuf
	 * @param tlvBuf
	 * @param msdelay
	 * @return 
	 * 		return data length, successful
	 * 		-1:exception
	 * 		-2:bad arguments
	 * 		-3:Get Data failed
	 * 		-4:other error
	 */
	public int getEmvData(int numOfTag, int[] tagBuf, byte[] tlvBuf, int msdelay) {
		byte[] msgBuf = new byte[2];
		int msglen = 0;
		int ret = 0;
		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();

		// tagBuf may be null, in which case no tags are sent; when present it must hold at least
		// numOfTag entries.
		if (tagBuf != null) {
			if (tagBuf.length < numOfTag) {
				android.util.Log.e("getEmvData", "Bad args: tagBuf.length = "+ tagBuf.length + " numOfTag = " + numOfTag);
				return -2;
			}
		}

		if (tlvBuf == null) {
			android.util.Log.e("getEmvData", "Bad args: tlvBuf = null");
			return -2;
		}

		if (tagBuf == null) {
			android.util.Log.e("getEmvData", "Warn: tagBuf == null, set numOfTag to 0");
			numOfTag = 0;
		}

		// Timeout...
		transceiver.setArqTimeOut(msdelay);

		// numOfTag...
		transceiver.appendParameter((byte) numOfTag);
		// Tag list...
		for (int i = 0; i < numOfTag; i++) {
			transceiver.appendParameter((byte) ((tagBuf[i] & 0xFF00) >> 8));
			transceiver.appendParameter((byte) (tagBuf[i] & 0x00FF));
		}

		ret = sendRecvMessage(CMD_TYPE_EMVLIB, CMD_GET_EMV_DATA, transceiver);
		if (ret < 0) {
			android.util.Log.e("getEmvData", "IO Error!");
			return -1;
		}

		short respond = transceiver.getFrameRespond();

		if (respond == EMVLIB_SUCCESS) {
			// The reply starts with a two-byte BCD length; the second argument to getFrameData is
			// the position in the frame data, so the TLV bytes are read from position 2 onward.
			ret = transceiver.getFrameData(msgBuf, 0, 2); 
			if (ret == 2) {
				msglen = (int) ArqConverts.bcd2Dec(msgBuf, 2);
				// This check runs after the exchange, so a too-small tlvBuf returns -2 even though
				// the device has already replied; if the length decodes to 40, tlvBuf needs at
				// least 40 bytes.
				if (tlvBuf.length < msglen) {
					android.util.Log.e("getEmvData", "Bad args: tlvBuf.length < msglen");
					return -2;
				}
				ret = transceiver.getFrameData(tlvBuf, 2, msglen);
				if (ret == msglen) { // success!
					return msglen;
				}
			} else {
				android.util.Log.e("getEmvData", "Got 2-Bytes BCD failed.");
			}
		}

		// A success status whose length or data read comes up short lands here and, not matching
		// GET_DATA_FAILED, returns -4.
		if (respond == EMVLIB_GET_DATA_FAILED) {
			android.util.Log.i("getEmvData", "get emv data failed.");
			return -3;
		} else {
			android.util.Log.e("getEmvData","serious error: respond = " + respond + "; ret = "+ ret);
			return -4;
		}
	}

	/* Respond to notice*/

	// RSPD_PWDN_NFC_NOTICE
	public int respNfcPwrDnNotice() {
		int ret = 0;
		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();

		// The two-byte zero leads every resp* frame, before any reply fields.
		transceiver.appendParameter((short) 0);
		ret = sendMessage(CMD_TYPE_EMVLIB, RSPD_PWDN_NFC_NOTICE, transceiver);
		if (ret < 0) {
			android.util.Log.e("respNfcPwrDnNotice", "IO Error!");
			return -1;
		}

		return 0;
	}

	// respDisplayPromptDialog
	public int respDisplayPromptDialog() {
		int ret = 0;
		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();

		transceiver.appendParameter((short) 0);
		ret = sendMessage(CMD_TYPE_EMVLIB, RSPD_DISP_PROMPT_DIALOG, transceiver);
		if (ret < 0) {
			android.util.Log.e("respDisplayPromptDialog", "IO Error!");
			return -1;
		}

		return 0;
	}



	// RSPD_CONFIRM_DIALOG
	/**
	 * 
	 * @param confirm
	 * @return 0:success -2:Bad arguments -1: exception
	 */
	public int respConfirmDialog(ConfirmRes confirm) {
		int ret = 0;
		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();

		if (confirm == null) {
			android.util.Log.e("respConfirmDialog", "Bad args: confirm = "+ confirm);
			return -2;
		}

		transceiver.appendParameter((short) 0);

		// One byte after the zero prefix carries the ordinal, so ENTER goes out as 1.
		transceiver.appendParameter((byte) confirm.ordinal());
		ret = sendMessage(CMD_TYPE_EMVLIB, RSPD_CONFIRM_DIALOG, transceiver);
		if (ret < 0) {
			android.util.Log.e("respConfirmDialog", "IO Error!");
			return -1;
		}

		return 0;
	}

	// RSPD_SELECT_ACCOUNT_DIALOG
	/**
	 * 
	 * @param result
	 *            0:CANCEL 1:Default 2:Savings 3:Cheque/Debit 4:Credit
	 * @return 0:success -2:Bad arguments -1: exception
	 */
	public int respAccountSelect(AccountSelRes result) {
		int ret = 0;
		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();

		if (result == null) {
			android.util.Log.e("respAccountSelectDialog", "Bad args: result = "+result);
			return -2;
		}

		transceiver.appendParameter((short) 0);

		transceiver.appendParameter((byte) result.ordinal());
		ret = sendMessage(CMD_TYPE_EMVLIB, RSPD_SELECT_ACCOUNT_DIALOG,transceiver);
		if (ret < 0) {
			android.util.Log.e("respAccountSelectDialog", "IO Error!");
			return -1;
		}

		return 0;
	}

	// RSPD_BANK_REFER_DIALOG
	/**
	 * 
	 * @param result
	 *            0:CANCEL 1:ACCEPT 2:DENIAL
	 * @return 0:success -2:Bad arguments -1: exception
	 */
	public int respReferBank(IssReqRes result) {
		int ret = 0;
		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();

		if (result == null) {
			android.util.Log.e("respReferBankDialog", "Bad args: result = "+ result);
			return -2;
		}

		transceiver.appendParameter((short) 0);

		transceiver.appendParameter((byte) result.ordinal());
		ret = sendMessage(CMD_TYPE_EMVLIB, RSPD_BANK_REFER_DIALOG, transceiver);
		if (ret < 0) {
			android.util.Log.e("respReferBankDialog", "IO Error!");
			return -1;
		}
		return 0;
	}

	// RSPD_APPLIST_SELECT_DIALOG
	/**
	 * 
	 * @param result
	 *            0~255
	 * @return 0:success -2:Bad arguments -1: exception
	 */
	public int respAppListSelect(int result) {
		int ret = 0;
		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();

		// The index must fit the single byte it is sent in, so 0..255 is accepted and 256 returns
		// -2.
		if ((result < 0) || (result > 0xFF)) {
			android.util.Log.e("respAppListSelectDialog", "Bad args: result = "+ result);
			return -2;
		}

		transceiver.appendParameter((short) 0);

		transceiver.appendParameter((byte) result);
		ret = sendMessage(CMD_TYPE_EMVLIB, RSPD_APPLIST_SELECT_DIALOG,transceiver);
		if (ret < 0) {
			android.util.Log.e("respAppListSelectDialog", "IO Error!");
			return -1;
		}

		return 0;
	}

	// RSPD_CREDENTIALS_CONFIRM_DIALOG
	/**
	 * 
	 * @param result
	 * @return 0:success -2:Bad arguments -1: exception
	 */
	public int respCredentialsConfirm(ConfirmRes result) {
		int ret = 0;
		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();

		if (result == null) {
			android.util.Log.e("respCredentialsConfirmDialog", "Bad args: result = "+ result);
			return -2;
		}

		transceiver.appendParameter((short) 0);

		transceiver.appendParameter((byte) result.ordinal());
		ret = sendMessage(CMD_TYPE_EMVLIB, RSPD_CREDENTIALS_CONFIRM_DIALOG,transceiver);
		if (ret < 0) {
			android.util.Log.e("respCredentialsConfirmDialog", "IO Error!");
			return -1;
		}

		return 0;
	}

	// RSPD_PIN_INPUT_NOTICE
	/**
	 * 
	 * @param pan_index
	 * @param totaltry
	 * @return 0:success -1: exception
	 */
	public int respPinInputNotice(int pan_index, int totaltry) {
		int ret = 0;
		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();

		transceiver.appendParameter((short) 0);

		transceiver.appendParameter((byte) (pan_index & 0xff)); 
		transceiver.appendParameter((byte) (totaltry & 0xff));
		transceiver.appendParameter((byte) 0);// unused
		
		ret = sendMessage(CMD_TYPE_EMVLIB, RSPD_PIN_INPUT_NOTICE, transceiver);
		if (ret < 0) {
			android.util.Log.e("respPinInputNotice", "IO Error!");
			return -1;
		}
		
		registerInputPin();
		return 0;
	}
	public int respPinInputNotice(int min_len , int max_len, String prompt) {
		int ret = 0;
		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();

		transceiver.appendParameter((short) 0);

		// The first byte is 0x90 plus min_len with no mask; min_len 4 sends 0x94, and values above
		// 0x6F wrap when cast to a byte.
		transceiver.appendParameter((byte) (0x90 + min_len)); // min
		transceiver.appendParameter((byte) (max_len & 0xff));
		
		if(prompt != null){ // disp prompt
			// A length byte followed by that many bytes of the prompt, or a single zero byte when
			// there is no prompt; the length is cut to its low 8 bits.
			transceiver.appendParameter((byte) (prompt.length() & 0xff));
			transceiver.appendParameter(prompt.getBytes(),prompt.length());
		}else{
			transceiver.appendParameter((byte) 0);
		}
		
		ret = sendMessage(CMD_TYPE_EMVLIB, RSPD_PIN_INPUT_NOTICE, transceiver);
		if (ret < 0) {
			android.util.Log.e("respPinInputNotice", "IO Error!");
			return -1;
		}
		
		registerInputPin();
		return 0;
	}
	public int respPinInputNotice(int keyindex, byte[] prompt) {
		int ret = 0;
		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();

		transceiver.appendParameter((short) 0);

		// This variant marks its frame with 0x80 in the first position, where the other variants
		// send a min length or a PAN index.
		transceiver.appendParameter((byte) (0x80));
		transceiver.appendParameter((byte) (keyindex & 0xff));
		
		if(prompt != null){
			// The prompt bytes are sent as given, with their array length cut to one byte in
			// front.
			transceiver.appendParameter((byte) (prompt.length & 0xff));
			transceiver.appendParameter(prompt,prompt.length);
		}else{
			transceiver.appendParameter((byte) 0);
		}
		
		ret = sendMessage(CMD_TYPE_EMVLIB, RSPD_PIN_INPUT_NOTICE, transceiver);
		if (ret < 0) {
			android.util.Log.e("respPinInputNotice", "IO Error!");
			return -1;
		}
		
		registerInputPin();
		return 0;
	}
	public int respNumOfPinNotice() {
		int ret = 0;
		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();

		transceiver.appendParameter((short) 0);
		ret = sendMessage(CMD_TYPE_EMVLIB, RSPD_PIN_NUMBER_NOTICE, transceiver);
		if (ret < 0) {
			android.util.Log.e("respNumOfPinNotice", "IO Error!");
			return -1;
		}

		return 0;
	}


	// RSPD_PIN_INPUT_DONE_NOTICE
	public int respPinInputDoneNotice() {
		int ret = 0;
		// The PIN step is over, so callbacks stop before the notice is sent.
		unRegisterAll();
		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();
		transceiver.appendParameter((short) 0);
		ret = sendMessage(CMD_TYPE_EMVLIB, RSPD_PIN_INPUT_DONE_NOTICE,transceiver);
		if (ret < 0) {
			android.util.Log.e("respPinInputDoneNotice", "IO Error!");
			return -1;
		}

		return 0;
	}

	// CMD_REQUEST_PIN_INPUT_DONE
	public int reqPinInputDone(ConfirmRes key) {
		int ret = 0;
		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();
		// Waits only 200 ms for the status, far less than the other sendRecvMessage calls.
		transceiver.setArqTimeOut(200);

		// Explicit codes rather than ordinals: ENTER=0, ESC=1, BACKSPACE=2, which differs from the
		// ConfirmRes ordinal order; a null key sends no parameter at all.
		if (ConfirmRes.ENTER == key) {
			transceiver.appendParameter((byte) 0);
		} else if (ConfirmRes.ESC == key) {
			transceiver.appendParameter((byte) 1);
		} else if (ConfirmRes.BACKSPACE == key) {
			transceiver.appendParameter((byte) 2);
		}

		ret = sendRecvMessage(CMD_TYPE_EMVLIB, CMD_REQUEST_PIN_INPUT_DONE,transceiver);
		if (ret < 0) {
			android.util.Log.e("reqPinInputDone", "IO Error!");
			return -1;
		}
		short respond = transceiver.getFrameRespond();
		if (respond == EMVLIB_SUCCESS) {
			return 0;
		} else {
			android.util.Log.e("reqPinInputDone","serious error: respond = " + respond + "; ret = "+ ret);
			// Any non-success status gives -2 here, while other methods use -2 for bad arguments.
			return -2;
		}
	}

	// RSPD_INPUT_MONEY_NOTICE
	public int respInputAmountNotice() {
		int ret = 0;
		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();

		transceiver.appendParameter((short) 0);
		ret = sendMessage(CMD_TYPE_EMVLIB, RSPD_INPUT_MONEY_NOTICE, transceiver);
		if (ret < 0) {
			android.util.Log.e("respInputMoneyNotice", "IO Error!");
			return -1;
		}
		
		// Registers the listener so amount entry events arrive after the notice.
		registerInputAmt();
		return 0;
	}

	// CMD_REQUEST_INPUT_MONEY_DONE
	/**
	 * 
	 * @param resault
	 * @param amount
	 * @param other_amount
	 * @return
	 */
	public int reqInputAmountDone(ConfirmRes resault, double amount, double other_amount) {
		byte[] buff = new byte[6];
		int ret = 0;
		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();
		// Unregistering happens before the null check, so a -2 return still removes the listener.
		unRegisterAll();
		if (resault == null) {
			android.util.Log.e("reqInputMoneyDone", "Bad args: result = "+ resault);
			return -2;
		}
		// Timeout...
		transceiver.setArqTimeOut();
		// result...
		transceiver.appendParameter((byte) resault.ordinal());
		// amount...
		ArqConverts.dec2Bcd(Math.round(amount * 100), buff, 0, 6);
		transceiver.appendParameter(buff, 6);
		// other amount...
		ArqConverts.dec2Bcd(Math.round(other_amount * 100), buff, 0, 6);
		transceiver.appendParameter(buff, 6);

		ret = sendRecvMessage(CMD_TYPE_EMVLIB, CMD_REQUEST_INPUT_MONEY_DONE,transceiver);
		if (ret < 0) {
			android.util.Log.e("reqInputMoneyDone", "IO Error!");
			return -1;
		}
		short respond = transceiver.getFrameRespond();
		if (respond == EMVLIB_SUCCESS) {
			android.util.Log.e("reqInputMoneyDone", "request Money input done success.");
			return 0;
		} else {
			android.util.Log.e("reqInputMoneyDone","serious error: respond = " + respond + "; ret = "+ ret);
			return -3;
		}
	}

	// RSPD_INPUT_MONEY_DONE_NOTICE
	/**
	 * 
	 * @param amount
	 * @param other_amount
	 * @return 0:success -1: exception
	 */
	public int respInputAmountDoneNotice(double amount, double other_amount) {
		byte[] buff = new byte[6];
		int ret = 0;
		// The amount step ends here, so the listener is removed before the final amounts are
		// reported.
		unRegisterAll();
		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();

		transceiver.appendParameter((short) 0);

		// amount...
		ArqConverts.dec2Bcd(Math.round(amount * 100), buff, 0, 6);
		transceiver.appendParameter(buff, 6);

		// other amount...
		ArqConverts.dec2Bcd(Math.round(other_amount * 100), buff, 0, 6);
		transceiver.appendParameter(buff, 6);

		ret = sendMessage(CMD_TYPE_EMVLIB, RSPD_INPUT_MONEY_DONE_NOTICE,transceiver);

		if (ret < 0) {
			android.util.Log.e("respInputMoneyDoneNotice", "IO Error!");
			return -1;
		}

		return 0;
	}

	// RSPD_INPUT_MONEY_VALUE_NOTICE
	/**
	 * 
	 * @return 0:success -1: exception
	 */
	public int respInputAmountValue() {
		int ret = 0;
		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();

		transceiver.appendParameter((short) 0);
		ret = sendMessage(CMD_TYPE_EMVLIB, RSPD_INPUT_MONEY_VALUE_NOTICE,transceiver);
		if (ret < 0) {
			android.util.Log.e("respInputMoneyValue", "IO Error!");
			return -1;
		}

		return 0;
	}

	
	/**
	 * Asks the device for the format of one log type and stores it in outLog with setLogFmt;
	 * returns 0, -1 on IO, -2 on bad arguments or a rejected format, -3, -5, -6 or -7 by status.
	 */
	public int getLogFmt(ArqEmvCommon.LogType type, PbocLog outLog){
		int ret = 0;
		int ret2 = -1;
		// Runs before the null check, so any call removes the listener, including one that fails.
		unRegisterAll();
		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();
		
		if ((type == null) || (outLog == null)) {
			android.util.Log.e("ArqEmvLiB.getLogFmt", "Bad args: type == null|| outLog == null");
			return -2;
		}
		transceiver.setArqTimeOut();
		
		transceiver.appendParameter((byte) type.ordinal());
		ret = sendRecvMessage(CMD_TYPE_EMVLIB, CMD_EMV_GET_LOG_FMT,transceiver);
		if (ret < 0) {
			android.util.Log.e("ArqEmvLiB.getLogFmt", "IO Error!");
			return -1;
		}
		short respond = transceiver.getFrameRespond();
		
		if (respond == EMVLIB_SUCCESS) {
			// Reply layout: an id byte at position 0, a length byte at position 1, then that many
			// format bytes from position 2; 256 bytes hold any length a byte can give.
			byte[] id = new byte[1];
			byte[] len = new byte[1];
			byte[] format = new byte[256];
			
			ret = transceiver.getFrameData(id, 0, 1);
			ret = transceiver.getFrameData(len, 1, 1);
			ret = transceiver.getFrameData(format, 2, len[0] & 0xff);
			// The transaction mode passed along is read back from outLog itself, so only the type
			// and the format bytes come from this reply.
			ret2 = outLog.setLogFmt(type, outLog.getTransMode(), id[0], format, len[0] & 0xff);
			if(ret2 != 0){
				android.util.Log.e("ArqEmvLiB.getLogFmt", "set log fmt err.");
				return -2;
			}
			return 0;
		}else if(respond == EMVLIB_LOAD_FAILED){
			android.util.Log.e("ArqEmvLiB.getLogFmt", "emv load fail.");
			return -3;
		} else if (respond == EMVLIB_COMMON_GET_LOG_FMT_FAIL) {
			android.util.Log.e("ArqEmvLiB.getLogFmt", "get log fmt failed.");
			return -6;
		} else if (respond == EMVLIB_COMMON_GET_LOG_NULL) {
			android.util.Log.e("ArqEmvLiB.getLogFmt", "log is null.");
			return -5;
		}else {
			android.util.Log.e("ArqEmvLiB.getLogFmt", "other error: respond = " + respond
					+ "; ret = " + ret);
			return -7;
		}
	}
	
	/**
	 * Fetches one log record for the type already set in outLog, selected by mode, and stores it
	 * with setLogData; unlike getLogFmt it leaves the listener registered.
	 */
	public int getLogData(int mode, PbocLog outLog) {
		int ret = 0;
		int ret2 = -1;
		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();
		
		if ((outLog == null)) {
			android.util.Log.e("ArqEmvLiB.getLogData", "Bad args: mode == null || outLog == null");
			return -2;
		}
		transceiver.setArqTimeOut();
		// outLog must already carry a log type, since its ordinal is the first parameter; mode
		// follows, cut to one byte.
		transceiver.appendParameter((byte) outLog.getLogType().ordinal());
		transceiver.appendParameter((byte) mode);
		ret = sendRecvMessage(CMD_TYPE_EMVLIB, CMD_EMV_GET_LOG_DATA,transceiver);
		if (ret < 0) {
			android.util.Log.e("ArqEmvLiB.getLogData", "IO Error!");
			return -1;
		}
		short respond = transceiver.getFrameRespond();
		if (respond == EMVLIB_SUCCESS) {
			// Reply layout: a length byte at position 0, then that many data bytes from position
			// 1, read into a buffer that fits the largest value the byte can hold.
			byte[] len = new byte[1];
			byte[] data = new byte[256];
			
			ret = transceiver.getFrameData(len, 0, 1);
			ret = transceiver.getFrameData(data, 1, len[0] & 0xff);
			ret2 = outLog.setLogData(data, len[0] & 0xff);
			// A rejected record returns -2, the same code as bad arguments.
			if(ret2 != 0){
				android.util.Log.e("ArqEmvLiB.getLogData", "set log data err.");
				return -2;
			}
			return 0;
		} else if (respond == EMVLIB_LOAD_FAILED) {
			android.util.Log.e("ArqEmvLiB.getLogData", "emv load fail.");
			return -3;
		} else if (respond == EMVLIB_COMMON_GET_LOG_RECROD_FAIL) {
			android.util.Log.e("ArqEmvLiB.getLogData", "get log data failed.");
			return -5;
		} else {
			android.util.Log.e("ArqEmvLiB.getLogData", "other error: respond = " + respond
					+ "; ret = " + ret);
			return -6;
		}
	}

}
