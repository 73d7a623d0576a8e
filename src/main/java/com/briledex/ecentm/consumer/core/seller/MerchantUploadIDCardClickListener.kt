/*
 * Checks the identity-card form of MerchantUploadIDCardActivity when the view is clicked, and
 * publishes the entered data as a Step1 event. It reads the name and number fields, image URLs and
 * validity dates straight from the activity, then validates the number with IdcardValidator. The
 * person type picks the event: LegalID or AgentID. Only the agent branch also needs the
 * authorization image. The event goes out through AppManager.postOnly, and the activity then
 * finishes.
 */
package com.briledex.ecentm.consumer.core.seller

import android.view.View
import android.widget.EditText
import com.daotangbill.exlib.commons.toast.Terror
import com.daotangbill.exlib.commons.utils.parityEmpty
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.core.seller.event.Step1
import com.briledex.ecentm.consumer.utils.IdcardValidator

internal class MerchantUploadIDCardClickListener(private val activity: MerchantUploadIDCardActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        val nameInput = activity.findViewById<EditText>(R.id.txt_Name).text.toString()
        // Each parityEmpty call is given a lambda that toasts the message for its own field.
        // Because && short-circuits, a false result stops the later checks and their toasts, so
        // fields are checked in order: name, number, both images, start date, stop date.
        if (nameInput.trim().parityEmpty { activity.Terror("请填写姓名") } && activity.findViewById<EditText>(R.id.txt_No).text.toString()
            .trim().parityEmpty { activity.Terror("请填写身份证号码") } && activity.imgA.parityEmpty { activity.Terror("请上传身份证国徽面") } && activity.imgB.parityEmpty { activity.Terror("请上传身份证人头像面") } && activity.startTime.parityEmpty {
                activity.Terror("请选择起始日期")
            } && activity.stopTime.parityEmpty { activity.Terror("请选择截止日期") }) {
            // apply returns the Boolean unchanged, so the check toasts the invalid-number message
            // and also controls whether the branch runs.
            if (IdcardValidator.isValidatedAllIdcard(activity.findViewById<EditText>(R.id.txt_No).text.toString().trim())
                .apply { if (!this) activity.Terror(activity.getString(R.string.error_id_wrongful)) }) {
                // An agent with a null or empty authorization image gets a toast and returns
                // early, so nothing is posted and the activity stays open.
                if (activity.PERSON_TYPE == activity.PERSON_AGENT && activity.imgAUTH.isNullOrEmpty().apply { if (this) activity.Terror("请上传委托书") }) return
                // The when has no else branch. If PERSON_TYPE matches neither constant, no event
                // is posted, but finish below still runs.
                when (activity.PERSON_TYPE) {
                    activity.PERSON_LEGAL -> {
                        val id = Step1.LegalID()
                        id.apply {
                            name = activity.findViewById<EditText>(R.id.txt_Name).text.toString().trim()
                            iDentifyNo = activity.findViewById<EditText>(R.id.txt_No).text.toString().trim()
                            imgA = activity.imgA
                            imgB = activity.imgB
                            imgALocal = activity.imgALocal
                            imgBLocal = activity.imgBLocal
                            legalIdStartTime = activity.startTime
                            legalIdStopTime = activity.stopTime
                        }
                        AppManager.getInstance().postOnly(id)
                    }
                    activity.PERSON_AGENT -> {
                        val aid = Step1.AgentID()
                        aid.apply {
                            name = activity.findViewById<EditText>(R.id.txt_Name).text.toString().trim()
                            iDentifyNo = activity.findViewById<EditText>(R.id.txt_No).text.toString().trim()
                            imgA = activity.imgA
                            imgB = activity.imgB
                            imgALocal = activity.imgALocal
                            imgBLocal = activity.imgBLocal
                            // A null authorization image becomes an empty string here.
                            imgAUTH = activity.imgAUTH ?: ""
                            imgAUTHLocal = activity.imgAUTHLocal
                            proxyIdstartTime = activity.startTime
                            proxyIdStopTime = activity.stopTime
                        }
                        AppManager.getInstance().postOnly(aid)
                    }
                }
                activity.finish()
            }
        }
    }
}
