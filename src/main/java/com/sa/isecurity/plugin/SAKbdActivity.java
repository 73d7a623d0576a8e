/*
 * Hosts a keyboard drawn by native code on two GL surfaces: a keyboard surface along the bottom
 * and a pop-up surface in a header strip above it. onCreate reads the launch extras, sizes the
 * keyboard from the screen, opens a native session named by the "saEditTextName" extra, and builds
 * the root, bottom and top layouts in a fixed order. Touches on the keyboard go to the native
 * session, and its return code selects vibration, closing, a warning or an update broadcast.
 * Broadcast actions carry the session handle as a suffix in both directions, and activity_flag
 * keeps the guarded close paths from running twice.
 */
package com.sa.isecurity.plugin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Debug;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class SAKbdActivity extends Activity {
	/**
	 * Keyboard surface height in pixels, set as a share of phoneHeight in keyboardAttrsInit and
	 * again on configuration change; the header strip is a quarter of it and the root touch
	 * listener uses a fifth of it as a margin.
	 */
	int kbdHeight;
	int phoneHeight;
	private int phoneWidth;

	// views
	private RelativeLayout rootLayout;
	/**
	 * Native session wrapper; its kbd_handle is used as the suffix of broadcast actions, so it
	 * must exist before onStart registers the receiver.
	 */
	SAKbdJniLib sakbd;
	private GLSurfaceView kbdView;
	private RelativeLayout topLayout;
	private RelativeLayout btmLayout;
	private GLSurfaceView kbdPopView;
    private String maskStr;
	
	Vibrator vibrator;
	boolean vibrator_flag;
	/**
	 * Zero selects the light look: transparent header, a divider when softkbdType is also zero, a
	 * faint root tint and a translucent pop-up surface drawn on top. Any other value darkens the
	 * root and reaches native pop-up drawing as true.
	 */
	short softkbdView;
	private short softkbdType;
	Context sakbdContext;
	
	/**
	 * Also the codes passed to sendUpdateInfo; a native touch result of 1 equals
	 * SAKBD_ACTIVITY_CLOSE, so it is sent as CloseInfo too.
	 */
	private final short SAKBD_ACTIVITY_CLOSE = 1;
	private final short SAKBD_ACTIVITY_OPEN = 2;
	
	/**
	 * Fixed ids let RelativeLayout rules refer to these views; onCreate places the top layout
	 * ABOVE LAYOUT_BTM_ID.
	 */
	private final int LAYOUT_ROOT_ID = 0x10000 + 1;
	private final int LAYOUT_TOP_ID = 0x10000 + 2;
	private final int LAYOUT_BTM_ID = 0x10000 + 3;
	
	// data
	int vertical;
	/**
	 * Stays true until the first back-key, outside-touch or native close path runs; each of those
	 * checks it, so they send close broadcasts and finish at most once.
	 */
	boolean activity_flag = true;

	// keyboard receiver
	private SAKbdReceiver commandReceiver;
	/**
	 * Prefix of the action this activity listens on; onStart appends "_" and the session handle,
	 * so handle 3 gives SAKBD.ACTION_EDIT.HANDLE_3.
	 */
	String SAKBD_RECEIVED = "SAKBD.ACTION_EDIT.HANDLE";
	private String SAET_RECEIVED = "SAET.ACTION_EDIT.HANDLE";
	
	/**
	 * Returns null if the asset can't be opened, after printing the stack trace.
	 */
	private static Drawable getDrawableFromAssets(Context context,
			String fileName) {
		AssetManager am = context.getAssets();

		Drawable drawable = null;
		try {
			InputStream is = am.open(fileName);
			drawable = Drawable.createFromStream(is, null);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return drawable;
	}
	
	/**
	 * Must run before keyboardLayoutInit and multiFuncLayoutInit, which read the flags, sizes and
	 * vertical set here.
	 */
	private void keyboardAttrsInit() {

		Bundle bundle = getIntent().getExtras();

		// get parameters
		maskStr = bundle.getString("maskStr");
		vibrator_flag = bundle.getBoolean("kbdVibrator");
		softkbdView = bundle.getShort("softkbdView");
		softkbdType = bundle.getShort("softkbdType");

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		phoneWidth = metric.widthPixels; // 宽度（PX）
		phoneHeight = metric.heightPixels; // 高度（PX）

		// Division runs before multiplying, so the height rounds down to whole tenths or eighths:
		// portrait height 1920 gives 1920/10*4 = 768, landscape height 1080 gives 1080/8*4 = 540.
		if (phoneWidth < phoneHeight) {
			vertical = 1;
			kbdHeight = phoneHeight / 10 * 4;
		} else {
			vertical = 0;
			kbdHeight = phoneHeight / 8 * 4;
		}

	}

	private void keyboardLayoutInit() {
        btmLayout = new RelativeLayout(this);
		btmLayout.setId(LAYOUT_BTM_ID);
		btmLayout.setBackgroundColor(Color.TRANSPARENT);
		sakbd = new SAKbdJniLib(getIntent().getExtras().getString("saEditTextName"));

		// In landscape any non-zero requested type is replaced by type 0 in the native session;
		// softkbdType keeps its value and still drives the header look.
		if(vertical == 0) {
			if (softkbdType != 0) {
				sakbd.setKbdType((short) 0);
			}
		}
		
		kbdView = new GLSurfaceView(this);
		kbdView.setBackgroundDrawable(null);
		// setRenderer starts the GL thread that calls kbdRenderer, which uses sakbd, so the
		// session is created above first.
		kbdView.setRenderer(kbdRenderer);

		btmLayout.addView(kbdView, phoneWidth, kbdHeight);

		// create command receiver
		commandReceiver = new SAKbdReceiver();

	}

	/**
	 * Sets the rootLayout tint, so rootLayoutInit must have run. The header strip is kbdHeight / 4
	 * tall, e.g. 768 gives 192.
	 */
	private void multiFuncLayoutInit() {
		topLayout = new RelativeLayout(this);
		topLayout.setId(LAYOUT_TOP_ID);

		if (softkbdView == 0) {
			topLayout.setBackgroundColor(Color.TRANSPARENT);
		}

        RelativeLayout xHeaderLayout = new RelativeLayout(this);
		int xheaderLayout_attrs = RelativeLayout.LayoutParams.FILL_PARENT;
		RelativeLayout.LayoutParams xheaderLayout_lp = new RelativeLayout.LayoutParams(
				xheaderLayout_attrs, kbdHeight / 4);
		topLayout.addView(xHeaderLayout, xheaderLayout_lp);
		// A 10 px divider along the bottom of the header appears only in the light look with
		// keyboard type 0.
		if (softkbdView == 0 && softkbdType == 0) {
			LinearLayout xSdivLayout = new LinearLayout(this);
			xSdivLayout.setBackgroundColor(Color.rgb(212, 215, 218));
			RelativeLayout.LayoutParams xSdivLayout_lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, 10);
			xSdivLayout_lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			xHeaderLayout.addView(xSdivLayout, xSdivLayout_lp);
		}
		if (softkbdView == 0) {
			rootLayout.setBackgroundColor(Color.argb(10, 0, 0, 0));
		} else {
			rootLayout.setBackgroundColor(Color.argb(120, 0, 0, 0));
		}
		kbdPopView = new GLSurfaceView(this);
		// GLSurfaceView requires the EGL config chooser to be set before setRenderer. In the light
		// look the pop-up surface is placed on top with an RGBA 8888 config, a 16-bit depth buffer
		// and a translucent holder, so pixels it leaves transparent show what lies beneath.
		if (softkbdView == 0) {
			kbdPopView.setZOrderOnTop(true);
			kbdPopView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
			kbdPopView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		}
		kbdPopView.setRenderer(kbdPopRenderer);
		RelativeLayout.LayoutParams popView_lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		popView_lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		xHeaderLayout.addView(kbdPopView, popView_lp);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		this.phoneWidth = metric.widthPixels; // 宽度（PX）
		this.phoneHeight = metric.heightPixels; // 高度（PX）

		// Local height shadows the field until it is copied back below.
		int kbdHeight;
		if (this.phoneWidth < this.phoneHeight) { // 设置构造虚拟键盘的高度

			this.vertical = 1;
			kbdHeight = this.phoneHeight / 10 * 4;

			if (softkbdView == 0) {
				rootLayout.setBackgroundColor(Color.argb(10, 0, 0, 0));
			} else {
				rootLayout.setBackgroundColor(Color.argb(120, 0, 0, 0));
			}
		} else {
			this.vertical = 0;
			topLayout.setVisibility(View.VISIBLE);
			rootLayout.setBackgroundColor(Color.argb(120, 0, 0, 0));
			kbdHeight = this.phoneHeight / 8 * 4;
		}
		this.kbdHeight = kbdHeight;
		// Replaces the keyboard surface's layout params with full width and the new height.
		RelativeLayout.LayoutParams bottomlayout_lp = new RelativeLayout.LayoutParams(
				this.phoneWidth, kbdHeight);
		kbdView.setLayoutParams(bottomlayout_lp);
	}

	private void rootLayoutInit() {
		rootLayout = new RelativeLayout(this);
		rootLayout.setId(LAYOUT_ROOT_ID);
		rootLayout.setGravity(Gravity.BOTTOM);
		rootLayout.setBackgroundColor(Color.TRANSPARENT);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏Title bar
		sakbdContext = getApplicationContext();
		rootLayoutInit();

		setContentView(rootLayout);

		keyboardAttrsInit();
		keyboardLayoutInit();
		multiFuncLayoutInit();

		RelativeLayout.LayoutParams rootLayout_lp1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		// The bottom layout is pinned to the root's bottom and the top layout is placed directly
		// above it through LAYOUT_BTM_ID.
		rootLayout_lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		RelativeLayout.LayoutParams rootLayout_lp2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rootLayout_lp2.addRule(RelativeLayout.ABOVE, LAYOUT_BTM_ID);
		
		rootLayout.addView(btmLayout, rootLayout_lp1);
		rootLayout.addView(topLayout, rootLayout_lp2);

		// 添加监听器
		rootLayout.setOnTouchListener(rootLayoutListener);
		kbdView.setOnTouchListener(kbdViewListener);

		setEditTextContent();
	}

	@Override
	public void onDestroy() {

		// unregister command receiver
		unregisterReceiver(commandReceiver);

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (activity_flag) {
				sendCloseInfo(0, 0, 0);
				sendUpdateInfo(SAKBD_ACTIVITY_CLOSE);
				activity_flag = false;
				finish();
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pauses the keyboard surface's GL rendering thread along with the activity.
		kbdView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		kbdView.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();

		// register command receiver
		IntentFilter filter = new IntentFilter();
		// Registers for this session's suffixed action only, so broadcasts meant for other
		// sessions are not delivered here.
		filter.addAction(SAKBD_RECEIVED + "_" + sakbd.kbd_handle);
		registerReceiver(commandReceiver, filter);
		
		// When a debugger is attached, a long toast is shown at the top of the screen.
		if (Debug.isDebuggerConnected()) {
			Toast toast = Toast.makeText(getApplicationContext(), "提醒：检测到测试器！",
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);

			toast.show();
		}
	}

	/**
	 * Called on the pop-up surface's GL thread; each callback forwards to the native pop-up
	 * drawing for this session.
	 */
	private GLSurfaceView.Renderer kbdPopRenderer = new GLSurfaceView.Renderer() {
		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			sakbd.setPopSurfaceCreated();
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			sakbd.setPopSurfaceChanged(width, height);
		}

		@Override
		public void onDrawFrame(GL10 gl) {
			sakbd.setPopDrawFrame(softkbdView != 0);
		}
	};

	private View.OnTouchListener rootLayoutListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if (event.getAction() == MotionEvent.ACTION_UP) {
				// yy uses integer division before widening: kbdHeight 768 gives 153, so with
				// phoneHeight 1920 a release below y 999 in the root's coordinates is absorbed,
				// and one above it closes with flag 1 and the touch point.
				float yy = kbdHeight / 5;
				if (event.getY() > phoneHeight - kbdHeight - yy) {
					return true;
				} else {
					if (activity_flag) {
						finish();
						sendCloseInfo(1, event.getX(), event.getY());
						sendUpdateInfo(SAKBD_ACTIVITY_CLOSE);
						activity_flag = false;
					}
				}
			}

			return true;	
		}
	};

	/**
	 * Broadcast limited to this app's package on a fixed action; the flag goes as a decimal string
	 * and the coordinates as floats.
	 */
	final void sendCloseInfo(int flag, float x, float y) {

		Intent it = new Intent();
		it.setAction("com.sa.isecurity.plugin.sakbd");
		it.setPackage(getPackageName());

		it.putExtra("SAKbdName", sakbd.kbd_name);
		it.putExtra("SAKbdInfo", "CloseInfo");
		it.putExtra("SAKbdFlag", String.format("%d", flag));
		it.putExtra("SAKbdEventX", x);
		it.putExtra("SAKbdEventY", y);

		sendBroadcast(it);
	}

	/**
	 * Action is SAET_RECEIVED plus "_" and the handle. Codes 1 and 2 map to CloseInfo and
	 * OpenInfo; any other code, such as a native result of 0x80001, maps to UpdateInfo.
	 */
	final void sendUpdateInfo(int type) {
		Intent it = new Intent();
		it.setAction(SAET_RECEIVED + "_" + sakbd.kbd_handle);
		it.setPackage(getPackageName());
		it.putExtra("SAKbdHandle", sakbd.kbd_handle);

		String action = "";
		if (type == SAKBD_ACTIVITY_CLOSE) {
			action = "CloseInfo";
		} else if (type == SAKBD_ACTIVITY_OPEN) {
			action = "OpenInfo";
		} else {
			action = "UpdateInfo";
		}
		it.putExtra("SAKbdInfo", action);

		sendBroadcast(it);
	}

	final void setEditTextContent() {
		for (int i = 0; i < sakbd.getPlaitextLen(); i++) {
		}
	}

	/**
	 * Looks up a resource id by reflection on the app's generated R inner class named mR. The name
	 * is cut at its first dot, so "key_bg.png" looks up key_bg; any lookup, access or parse
	 * failure prints the stack trace and returns 0.
	 */
	public int getFileId(String mR, String xmlName) {
		int indexCom = xmlName.indexOf('.');

		if (indexCom > -1) {
			xmlName = xmlName.substring(0, indexCom);
		}
		Class<?> rootClass = null;
		try {
			rootClass = Class.forName(sakbdContext.getPackageName()
					+ ".R$" + mR);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return 0;
		}

		Field field = null;
		try {
			System.out.println("path:" + sakbdContext.getPackageName()
					+ ".R$" + mR);
			System.out.println("xmlName:" + xmlName);
			field = rootClass.getField(xmlName);
		} catch (SecurityException e) {
			e.printStackTrace();
			return 0;
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
			return 0;
		}
		try {
			// For a static field the object passed to get is ignored; the value is turned into
			// text and parsed back to an int.
			int result = Integer.parseInt(field.get(field.getName())
					.toString());
			return result;
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return 0;
	}

	private View.OnTouchListener kbdViewListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if (event.getAction() == MotionEvent.ACTION_DOWN
					|| event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_MOVE) {
				// Native code gets every down, up and move event before the edge checks below, so
				// edge touches still reach it.
				int retVal = sakbd
						.touchEvent(event.getAction(), event.getX(),
								event.getY());
				// Touches within 0.1 px of the top or left edge stop after the native call: no
				// vibration, broadcast or content refresh.
				if (event.getY() < 0.1) {
					return true;
				}

				if (event.getX() < 0.1) {
					return true;
				}

				// Vibrates on press when vibration is enabled and native reports a result
				// other than -1.
				if (vibrator_flag && retVal != -1) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
						vibrator.vibrate(80);
					}
				}

				// A result of -1 consumes the event with no broadcast.
				if (retVal == -1) {
					return true;
				}

				// Result 1 closes once, then still falls through to sendUpdateInfo(1), which sends
				// CloseInfo.
				if (retVal == 1 && activity_flag) {
					sendCloseInfo(0, 0, 0);
					finish();
					activity_flag = false;
				}
				// 0x80001 shows a short warning toast and is then broadcast as UpdateInfo.
				if (retVal == 0x80001) {
					Toast.makeText(sakbdContext, "提醒：安全输入键盘正被监控！",
							Toast.LENGTH_SHORT).show();
				}
				sendUpdateInfo(retVal);
			}

			setEditTextContent();

			// Returning false lets the view's own touch handling see the event too.
			return false;
		}
	};

	private GLSurfaceView.Renderer kbdRenderer = new GLSurfaceView.Renderer() {

		@Override
		public void onDrawFrame(GL10 gl) {
			sakbd.setDrawFrame();
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			// Surface type 0 is always passed for the keyboard surface.
			sakbd.setSurfaceChanged(width, height, 0);
		}

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			sakbd.setSurfaceCreated();
		}
	};
	
	/**
	 * Receives only this session's suffixed action, registered in onStart.
	 */
	class SAKbdReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent data) {
			int id = data.getIntExtra("id", 0);
			// An intent with id -1 is dropped; a missing id reads as 0 and is processed.
			if (id == -1) {
				return;
			}
			// A missing SAKbdType reads as -1 and falls to the default case.
			int sakbd_type = data.getIntExtra("SAKbdType", -1);
			switch (sakbd_type) {
			case 9:
				int type = data.getIntExtra("handle", 0);
				String msg = String.format("提醒：无效手机盒子类型%d", type);
				Toast toast = Toast.makeText(getApplicationContext(), msg,
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				// Handle -1000 shows the message but keeps the keyboard open; any other value
				// sends close info with flag 0 and finishes.
				if (type != -1000) {
					sendCloseInfo(0, 0, 0);
					finish();
				}

				break;
			case 0x100000:
				setEditTextContent();
				break;
			default:
				break;
			}
		}
	}

	public SAKbdActivity() {
	}
}
