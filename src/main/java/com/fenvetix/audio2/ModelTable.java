package com.fenvetix.audio2;

/**
 * Phone models that need other audio settings than the defaults: {model,
 * "rateIn,rateOut,gain,shortDelay,longDelay,device"} and {model, volume}. None is known to.
 */
final class ModelTable {
    static final String[][] modelParams = new String[0][];
    static final String[][] modelVolumes = new String[0][];
}
