package android.witsi.arqII;

/**
 * Progress and result of a PIN entry driven by the terminal's notices (ArqPinLib.pinProcessExe and
 * emvPinProcessExe): the number of digits entered so far, then the PIN block or an error.
 */
public interface onPinProcessListener {

	void onPinInputReturn(int count);

	void onGetPinData(byte[] pin);

	void onError(onPinListener.ERR_STATE state, String msg);
}
