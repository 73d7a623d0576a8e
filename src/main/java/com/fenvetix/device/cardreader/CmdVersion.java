package com.fenvetix.device.cardreader;

/**
 * Command set of the reader firmware: which card-read, track-read and PIN calls the controller uses.
 */
public enum CmdVersion {
    VERSION_ONE, VERSION_TWO, VERSION_THREE
}
