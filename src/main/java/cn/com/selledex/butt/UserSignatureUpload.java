/*
 * Uploads a signature image with order and location data for an authorized user whose info has
 * been queried, and forwards the server reply. requestRemote stops at the first failed gate: the
 * inherited check, then the isAuthorization flag, then a null user. Only after all three pass are
 * the bundle's fields added and the request sent. onResponse acts only on replies tagged
 * UserSignatureUpload.Req and ignores all others.
 */
package cn.com.selledex.butt;

import android.content.Context;
import android.os.Bundle;

import cn.com.selledex.base.GlobalVariable;
import cn.com.selledex.data.PayInfo;

import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签名上传
 */
public class UserSignatureUpload extends RemoteRequest
{

	public UserSignatureUpload(Context context) {
		super(context);
	}
	public UserSignatureUpload(Context context, PayInfo payInfo) {
		super(context,payInfo);
	}


	@Override
	public void requestRemote(Bundle param)
	{
		
		if(!check(param).equals("0000"))
		{
			return;
		}
		
		//认证
		if(!mSettings.getBoolean("isAuthorization", false))
		{
			// These gates return right after their message, so only the first failing one reports,
			// unlike the collecting checks in the other requests.
			callBackMsg.callBackMessage("请先认证查询");
			return;
		}
		if(user==null)
		{
			callBackMsg.callBackMessage("请先进行用户信息查询");
			return;
		}
		payInfo.setDoAction("UserSignatureUpload");
		addParmasValues("application", "UserSignatureUpload.Req");
		addParmasValues("mobileNo", mSettings.getString("mobileNo", ""));
		// Bundle.getString gives null for a missing key, and that null is passed on to
		// addParmasValues as it is.
		addParmasValues("merchantId", param.getString("merchantId"));
		addParmasValues("productId", param.getString("productId"));
		addParmasValues("orderId", param.getString("orderId"));
		addParmasValues("longitude", param.getString("longitude"));
		addParmasValues("latitude", param.getString("latitude"));
		addParmasValues("signPicAscii", param.getString("signPicAscii"));
		addParmasValues("picSign", param.getString("picSign"));
		//发送请求
		requestUtils.packagingData(GlobalVariable.BASE_DEBUG_URL, "UserSignatureUpload.Req");
	}

	@Override
	public void onResponse(JSONObject response) 
	{
		super.onResponse(response);
		if(requestUtils.getTag().equals("UserSignatureUpload.Req"))
		{
			try {
				if(jsonObject.getString("code").equals("0000"))
				{
					if(callBackMsg!=null)
					{
						// Success passes the whole reply JSON, not only its data part.
						callBackMsg.callBackSuccess(this.jsonObject.toString(),"UserSignatureUpload.Req");
					}
				}else
				{
					//返回失败
					if(callBackMsg!=null)
					{
						callBackMsg.callBackSuccess(this.jsonObject.has("msg") ? this.jsonObject.getString("msg") : "0090");
					}
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) 
	{
		super.onErrorResponse(error);
	}
}
