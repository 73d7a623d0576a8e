// Stand-in for the Newland ME-series card reader SDK (not served by any registry): only the members the LKL driver calls.
package com.newland.mtype;

public enum ModuleType {
    COMMON_SECURITY,
    COMMON_PININPUT,
    COMMON_CARDREADER,
    COMMON_EMV,
    COMMON_DEVICEMANAGER,
    COMMON_SWIPER,
    COMMON_QPBOC,
    /** card slots: magnetic stripe (COMMON_SWIPER), IC chip, contactless */
    COMMON_ICCARD,
    COMMON_NCCARD
}
