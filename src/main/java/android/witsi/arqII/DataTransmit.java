package android.witsi.arqII;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * The link between this device and the terminal, over the stream pair of the connection (a
 * Bluetooth or serial socket). ArqService writes whole frames and polls for received bytes; it
 * cuts frames out of what it gets itself.
 */
public class DataTransmit {
	private static final String TAG = "DataTransmit";

	private final InputStream mIn;
	private final OutputStream mOut;

	public DataTransmit(InputStream in, OutputStream out) {
		mIn = in;
		mOut = out;
	}

	/**
	 * Returns 0 once the frame is written, -1 when the link fails.
	 */
	public int _arq_send_frame(byte[] frame) {
		try {
			mOut.write(frame);
			mOut.flush();
			return 0;
		} catch (IOException e) {
			Log.e(TAG, "send frame failed", e);
			return -1;
		}
	}

	/**
	 * Returns the bytes received since the last call without waiting, or null when there are none
	 * or the link fails.
	 */
	public byte[] _arq_receive_frame() {
		try {
			int n = mIn.available();
			if (n <= 0) {
				return null;
			}
			byte[] buf = new byte[n];
			n = mIn.read(buf, 0, n);
			if (n <= 0) {
				return null;
			}
			return Arrays.copyOf(buf, n);
		} catch (IOException e) {
			Log.e(TAG, "receive frame failed", e);
			return null;
		}
	}
}
