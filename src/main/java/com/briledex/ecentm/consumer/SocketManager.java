/*
 * Keeps one WebSocket connection to the address in the "socket.url" property, sends the signed-in
 * user's id as a heartbeat, and speaks aloud the text of each message it receives. init builds and
 * connects the client on a background thread. onOpen starts a heartbeat that re-posts itself every
 * 15 seconds on mHandler, and onClose posts a reconnect 15 seconds later. close sets isDestroy,
 * which halts both loops and drops the singleton.
 */
package com.briledex.ecentm.consumer;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.briledex.ecentm.consumer.model.api.SocketBean;
import com.briledex.ecentm.consumer.utils.PropertyUtils;

import java.net.URI;
import java.net.URISyntaxException;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;

public class SocketManager {
    private WebSocketClient mSocketClient;
    private SocketBean bean;
    private Boolean isDestroy=false;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 111:
                    if(!isDestroy){
                        sendHeartMessage();
                        // Each heartbeat posts the next one, giving a 15 second loop that ends
                        // once isDestroy is set.
                        sendEmptyMessageDelayed(111, 15000);}
                    break;
                case 112:
                    if(!isDestroy)
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The reconnect runs on a new thread rather than on the handler's
                                // thread.
                                mSocketClient.reconnect();
                            }
                        }).start();
                    break;
            }
        }
    };

    private static SocketManager instance;

    public static synchronized SocketManager getInstance() {
        if (instance == null) {
            instance = new SocketManager();
        }
        return instance;
    }

    private SocketManager() {
    }

    public void init() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mSocketClient = new WebSocketClient(new URI(PropertyUtils.getPropertiesByName("socket.url")), new Draft_6455()) {
                        @Override
                        public void onOpen(ServerHandshake serverHandshake) {
                            Log.e("picher_log", "打开通道" + serverHandshake.getHttpStatus());
                            // After a reconnect a heartbeat from the earlier connection may still
                            // be queued; removing it first keeps a single 15 second chain.
                            mHandler.removeMessages(111);
                            mHandler.sendEmptyMessage(111);
                        }

                        @Override
                        public void onMessage(String s) {
                            Log.e("picher_log", "接收消息" + s);
                            // Each text frame is parsed as JSON into SocketBean, and only
                            // non-empty body content is spoken.
                            bean = new Gson().fromJson(s, SocketBean.class);
                            Log.e("picher_log", "接收消息" + bean.getBody().getContent());
                            if(!TextUtils.isEmpty(bean.getBody().getContent()))
                                AppManager.getInstance().speechString(AppManager.getInstance(),bean.getBody().getContent());
                        }

                        @Override
                        public void onClose(int code, String reason, boolean remote) {
                            Log.e("picher_log", "通道关闭");
                            // Skipped after close() so a deliberate shutdown does not reconnect;
                            // if a reconnect fails and closes again, this schedules another try 15
                            // seconds later.
                            if(!isDestroy)
                                mHandler.sendEmptyMessageDelayed(112, 15000);
                        }

                        @Override
                        public void onError(Exception ex) {
                            Log.e("picher_log", "链接错误");
                        }
                    };

                    mSocketClient.connect();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 发送心跳消息（当前用户的userId）
     */
    private void sendHeartMessage() {
        // Until the main screen has loaded the signed-in user there is no id: a later heartbeat sends it.
        if (UserRepertory.getUser().userId == null) return;
        // While the socket is not open nothing is sent; the next 15 second tick tries again.
        if (!mSocketClient.isOpen()) return;
        mSocketClient.send(UserRepertory.getUser().userId);
        Log.e("picher_log", "发送心跳消息" + UserRepertory.getUser().userId);
    }

    public void close() {
        // Set before closing the client so the onClose callback this triggers does not schedule a
        // reconnect.
        isDestroy=true;
        // The next getInstance call builds a fresh manager, which needs init again; this one stays
        // stopped.
        instance = null;
        Log.e("picher_log", "关闭socket");
        if (mSocketClient != null) {
            mSocketClient.close();
        }
    }
}
