package com.fenvetix.android.swiper.adapter;

/**
 * Marks a listener that takes the PIN typed on the reader's keyboard: only such a listener gets
 * onPinInputCompleted.
 */
public interface ISwiperKeyboardAdapterListener extends ISwiperEmvAdapterListener {
}
