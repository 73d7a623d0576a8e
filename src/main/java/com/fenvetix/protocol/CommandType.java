package com.fenvetix.protocol;

/**
 * Frames ReaderFrameCodec builds (CMD_TO_*) and recognises (CMD_FROM_*); CMD_MAX means none.
 */
public enum CommandType {
    CMD_TO_RAND,
    CMD_TO_ID,
    CMD_TO_CARD,
    CMD_TO_DATA,
    CMD_TO_FINISH,
    CMD_FROM_RAND,
    CMD_FROM_AUTH,
    CMD_FROM_ID,
    CMD_FROM_CARD,
    CMD_FROM_DATA,
    CMD_FROM_TIMEOUT,
    CMD_FROM_FINISH,
    CMD_FROM_ABNORMAL,
    CMD_MAX
}
