/*
 * Validates a real name and ID-card number, submits them with the stored mobile number, and on
 * success re-queries the user so the caller gets refreshed user data. requestRemote runs the
 * inherited check and then checkData; each must return "0000", and any other code stops before the
 * send. onResponse runs twice for one save: the UserInfoSave.Req reply starts a UserInfoQuery on
 * this same object, and the UserInfoQuery.Req reply rebuilds the inherited user field, updates
 * mSettings and calls notifyUserInfo. Failure replies reach callBackSuccess with the server's msg
 * or "0090".
 */
package cn.com.selledex.butt;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import cn.com.selledex.base.GlobalVariable;
import cn.com.selledex.bean.UserInfo;
import cn.com.selledex.utils.DataCheck;
import cn.com.selledex.utils.StringUtil;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息保存
 */
public class UserInfoSave extends RemoteRequest
{
	public UserInfoSave(Context context) 
	{
		super(context);
	}
	

	private String logTag = "UserInfoSave.Req".getClass().getName();
	@Override
	public void requestRemote(Bundle param)
	{
		
		String f = check(param);
		if(!f.equals("0000"))
		{
			return;
		}
		// checkData reads the inherited user field, so it must already be non-null here or the
		// save stops with "0035".
		f = checkData(param);
		if(!f.equals("0000"))
		{
			return;
		}
		
		//校验通过，提交用户信息
		payInfo.setDoAction("UserInfoSave");
		requestUtils.setRequestMethod(Request.Method.POST);
		addParmasValues("application", "UserInfoSave.Req");
 
		// The number comes from mSettings with a default of "", not from the bundle, so it is the
		// one a previous query stored.
		addParmasValues("mobileNo", mSettings.getString("mobileNo", ""));
		addParmasValues("realName", param.getString("realName"));
		addParmasValues("certPid", param.getString("certPid"));
		//发送请求
		requestUtils.packagingData(GlobalVariable.BASE_DEBUG_URL, "UserInfoSave.Req");
	}

	@Override
	public String checkData(Bundle bundle)
	{
		// Each failing test overwrites result and the last one wins; e.g. an authorized user with
		// a valid flag and ID but a blank name gets "0021", while a bad flag plus a bad name gets
		// "0022".
		String result = "0000";
		//认证
		if(!mSettings.getBoolean("isAuthorization", false))
		{
			result = "0001";
			callBackMsg.callBackMessage("请认证查询");
		}else if(user==null)
		{
			result = "0035";
			callBackMsg.callBackMessage("请获取用户信息");
		}else if(!user.getAuthenFlag().equals("0")&&!user.getAuthenFlag().equals("1")&&!user.getAuthenFlag().equals("4"))
		{
			result = "0034";
		}
			
		String certPid = bundle.getString("certPid");//身份证号码
		String realName = bundle.getString("realName");//真实姓名
		//身份证号码验证
		if(StringUtil.isBlank(certPid))
		{
			result = "0031";
			callBackMsg.callBackMessage("身份证号码不能为空");
		}else
		{
			//校验身份证号码
			if(!DataCheck.identityCheck(certPid))
			{
				result = "0032";
				callBackMsg.callBackMessage("身份证号码有误");
			}
		}
		if(StringUtil.isBlank(realName))
		{
			result = "0021";
			callBackMsg.callBackMessage("真实姓名不能为空");
		}else
		{
			// DataCheck decides what counts as a valid name; its answer only picks between keeping
			// result and "0022".
			if(!DataCheck.chineseNameTest(realName))
			{
				result = "0022";
				callBackMsg.callBackMessage("真实姓名不正确");
			}
		}
		return result;
	}

	@Override
	public void onErrorResponse(VolleyError error) 
	{
		super.onErrorResponse(error);
	}

	@Override
	public void onResponse(JSONObject response)
	{
		super.onResponse(response);
		try
		{
			if(this.jsonObject.getString("code").equals("0000"))
			{
					
				// This first stage only sends the follow-up query; the caller hears nothing until
				// that query's reply arrives.
				if(requestUtils.getTag().equals("UserInfoSave.Req"))
				{
					//查询用户信息
					if(mSettings.getBoolean("isAuthorization", false))
					{
						payInfo.setDoAction("UserInfoQuery");
						// Uses the stored number, so if no query has stored one yet, "" is sent.
						addParmasValues("mobileNo", mSettings.getString("mobileNo", ""));
						//发送请求
						requestUtils.packagingData(GlobalVariable.BASE_DEBUG_URL, "UserInfoQuery.Req");
					}else
					{
						callBackMsg.callBackMessage("请认证查询！");
					}
				}else if(requestUtils.getTag().equals("UserInfoQuery.Req"))
				{
					try
					{
						JSONObject data = this.jsonObject.getJSONObject("data");
						user = new UserInfo();
						if(data.has("authenFlag")) user.setAuthenFlag(data.getString("authenFlag"));
						if(data.has("certPid")) user.setAuthenPid(data.getString("certPid"));
						if(data.has("mobileNo")) user.setMobileNo(data.getString("mobileNo"));
						if(data.has("cashCardFlag")) user.setCashCardFlag(data.getString("cashCardFlag"));
						if(data.has("customerId")) user.setCustomerId(data.getString("customerId"));
						// Unlike UserInfoQuery, realName is copied here with the other fields
						// before notifyUserInfo.
						if(data.has("realName")) user.setRealName(data.getString("realName"));
						if(data.has("viplevel")) user.setVipAuthen(data.getString("viplevel"));
						if(data.has("branchId")) user.setBranchId(data.getString("branchId"));
						if(data.has("remark")) user.setRemark(data.getString("remark"));
						if(GlobalVariable.DEBUG){
							Log.i(logTag, "onResponse: " + user.toString());
						}
						if(data.has("mobileNo")) mSettings.edit().putString("mobileNo", data.getString("mobileNo")).commit();
						mSettings.edit().putBoolean("isQuitApp", true).commit();
						notifyUserInfo(user);	
    				} catch (JSONException e){
						e.printStackTrace();
						if(callBackMsg!=null)
						{
							// A "0000" reply whose data cannot be parsed is reported the same way
							// as a failure reply.
							callBackMsg.callBackSuccess(this.jsonObject.has("msg") ? this.jsonObject.getString("msg") : "0090");
						}
					}
				}
			}else
			{
				//返回失败
				if(callBackMsg!=null)
				{
					callBackMsg.callBackSuccess(this.jsonObject.has("msg") ? this.jsonObject.getString("msg") : "0090");
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	public void notifyUserInfo(UserInfo user){
		JSONObject result = new JSONObject();
		JSONObject info = new JSONObject();
		try {
			info.put("realName",user.getRealName());
			info.put("mobileNo", user.getMobileNo());
			info.put("authenFlag", user.getAuthenFlag());
			info.put("cashCardFlag",user.getCashCardFlag());
			info.put("vipAuthen", user.getVipAuthen());
			info.put("authenPid", user.getAuthenPid());
			result.put("user",info);
			result.put("code","0000");
			// Same reduced JSON as the query's notifyUserInfo, but labelled "UserInfoSave".
			if(callBackMsg!=null) callBackMsg.callBackSuccess(result.toString(),"UserInfoSave");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
