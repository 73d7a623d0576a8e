/*
 * Pages are the fragments in list order, and the page count is the fragment count.
 */
package com.briledex.ecentm.consumer.core.insurance.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

/**
 * One page per fragment, titled by the title at the same index.
 */
class FragmentAdapter(fm: FragmentManager,
                      private val fragments: List<Fragment>,
                      private val titles: List<String>) : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size

    /**
     * A page with no title at its index gets a null title instead of failing.
     */
    override fun getPageTitle(position: Int): CharSequence? = titles.getOrNull(position)
}
