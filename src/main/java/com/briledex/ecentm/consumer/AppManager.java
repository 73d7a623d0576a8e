/*
 * Holds the one application object in a static field, registers itself for activity lifecycle
 * callbacks and starts push registration. The lifecycle callbacks keep actList in creation order
 * and track act as the latest created or resumed screen. doubleBackToExit walks that list to close
 * every screen. EventBus calls all go through the default bus, and post and postOnly differ only
 * in stickiness. Speech uses one TextToSpeech created on first use, and texts are queued until its
 * engine has started.
 */
package com.briledex.ecentm.consumer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.briledex.ecentm.consumer.api.ApiService;
import com.briledex.ecentm.consumer.api.BaseNoErrorCallBack;
import com.briledex.ecentm.consumer.core.realuser.NewRealUserActivity;
import com.briledex.ecentm.consumer.core.user.BUserLoginActivity;
import com.briledex.ecentm.consumer.model.api.BaseRsps;
import com.briledex.ecentm.consumer.utils.PropertyUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import cn.com.selledex.base.JfpalApplication;
import cn.com.selledex.butt.SdkWrap;

/**
 * Application: keeps the FLM SDK setup of JfpalApplication, starts the push service, tracks the
 * open activities, wraps EventBus and sends the push device id.
 */
public class AppManager extends JfpalApplication implements android.app.Application.ActivityLifecycleCallbacks {
    /**
     * Set in onCreate before the parent's onCreate runs, so getInstance already returns it during
     * that call. It is null until the application is created.
     */
    public static AppManager instance;
    /**
     * Read once, when the class is loaded, as apiZA is too.
     */
    public static String WX_AppID = PropertyUtils.getPropertiesByName(PropertyUtils.WX_APPID);
    /**
     * 保险接口前缀，拼上 "za/..." 使用
     */
    public static String apiZA = PropertyUtils.getPropertiesByName(PropertyUtils.apiZA);

    /**
     * 当前界面
     */
    public Activity act;
    /**
     * Open screens in creation order: each is added when created and removed when destroyed.
     */
    public List<Activity> actList = new ArrayList<>();
    /**
     * 付临门 SDK，MainActivity 首次进入时创建
     */
    public SdkWrap flmWrap;
    private TextToSpeech tts;
    /**
     * Texts requested before the engine finished starting; null once it has started
     */
    private List<String> pendingSpeech;
    /**
     * Time of the last back press that showed the exit hint. It is 0 until then, so the first
     * press always shows the hint.
     */
    private long lastBackTime;

    public static AppManager getInstance() {
        return instance;
    }

    public static String getWX_AppID() {
        return WX_AppID;
    }

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
        initCloudChannel();
    }

    /**
     * Starts the push service: its messages and notifications reach receiver.MyMessageReceiver.
     */
    private void initCloudChannel() {
        // init must run before getCloudPushService is used. Registration results are only logged.
        PushServiceFactory.init(this);
        PushServiceFactory.getCloudPushService().register(this, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                Log.i("AppManager", "push registered: " + response);
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.e("AppManager", "push registration failed: " + errorCode + " " + errorMessage);
            }
        });
    }

    /**
     * Sticky: a screen that registers later still receives the last event of each type.
     */
    public void post(Object event) {
        EventBus.getDefault().postSticky(event);
    }

    /**
     * Only subscribers registered now receive the event.
     */
    public void postOnly(Object event) {
        EventBus.getDefault().post(event);
    }

    public void removeEven(Object event) {
        // EventBus removes the sticky event only if it is still the one stored for its type.
        EventBus.getDefault().removeStickyEvent(event);
    }

    public void register(Object subscriber) {
        // The check lets a screen call register more than once, since EventBus throws on a second
        // registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(subscriber)) EventBus.getDefault().register(subscriber);
    }

    public void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    /**
     * Token expired: the token is cleared and the login screen replaces every open screen.
     */
    public void toLogin() {
        UserRepertory.INSTANCE.setUserToken("");
        // NEW_TASK is required to start an activity from the application context. CLEAR_TASK
        // finishes the task's other screens.
        startActivity(new Intent(this, BUserLoginActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    public void toReal() {
        startActivity(new Intent(this, NewRealUserActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * A second back press within two seconds closes every screen.
     */
    public void doubleBackToExit() {
        long now = System.currentTimeMillis();
        // For example, a press at 10000 ms after one at 9000 ms is 1000 ms apart and exits. A
        // press at 12000 ms after 9000 ms only shows the hint and starts a new two-second window.
        if (now - lastBackTime > 2000) {
            lastBackTime = now;
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
        } else {
            // Screens are finished here but stay in actList until onActivityDestroyed removes
            // them.
            for (Activity activity : actList) activity.finish();
        }
    }

    /**
     * Sends the push device id to the server so that messages reach this user.
     */
    public void toPushToken() {
        String token = PushServiceFactory.getCloudPushService().getDeviceId();
        ApiService.getInstance().toAddPush(token).enqueue(new BaseNoErrorCallBack<BaseRsps<String>>() {
            @Override
            public void onSuccess(BaseRsps<String> baseRsps) {
            }
        });
    }

    /**
     * 语音播报，引擎就绪后开始读
     */
    public void speechString(Context context, final String text) {
        // There are three states. With no engine, it is created and the text is queued. While it
        // starts, pendingSpeech is non-null and texts are appended. Once the start callback has
        // run, texts are spoken at once. QUEUE_ADD plays texts in request order after whatever is
        // already playing.
        if (tts == null) {
            pendingSpeech = new ArrayList<>();
            pendingSpeech.add(text);
            // The application context keeps the engine from holding on to the calling screen.
            tts = new TextToSpeech(context.getApplicationContext(), status -> {
                if (status == TextToSpeech.SUCCESS) {
                    tts.setLanguage(Locale.CHINA);
                    for (String s : pendingSpeech) tts.speak(s, TextToSpeech.QUEUE_ADD, null, null);
                }
                // The queue is dropped after the start callback whatever the status, so later
                // texts go straight to speak.
                pendingSpeech = null;
            });
        } else if (pendingSpeech != null) {
            pendingSpeech.add(text);
        } else {
            tts.speak(text, TextToSpeech.QUEUE_ADD, null, null);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        actList.add(activity);
        act = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        act = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        actList.remove(activity);
        // When the current screen goes, act falls back to the most recently created screen still
        // open, or to null when none is left.
        if (act == activity) act = actList.isEmpty() ? null : actList.get(actList.size() - 1);
    }
}
