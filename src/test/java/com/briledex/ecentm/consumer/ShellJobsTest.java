package com.briledex.ecentm.consumer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.briledex.ecentm.consumer.core.main.MainActivity;
import com.briledex.ecentm.consumer.core.message.NewMsgListActivity;
import com.briledex.ecentm.consumer.db.DBManager;
import com.briledex.ecentm.consumer.model.save.SaveMessage;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import standin.VoiceSocket;

/** Push messages, the WeChat registration and the voice-broadcast socket. */
public class ShellJobsTest extends AppTest {

    static final String PHONE = "13800000071";

    @After
    public void close() {
        DBManager.colseManager();
    }

    private static Intent push(String toView, String body) {
        String content = "{\"body\":\"" + body + "\",\"time\":\"2026-01-02 10:00:00\",\"toView\":\"" + toView
                + "\",\"mobile\":\"" + PHONE + "\",\"type\":\"cashout\",\"bizId\":\"b7\",\"name\":\"系统\"}";
        // the push SDK's broadcast of a message, which the receiver's intent filter in the manifest takes
        return new Intent("com.alibaba.sdk.android.push.RECEIVE")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()).putExtra("type", "message")
                .putExtra("messageId", "m1").putExtra("title", "收益通知").putExtra("content", content);
    }

    /** What the speech engine was last asked to say, once it reports itself ready (to the app that holds it). */
    private static String spoken() {
        waitFor(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null
                && ReflectionHelpers.getField(AppManager.getInstance(), "tts") != null);
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts.getLastSpokenText();
    }

    @Test
    public void pushMessageBecomesANotificationAndASavedMessageThatOpensTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(push("cashout-profit", "分润10元已到账"));
        waitFor(() -> shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size() == 1);
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1001);
        assertEquals("收益通知", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("分润10元已到账", n.extras.getString(Notification.EXTRA_TEXT));
        SaveMessage saved = DBManager.getInstance(app).loadMessageList(PHONE, 0, 10, false).getList().get(0);
        assertEquals("分润10元已到账", saved.content);
        assertEquals("b7", saved.bizId);

        Intent[] tap = shadowOf(n.contentIntent).getSavedIntents();
        assertEquals(MainActivity.class.getName(), tap[0].getComponent().getClassName());
        assertEquals(NewMsgListActivity.class.getName(), tap[1].getComponent().getClassName());
        assertEquals(2, tap[1].getIntExtra("messageType", 0));

        // a catering profit is read aloud instead
        app.sendBroadcast(push("catering-profit", "收款100元"));
        assertEquals("收款100元", spoken());
    }

    /** WeChat is not installed here, so its SDK ends the registration in its own failure path. */
    @Test
    public void wechatBroadcastRegistersTheAppWithWechat() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        waitFor(() -> ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
                .anyMatch(log -> log.msg.equals("register app failed for wechat app signature check failed")));
    }

    @Test
    public void voiceSocketSendsTheUserIdAndSpeaksWhatItReceives() throws Exception {
        VoiceSocket socket = new VoiceSocket();
        socket.start();
        try {
            signedIn(PHONE, "pw123456");
            start(intent(MainActivity.class));
            // the socket may open before the main screen has loaded the user: the next heartbeat names them
            waitFor(() -> PHONE.equals(UserRepertory.INSTANCE.getUser().mobile));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
            waitFor(() -> socket.received.contains(UserRepertory.INSTANCE.getUser().userId));
            socket.announce("微信收款88元");
            assertEquals("微信收款88元", spoken());
            // the line drops: no heartbeat goes out on it, and the socket connects again after the heartbeat's period
            socket.getConnections().forEach(org.java_websocket.WebSocket::close);
            waitFor(() -> ShadowLog.getLogsForTag("picher_log").stream().anyMatch(log -> log.msg.equals("通道关闭")));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
            waitFor(() -> socket.getConnections().size() == 1);
            socket.announce("支付宝收款66元");
            waitFor(() -> "支付宝收款66元".equals(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText()));
        } finally {
            SocketManager.getInstance().close();
            socket.stop();
        }
    }
}
