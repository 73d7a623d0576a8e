/*
 * Drives an audio-jack card swiper by listening for headset-plug and audio-becoming-noisy
 * broadcasts, owning a SwiperWorker that start2 runs on a new thread, and reporting to a
 * SwiperListener. Worker and broadcast code report progress through postEvent, which stores one
 * pending event and sends a message to handler. ControllerHandler then calls dispatchEvent on the
 * handler's thread, which takes the event and calls the matching listener method. There is only
 * one pending slot, so an event posted before the previous one is dispatched replaces it. The
 * constructor registers receivers and a monitor timer, and release unregisters and cancels them.
 */
package com.fenvetix.audio2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class AudioSwiperController extends BroadcastReceiver {
	/**
	 * Result codes stored in errorCode; the start paths set resultError when they refuse to start.
	 */
	public static int resultNone = -1;
	public static int resultError = -2;
	public static int resultFailed = -3;
	/**
	 * Values for operation: readCard sets modeDecode and start2 sets modeStart.
	 */
	public static int modeDecode = 0;
	public static int modeStart = 1;
	/**
	 * Volatile so that start2's polling loop sees state changes made on other threads; the
	 * constructor sets it to STATE_IDLE.
	 */
	volatile SwiperState state = null;
	private SwiperListener listener = null;
	SwiperWorker worker = null;
	/**
	 * Single event slot guarded by eventLock; dispatchEvent resets it to EVENT_NULL after reading
	 * it.
	 */
	private SwiperEvent pendingEvent = null;
	Context context = null;
	private Object stateLock = null;
	private Object eventLock = null;
	/**
	 * Guarded by stateLock; written by the broadcast and monitor paths and read by isPlugged.
	 */
	private boolean headsetPlugged = false;
	private boolean detectEnabled = false;
	private String errorMessage = "";
	int errorCode = 0;
	int operation = -1;
	String track1 = "";
	public String ksn = "";
	String track2 = "";
	int track1Status = 0;
	int track2Status = 0;
	int track3Status = 0;
	String track3 = "";
	String encryptedTrack = "";
	String randomNumber = "";
	private String extraData = "";
	/**
	 * Defaults that configure replaces only with values between 8000 and 48000.
	 */
	int sampleRateIn = 48000;
	int sampleRateOut = 48000;
	byte syncByte = (byte) 0x86;
	byte commandByte = 1;
	int gain = 0;
	/**
	 * Thirty seconds, expressed in milliseconds.
	 */
	int timeoutMs = 1000 * 30;
	private Double threshold = 30.0d;
	/**
	 * Volatile busy flags; readCard and start2 refuse to begin while either one is true.
	 */
	volatile boolean running = false;
	volatile boolean decoding = false;
	/**
	 * Set when the stream was muted because the headset was lost during a read; HeadsetMonitorTask
	 * clears it and unmutes once the read has ended.
	 */
	boolean muted = false;
	boolean debugEnabled = false;
	private TimerTask monitorTask = null;
	private Timer monitorTimer = null;
	private TimerTask elapsedTask = null;
	private Timer elapsedTimer = null;
	Handler handler = null;
	private Looper looper = null;
	int shortDelay = 200;
	int longDelay = 250;
	int volumeLevel = 0;
	String deviceName = "";
	int audioStream = AudioManager.STREAM_MUSIC;
	int elapsedTicks = 0;
	boolean autoRestart = false;
	boolean pendingStop = false;
	boolean closed = false;
	static long lastActivityTime;
	static long lastEventTime;

	public AudioSwiperController(Context context, SwiperListener listener) {
		super();

		this.context = context;
		state = SwiperState.STATE_IDLE;
		this.listener = listener;
		stateLock = new Object();
		eventLock = new Object();
		worker = new SwiperWorker(this);
		// When the constructing thread has no Looper, a LooperThread is started instead of
		// creating the handler here; otherwise the handler is bound to this thread's looper.
		looper = Looper.myLooper();
		if (looper == null) {
			new LooperThread(this).start(); // handler线程
		} else {
			createHandler();
		}
		String model = Build.MODEL;
		applyModelSettings(model);
		applyModelGain(model);
		context.registerReceiver(this, new IntentFilter(
				"android.intent.action.HEADSET_PLUG"));
		context.registerReceiver(this, new IntentFilter(
				"android.media.AUDIO_BECOMING_NOISY"));
		// Started last, after the receivers are registered; only release cancels it.
		startMonitor();
	}

	private String toHexString(byte[] buffer) {
		StringBuffer hex = new StringBuffer(2 * buffer.length);
		final char[] HEX_DIGITS = { 'A', 'B', 'C', 'D', 'E', 'F' };
		for (int i = 0; i < buffer.length; i++) {
			if (((buffer[i] & 0xF0) >> 4) <= 9) {
				// A nibble of 0–9 is appended as a number, so its decimal digit is printed; for
				// example, 0x3C gives "3" and then 'C', producing "3C".
				hex.append((byte) ((buffer[i] & 0xF0) >> 4));
			} else {
				hex.append(HEX_DIGITS[((buffer[i] & 0xF0) >> 4) - 10]);
			}
			if ((buffer[i] & 0x0F) <= 9) {
				hex.append((byte) (buffer[i] & 0x0F));
			} else {
				hex.append(HEX_DIGITS[(buffer[i] & 0x0F) - 10]);
			}
		}
		return hex.toString();
	}

	void postEvent(SwiperEvent event) {
		if (eventLock == null) {
			return;
		}
		synchronized (eventLock) {
			// Overwrites any event not yet dispatched.
			pendingEvent = event;
			Message msg = Message.obtain();
			// The object must be non-null because ControllerHandler ignores messages whose obj is
			// null.
			msg.obj = "event";
			handler.sendMessage(msg);
		}
	}

	/**
	 * Matches error codes by substring, and the first match wins. Only "9E2" yields
	 * EVENT_DecodeError; the other codes yield EVENT_Error with a fixed message. Unknown text such
	 * as "ERROR_FAIL_TO_START" is passed on as the message verbatim.
	 */
	private void reportError(String error) {
		SwiperEvent event = SwiperEvent.EVENT_Error;
		if (error.contains("9E0")) {
			errorMessage = "刷卡命令错误";
		} else if (error.contains("9E2")) {
			errorMessage = "解码错误";
			event = SwiperEvent.EVENT_DecodeError;
		} else if (error.contains("9E4")) {
			errorMessage = "通信失败，请重新发刷卡指令";
		} else if (error.contains("9E6")) {
			errorMessage = "刷卡失败，请注意刷卡手势";
		} else if (error.contains("9E7")) {
			errorMessage = "读第三磁道出错，请注意刷卡手势";
		} else {

			errorMessage = error;
		}
		postEvent(event);
	}

	final void startElapsedTimer() {
		if (elapsedTimer == null) {
			elapsedTask = new ElapsedTimerTask(this);
			elapsedTimer = new Timer();
			// Ticks start immediately and repeat every 500 ms, so elapsedTicks counts
			// half-seconds; for example, 6 ticks is about 3 s. stopElapsedTimer resets the count
			// to 0.
			elapsedTimer.schedule(elapsedTask, 0, 500);
		}
	}

	final void stopElapsedTimer() {
		if (elapsedTimer != null) {
			elapsedTimer.cancel();
			elapsedTimer = null;
			elapsedTicks = 0;
		}
	}

	public boolean isAvailable() {
		return true;
	}

	public boolean isPlugged() {
		synchronized (stateLock) {
			return headsetPlugged;
		}
	}

	public SwiperState getState() {
		return state;
	}

	/**
	 * Each value is applied only if it is in range and is otherwise left as before; for example,
	 * rateIn 44100 is taken, while 96000 or -1 is ignored. The device name is always assigned.
	 */
	public void configure(int rateIn, int rateOut, int gain, int shortDelay,
			int longDelay, int volume, String device) {
		if (rateIn >= 8000 && rateIn <= 48000) {
			sampleRateIn = rateIn;
		}
		if (rateOut >= 8000 && rateOut <= 48000) {
			sampleRateOut = rateOut;
		}
		if (gain >= 0) {
			this.gain = gain;
		}
		if (shortDelay > 0 && shortDelay < 1000) {
			this.shortDelay = shortDelay;
		}
		if (longDelay > 0 && longDelay < 1000) {
			this.longDelay = longDelay;
		}
		if (volume >= 0 && volume < 100) {
			volumeLevel = volume;
		}
		deviceName = device;

	}

	/**
	 * Looks up the exact model string in the table. The row's second field is read as
	 * "rateIn,rateOut,gain,shortDelay,longDelay,device", with the device being everything after
	 * the fifth comma. For example, "44100,44100,2,150,300,x" yields device "x". A missing comma
	 * or a non-numeric field throws, the exception is swallowed, and nothing is applied, because
	 * configure runs only at the end.
	 */
	public void applyModelSettings(String model) {
		try {
			if (model.equals("")) {
				return;
			}
			int i = 0;
			int len = ModelTable.modelParams.length;
			for (i = 0; i < len; i++) {
				if (ModelTable.modelParams[i][0].equals(model)) {
					break;
				}
			}
			// Reaching the end of the table means the model has no entry.
			if (i >= len) {
				return;
			}
			String para = ModelTable.modelParams[i][1];
			int rateIn = Integer.parseInt(para.substring(0, para.indexOf(",")));
			para = para.substring(para.indexOf(",") + 1);
			int rateOut = Integer.parseInt(para.substring(0, para
					.indexOf(",")));
			para = para.substring(para.indexOf(",") + 1);
			int gain = Integer
					.parseInt(para.substring(0, para.indexOf(",")));
			para = para.substring(para.indexOf(",") + 1);
			int shortDelay = Integer.parseInt(para.substring(0, para
					.indexOf(",")));
			para = para.substring(para.indexOf(",") + 1);
			int longDelay = Integer.parseInt(para.substring(0, para.indexOf(",")));
			String device = para.substring(para.indexOf(",") + 1);
			// Passing -1 fails configure's volume range check, so volumeLevel is left to
			// applyModelGain.
			configure(rateIn, rateOut, gain, shortDelay, longDelay, -1,
					device);
		} catch (Exception e) {
			return;
		}
	}

	public void setHeadsetPlugged(boolean plugged) {
		if (stateLock == null) {
			return;
		}
		synchronized (stateLock) {
			headsetPlugged = plugged;
		}
	}

	public void stop() {
		autoRestart = true;
		worker.stop();
	}

	public void applyModelGain(String model) {
		try {
			if (model.equals("")) {
				return;
			}
			int i = 0;
			int len = ModelTable.modelVolumes.length;
			for (i = 0; i < len; i++) {
				if (ModelTable.modelVolumes[i][0].equals(model)) {
					break;
				}
			}
			if (i >= len) {
				return;
			}
			// A non-numeric entry throws, and the exception is swallowed, leaving volumeLevel
			// unchanged.
			volumeLevel = Integer.parseInt(ModelTable.modelVolumes[i][1]);
		} catch (Exception e) {
			return;
		}
	}

	public void setDetectEnabled(boolean enable) {
		detectEnabled = enable;
	}

	public boolean isDetectEnabled() {
		return detectEnabled;
	}

	public void release() {
		// A single unregisterReceiver call removes both filter registrations made in the
		// constructor, because they use the same receiver object.
		context.unregisterReceiver(this);
		worker.stop();
		if (monitorTimer != null) {
			monitorTimer.cancel();
			monitorTimer = null;
		}
	}

	public void onHeadsetPlugChanged(boolean plugged) {
		if (stateLock == null) {
			return;
		}
		synchronized (stateLock) {
			headsetPlugged = plugged;
		}
		// The plug state is always recorded, but events are posted only when detection is enabled.
		if (detectEnabled && worker != null) {
			postEvent(this.headsetPlugged ? SwiperEvent.EVENT_Plugged
					: SwiperEvent.EVENT_Unplugged);
		}
	}

	public String readCard() {
		lastActivityTime = System.currentTimeMillis();
		try {
			// Refuses while a read is running or decoding, reports ERROR_FAIL_TO_START and returns
			// an empty string.
			if (decoding || running) {
				errorCode = resultError;
				reportError("ERROR_FAIL_TO_START");
				return "";
			}
			ksn = "";
			operation = modeDecode;
			autoRestart = false;
			// Runs on the caller's thread; the returned ksn is whatever readKsn left in the field,
			// or an empty string if it threw.
			worker.readKsn();
		} catch (Exception ex) {
			return "";
		}
		return ksn;
	}

	public void start2() {
		lastActivityTime = System.currentTimeMillis();
		try {
			int count = 0;
			// Polls up to 11 times (count 0 through 10) at 100 ms intervals, about 1.1 s, for the
			// state to become idle, and then for the same length of time for the busy flags to
			// clear.
			while (state != SwiperState.STATE_IDLE && count <= 10) {
				Thread.sleep(100); // 等待前面停止
				count++;
			}
			count = 0;
			while ((decoding || running) && count <= 10) {
				Thread.sleep(100); // 等待前面停止
				count++;
			}
			if (state != SwiperState.STATE_IDLE || decoding || running) {
				errorCode = resultError;
				reportError("ERROR_FAIL_TO_START");
				return;
			}
			operation = modeStart;
			worker.stopped = false;
			// Set before the thread starts, so a second start2 or readCard call made immediately
			// afterwards already sees the controller as busy.
			running = true;
			autoRestart = false;
			Thread thread = new Thread(worker);
			thread.start();
		} catch (Exception ex) {
			errorCode = resultError;
			reportError("ERROR_FAIL_TO_START");
		}
	}

	public void createHandler() {
		handler = new ControllerHandler(this);
	}

	public void startMonitor() {
		if (monitorTimer == null) {
			monitorTask = new HeadsetMonitorTask(this);
			monitorTimer = new Timer();
			// First run after 1 s, then every 5 ms.
			monitorTimer.schedule(monitorTask, 1000, 5);
		}
	}

	// 判断通道:线控刷卡器状态改变时，会给该函数发送事件
	protected void dispatchEvent() {
		if (eventLock == null) {
			return;
		}
		SwiperEvent event;
		synchronized (eventLock) {
			event = pendingEvent;
			// Clearing the slot makes a later message without a new post fall through to the
			// default case.
			pendingEvent = SwiperEvent.EVENT_NULL;
		}
		if (event == null) {
			return;
		}
		switch (event) {
		case EVENT_WaitingForDevice:
			listener.onWaitingForDevice();
			break;
		case EVENT_Plugged:
			try {
				// Sleeps 500 ms on the handler thread and then re-checks the plug, so a plug that
				// is undone within that time is never reported.
				Thread.sleep(1000 / 2);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (!isPlugged()) {
				return;
			}
			listener.onDevicePlugged();
			break;
		case EVENT_Unplugged:
			// After onDeviceUnplugged, an in-progress read also produces onInterrupted through a
			// separate dispatch.
			ksn = "";
			listener.onDeviceUnplugged();
			if (!(running || decoding)) {
				break;
			}
			postEvent(SwiperEvent.EVENT_Interrupted);
			break;
		case EVENT_NoDeviceDetected:
			listener.onNoDeviceDetected();
			break;
		case EVENT_WaitingForCardSwipe:
			if (!isPlugged()) {
				return;
			}
			listener.onWaitingForCardSwipe();
			break;
		case EVENT_CardSwipeDetected:
			listener.onCardSwipeDetected();
			break;
		case EVENT_Interrupted:
			listener.onInterrupted();
			break;
		case EVENT_Timeout:
			listener.onTimeout();
			break;
		case EVENT_DecodeCompleted:
			listener.onDecodeCompleted(track1, ksn, track2, track1Status,
					track2Status, track3Status, track3, encryptedTrack,
					randomNumber, extraData);
			break;
		case EVENT_DecodeError:
			// Always reported as DECODE_SWIPE_FAIL, whatever error code triggered it.
			listener.onDecodeError(AudioDecodeResult.DECODE_SWIPE_FAIL);
			break;
		case EVENT_Error:
			listener.onError(errorCode, errorMessage);
			break;
		case EVENT_GetKsn:
			break;
		case EVENT_DecodingStart:
			listener.onDecodingStart();
			break;
		default:
			break;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// 有线判断
		if (intent.getAction().equals("android.intent.action.HEADSET_PLUG")) {
			if (intent.hasExtra("state")) {
				// A state extra of 0 means unplugged and 1 means plugged; any other value is
				// ignored.
				if (intent.getIntExtra("state", 0) == 0) {
					onHeadsetPlugChanged(false);
				}
				if (intent.getIntExtra("state", 0) == 1) {
					onHeadsetPlugChanged(true);
				}
			}
		}

		if ("android.media.AUDIO_BECOMING_NOISY".equals(intent.getAction())) {
			// Muting happens only during a read, and the muted flag stops repeated broadcasts from
			// muting and stopping again; HeadsetMonitorTask unmutes once the read has ended.
			if ((decoding || running)) {
				if (muted) {
					return;
				}

				muted = true;
				setHeadsetPlugged(false);
				worker.audioManager.setStreamMute(audioStream, true);// 静音
				stop();
			}
		}
	}
}
