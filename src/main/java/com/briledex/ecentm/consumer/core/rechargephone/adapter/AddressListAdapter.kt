/*
 * Shows a contact list grouped by sort letter, with a letter header on the first row of each group
 * and the name and number below it. One map from sort letter to the first position holding that
 * letter drives both header visibility during binding and the section lookup callers use to jump
 * to a letter. refreshSection fills the map in one pass, binding also adds missing entries as rows
 * appear, and a tap on a row's content view hands that contact to the listener.
 */
package com.briledex.ecentm.consumer.core.rechargephone.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import com.daotangbill.exlib.commons.view.BaseAdapter
import com.daotangbill.exlib.commons.view.BaseRecyleHolder
import com.daotangbill.exlib.ui.suppertext.SuperTextView
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.utils.PhoneUtils
import java.util.HashMap

class AddressListAdapter(private val list: List<PhoneUtils.ContactsInfo>) :
    BaseAdapter<PhoneUtils.ContactsInfo>(list) {
    /**
     * Two entries count as the same item only when both number and name match.
     */
    override fun areItemsTheSame(oldItem: PhoneUtils.ContactsInfo, newItem: PhoneUtils.ContactsInfo): Boolean {
        return oldItem.contactsNumber == newItem.contactsNumber
                && oldItem.contactsName == newItem.contactsName
    }

    var listener: ((PhoneUtils.ContactsInfo) -> Unit)? = null
    /**
     * Keys are sort letters, null allowed; values are the first position seen for that letter.
     */
    private val sectionMap = HashMap<String?, Int?>()
    fun setOnListener(listener: (PhoneUtils.ContactsInfo) -> Unit) {
        this.listener = listener
    }

    fun getPositionForSection(s: String): Int {
        // Returns -1 for a letter with no entry yet, for example before refreshSection or binding
        // has reached it.
        return sectionMap[s] ?: -1
    }

    fun refreshSection() {
        var position = 0

        // Only the first occurrence of each letter is stored and existing entries are kept: for
        // letters A, A, B the map becomes A→0 and B→2.
        for (contacts in list) {
            if (sectionMap[contacts.sortLetters] == null) {
                sectionMap[contacts.sortLetters] = position
            }
            position++
        }
    }

    override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {
        val bean = list[position]
        // A letter not yet in the map is recorded with this row's position, so this row becomes
        // its header row.
        if (sectionMap[bean.sortLetters] == null) {//用着就拿，没有就等于当前position并显示
            sectionMap[bean.sortLetters] = position
            holder.setVisible(R.id.title, true)
            holder.setText(R.id.title, bean.sortLetters)
        } else {
            // The header shows only on the row stored for the letter, so with A, A, B row 1 hides
            // it.
            if (sectionMap[bean.sortLetters] == position) {
                holder.setVisible(R.id.title, true)
                holder.setText(R.id.title, bean.sortLetters)
            } else {
                holder.setVisible(R.id.title, false)
            }
        }
        val content = holder.getView(cn.com.selledex.sdk_libray.R.id.content) as SuperTextView?
        content?.setLeftTopString(bean.contactsName)
        content?.setLeftBottomString(bean.contactsNumber)
        content?.setOnClickListener {
            listener?.invoke(bean)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
        return BaseRecyleHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.layout_item_addresslist_list, parent, false
            )
        )
    }

    override fun getItemCount(): Int {
        return list.size
    }
}
