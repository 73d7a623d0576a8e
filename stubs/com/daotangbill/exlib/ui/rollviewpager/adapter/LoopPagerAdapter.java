// Stands in for com.daotangbill.exlib (not served by any registry): a pager adapter whose pages run round and
// round; subclasses give the real pages, clicks on them go to the RollPagerView's listener.
package com.daotangbill.exlib.ui.rollviewpager.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.daotangbill.exlib.ui.rollviewpager.RollPagerView;

public abstract class LoopPagerAdapter extends PagerAdapter {

    // How many times the real pages repeat
    private static final int ROUNDS = 10000;

    private final RollPagerView pagerView;

    public LoopPagerAdapter(RollPagerView pagerView) {
        this.pagerView = pagerView;
    }

    /** The page of the item at position, 0 until getRealCount. */
    public abstract View getView(ViewGroup container, int position);

    public abstract int getRealCount();

    /** A first position in the middle of the run, on the first item. */
    public int getStartPosition() {
        return getRealCount() > 1 ? getRealCount() * (ROUNDS / 2) : 0;
    }

    @Override
    public int getCount() {
        return getRealCount() > 1 ? getRealCount() * ROUNDS : getRealCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final int item = position % getRealCount();
        View view = getView(container, item);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pagerView.onItemClick(item);
            }
        });
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /** Pages are made anew after notifyDataSetChanged, as the items may have changed. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
