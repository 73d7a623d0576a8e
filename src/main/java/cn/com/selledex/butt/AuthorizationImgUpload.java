/*
 * Uploads three identity photos, the handheld ID picture and the front and back of the ID card,
 * and then refreshes the user profile. requestRemote runs three checks in turn and stops at the
 * first that does not return "0000"; it then scales each Bitmap so neither side exceeds 600
 * pixels, encodes it as JPEG and sends it Base64-encoded with a digest. onResponse tells the
 * upload reply from the chained UserInfoQuery reply by the request tag, and the second reply
 * replaces the shared user.
 */
package cn.com.selledex.butt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.Log;

import cn.com.selledex.base.GlobalVariable;
import cn.com.selledex.bean.UserInfo;
import cn.com.selledex.utils.Base64Utils;
import cn.com.selledex.utils.CryptoUtils;
import cn.com.selledex.utils.StringUtil;

import com.android.volley.VolleyError;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * class Name: AuthorizationImgUpload
 * Description: 照片上传
 */
public class AuthorizationImgUpload extends RemoteRequest {

    /**
     * Used only for debug logging of the parsed user.
     */
    private static final String logTag = AuthorizationImgUpload.class.getName();

    public AuthorizationImgUpload(Context pContext) {
        super(pContext);
    }

    @Override
    public void requestRemote(Bundle pParams) {
        String code;
        // A failed check stops the upload.
        if (!(code = check(pParams)).equals(GlobalVariable.SUCCESS_CODE)) {
            return;
        }
        if (!(code = checkAuthAndPhoe(pParams)).equals(GlobalVariable.SUCCESS_CODE)) {
            return;
        }
        if (!(code = checkData(pParams)).equals(GlobalVariable.SUCCESS_CODE)) {
            return;
        }
        Bitmap[] bitmaps = extractBitmaps(pParams);
        payInfo.setDoAction("AuthenImageUpload");
        // The number is taken from the preferences, not the Bundle; checkData only returns "0000"
        // when the Bundle's number equals it.
        addParmasValues(GlobalVariable.MOBILE_NO, mSettings.getString(GlobalVariable.MOBILE_NO, ""));
        // Each image is JPEG-encoded twice, once for the Base64 data and once for its digest
        // field.
        addParmasValues("pic", Base64Utils.encode(compressToJpeg(bitmaps[0])));
        addParmasValues("picSign", CryptoUtils.getInstance().EncodeDigest(compressToJpeg(bitmaps[0])));
        addParmasValues("pidImg", Base64Utils.encode(compressToJpeg(bitmaps[1])));
        addParmasValues("pidImgSign", CryptoUtils.getInstance().EncodeDigest(compressToJpeg(bitmaps[1])));
        addParmasValues("pidAntiImg", Base64Utils.encode(compressToJpeg(bitmaps[2])));
        addParmasValues("pidAntiImgSign", CryptoUtils.getInstance().EncodeDigest(compressToJpeg(bitmaps[2])));
        // The upload tag lets onResponse route this reply.
        requestUtils.packagingData(GlobalVariable.DEBUG ? GlobalVariable.BASE_DEBUG_URL : GlobalVariable.BASE_RELEASE_URL, GlobalVariable.AuthorizationImgUpload);
    }

