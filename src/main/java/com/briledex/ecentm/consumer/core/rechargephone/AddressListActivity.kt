/*
 * Displays the device contacts as a sectioned list and returns the one the user taps. onCreate
 * registers this view with the presenter and requests the list, which comes back through showList.
 * showList builds the adapter, the tap handler and the letter sidebar. A tapped number that passes
 * the parity check goes to presenter.putNum and the screen closes; otherwise an error dialog is
 * shown. Sidebar letters map to adapter positions, which moveToPosition scrolls to the top.
 */
package com.briledex.ecentm.consumer.core.rechargephone

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import com.daotangbill.exlib.commons.utils.parity
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.core.rechargephone.adapter.AddressListAdapter
import com.briledex.ecentm.consumer.core.rechargephone.contract.RechargePhoneContract
import com.briledex.ecentm.consumer.core.rechargephone.contract.RechargePresenterImp
import com.briledex.ecentm.consumer.dialog.showErrorTipDialog
import com.briledex.ecentm.consumer.utils.PhoneUtils
import kotlinx.android.synthetic.main.act_address_list.*

class AddressListActivity:BaseActivity(), RechargePhoneContract.ShowAddressView {
    // Null until showList runs, hence the safe calls in the sidebar listener.
    var adapter:AddressListAdapter?=null
    var presenter=RechargePresenterImp.getInstance()
    override fun getLayoutResource(): Int =R.layout.act_address_list

    @SuppressLint("MissingSuperCall")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tab_tv.text="通讯录"
        tab_back.setOnClickListener{
            onBackPressed()
        }
        // The view is registered before getList2, so it is attached by the time the list is
        // requested.
        presenter.register(this)
        presenter.getList2(this)
    }


    override fun showList(list: List<PhoneUtils.ContactsInfo>) {
        // moveToPosition relies on this being a LinearLayoutManager and silently does nothing
        // otherwise.
        addrssslist_list.layoutManager=LinearLayoutManager(this)
        adapter= AddressListAdapter(list)
        adapter?.refreshSection()
        addrssslist_list.adapter=adapter
        adapter?.setOnListener {
            it.apply {
                val num=this.contactsNumber
                // The pattern accepts an empty string or a 1 followed by exactly ten digits. The
                // lambda shows the error dialog, and the block below runs only when parity returns
                // true.
                if (num.parity("^$|^1\\d{10}$") {
                    showErrorTipDialog(this@AddressListActivity,this@AddressListActivity,getString(R.string.error_phone_choose))
                }) {
                    presenter.putNum(num)
                    finish()
                }
            }
        }
        sidebar.setTextView(tv_log)
        sidebar.setOnTouchingLetterChangedListener {
            // A position of -1 means the adapter has no section for the touched letter, so nothing
            // scrolls.
            adapter?.getPositionForSection(it)?.let {integer->
                if(integer==-1)
                    return@let
                addrssslist_list.moveToPosition(integer)
                // A target below the visible range is only brought into view by scrollToPosition.
                // The second call 100 ms later finds it on screen and takes the scrollBy branch,
                // which pins it to the top.
                this.handler.postDelayed({
                    addrssslist_list.moveToPosition(integer)
                }, 100)
            }
        }
    }
    fun RecyclerView.moveToPosition(n: Int) {
        val llm = this.layoutManager as? LinearLayoutManager ?: return
        //先从RecyclerView的LayoutManager中获取第一项和最后一项的Position
        val firstItem = llm.findFirstVisibleItemPosition()
        val lastItem = llm.findLastVisibleItemPosition()
        //然后区分情况
        when {
            n <= firstItem -> {
                //当要置顶的项在当前显示的第一个项的前面时
                this.scrollToPosition(n)
            }
            // Child views are indexed from the first visible item. With firstItem 4 and n 7 the
            // child is index 3, and scrolling by its top offset moves it to the top.
            n <= lastItem -> {
                //当要置顶的项已经在屏幕上显示时
                val top: Int = this.getChildAt(n - firstItem).top
                this.scrollBy(0, top)
            }
            else -> {
                //当要置顶的项在当前显示的最后一项的后面时
                this.scrollToPosition(n)
            }
        }
    }
}
