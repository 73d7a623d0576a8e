/*
 * Loads a native library once in the static initializer, configures it through init, and hands out
 * a single instance for native command, echo and line-test calls on a CubeSession. loaded records
 * whether both the load and init returned normally, and getInstance relies on it.
 */
package cn.com.melrevik.cube.util.os;

import cn.com.melrevik.cube.util.CubeSession;

public class CubeDriverJni {

	public static String message = ""; 
	
	protected static String libraryName = "cube-jni";
	
	private static boolean loaded;
	
    private static CubeDriverJni instance = null;
	
	private CubeDriverJni() {
	}
	
	static {
		// libraryName is declared above this block, so it is already set here; the int constants
		// at the bottom are compile-time constants and so can be read before their declarations.
		// An UnsatisfiedLinkError from either call leaves loaded false.
		try {
			System.loadLibrary(libraryName);
            CubeDriverJni.init(CubeDriverJni.MAC_USE_AUDIO_TRACK_RATE, CubeDriverJni.MAC_USE_AUDIO_RECORD_RATE, 0, CubeDriverJni.DEFAULT_TIME_OUT);
            loaded = true;
		}
		catch(UnsatisfiedLinkError ule) {
			try {
				throw new Exception("could not load native library");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }

    public static boolean isLoaded() {
        return loaded;
    }
    
    public static CubeDriverJni getInstance(){
    	// While the library is not loaded this prints an error and returns null, and each later
    	// call tries again.
    	if(instance == null){
    		if(CubeDriverJni.isLoaded()){
    			instance = new CubeDriverJni();
    		}else{
    			System.err.println("Cube-Jni Lib Load Failed!");
    		}
    	}
    	return instance;
    }

    public static native int init(int recordRate,int playRate,int mode,int dataTimeout);
	
	public native int getLastError();
	
	public native byte[] processCmd(CubeSession session,byte[] appdu,int cla, int ins);

    public native byte[] execute(CubeSession session, byte[] command);

    public native byte[] executeExt(CubeSession session, byte[] command,int sleepTime);
	
	public native boolean echo(CubeSession session, byte[] command);
	
	native int[] communicationTest(CubeSession session);

    public CommTestResult checkCommunication(CubeSession session, int version,int lineMode){
        int[] statics=this.communicationTest(session);
        // A null array or any length other than 10 gives null rather than a partial result.
        if(statics==null) return null;
        CommTestResult ctr=new CommTestResult();
        if(statics.length==10) {
            ctr.parse(statics);
        }else{
            return null;
        }
        return ctr;
    }
	
	public native boolean giveUp();
	
	public native boolean setSpeedParam(byte[] rates);
	
	public native byte[] getSpeedParam();
	
	public native int pushData(short[] data);
	
	private static final int DEFAULT_TIME_OUT = 200;
	
	private static final int MAC_USE_AUDIO_RECORD_RATE = 44100;
	
	private static final int MAC_USE_AUDIO_TRACK_RATE = 44100;
}
