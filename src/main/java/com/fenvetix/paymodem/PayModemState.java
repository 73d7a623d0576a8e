/*
 * Four states of the pay modem, from idle through decoding.
 */
package com.fenvetix.paymodem;

public enum PayModemState {
    STATE_IDLE,
    STATE_WAITING_FOR_DEVICE,
    STATE_RECORDING,
    STATE_DECODING
}
