package com.briledex.ecentm.consumer.core.pay

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.briledex.ecentm.consumer.R
import com.daotangbill.exlib.base.DtBaseFragment

/**
 * The "我的二维码" page of 一码付 in PayActivity, on the same frag_topay page as OneQRPayActivity.
 */
@SuppressLint("MissingSuperCall")
class ToPayQrFragment : DtBaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_topay, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tab_tv)?.text = "一码付"
        view.findViewById<ImageView>(R.id.tab_back)?.setOnClickListener { activity?.onBackPressed() }
        view.findViewById<TextView>(R.id.to_main)?.setOnClickListener { activity?.onBackPressed() }
    }
}
