/*
 * Shows a person's card in a dialog fragment: the text passed to newInstance fills one label, and
 * the rest of the card is filled when a sticky Person event reaches initView. The view is created
 * first and only then is the fragment registered with AppManager.instance, because initView
 * dereferences view!!. The phone and chat icons forward clicks to the two callbacks set from
 * outside. onStart widens the window, and onDestroy unregisters.
 */
package com.briledex.ecentm.consumer.dialog

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.daotangbill.exlib.base.DtBaseDialogFragment
import com.daotangbill.exlib.ui.circleimageview.CircleImageView
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.C
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.model.pojo.Person
import com.briledex.ecentm.consumer.utils.ImgOption
import com.briledex.ecentm.consumer.utils.loadImgUrlWithManager

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.find

class UserCardDialog : DtBaseDialogFragment() {
	
	
	/**
	 * Receives the person's phone number, which may be null, when the phone icon is tapped; if
	 * unset, the tap does nothing.
	 */
	private var listener: ((tel: String?) -> Unit)? = null

	fun setDialogListener(listener: ((tel: String?) -> Unit)?) {
		this.listener = listener
	}
	
	private var listener2: (() -> Unit)? = null

	fun setDialogListener2(listener: (() -> Unit)?) {
		this.listener2 = listener
	}
	
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		// Drops the title bar and makes the window background transparent so only the inflated
		// layout shows.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
		dialog.window.setBackgroundDrawable(ColorDrawable(0x00000000))
		return inflater.inflate(R.layout.dialog_user_info, container, false)
	}
	
	companion object {
		fun newInstance(str: String?): UserCardDialog {
			val args = UserCardDialog()
			//设置参数
			val bundle = Bundle()
			// The "str" key must match the one read in onViewCreated.
			bundle.putString("str", str)
			args.setArguments(bundle)
			return args
		}
	}
	
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		
		this.view!!.find<TextView>(R.id.user_nexus).setText(arguments?.getString("str"))
		
		// Registering only here ensures the view exists when a sticky event arrives.
		AppManager.instance.register(this)
	}
	
	/**
	 * Runs on the main thread because it touches views; lv selects both the icon and the level
	 * name from the two C.User maps.
	 */
	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN, priority = 5)
	fun initView(bean: Person) {
		view!!.find<CircleImageView>(R.id.user_img).loadImgUrlWithManager(Glide.with(this), bean.img, ImgOption.userOption)
		view!!.find<ImageView>(R.id.user_lv_img).loadImgUrlWithManager(Glide.with(this), C.User.LV_SMALL_MAP[bean.lv])
		view!!.find<TextView>(R.id.user_lv_name).setText(C.User.LV_MAP[bean.lv])
		view!!.find<TextView>(R.id.user_name).setText(bean.name)
		// Null flags show as unchecked.
		view!!.find<CheckBox>(R.id.check_reach).setChecked(bean.isCash ?: false)
		view!!.find<CheckBox>(R.id.check_act).setChecked(bean.isActive ?: false)
		view!!.find<CheckBox>(R.id.check_real).setChecked(bean.isReal ?: false)
		view!!.find<ImageView>(R.id.to_phone).setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View?) {
				listener?.invoke(bean.phone)
			}
		})
		view!!.find<ImageView>(R.id.to_chat).setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View?) {
				listener2?.invoke()
			}
		})
	}
	
	override fun onStart() {
		super.onStart()
		val dialog: Dialog? = dialog
		if (dialog != null) {
			val dm = DisplayMetrics()
			activity?.windowManager?.defaultDisplay?.getMetrics(dm)
			// Uses 95% of the screen width, e.g. 1080 px gives 1026, and lets the height follow
			// the content.
			dialog.window.setLayout((dm.widthPixels * 0.95).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
		}
	}
	
	override fun onDestroy() {
		// Unregisters before the superclass teardown so no further Person events are delivered.
		AppManager.instance.unregister(this)
		super.onDestroy()
	}
}
