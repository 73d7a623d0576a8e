/*
 * Shows the result screen after a phone recharge payment. newInstance stores phone and value in
 * the arguments, and onViewCreated reads them to fill the heading. It also makes the tip layout
 * visible, hides the amount view and turns the back button into one that closes the host activity.
 */
package com.briledex.ecentm.consumer.core.rechargephone

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.daotangbill.exlib.base.DtBaseFragment
import com.daotangbill.exlib.ui.suppertext.SuperButton
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.utils.getSplanString

@SuppressLint("MissingSuperCall")
class PaySuccessFragment : DtBaseFragment() {
	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		return inflater.inflate(R.layout.frag_pay_success,container,false)
	}

	@SuppressLint("SetTextI18n")
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		requireView().findViewById<LinearLayout>(R.id.layout_redpacket_tip).visibility=View.VISIBLE
		requireView().findViewById<SuperButton>(R.id.back_main).text="返回"
		requireView().findViewById<SuperButton>(R.id.back_main).setOnClickListener {
			activity?.finish()
		}
		// card is null only when the arguments or the key are missing, because newInstance
		// replaces null with an empty string.
		val card =arguments?.getString("phone")
		val value =arguments?.getString("value")
		requireView().findViewById<TextView>(R.id.card_name).text= setCardName(card)
		requireView().findViewById<TextView>(R.id.card_num).text= value
		requireView().findViewById<TextView>(R.id.card_num).visibility=View.GONE
		requireView().findViewById<TextView>(R.id.s_19).text="请关注充值记录"
	}
	/**
	 * With a number, the result is "正在为 ", then the number via getSplanString with 1.25f, then "
	 * 充值……" with 0.8f and a colour. Without one, it is just "手机充值" with 1.25f.
	 */
	private fun setCardName(bankName: String?): CharSequence {
		if (bankName == null)
			return getSplanString("手机充值", 1.25f)
		val bankSB = SpannableStringBuilder("正在为 ")
		val bankSS = getSplanString(bankName, 1.25f)
		val l = getSplanString(" 充值……", 0.8f, "#21242B")
		bankSB.append(bankSS).append(l)
		return bankSB
	}
	companion object {
		/**
		 * Both arguments are always written, so onViewCreated finds the keys even when the caller
		 * passes null.
		 */
		fun newInstance(phone: String?,value:String?): PaySuccessFragment {
			val fragment = PaySuccessFragment()
			val args = Bundle()
			args.putString("phone", phone?:"")
			args.putString("value",value?:"")
			fragment.arguments = args
			return fragment
		}
	}
}
