/*
 * Connection state of the card reader: disconnected or connected.
 */
package com.fenvetix.device.cardreader;

public enum ConnState {
    STATE_DISCONNECTED, STATE_CONNECTED
}
