/*
 * Lists the phases SwiperWorker.run steps through: recording, then decoding, then back to idle.
 */
package com.fenvetix.audio2;

public enum SwiperState {
    STATE_IDLE,
    STATE_RECORDING,
    STATE_DECODING
}
