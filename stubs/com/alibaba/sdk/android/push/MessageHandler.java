// Part of the plain stand-in for Aliyun push (com.alibaba.sdk.android.push): the callbacks that MessageReceiver and
// AliyunMessageIntentService turn a received intent into. The intent's action is one of the SDK's broadcasts, which the
// receiver's intent filters name in the manifest:
// - com.alibaba.sdk.android.push.RECEIVE: its "type" extra names the callback, "message" (extras messageId, appId,
//   title, content, traceInfo), "notification" or "notificationInApp" (extras title, summary, extraMap as a JSON object
//   text; the latter also openType, openActivity, openUrl);
// - com.alibaba.push2.action.NOTIFICATION_OPENED: onNotificationOpened, or onNotificationClickedWithNoAction when
//   "type" is "notificationClickedWithNoAction" (extras title, summary, extraMap);
// - com.alibaba.push2.action.NOTIFICATION_REMOVED: onNotificationRemoved (extra messageId).
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public interface MessageHandler {
    void onNotification(Context context, String title, String summary, Map<String, String> extraMap);

    void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap,
                                     int openType, String openActivity, String openUrl);

    void onMessage(Context context, CPushMessage message);

    void onNotificationOpened(Context context, String title, String summary, String extraMap);

    void onNotificationRemoved(Context context, String messageId);

    void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap);

    static void dispatch(MessageHandler handler, Context context, Intent intent) {
        String title = intent.getStringExtra("title");
        String summary = intent.getStringExtra("summary");
        String extraMap = intent.getStringExtra("extraMap");
        String type = String.valueOf(intent.getStringExtra("type"));
        switch (String.valueOf(intent.getAction())) {
            case "com.alibaba.sdk.android.push.RECEIVE":
                switch (type) {
                    case "message":
                        CPushMessage message = new CPushMessage();
                        message.setMessageId(intent.getStringExtra("messageId"));
                        message.setAppId(intent.getStringExtra("appId"));
                        message.setTitle(title);
                        message.setContent(intent.getStringExtra("content"));
                        message.setTraceInfo(intent.getStringExtra("traceInfo"));
                        handler.onMessage(context, message);
                        break;
                    case "notification":
                        handler.onNotification(context, title, summary, toMap(extraMap));
                        break;
                    case "notificationInApp":
                        handler.onNotificationReceivedInApp(context, title, summary, toMap(extraMap),
                                intent.getIntExtra("openType", 0), intent.getStringExtra("openActivity"),
                                intent.getStringExtra("openUrl"));
                        break;
                    default:
                        break;
                }
                break;
            case "com.alibaba.push2.action.NOTIFICATION_OPENED":
                if (type.equals("notificationClickedWithNoAction")) {
                    handler.onNotificationClickedWithNoAction(context, title, summary, extraMap);
                } else {
                    handler.onNotificationOpened(context, title, summary, extraMap);
                }
                break;
            case "com.alibaba.push2.action.NOTIFICATION_REMOVED":
                handler.onNotificationRemoved(context, intent.getStringExtra("messageId"));
                break;
            default:
                break;
        }
    }

    /** The JSON object text as a map of strings; null when there is none or it is not an object. */
    static Map<String, String> toMap(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            Map<String, String> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, object.getString(key));
            }
            return map;
        } catch (JSONException e) {
            return null;
        }
    }
}
