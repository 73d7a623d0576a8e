/*
 * Builds the form parameters for the merchant on-boarding requests and hands them to the BaseApi
 * senders. Face status goes as a plain post and face results as a signed post. Face and ID card
 * pictures go as multipart uploads, and the area list as a GET. The single instance is created
 * lazily and has init run before it is returned, so the MD5 digest that submitRequest needs is
 * set. Every request except the area list starts from createParams(true), which puts the session's
 * userToken first in the form.
 */
package com.fenvetix.cashier.net.api;

import com.fenvetix.cashier.bean.ApiResponse2;
import com.fenvetix.cashier.common.AppConfig;
import com.fenvetix.cashier.net.MultipartBody;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * The merchant on-boarding calls: ID card pictures, face check, areas.
 */
public class ApiClient extends BaseApi {
    private static ApiClient instance;

    /**
     * Synchronized so that two threads asking at the same time cannot each build and initialise
     * their own instance.
     */
    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
            try {
                instance.init();
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    /**
     * The names of the provinces.
     */
    public List getChinaAreaList() throws JSONException {
        // Sends only verifyType=1, with no user token, as a GET query. A reply whose code is not
        // "0000", or whose data is not a JSON array, gives an empty list. An entry without "name"
        // throws JSONException to the caller.
        List<String> names = new ArrayList<String>();
        List params = new ArrayList();
        params.add(new BasicNameValuePair("verifyType", "1"));
        ApiResponse2 response = sendQuery(AppConfig.baseUrl + "business/conf/area.json", params);
        if ("0000".equals(response.code) && response.data instanceof JSONArray) {
            JSONArray areas = (JSONArray) response.data;
            for (int i = 0; i < areas.length(); i++) {
                names.add(areas.getJSONObject(i).getString("name"));
            }
        }
        return names;
    }

    public ApiResponse2 queryFaceStatus(String busid, String userId, String deviceId, String loginName,
            String verifyType) {
        // The user id goes into the URL path and the rest into the posted form after userToken.
        // The form is sent unsigned through sendRequest.
        List params = createParams(true);
        params.add(new BasicNameValuePair("busid", busid));
        params.add(new BasicNameValuePair("deviceId", deviceId));
        params.add(new BasicNameValuePair("loginName", loginName));
        params.add(new BasicNameValuePair("verifyType", verifyType));
        return sendRequest(AppConfig.baseUrl + "business/face/status/" + userId + ".json", params);
    }

    public ApiResponse2 commitFaceStatus(String busid, String realName, String certNo, String userId,
            String deviceId, String loginName, String verifyType, String code, String msg) {
        // Unlike queryFaceStatus, this goes through submitRequest, so the form gets a "sign"
        // computed over the values in the order they are added here. Reordering these lines
        // changes the signature. The face check's outcome travels as resultCode and resultMsg.
        List params = createParams(true);
        params.add(new BasicNameValuePair("busid", busid));
        params.add(new BasicNameValuePair("realName", realName));
        params.add(new BasicNameValuePair("certNo", certNo));
        params.add(new BasicNameValuePair("deviceId", deviceId));
        params.add(new BasicNameValuePair("loginName", loginName));
        params.add(new BasicNameValuePair("verifyType", verifyType));
        params.add(new BasicNameValuePair("resultCode", code));
        params.add(new BasicNameValuePair("resultMsg", msg));
        return submitRequest(AppConfig.baseUrl + "business/face/commit/" + userId + ".json", params);
    }

    public ApiResponse2 uploadFace(String realName, String idNumber, byte[] face) {
        // The face picture becomes one multipart file part named "face". The name and certificate
        // number go as form fields of the same multipart body.
        List params = createParams(true);
        params.add(new BasicNameValuePair("realName", realName));
        params.add(new BasicNameValuePair("certNo", idNumber));
        MultipartBody body = new MultipartBody();
        body.addFile("face", "face.jpg", face);
        return uploadRequest(AppConfig.baseUrl + "business/face/upload.json", body, params);
    }

    public ApiResponse2 post(String sessionId, byte[] front, byte[] back, String realName,
            String certType, String certNo, String email) {
        // Uploads both sides of the ID card to the fixed upload path. The upload is keyed by
        // sessionId in the form, not by a user id in the URL.
        List params = createParams(true);
        params.add(new BasicNameValuePair("sessionId", sessionId));
        params.add(new BasicNameValuePair("realName", realName));
        params.add(new BasicNameValuePair("certType", certType));
        params.add(new BasicNameValuePair("certNo", certNo));
        params.add(new BasicNameValuePair("email", email));
        return uploadIdCard(AppConfig.baseUrl + "business/idcard/upload.json", front, back, params);
    }

    public ApiResponse2 uploadIdCardImages(String userId, byte[] front, byte[] back, String realName,
            String mobile, String idCard, String email) {
        // The same ID card upload as post, but with the user id in the path and a mobile number in
        // place of the session and certificate type.
        List params = createParams(true);
        params.add(new BasicNameValuePair("realName", realName));
        params.add(new BasicNameValuePair("mobile", mobile));
        params.add(new BasicNameValuePair("certNo", idCard));
        params.add(new BasicNameValuePair("email", email));
        return uploadIdCard(AppConfig.baseUrl + "business/idcard/upload/" + userId + ".json", front, back, params);
    }

    private ApiResponse2 uploadIdCard(String url, byte[] front, byte[] back, List params) {
        // Shared by both ID card uploads. The front and back pictures become the file parts
        // idCardFront and idCardBack, and then go with params through uploadRequest.
        MultipartBody body = new MultipartBody();
        body.addFile("idCardFront", "front.jpg", front);
        body.addFile("idCardBack", "back.jpg", back);
        return uploadRequest(url, body, params);
    }
}
