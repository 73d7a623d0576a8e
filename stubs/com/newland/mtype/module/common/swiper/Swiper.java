// Stand-in for the Newland ME-series card reader SDK (not served by any registry): only the members the LKL driver calls.
package com.newland.mtype.module.common.swiper;

/** Reads the tracks of the magnetic card just swiped; random is mixed into the answer. */
public interface Swiper {
    ReadSwiperResult readTrack(SwiperReadModel[] models, byte[] random);

    ReadSwiperResult readTrackWithFactor(SwiperReadModel[] models, byte[] factor);
}
