package android.witsi.arqII;

/**
 * One piece of text for WtPrint.printString with the fonts (Chinese, ASCII), underline and
 * spacing (border, column, row) the printer is set to before it.
 */
public class WtPrintStringSet {

	private String mData;
	private int mHzFont;
	private int mAscFont;
	private boolean mIsUnderline;
	private int mBorder;
	private int mColumn;
	private int mRow;

	public WtPrintStringSet(String data, int hzFont, int ascFont, boolean isUnderline,
			int border, int column, int row) {
		mData = data;
		mHzFont = hzFont;
		mAscFont = ascFont;
		mIsUnderline = isUnderline;
		mBorder = border;
		mColumn = column;
		mRow = row;
	}

	public String getData() {
		return mData;
	}

	public int getHzFont() {
		return mHzFont;
	}

	public int getAscFont() {
		return mAscFont;
	}

	public boolean getIsUnderline() {
		return mIsUnderline;
	}

	public int getBorder() {
		return mBorder;
	}

	public int getColumn() {
		return mColumn;
	}

	public int getRow() {
		return mRow;
	}
}
