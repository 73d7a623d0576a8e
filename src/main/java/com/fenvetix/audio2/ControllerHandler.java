/*
 * Runs on the looper it was created on and turns every message whose obj is non-null into a
 * controller dispatchEvent call.
 */
package com.fenvetix.audio2;

import android.os.Handler;
import android.os.Message;

class ControllerHandler extends Handler {
	final AudioSwiperController controller;

	ControllerHandler(AudioSwiperController controller) {
		this.controller = controller;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.obj == null) {
			return;
		}
		if (controller.worker == null) {
			return;
		}
		controller.dispatchEvent();
	}
}
