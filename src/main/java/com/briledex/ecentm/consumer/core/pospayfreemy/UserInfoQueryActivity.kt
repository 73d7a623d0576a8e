/*
 * Takes a phone number from a text field and passes it as a query to the inherited wrap. The
 * result comes back through the callBackSuccess overrides, and the tagged one shows the data in an
 * alert dialog.
 */
package com.briledex.ecentm.consumer.core.pospayfreemy

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.util.Log
import android.view.View
import android.widget.EditText

import com.briledex.ecentm.consumer.R

class UserInfoQueryActivity : FLMBaseActivity() {
    private val TAG = UserInfoQueryActivity::class.java.getName()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_flm_user_info_query)
    }



    fun userInfoQuery(view: View) {
        val bundle = Bundle()
        // This local val shadows the View parameter, which is otherwise unused.
        val view = findViewById<EditText>(R.id.et_phone)!!

        // The raw field text is sent under the "mobileNo" key without trimming or checks.
        bundle.putString("mobileNo", view.text.toString())
        wrap.requestRemoteUserQuery(bundle, this)

    }

    /**
     * Only this tagged callback shows the result to the user; the untagged one below just logs it.
     */
    override fun callBackSuccess(data: String, tag: String) {
        Log.d(TAG, "callBackSuccess: $data")
        AlertDialog.Builder(this).setMessage(data).setTitle("提示").setPositiveButton("确定"
        ) { dialog, which -> dialog.dismiss() }.show()
    }

    override fun callBackSuccess(data: String) {
        Log.d(TAG, "callBackSuccess: $data")
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only result code 1 is handled, by logging the "msg" extra; other codes are ignored.
        if (resultCode == 1) {
            Log.d(TAG, "onActivityResult: " + data?.getStringExtra("msg"))
        }
    }
}