    /**
     * 请确认是否有图片被传进来  所缺的图片code
     */
    @Override
    public String checkData(Bundle pParams) {
        // The status chain reports the first blocking state with a message: not authorized 0001,
        // no user or flag "0" 0035, flag "1" with a missing photo 0041 to 0043, flag "2" 0044,
        // flag "5" 0046; any other flag passes. The phone checks below then run anyway, without
        // messages, and can replace that code.
        String code = GlobalVariable.SUCCESS_CODE;
        if (!mSettings.getBoolean(GlobalVariable.isAuthorization, false)) {
            code = "0001";
            postCheckMessage("请先认证查询");
        } else if (null == user) {
            code = "0035";
            postCheckMessage("请先进行用户信息查询");
        } else if (user.getAuthenFlag().equals("0")) {
            code = "0035";
            postCheckMessage("请提交个人信息");
        } else if (user.getAuthenFlag().equals("1")) {
            if (pParams.getParcelable("pic") == null) {
                code = "0041";
                postCheckMessage("没有手持身份证照片");
            } else if (pParams.getParcelable("pidImg") == null) {
                code = "0042";
                postCheckMessage("没有身份证正面照片");
            } else if (pParams.getParcelable("pidAntiImg") == null) {
                code = "0043";
                postCheckMessage("没有身份证反面照片");
            }
        } else if (user.getAuthenFlag().equals("2")) {
            code = "0044";
            postCheckMessage("认证认证中");
        } else if (user.getAuthenFlag().equals("5")) {
            code = "0046";
            postCheckMessage("认证材料上传中");
        }
        // Later assignments win: for flag "2" and a phone equal to the saved 11-digit number the
        // result stays 0044, but a phone "123" differing from the saved number first gets 0012 and
        // then 0014.
        String phone = pParams.getString(GlobalVariable.MOBILE_NO);
        if (StringUtil.isBlank(phone)) {
            code = "0011";
        } else if (phone.length() != 11) {
            code = "0012";
        }
        if (phone != null && !phone.equals(mSettings.getString(GlobalVariable.MOBILE_NO, ""))) {
            code = "0014";
        }
        return code;
    }

