/*
 * Java face of a native keyboard session: the static block loads the native library when the class
 * is initialized, the constructor opens a session for a keyboard name, and each public method
 * forwards its arguments together with the stored handle to a private native method. One instance
 * stands for one session, and SAKbdActivity reads its handle and name directly to build
 * broadcasts. destroy releases the native session behind the handle.
 */
package com.sa.isecurity.plugin;

public class SAKbdJniLib {

	/**
	 * Every native method takes the session handle first; the meaning of each value is decided on
	 * the native side.
	 */
	private native int clearNativePlaintext(int nativeHandle);

	private native String getNativePinContent(int nativeHandle, String mask);

	private native String getNativeContent(int nativeHandle, String mask);

	private native int createNativeSession(String kbdFile);

	private native void destroyNativeSession(int nativeHandle);

	private native String getNativeMeasureValue(int nativeHandle);

	private native long getNativeVersion(int nativeHandle);

	private native String getNativeLastError(int nativeHandle);

	private native void setNativeSurfaceCreated(int nativeHandle);

	private native void setNativeSurfaceChanged(int nativeHandle, int width,
			int height, int type);

	private native void setNativePopSurfaceCreated(int nativeHandle);

	private native void setNativePopSurfaceChanged(int nativeHandle,
			int width, int height);

	private native void setNativePopcSurfaceCreated(int nativeHandle);

	private native void setNativePopcSurfaceChanged(int nativeHandle,
			int width, int height);

	private native void setNativeDrawFrame(int nativeHandle);

	private native void setNativePopDrawFrame(int nativeHandle, boolean type);

	private native void setNativePopcDrawFrame(int nativeHandle);

	private native boolean setNativePublicKeyDER(int nativeHandle,
			String modulusOrDer);

	private native boolean setNativePublicKeyModulus(int nativeHandle,
			String modulusOrDer);
	
	private native boolean setNativePublicKeyBlob(int nativeHandle, String modulusOrDer);
	
	private native boolean setNativePublicKeyAppDER(int nativeHandle, String modulusOrDer);
	
	private native boolean setNativePublicKeyAppModulus(int nativeHandle,
			String modulusOrDer);
	
	private native boolean setNativePublicKeyAppBlob(int nativeHandle, String modulusOrDer);

	private native void setNativeKbdStyle(int nativeHandle, short type);

	private native void setNativeKbdType(int nativeHandle, short type);

	private native void setNativeKbdMode(int nativeHandle, short mode);

	private native void setNativeKbdFactor(int nativeHandle, String factor);

	private native void setNativeAlgorithmCode(int nativeHandle, String code);

	private native void setNativeAccepts(int nativeHandle, String code);

	private native void setNativeDictionaryFilter(int nativeHandle, String code);

	/**
	 * SAKbdActivity reads the result: -1 ignores the touch, 1 closes, 0x80001 warns, and any other
	 * value is broadcast as an update.
	 */
	private native int setNativeTouchPos(int nativeHandle, int action, float x,
			float y);

	private native void setNativeKbdRandom(int nativeHandle, boolean random);

	private native void setNativeKbdVibrator(int nativeHandle, boolean vibrator);

	private native short getNativeVerify(int nativeHandle);

	private native short getNativeContentLen(int nativeHandle);

	private native void setNativeContentType(int nativeHandle, int type);

	private native void setNativeMode(int nativeHandle, short mode);

	private native void setNativeMinLength(int nativeHandle, short length);

	private native void setNativeMaxLength(int nativeHandle, short length);

	private native void setNativeHashRandom(int nativeHandle, String random);

	private native void setNativeChallengeCode(int nativeHandle, byte[] code);

	private native char getNativeDegree(int nativeHandle);

	private native byte[] getNativeEncryptedPinCode(int nativeHandle);

	/**
	 * -1 until the constructor stores what createNativeSession returns; read directly by
	 * SAKbdActivity to suffix broadcast actions.
	 */
	public int kbd_handle = -1;

	/**
	 * The name the session was opened with, sent by SAKbdActivity as SAKbdName in close
	 * broadcasts.
	 */
	public String kbd_name = null;

	/**
	 * Opens the native session first; kbd_name is set only after createNativeSession returns.
	 */
	public SAKbdJniLib(String kbdFile) {
		kbd_handle = createNativeSession(kbdFile);
		kbd_name = kbdFile;
	}

	public int getNativeHandle() {
		return kbd_handle;
	}

	/**
	 * Releases the native session behind kbd_handle.
	 */
	public void destroy() {
		destroyNativeSession(kbd_handle);
	}

	public int clearPlaintext() {
		return clearNativePlaintext(kbd_handle);
	}

	public void setDrawFrame() {
		setNativeDrawFrame(kbd_handle);
	}

	public void setPopcDrawFrame() {
		setNativePopcDrawFrame(kbd_handle);
	}

