/*
 * How the reader is attached: over Bluetooth or the audio jack.
 */
package com.fenvetix.device.cardreader;

public enum ConnType {
    BLUETOOTH, AUDIO
}
