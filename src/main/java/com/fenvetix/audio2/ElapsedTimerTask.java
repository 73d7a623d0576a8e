/*
 * Adds one to the controller's elapsedTicks on every run, every 500 ms as scheduled.
 */
package com.fenvetix.audio2;

import java.util.TimerTask;

class ElapsedTimerTask extends TimerTask {
	final AudioSwiperController controller;

	ElapsedTimerTask(AudioSwiperController controller) {
		this.controller = controller;
	}

	@Override
	public void run() {
		controller.elapsedTicks++;
	}
}
