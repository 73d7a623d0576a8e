/*
 * The three stages a card read can be in: idle, recording and decoding.
 */
package com.fenvetix.device.cardreader;

public enum ReadState {
    STATE_IDLE, STATE_RECORDING, STATE_DECODING
}
