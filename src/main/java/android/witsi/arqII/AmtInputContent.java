package android.witsi.arqII;

/**
 * Amount entry notice (0xE0 0x0F): the timeout of the entry on the terminal.
 */
public class AmtInputContent {

	private int mTimeOuts = 0;

	protected void setDialogContent(byte[] format, int offsetBase) {
		mTimeOuts = format[offsetBase] & 0xff;
	}

	public int getTimeouts() {
		return mTimeOuts;
	}
}
