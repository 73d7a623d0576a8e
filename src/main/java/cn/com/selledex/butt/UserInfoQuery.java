/*
 * Sends a user-information query for a mobile number and turns the server's reply into a UserInfo
 * plus a JSON callback. requestRemote runs validateInput first and only builds and sends the
 * request when it returns 0. onResponse then checks the reply code and request tag, fills the
 * inherited user field, and updates the stored mobileNo and isQuitApp values in mSettings. It then
 * hands a reduced JSON to the caller through notifyUserInfo. Every call to the inherited
 * callBackMsg here checks it for null first.
 */
package cn.com.selledex.butt;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import cn.com.selledex.base.GlobalVariable;
import cn.com.selledex.bean.UserInfo;
import cn.com.selledex.utils.StringUtil;

import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息查询
 */
public final class UserInfoQuery extends RemoteRequest
{
	private static final String logTag = "UserInfoQuery.Req".getClass().getName();
	public UserInfoQuery(Context context) 
	{
		super(context);
	}
	

	@Override
	public void requestRemote(Bundle param) 
	{
		 
		// Any nonzero code means a message was already sent to callBackMsg, so nothing goes to the
		// server.
		if(validateInput(param)==0)
		{
			payInfo.setDoAction("UserInfoQuery");
			addParmasValues("mobileNo", param.getString("mobileNo"));
			requestUtils.packagingData(GlobalVariable.BASE_DEBUG_URL, "UserInfoQuery.Req");
		}
	}

	public int validateInput(Bundle bundle)
	{
		// Later checks overwrite earlier ones, so the last failing check sets the code and several
		// messages may be sent; e.g. an unauthorized user with a blank number gets two messages
		// and the method returns 2.
		int result = 0;
		//认证
		if(!mSettings.getBoolean("isAuthorization", false))
		{
			if(callBackMsg!=null)
			callBackMsg.callBackMessage("请先进行认证查询");
			result = 1;
		}
		//登陆手机号
		String mobileNo = bundle.getString("mobileNo");
		if(StringUtil.isBlank(mobileNo))
		{
			if(callBackMsg!=null)
			{
				callBackMsg.callBackMessage("手机号码不能为空");
			}
			result = 2;
		}else{
			// Only the length is checked: a 10-digit number returns 3, while any 11 characters
			// pass.
			if(mobileNo.length()!=11)
			{
				if(callBackMsg!=null)
				{
					callBackMsg.callBackMessage("手机号码长度不正确");
				}
				result = 3;
			}
		}
		return result;
	}

	@Override
	public void onResponse(JSONObject response) 
	{
		super.onResponse(response);
		try {
			// Reads this.jsonObject rather than the response argument, after super.onResponse has
			// run; a missing "code" throws JSONException, which the outer catch only prints, so no
			// callback fires.
			if(this.jsonObject.getString("code").equals("0000"))
			{	
				if(requestUtils.getTag().equals("UserInfoQuery.Req"))
				{
					try
					{
						JSONObject data = this.jsonObject.getJSONObject("data");
						user = new UserInfo();
						// Keys absent from data leave the matching UserInfo field unset.
						if(data.has("authenFlag")) user.setAuthenFlag(data.getString("authenFlag"));
						if(data.has("certPid")) user.setAuthenPid(data.getString("certPid"));
						if(data.has("mobileNo")) user.setMobileNo(data.getString("mobileNo"));
						if(data.has("cashCardFlag")) user.setCashCardFlag(data.getString("cashCardFlag"));
						if(data.has("customerId")) user.setCustomerId(data.getString("customerId"));
						if(data.has("viplevel")) user.setVipAuthen(data.getString("viplevel"));
						if(data.has("branchId")) user.setBranchId(data.getString("branchId"));
						if(data.has("remark")) user.setRemark(data.getString("remark"));
						if(GlobalVariable.DEBUG){
							Log.d(logTag, "onResponse: " + user.toString());
						}
						// The stored mobileNo is updated only when data carries "mobileNo".
						if(data.has("mobileNo")) mSettings.edit().putString("mobileNo", this.jsonObject.getJSONObject("data").getString("mobileNo")).commit();
						// Written after every successful parse, whether or not data carried a
						// mobileNo.
						mSettings.edit().putBoolean("isQuitApp", true).commit();
						if(data.has("realName")){
							user.setRealName(data.getString("realName"));
							notifyUserInfo(user);
						}else{
							notifyUserInfo(user);
						}
					}catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			}else
			{
				//返回失败
 
				if(callBackMsg!=null)
				{
					// Failure replies reach callBackSuccess with the server's msg, or "0090" when
					// the reply has none.
					callBackMsg.callBackSuccess(this.jsonObject.has("msg") ? this.jsonObject.getString("msg") : "0090");
				}
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	public void notifyUserInfo(UserInfo user){
		JSONObject result = new JSONObject();
		JSONObject info = new JSONObject();
		try {
			// Android's JSONObject.put drops a key whose value is null, so unset UserInfo fields
			// are left out; e.g. a user without realName yields no "realName" key.
			info.put("realName",user.getRealName());
			info.put("mobileNo", user.getMobileNo());
			info.put("authenFlag", user.getAuthenFlag());
			info.put("cashCardFlag",user.getCashCardFlag());
			info.put("vipAuthen", user.getVipAuthen());
			info.put("authenPid", user.getAuthenPid());
			result.put("user",info);
			result.put("code","0000");
			if(callBackMsg!=null) callBackMsg.callBackSuccess(result.toString(),"UserInfoQuery");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onErrorResponse(VolleyError error)
	{
		super.onErrorResponse(error);
	}
}
