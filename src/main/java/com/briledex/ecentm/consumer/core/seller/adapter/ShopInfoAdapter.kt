/*
 * Shows one editable row per Step3.Shopinfo and writes edits straight back into the beans held in
 * the list, so the caller reads results from those same objects. Each bind fills four edit fields,
 * attaches text-change handlers that copy typed text into the bean, and shows the row number,
 * city, street and coordinates. Taps on the city, street and coordinate sections go to
 * ItemListener with the row position. The caller chooses and applies the values, and nothing
 * happens on those taps until setItemListener has been called.
 */
package com.briledex.ecentm.consumer.core.seller.adapter

import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import com.daotangbill.exlib.commons.view.BaseRecyleHolder
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.conmmon.contract.setOnTextChanged
import com.briledex.ecentm.consumer.core.seller.event.Step3

class ShopInfoAdapter(private val list: List<Step3.Shopinfo>) : RecyclerView.Adapter<BaseRecyleHolder>() {

    private var itemListener: ItemListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyleHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_merchant_shop_item, parent, false)
        return BaseRecyleHolder(view)
    }


    override fun getItemCount(): Int {
        return list.size
    }

    fun setItemListener(itemListener: ItemListener) {
        this.itemListener = itemListener
    }

    override fun onBindViewHolder(holder: BaseRecyleHolder, position: Int) {

        holder.apply {
            val etShopName = getView(R.id.txt_shopName) as EditText?
            val etCity = getView(R.id.txt_city) as EditText?
            val etStreet = getView(R.id.txt_street) as EditText?
            val etRegisterAddress = getView(R.id.txt_registerAddress) as EditText?

            val shopinfoBean = list[position]
            // Null fields are shown as empty text rather than left unset.
            etShopName?.setText(shopinfoBean?.shopName ?: "")
            etCity?.setText(shopinfoBean?.city ?: "")
            etStreet?.setText(shopinfoBean?.address ?: "")
            etRegisterAddress?.setText(shopinfoBean?.registerAddress ?: "")

            // Each handler writes into the bean captured at this bind, so typing updates the
            // list's object without any notify call.
            etShopName.setOnTextChanged { s, _, _, _ ->
                shopinfoBean?.shopName = s.toString()
            }

            etCity.setOnTextChanged { s, _, _, _ ->
                shopinfoBean?.city = s.toString()
            }

            etStreet.setOnTextChanged { s, _, _, _ ->
                shopinfoBean?.address = s.toString()
            }

            etRegisterAddress.setOnTextChanged { s, _, _, _ ->
                shopinfoBean?.registerAddress = s.toString()
            }


            //可选择
            holder.setText(R.id.tv_index, "${position + 1}")

            holder.setText(R.id.tv_city, shopinfoBean?.city)
            holder.setText(R.id.txt_city, shopinfoBean?.city)
            holder.setText(R.id.tv_street, shopinfoBean?.street)
            // TextUtils.isEmpty treats a null lat as empty, so rows without a latitude show a
            // fixed prompt instead of coordinates.
            if (TextUtils.isEmpty(shopinfoBean?.lat)) {
                holder.setText(R.id.tv_coordinate, "获取经纬度")
            } else {
                // Shown as longitude then latitude, e.g. lng 120.1 and lat 30.2 give "120.1/30.2".
                holder.setText(R.id.tv_coordinate, "${shopinfoBean?.lng}/${shopinfoBean?.lat}")
            }

            val layoutCity = holder.getView(R.id.layout_city) as LinearLayout?
            val layoutStreet = holder.getView(R.id.layout_street) as LinearLayout?
            val layoutCoordinate = holder.getView(R.id.layout_coordinate) as LinearLayout?

            layoutCity?.setOnClickListener {
                // Only the position is passed, and the handler uses it to find the matching bean
                // in the list.
                itemListener?.chooseCity(position)
            }

            layoutStreet?.setOnClickListener {
                itemListener?.chooseStreet(position)
            }

            layoutCoordinate?.setOnClickListener {
                itemListener?.chooseAddress(position)
            }
        }


    }


    /**
     * Callbacks for picking a row's city, street and coordinates, each given the tapped row's
     * position.
     */
    interface ItemListener {
        fun chooseCity(pos: Int)
        fun chooseStreet(pos: Int)
        fun chooseAddress(pos: Int)
    }
}
