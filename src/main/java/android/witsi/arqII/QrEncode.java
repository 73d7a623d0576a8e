package android.witsi.arqII;

import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;

import java.nio.charset.Charset;

/**
 * QR symbol for the terminal screen: one bit per module, row by row, least significant bit first,
 * with no quiet zone; getSymbleSize gives the modules per side of the last symbol made.
 */
public class QrEncode {

	private int mSymbleSize = 0;

	/**
	 * The bytes go into the symbol as they are. Returns null when they do not fit a QR symbol.
	 */
	public byte[] makeQR(byte[] data) {
		ByteMatrix bm;
		try {
			bm = Encoder.encode(new String(data, Charset.forName("ISO-8859-1")), ErrorCorrectionLevel.L)
					.getMatrix();
		} catch (WriterException e) {
			e.printStackTrace();
			return null;
		}
		mSymbleSize = bm.getWidth();
		byte[] prs = new byte[(mSymbleSize * mSymbleSize + 7) / 8];
		int m = 0;
		for (int y = 0; y < mSymbleSize; y++) {
			for (int x = 0; x < mSymbleSize; x++) {
				if (bm.get(x, y) == 1) {
					prs[m / 8] |= (1 << (m % 8));
				}
				m++;
			}
		}
		return prs;
	}

	public int getSymbleSize() {
		return mSymbleSize;
	}
}
