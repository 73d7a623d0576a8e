/*
 * Parcelable carrying the timeout and PIN type read from a two-byte block of a received frame.
 * setDialogContent takes both bytes at offsetBase. getTypeString maps codes 1..4 to Chinese labels
 * for offline, last offline, online and transfer PIN, and returns null for any other code.
 */
package android.witsi.arqII;

import android.os.Parcel;
import android.os.Parcelable;

public class PinInputContent implements Parcelable{
	private int mTimeOuts = 0;
	private int mType = 0;
	
	public PinInputContent() {
	}
	public PinInputContent(Parcel parcel){
		mTimeOuts = parcel.readInt();
		mType = parcel.readInt();
	}
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Order must match the Parcel constructor.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mTimeOuts);
		dest.writeInt(mType);
	}
	
	public static final Parcelable.Creator<PinInputContent> CREATOR = new Parcelable.Creator<PinInputContent>() {
		public PinInputContent createFromParcel(Parcel in) {
			return new PinInputContent(in);
		}

		public PinInputContent[] newArray(int size) {
			return new PinInputContent[size];
		}
	};
	
	protected void setDialogContent(byte[]format, int offsetBase){
		// Both bytes are masked to unsigned 0..255.
		mTimeOuts =format[offsetBase] & 0xff;
		mType = format[offsetBase+1] & 0xff;	
	}
	
	public int getType(){
		return mType;
	}
	public int getTimeouts(){
		return mTimeOuts;
	}
	public String getTypeString(int type){
		String result = null;
		switch(type){
		case 1:
			result = "脱机密码";
			break;
		case 2:
			result = "最后一次脱机密码";
			break;
		case 3:
			result = "联机密码";
			break;
		case 4:
			result = "转账密码";
			break;
		default:
			break;
		
		}
		return result;
	}
}
