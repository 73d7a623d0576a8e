// Stand-in for the Newland ME-series card reader SDK (not served by any registry): only the members the LKL driver calls.
package com.newland.mtype;

public interface Device {
    /** The module of that type; the caller casts it to the module's interface. */
    Object getStandardModule(ModuleType type);

    boolean isAlive();

    void destroy();
}
