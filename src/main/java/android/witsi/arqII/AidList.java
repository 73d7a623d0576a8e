package android.witsi.arqII;

/**
 * The AID table read from the device: a count byte, then each AID as a length byte and its bytes.
 */
public class AidList {

	private String[] aidList = new String[0];

	protected void setAidList(byte[] returnData, int offSet) {
		int num = returnData[offSet++] & 0xFF;
		aidList = new String[num];
		for (int i = 0; i < num; i++) {
			int len = returnData[offSet++] & 0xFF;
			aidList[i] = ArqConverts.bytesToHexString(returnData, offSet, len);
			offSet += len;
		}
	}

	public String[] getAidList() {
		return aidList;
	}
}
