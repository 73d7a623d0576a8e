/*
 * Turns form parameters into HTTP requests to the cashier server, and every reply into an
 * ApiResponse2. sendRequest posts a URL-encoded form, and submitRequest posts it with an MD5
 * "sign" appended. sendQuery issues a GET with the parameters in the query string, and
 * uploadRequest posts a multipart body. All four end in execute, which runs the request on the
 * shared client from HttpClientFactory. init must run before submitRequest, because the digest it
 * uses is set only there.
 */
package com.fenvetix.cashier.net.api;

import com.fenvetix.cashier.bean.ApiResponse2;
import com.fenvetix.cashier.common.AppConfig;
import com.fenvetix.cashier.net.HttpClientFactory;
import com.fenvetix.cashier.net.MultipartBody;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * Requests to the cashier server (AppConfig.baseUrl). Every reply is a JSON object
 * {"code", "msg", "data"}; a request that gets no such reply gives code "-1".
 */
public class BaseApi {
    private MessageDigest digest;

    /**
     * Subclasses call this once after construction, as ApiClient.getInstance does.
     */
    void init() throws NoSuchAlgorithmException {
        digest = MessageDigest.getInstance("MD5");
    }

    void initialize() throws NoSuchAlgorithmException {
        init();
    }

    /**
     * Readies the shared HTTP client, which also drops its stale connections.
     */
    protected void prepare() {
        HttpClientFactory.getHttpClient();
    }

    /**
     * The calls on behalf of the user take the session the trade opened.
     */
    protected void ensureSession() {
        if (AppConfig.user == null) {
            AppConfig.user = AppConfig.userSession;
        }
    }

    /**
     * With withToken set, the session's userToken is the first entry, so it is also the first
     * value hashed when the form is signed.
     */
    protected List<BasicNameValuePair> createParams(boolean withToken) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        if (withToken) {
            params.add(new BasicNameValuePair("userToken", AppConfig.userSession.userToken));
        }
        return params;
    }

    protected ApiResponse2 sendRequest(String url, List params) {
        return execute(post(url, params));
    }

    /**
     * A trade: the form goes with "sign", the MD5 of its values in order.
     */
    protected ApiResponse2 submitRequest(String url, List params) {
        // Joins the values with no separator and treats a null as empty text. For the values "a",
        // null, "bc" the hashed text is "abc".
        StringBuilder values = new StringBuilder();
        for (Object param : params) {
            String value = ((NameValuePair) param).getValue();
            values.append(value == null ? "" : value);
        }
        // Works on a copy, so the caller's list never gets the sign entry.
        List<NameValuePair> signed = new ArrayList<NameValuePair>(params);
        try {
            byte[] hash;
            // All callers of this instance share the one MessageDigest, so hashing is serialized.
            // digest() also resets it for the next call.
            synchronized (this) {
                hash = digest.digest(values.toString().getBytes("UTF-8"));
            }
            StringBuilder sign = new StringBuilder();
            for (byte b : hash) {
                // Masking with 255 maps a negative byte into 0..255, so -1 becomes "ff". Each byte
                // gives exactly two lowercase hex digits, 32 in all.
                sign.append(String.format("%02x", b & 255));
            }
            signed.add(new BasicNameValuePair("sign", sign.toString()));
        } catch (Exception e) {
            // On any encoding or hashing failure, execute(null) yields the default "-1" reply.
            return execute(null);
        }
        return execute(post(url, signed));
    }

    protected ApiResponse2 sendQuery(String url, List params) {
        // The parameters are URL-encoded as UTF-8 and appended after "?", even when the list is
        // empty.
        return execute(new HttpGet(url + "?" + URLEncodedUtils.format(params, "UTF-8")));
    }

    protected ApiResponse2 uploadRequest(String url, MultipartBody body, List params) {
        try {
            HttpPost post = new HttpPost(url);
            post.setEntity(body.toEntity(params));
            return execute(post);
        } catch (Exception e) {
            return execute(null);
        }
    }

    /**
     * Returns null when the form cannot be encoded. execute then reports the "-1" reply.
     */
    private static HttpPost post(String url, List params) {
        HttpPost post = new HttpPost(url);
        try {
            post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
        } catch (Exception e) {
            return null;
        }
        return post;
    }

    /**
     * Starts from code "-1" and the network-error message, so a failure while sending, reading or
     * parsing keeps that result. A reply without "code" also gives "-1", and a JSON null "data"
     * becomes Java null. At the end, code and msg are copied into returnCode, message and
     * returnMessage for callers that read those fields.
     */
    private static ApiResponse2 execute(HttpUriRequest request) {
        ApiResponse2 response = new ApiResponse2();
        response.code = "-1";
        response.msg = "网络连接异常";
        try {
            HttpResponse reply = HttpClientFactory.getHttpClient().execute(request);
            JSONObject json = new JSONObject(EntityUtils.toString(reply.getEntity(), "UTF-8"));
            response.code = json.optString("code", "-1");
            response.msg = json.optString("msg");
            Object data = json.opt("data");
            response.data = data == JSONObject.NULL ? null : data;
        } catch (Exception e) {
            if (AppConfig.debug) {
                e.printStackTrace();
            }
        }
        response.returnCode = response.code;
        response.message = response.msg;
        response.returnMessage = response.msg;
        return response;
    }
}
