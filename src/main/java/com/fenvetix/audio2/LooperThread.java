package com.fenvetix.audio2;

import android.os.Looper;

/**
 * Gives the controller a thread with a Looper for its handler when it was built on one without.
 */
class LooperThread extends Thread {
    final AudioSwiperController controller;

    LooperThread(AudioSwiperController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        Looper.prepare();
        controller.createHandler();
        Looper.loop();
    }
}
