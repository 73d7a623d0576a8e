// Stand-in for the Newland ME-series card reader SDK (not served by any registry): only the members the LKL driver calls.
package com.newland.mtype.module.common.swiper;

/** What the reader's screen shows while it waits for a card. */
public enum TradeShowMsg {
    DEFAULT_MSG,
    FULLSCREEN_MSG
}
