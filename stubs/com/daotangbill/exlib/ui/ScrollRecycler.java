// Stands in for com.daotangbill.exlib (not served by any registry): a RecyclerView for use inside a scrolling
// parent, so it takes the full height of its items and leaves the scrolling to the parent.
package com.daotangbill.exlib.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class ScrollRecycler extends RecyclerView {

    public ScrollRecycler(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNestedScrollingEnabled(false);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
