/*
 * Runs every 5 ms from the controller's monitor timer. If no wired headset is reported during a
 * read, it mutes the stream once, marks the headset unplugged and stops the read, as the
 * noisy-broadcast path does.
 */
package com.fenvetix.audio2;

import java.util.TimerTask;

class HeadsetMonitorTask extends TimerTask {
	final AudioSwiperController controller;

	HeadsetMonitorTask(AudioSwiperController controller) {
		this.controller = controller;
	}

	@Override
	public void run() {
		if (controller.worker == null) {
			return;
		}
		if (!controller.worker.audioManager.isWiredHeadsetOn()) {
			if (controller.decoding || controller.running) {
				if (controller.muted) {
					return;
				}

				controller.muted = true;
				controller.setHeadsetPlugged(false);
				controller.worker.audioManager.setStreamMute(controller.audioStream, true);
				controller.stop();
			}
		}
		// Unmutes only once both busy flags are false, so the stream stays muted for the remainder
		// of an interrupted read.
		if (controller.muted) {
			if (!controller.decoding && !controller.running) {
				controller.worker.audioManager.setStreamMute(controller.audioStream, false);
				controller.muted = false;
			}
		}
	}
}
