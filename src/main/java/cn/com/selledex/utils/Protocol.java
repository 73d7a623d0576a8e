package cn.com.selledex.utils;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Both listeners of one Volley JSON request.
 */
public interface Protocol extends Response.Listener<JSONObject>, Response.ErrorListener {
}
