/*
 * Pager adapter that pages through a fixed list of prebuilt views, adding a view to the container
 * when its page is created and removing it when the page is destroyed.
 */
package com.briledex.ecentm.consumer.core.insurance.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class InsuZAProductPagerAdapter extends PagerAdapter {
    private List<View> mViewList;
    public InsuZAProductPagerAdapter(List<View> viewList) {
        // Keeps the caller's list reference, so the page count and the pages follow that list.
        mViewList =viewList;
    }
    @Override
    public int getCount() {
        return mViewList.size();
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(mViewList.get(position));
        // Returns the view itself as the page key, which isViewFromObject matches by identity.
        return mViewList.get(position);
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(mViewList.get(position));
    }
    @Override
    public CharSequence getPageTitle(int position) {
        // Every page gets an empty title.
        return "";
    }
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