    /**
     * Messages are dropped when no callback is set.
     */
    private void postCheckMessage(String pMsg) {
        if (null != callBackMsg) {
            callBackMsg.callBackMessage(pMsg);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
    }

    @Override
    public void onResponse(JSONObject mJSONObject) {
        super.onResponse(mJSONObject);
        try {
            // requestUtils is shared by both steps, so its tag tells which request this reply
            // answers.
            if (requestUtils.getTag().equals(GlobalVariable.AuthorizationImgUpload)) {
                // Without a callback the upload reply is ignored entirely, so no user-info query
                // follows.
                if (null != callBackMsg) {
                    if (jsonObject.getString("code").equals(GlobalVariable.SUCCESS_CODE)) {
                        // The audit flag from the reply replaces authenFlag before the profile is
                        // fetched again.
                        user.setAuthenFlag(jsonObject.getJSONObject("data").getString("auditFlag"));
                        if (jsonObject.getString("code").equals(GlobalVariable.SUCCESS_CODE)) {
                            // Reuses payInfo and the parameter set to chain the UserInfoQuery
                            // request with the stored mobile number.
                            payInfo.setDoAction("UserInfoQuery");
                            addParmasValues(GlobalVariable.MOBILE_NO, mSettings.getString(GlobalVariable.MOBILE_NO, ""));
                            // 数据请求成功，开始发出用户详细信息请求
                            requestUtils.packagingData(GlobalVariable.DEBUG ? GlobalVariable.BASE_DEBUG_URL : GlobalVariable.BASE_RELEASE_URL, GlobalVariable.UserInfoQuery);
                        }
                    } else {// 图片上传未完成
                        // A rejected upload is reported through callBackSuccess with the server's
                        // msg.
                        callBackMsg.callBackSuccess(jsonObject.getString("msg"), "UserSignatureUpload");
                    }
                }
            } else if (requestUtils.getTag().equals(GlobalVariable.UserInfoQuery)) {
                JSONObject tempJSON = jsonObject.getJSONObject("data");
                // user is replaced before parsing. certPid, realName and remark are optional; any
                // other missing field throws JSONException and user is then cleared.
                user = new UserInfo();
                user.setAuthenFlag(tempJSON.getString("authenFlag"));
                if (tempJSON.has("certPid")) {
                    user.setAuthenPid(tempJSON.getString("certPid"));
                }
                user.setMobileNo(tempJSON.getString("mobileNo"));
                user.setCashCardFlag(tempJSON.getString("cashCardFlag"));
                user.setCustomerId(tempJSON.getString("customerId"));
                if (tempJSON.has("realName")) {
                    user.setRealName(tempJSON.getString("realName"));
                }
                user.setVipAuthen(tempJSON.getString("viplevel"));
                user.setBranchId(tempJSON.getString("branchId"));
                if (tempJSON.has("remark")) {
                    user.setRemark(tempJSON.getString("remark"));
                }
                if (GlobalVariable.DEBUG) {
                    Log.d(logTag, "onResponse: " + user.toString());
                }
                // The stored mobile number is overwritten with the one the server returns, and
                // IS_QUIT_APP is set true.
                mSettings.edit().putString(GlobalVariable.MOBILE_NO, jsonObject.getJSONObject("data").getString(GlobalVariable.MOBILE_NO)).commit();
                mSettings.edit().putBoolean(GlobalVariable.IS_QUIT_APP, true).commit();
                if (null != callBackMsg) {
                    // Success is signalled with "0000" as the message.
                    callBackMsg.callBackSuccess(GlobalVariable.SUCCESS_CODE, "UserSignatureUpload");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Only a failed profile parse clears user; optString gives an empty message when msg
            // is absent.
            if (requestUtils.getTag().equals(GlobalVariable.UserInfoQuery)) {
                user = null;
            }
            if (null != callBackMsg) {
                callBackMsg.callBackSuccess(jsonObject.optString("msg"), "UserSignatureUpload");
            }
        }
    }

    /**
     * A Bundle value that is not a Bitmap stops filling at that slot: for a non-Bitmap "pidImg",
     * slot 0 is set, slots 1 and 2 stay null, and "0047" is sent as a message.
     */
    private Bitmap[] extractBitmaps(Bundle pParams) {
        Bitmap[] bitmaps = new Bitmap[3];
        try {
            bitmaps[0] = scaleBitmap((Bitmap) pParams.getParcelable("pic"));
            bitmaps[1] = scaleBitmap((Bitmap) pParams.getParcelable("pidImg"));
            bitmaps[2] = scaleBitmap((Bitmap) pParams.getParcelable("pidAntiImg"));
        } catch (ClassCastException mClassCastException) {
            callBackMsg.callBackMessage("0047");
            mClassCastException.printStackTrace();
        }
        return bitmaps;
    }

    /**
     * Only images wider or taller than 600 are scaled, keeping the aspect ratio with the longer
     * side at 600: 1200x800 gives bw 1.5, targets 600 by 400 and factors 0.5 each; 500x900 gives
     * about 333 by 600; a square 800x800 takes the else branch and becomes 600x600. Smaller images
     * are returned as the same object.
     */
    private Bitmap scaleBitmap(Bitmap pBitmap) {
        if (pBitmap == null) {
            return null;
        }
        int realWidth = pBitmap.getWidth();
        int realHeight = pBitmap.getHeight();
        if (realWidth > 600 || realHeight > 600) {//如果图片大小大于指定值，压缩处理
            float bw;
            float bh;
            float scaleWidth;
            float scaleHeight;
            float picChangeBase = 600.0F;
            bw = (float) realWidth / (float) realHeight;  //实际真实宽高比
            if (bw > 1) {  //横屏
                scaleWidth = picChangeBase;
                scaleHeight = picChangeBase / bw;
            } else {  //竖屏
                scaleHeight = picChangeBase;
                scaleWidth = bw * picChangeBase;
            }
            float sw = scaleWidth / realWidth;
            float sh = scaleHeight / realHeight;
            Matrix matrix = new Matrix();
            matrix.postScale(sw, sh);
            Bitmap newSourceBitmap = Bitmap.createBitmap(pBitmap, 0, 0, realWidth, realHeight, matrix, true);
            return newSourceBitmap;
        }
        return pBitmap;
    }

    private byte[] compressToJpeg(Bitmap pBitmap) {
        if (pBitmap != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Quality 75 of 100; a null Bitmap gives null instead of bytes.
            pBitmap.compress(Bitmap.CompressFormat.JPEG, 75, baos);
            return baos.toByteArray();
        }
        return null;
    }
}
