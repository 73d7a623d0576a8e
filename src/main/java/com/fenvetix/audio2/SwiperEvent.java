/*
 * SwiperWorker posts WaitingForCardSwipe, CardSwipeDetected, DecodeCompleted, DecodeError,
 * Interrupted, Timeout and Error as one exchange proceeds.
 */
package com.fenvetix.audio2;

/**
 * What AudioSwiperController.dispatchEvent tells the listener.
 */
enum SwiperEvent {
    EVENT_NULL,
    EVENT_WaitingForDevice,
    EVENT_Plugged,
    EVENT_Unplugged,
    EVENT_NoDeviceDetected,
    EVENT_WaitingForCardSwipe,
    EVENT_CardSwipeDetected,
    EVENT_DecodingStart,
    EVENT_DecodeCompleted,
    EVENT_DecodeError,
    EVENT_GetKsn,
    EVENT_Interrupted,
    EVENT_Timeout,
    EVENT_Error
}
