package android.witsi.arqII;

/**
 * Result of a PIN entry started by ArqPinLib: the 8-byte PIN block, or why there is none.
 */
public interface onPinListener {

	enum ERR_STATE {
		STATE_PIN_BYPASS,
		STATE_PIN_QUIT,
		STATE_PIN_TIMEOUT,
		STATE_PIN_FAIL
	}

	void onGetPinData(byte[] pin);

	void onError(ERR_STATE state, String msg);
}
