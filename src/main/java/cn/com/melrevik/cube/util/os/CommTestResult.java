package cn.com.melrevik.cube.util.os;

/**
 * The ten counters of a CubeDriverJni communication test, in the order the native driver gives
 * them.
 */
public class CommTestResult {

	private int[] statics = new int[10];

	public void parse(int[] statics) {
		System.arraycopy(statics, 0, this.statics, 0, 10);
	}

	public int[] getStatics() {
		return statics;
	}
}
