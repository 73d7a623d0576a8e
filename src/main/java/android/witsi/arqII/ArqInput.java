/*
 * Sends the input command type to the device through the inherited sendRecvMessage and
 * sendMessage, building each request body in a fresh ArqSimpleTransceiver. PIN and amount entry
 * begin with a start request, and only a successful start registers the stored mListener with the
 * base class for this command type. The notice replies then acknowledge device notifications, and
 * the done replies and reqAmtInputDone unregister that listener. pinInput is a separate single
 * exchange that returns an 8-byte block. Results are 0 for success, -1 for a failed exchange and
 * other negatives for bad arguments or a rejected request.
 */
package android.witsi.arqII;

import android.content.Context;
import android.util.Log;

import java.io.Serializable;

public class ArqInput extends ArqServerFunction {

	/**
	 * Command type byte shared by every request in this class; also the type the listener is
	 * registered under.
	 */
	private static final byte CMD_TYPE_INPUT = (byte) 0xe3;

	private static final byte CMD_INPUT_START_PIN = (byte) 0x01;
	private static final byte CMD_INPUT_START_AMT = (byte) 0x02;
	private static final byte CMD_INPUT_PIN_FINISH_REQUEST = (byte) 0x13;
	private static final byte CMD_INPUT_AMT_FINISH_REQUEST = (byte) 0x22;
	private static final byte CMD_INPUT_PIN_NUM = (byte) 0x11;
	private static final byte CMD_INPUT_PIN_FINISH_NOTIFICATION = (byte) 0x12;
	private static final byte CMD_INPUT_AMT_VAL = (byte) 0x21;
	private static final byte CMD_INPUT_AMT_FINISH_NOTIFICATION = (byte) 0x23;
	private static final byte CMD_INPUT_START_PIN_II = (byte) 0x3;

	/**
	 * Frame respond code that the request methods treat as success.
	 */
	private static final short INPUT_SUCCESS = 0;

	/**
	 * Stays null when the two-argument constructor is used and registerListener(listener) is never
	 * called, yet the start methods still pass it to the base registration.
	 */
	private ArqReceiverListener mListener;

	public enum PinInputRes implements Serializable {
		PIN_CANCEL, // user press "ESC"
		PIN_ENTER, // user press "Enter"
		PIN_BYPASS, // user press "BYPASS"
		PIN_TIMEOUT, // timeout
		PIN_KEY_NOT_SET, // main key not set
		PIN_GET_FAIL, // getting the pin failed
		PIN_ENCRYPT_TIMES_EXCEED, // pin encrypt has been called too
									// many times
		PIN_ENCRYPT_KEY_FAIL, // set auth key to encrypt key fail
		PIN_ENCRYPT_FAIL // encrypt pin code fail
	}

	public ArqInput(Context context, ArqService arqService,
			ArqReceiverListener listener) {
		super(context, arqService);
		this.mListener = listener;
	}

	public ArqInput(Context context, ArqService arqService) {
		super(context, arqService);
	}

	/**
	 * Only stores the listener; the base-class registration happens later, in a start method that
	 * succeeds.
	 */
	public void registerListener(ArqReceiverListener listener) {
		this.mListener = listener;
	}

	/**
	 * Activate PIN input waiting
	 */
	public int startPinInput(PinInput input) {
		// Passing null makes the extra-length field go out as zero.
		return this.startPinInput(input, null);
	}

