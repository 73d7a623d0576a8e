// Stands in for com.daotangbill.exlib (not served by any registry): told which page of a RollPagerView was clicked.
package com.daotangbill.exlib.ui.rollviewpager;

public interface OnItemClickListener {

    void onItemClick(int position);
}
