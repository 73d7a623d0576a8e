// Stands in for com.daotangbill.exlib (not served by any registry): the presenter contract of the screens.
package com.daotangbill.exlib.base;

public interface DtBasePresenter {

    void onCreate();

    void onDestroy();
}