	public int startPinInput(PinInput input, byte[] extra) {
		int ret;
		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();
		short respond;

		if (null == input) {
			Log.e("startPinInput", "Bad args: result = " + input);
			return -2;
		}

		transceiver.setArqTimeOut();
		// input.outParam fills qb from offset 0 and returns the byte count appended, so the
		// PinInput encoding must fit in 24 bytes.
		byte[] qb = new byte[24];
		transceiver.appendParameter(qb, input.outParam(qb, 0));
		if (null != extra) {
			// Extra data is prefixed by its decimal length in a 2-byte BCD field, e.g. a 12-byte
			// array is sent as length 12 followed by the 12 bytes.
			transceiver.appendParameterDec2Bcd(extra.length, 2);
			transceiver.appendParameter(extra, extra.length);
		} else {
			// A zero length keeps the same layout when there is no extra data.
			transceiver.appendParameterDec2Bcd(0, 2);
		}

		ret = sendRecvMessage(CMD_TYPE_INPUT, CMD_INPUT_START_PIN, transceiver);
		if (0 > ret) {
			Log.e("startPinInput", "IO Error!");
			return -1;
		}
		respond = transceiver.getFrameRespond();
		if (INPUT_SUCCESS == respond) {
			// The mask reads CMD_TYPE_INPUT as unsigned, 0xe3 (227). The listener is
			// registered only after the device accepts the start request.
			registerListener(mListener, CMD_TYPE_INPUT & 0xff);
			return 0;
		}

		Log.e("startPinInput", "serious error: respond = "
				+ (int) respond + "; ret = " + ret);
		// A rejected start leaves the listener unregistered.
		return -3;
	}

	/**
	 * Acknowledges a PIN-digit notification with a 2-byte zero; only the send result is checked
	 * and no response frame is read.
	 */
	public int respNumOfPinNotice() {
		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();

		transceiver.appendParameter((short) 0);

		if (0 > sendMessage(CMD_TYPE_INPUT, CMD_INPUT_PIN_NUM, transceiver)) {
			Log.e("respNumOfPinNotice", "IO Error!");
			return -1;
		}

		return 0;
	}

	/**
	 * Response to notice of pin input done
	 * 
	 * @return 0: success; !0: fail
	 */
	public int respPinInputDoneNotice() {
		// Unregistering comes first, so the listener is removed even if the send below fails.
		unregisterListener(mListener);
		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();

		transceiver.appendParameter((short) 0);

		if (0 > sendMessage(CMD_TYPE_INPUT, CMD_INPUT_PIN_FINISH_NOTIFICATION,
				transceiver)) {
			Log.e("respPinInputDoneNotice", "IO Error!");
			return -1;
		}

		return 0;
	}

	public int reqPinInputDone(ArqEmvLib.ConfirmRes res) {
		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();
		short respond;

		// Fixed timeout of 200, in the same unit pinInput uses when it multiplies seconds by 1000.
		transceiver.setArqTimeOut(200);
		// ENTER maps to 0, ESC to 1 and BACKSPACE to 2; any other value, null included, adds no
		// byte and the request goes with an empty body.
		if (ArqEmvLib.ConfirmRes.ENTER == res)
			transceiver.appendParameter((byte) 0);
		else if (ArqEmvLib.ConfirmRes.ESC == res)
			transceiver.appendParameter((byte) 1);
		else if (ArqEmvLib.ConfirmRes.BACKSPACE == res)
			transceiver.appendParameter((byte) 2);

		int ret;
		ret = sendRecvMessage(CMD_TYPE_INPUT, CMD_INPUT_PIN_FINISH_REQUEST,
				transceiver);
		if (0 > ret) {
			Log.e("reqPinInputDone", "IO Error!");
			return -1;
		}
		respond = transceiver.getFrameRespond();
		if (INPUT_SUCCESS == respond) {
			return 0;
		}

		Log.e("reqPinInputDone", "serious error: respond = "
				+ (int) respond + "; ret = " + ret);
		return -2;
	}

	/**
	 * Same flow as startPinInput, but with no extra-data length field after the encoded input.
	 */
	public int startAmtInput(AmtInput input) {
		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();
		short respond;

		if (null == input) {
			Log.e("startAmtInput", "Bad args: result = " + input);
			return -2;
		}
		transceiver.setArqTimeOut();
		byte[] qb = new byte[24];
		transceiver.appendParameter(qb, input.outParam(qb, 0));

		int ret;
		ret = sendRecvMessage(CMD_TYPE_INPUT, CMD_INPUT_START_AMT, transceiver);
		if (0 > ret) {
			Log.e("startAmtInput", "IO Error!");
			return -1;
		}
		respond = transceiver.getFrameRespond();
		if (INPUT_SUCCESS == respond) {
			registerListener(mListener, CMD_TYPE_INPUT & 0xff);
			return 0;
		}

		Log.e("startAmtInput", "serious error: respond = "
				+ (int) respond + "; ret = " + ret);
		return -3;
	}

