/*
 * Shows a dialog that takes a verification code and runs a resend countdown on a text button. The
 * host supplies an EditPswListener through setDialogListener: the confirm button passes the
 * entered text to toPay, the cancel button calls cancel, and the resend text calls tryAgain only
 * when no countdown is running. The host calls refresh after a code is sent. This starts a
 * single-thread executor that ticks once a second and posts each tick to handler, so smsTime is
 * read and changed on the handler's thread. Both dismissAllowingStateLoss and onDestroy stop the
 * executor.
 */
package com.briledex.ecentm.consumer.dialog

import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.TextView
import com.daotangbill.exlib.base.DtBaseDialogFragment
import com.daotangbill.exlib.commons.utils.paritySize
import com.briledex.ecentm.consumer.R
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

class EditCodeDialog : DtBaseDialogFragment() {
    private var listenner: EditPswListener? = null
    private var code: EditText? = null
    internal var getSms: TextView? = null
    private var timer: ScheduledExecutorService? = null
    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the dialog; ticks posted here run on that thread, not on the executor thread.
     */
    internal var handler = Handler()
    // 下发短信倒计时
    internal var smsTime = -1

    fun setDialogListener(listener: EditPswListener?) {
        this.listenner = listener
    }

    override fun onCreateView(
            layoutInflater: LayoutInflater,
            viewGroup: ViewGroup?,
            bundle: Bundle?
    ): View? {
        // 去除dialog 标题
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return layoutInflater.inflate(R.layout.dialog_edit_code, viewGroup, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        code = view.findViewById(R.id.bank_code)
        getSms = view.findViewById(R.id.get_sms)

        requireView().findViewById<TextView>(R.id.btn1)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        val str = code?.text.toString()
                        // Only a code that paritySize accepts, given 4, 4 and the error string,
                        // reaches toPay; otherwise nothing is passed to the listener.
                        if (str.paritySize(activity, 4, 4, getString(R.string.error_sms_input)))
                            listenner?.toPay(str)
                    }
                })

        requireView().findViewById<TextView>(R.id.btn2)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        listenner?.cancel()
                    }
                })

        getSms?.setOnClickListener {
            // smsTime starts at -1 and ends at -1 after a countdown, so resending is allowed
            // before the first countdown and again once it has finished.
            if (smsTime <= 0)
                listenner?.tryAgain()
        }
    }

    fun refresh() {
        smsTime = 90
        countDown()
    }

    private fun countDown() {
        // Any previous executor is shut down and replaced, so calling refresh again restarts the
        // count from 90 rather than running two countdowns against the same field.
        if (null == timer) {
            timer = ScheduledThreadPoolExecutor(1)
        } else {
            timer?.shutdownNow()
            timer = null
            timer = ScheduledThreadPoolExecutor(1)
        }
        smsTime = 90
        // With no initial delay, 90 is shown at once. Each value is shown before it is
        // decremented, so the text runs 90, 89 … 0 over 91 ticks. After that smsTime is -1, and
        // every later tick shows the retry text until the executor is stopped.
        timer?.scheduleWithFixedDelay(Runnable {
            handler.post {
                // Exceptions are swallowed, for example getString failing after the fragment has
                // been detached, so a late tick cannot crash the app.
                try {
                    if (smsTime < 0) {
                        getSms?.text = getString(R.string.tip_sms_again)
                    } else {
                        getSms?.apply { text = String.format(getString(R.string.tip_sms_count_down_time), smsTime) }
                        smsTime--
                    }
                } catch (ignored: Exception) {
                }
            }
        }, 0, 1, TimeUnit.SECONDS)
    }

    public override fun onStart() {
        super.onStart()
        // safety check
        val dialog = dialog ?: return

        val displayMetrics = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
        // Dialog width is 75% of the screen width, e.g. 1080 px gives 810 px; the height wraps the
        // content.
        val width = (displayMetrics.widthPixels * 0.75).toInt()
        dialog.window!!.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
    }


    override fun dismissAllowingStateLoss() {
        // The countdown executor is stopped here and again in onDestroy, which also drops ticks
        // already posted to handler.
        timer?.shutdownNow()
        timer = null
        super.dismissAllowingStateLoss()
    }

    override fun onDestroy() {
        timer?.shutdownNow()
        timer = null
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    interface EditPswListener {
        fun toPay(psw: String)
        fun cancel()
        fun tryAgain()
    }

    companion object {
        /**
         * The arguments bundle is empty, and the dialog reads nothing from it.
         */
        fun newInstance(): EditCodeDialog {
            val bundle = Bundle()

            val fragment = EditCodeDialog()
            fragment.arguments = bundle
            return fragment
        }
    }
}