	/**
	 * SAKbdActivity passes true when its softkbdView is non-zero.
	 */
	public void setPopDrawFrame(boolean type) {
		setNativePopDrawFrame(kbd_handle, type);
	}

	public void setKbdStyle(short type) {
		setNativeKbdStyle(kbd_handle, type);
	}

	public void setKbdType(short type) {
		setNativeKbdType(kbd_handle, type);
	}

	public void setKbdMode(short mode) {
		setNativeKbdMode(kbd_handle, mode);
	}

	public void setKbdRandom(boolean random) {
		setNativeKbdRandom(kbd_handle, random);
	}

	/**
	 * The public name differs from the native one; the factor string goes to setNativeKbdFactor.
	 */
	public void setCalcFactor(String factor) {
		setNativeKbdFactor(kbd_handle, factor);
	}

	public void setAlgorithmCode(String code) {
		setNativeAlgorithmCode(kbd_handle, code);
	}

	public void setAccepts(String code) {
		setNativeAccepts(kbd_handle, code);
	}

	public void setDictionaryFilter(String code) {
		setNativeDictionaryFilter(kbd_handle, code);
	}

	public void setKbdVibrator(boolean vibrator) {
		setNativeKbdVibrator(kbd_handle, vibrator);
	}

	public boolean publicKeyDER(String data) {
		return setNativePublicKeyDER(kbd_handle, data);
	}

	public boolean publicKeyModulus(String data) {
		return setNativePublicKeyModulus(kbd_handle, data);
	}
	
	public boolean publicKeyBlob(String data) {
		return setNativePublicKeyBlob(kbd_handle, data);
	}
	
	public boolean publicKeyAppDER(String data) {
		return setNativePublicKeyAppDER(kbd_handle, data);
	}

	public boolean publicKeyAppModulus(String data) {
		return setNativePublicKeyAppModulus(kbd_handle, data);
	}
	
	public boolean publicKeyAppBlob(String data) {
		return setNativePublicKeyAppBlob(kbd_handle, data);
	}

	public long getVersion() {
		return getNativeVersion(kbd_handle);
	}

	public void setSurfaceCreated() {
		setNativeSurfaceCreated(kbd_handle);
	}

	/**
	 * SAKbdActivity passes type 0 for the keyboard surface.
	 */
	public void setSurfaceChanged(int width, int height, int type) {
		setNativeSurfaceChanged(kbd_handle, width, height, type);
	}

	public void setPopSurfaceCreated() {
		setNativePopSurfaceCreated(kbd_handle);
	}

	public void setPopSurfaceChanged(int width, int height) {
		setNativePopSurfaceChanged(kbd_handle, width, height);
	}

	public void setPopcSurfaceCreated() {
		setNativePopcSurfaceCreated(kbd_handle);
	}

	public void setPopcSurfaceChanged(int width, int height) {
		setNativePopcSurfaceChanged(kbd_handle, width, height);
	}

	public String lastError() {
		return getNativeLastError(kbd_handle);
	}

	/**
	 * The mask string is passed unchanged to native code, which returns the ciphertext as a
	 * String.
	 */
	public String getPinCiphertext(String mask) {
		return getNativePinContent(kbd_handle, mask);
	}

	public String getCiphertext(String mask) {
		return getNativeContent(kbd_handle, mask);
	}

	public String getMeasureValue() {
		return getNativeMeasureValue(kbd_handle);
	}

	
	public int touchEvent(int action, float x, float y) {
		return setNativeTouchPos(kbd_handle, action, x, y);
	}

	public short verify() {
		return getNativeVerify(kbd_handle);
	}

	/**
	 * Returns the native content length as a short; SAKbdActivity's setEditTextContent loops up to
	 * this value.
	 */
	public short getPlaitextLen() {
		return getNativeContentLen(kbd_handle);
	}

	public void setContentType(int type) {
		setNativeContentType(kbd_handle, type);
	}

	public void setMode(short mode) {
		setNativeMode(kbd_handle, mode);
	}

	public void setMinLength(short length) {
		setNativeMinLength(kbd_handle, length);
	}

	public void setMaxLength(short length) {
		setNativeMaxLength(kbd_handle, length);
	}

	public void setHashRandom(String hash) {
		setNativeHashRandom(kbd_handle, hash);
	}

	public void setChallengeCode(byte[] code) {
		setNativeChallengeCode(kbd_handle, code);
	}

	public char getComplexDegree() {
		return getNativeDegree(kbd_handle);
	}

	public byte[] getEncryptedPinCode() {
		return getNativeEncryptedPinCode(kbd_handle);
	}

	static {
		// Runs once when the class is initialized, before any native method can be called; if the
		// library can't be loaded, UnsatisfiedLinkError makes class initialization fail.
		System.loadLibrary("iSecurityFENVETIX");
	}
}
