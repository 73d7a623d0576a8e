// Stands in for com.daotangbill.exlib (not served by any registry): the view contract bound to a presenter.
package com.daotangbill.exlib.base;

public interface DtBaseView<P> {

    void setPresenter(P presenter);
}
