package android.witsi.arqII;

/**
 * End of a WtPrint job: the state it ended in and the last printer return code.
 */
public interface onPrintListener {

	enum PRINT_STATE {
		STATE_PRINT_SUCC,
		STATE_NO_PAPER,
		STATE_OVER_HEAT,
		STATE_VOLTAGE_ANOMALY,
		STATE_SET_GREY_ERR,
		STATE_SET_FONT_ERR,
		STATE_SET_UNDERLINE_ERR,
		STATE_SET_SPACING_ERR,
		STATE_WRITE_STRING_ERR,
		STATE_WRITE_IMAGE_ERR,
		STATE_GET_STATUS_ERR
	}

	void onComplete(PRINT_STATE state, int errCode);
}
