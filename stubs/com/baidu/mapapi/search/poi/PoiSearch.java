// Plain stand-in for Baidu search's PoiSearch (com.baidu.mapapi.search.poi): it has no map data. A search in a city
// answers, on the main looper, through the listener with no places found.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

public class PoiSearch {
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        if (listener != null) {
            OnGetPoiSearchResultListener target = listener;
            new Handler(Looper.getMainLooper()).post(() -> target.onGetPoiResult(new PoiResult(Collections.emptyList())));
        }
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
