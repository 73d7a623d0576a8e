/*
 * Requests the terminal deposit for the device named by the Bundle's "psamid". It reports the
 * whole JSON reply on success, or its msg on failure.
 */
package cn.com.selledex.butt;

import android.content.Context;
import android.os.Bundle;

import cn.com.selledex.base.GlobalVariable;

import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 终端押金
 */
public final class TeminalDeposit extends RemoteRequest {

    public TeminalDeposit(Context context){
        super(context);
    }
    // 日志标记
    private static final String logTag = "TerminalDeposit.Req".getClass().getName()+ "======";

    @Override
    public void requestRemote(Bundle bundle) {
        // No Bundle field is checked before sending.
        payInfo.setDoAction("TerminalDeposit");
        addParmasValues("psamid",bundle.getString("psamid"));
        requestUtils.packagingData(GlobalVariable.BASE_DEBUG_URL,"TerminalDeposit.Req");
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        super.onResponse(jsonObject);
        // The tag check runs before the code is read, so replies for any other tag are ignored.
        if(requestUtils.getTag().equals("TerminalDeposit.Req")){
            try {
                if (this.jsonObject.getString("code").equals("0000")) {
                    if (callBackMsg != null) {
                        // On success the full reply is passed as a string, with the action name
                        // "TerminalDeposit".
                        callBackMsg.callBackSuccess(this.jsonObject.toString(), "TerminalDeposit");
                    }
                } else {
                    if (callBackMsg != null) {
                        callBackMsg.callBackMessage(this.jsonObject.has("msg") ? this.jsonObject.getString("msg") : "0090");
                    }
                }
            } catch (JSONException e) {
                // A JSONException is only printed, and no callback fires.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        super.onErrorResponse(volleyError);
    }
}