	public int respValOfAmtNotice() {
		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();

		transceiver.appendParameter((short) 0);

		if (0 > sendMessage(CMD_TYPE_INPUT, CMD_INPUT_AMT_VAL, transceiver)) {
			Log.e("respValOfAmtNotice", "IO Error!");
			return -1;
		}

		return 0;
	}

	/**
	 * 
	 * @return <0: fail; 0: success
	 */
	public int reqAmtInputDone(ArqEmvLib.ConfirmRes result) {
		int ret;
		// Runs before the null check, so a null result still removes the listener and then returns
		// -2.
		unregisterListener(mListener);
		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();

		short respond;

		if (null == result) {
			Log.e("reqAmtInputDone", "Bad args: result = " + result);
			return -2;
		}

		transceiver.setArqTimeOut();
		// Sends the enum ordinal, so the declaration order of ConfirmRes sets the wire value,
		// unlike the explicit mapping in reqPinInputDone.
		transceiver.appendParameter((byte) result.ordinal());
		ret = sendRecvMessage(CMD_TYPE_INPUT, CMD_INPUT_AMT_FINISH_REQUEST,
				transceiver);
		if (0 > ret) {
			Log.e("reqAmtInputDone", "IO Error!");
			return -1;
		}

		respond = transceiver.getFrameRespond();
		if (INPUT_SUCCESS == respond) {
			return 0;
		}

		Log.e("reqAmtInputDone", "serious error: respond = "
				+ (int) respond + "; ret = " + ret);
		return -3;
	}

	public int respAmtInputDoneNotice() {
		unregisterListener(mListener);
		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();

		transceiver.appendParameter((short) 0);
		if (0 > sendMessage(CMD_TYPE_INPUT, CMD_INPUT_AMT_FINISH_NOTIFICATION,
				transceiver)) {
			Log.e("respAmtInputDoneNotice", "IO Error!");
			return -1;
		}

		return 0;

	}

	public int pinInput(PinInput_II input, byte[] panBlock) {
		int ret;
		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();
		short respond;

		if (null == input) {
			Log.e("pinInput", "Bad args: result = " + input);
			return -2;
		}

		// Timeout comes from the input in seconds, e.g. 30 becomes 30000.
		transceiver.setArqTimeOut(input.getTimeOutS() * 1000);
		byte[] qb = new byte[128];
		transceiver.appendParameter(qb, input.outParam(qb, 0));

		ret = sendRecvMessage(CMD_TYPE_INPUT, CMD_INPUT_START_PIN_II,
				transceiver);
		if (0 > ret) {
			Log.e("pinInput", "IO Error!");
			return -1;
		}

		// A nonzero result from this check is returned unchanged, so callers can see codes outside
		// -1 to -3.
		ret = transceiver.check83TypeRespond();
		if (0 != ret) {
			return ret;
		}

		respond = transceiver.getFrameRespond();
		if (INPUT_SUCCESS == respond) {
			ret = transceiver.getFrameDataLen();
			// Success needs exactly 8 data bytes copied into panBlock from index 0, so panBlock
			// must hold at least 8; any other length or a short copy ends at -3.
			if (8 == ret) {
				ret = transceiver.getFrameData(panBlock, 0, 8);
				if (8 == ret) {
					return 0;
				}
			} else {
				Log.e("pinInput", "Frame data length = "
						+ ret + " != 8");
			}
		}

		Log.e("pinInput", "serious error: respond = "
				+ (int) respond + "; ret = " + ret);
		return -3;
	}
}
