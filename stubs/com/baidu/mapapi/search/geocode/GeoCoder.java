// Plain stand-in for Baidu search's GeoCoder (com.baidu.mapapi.search.geocode): it has no map data. A reverse search
// answers, on the main looper, from the coordinates it is given: the address is "latitude,longitude" and no place is
// near; a search without a point answers with no address.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.Collections;
import java.util.Locale;

public class GeoCoder {
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        LatLng point = option.location;
        String address = point == null ? null
                : String.format(Locale.US, "%.6f,%.6f", point.latitude, point.longitude);
        ReverseGeoCodeResult result = new ReverseGeoCodeResult(address, Collections.emptyList());
        if (listener != null) {
            OnGetGeoCoderResultListener target = listener;
            new Handler(Looper.getMainLooper()).post(() -> target.onGetReverseGeoCodeResult(result));
        }
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
