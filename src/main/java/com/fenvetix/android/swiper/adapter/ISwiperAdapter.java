package com.fenvetix.android.swiper.adapter;

import com.fenvetix.android.swiper.SwiperControllerState;
import com.fenvetix.android.swiper.SwiperType;

/**
 * One card swiper, whatever its kind; events go to the listener given to setListener.
 */
public interface ISwiperAdapter {
    void setListener(ISwiperAdapterListener listener);

    void startSwiper();

    void stopSwiper();

    void deleteSwiper();

    boolean isDevicePresent();

    boolean detectDeviceChange();

    void setDetectDeviceChange(boolean detect);

    String getSwiperKsn();

    SwiperControllerState getSwiperState();

    SwiperType getSwiperType();
}
