package com.briledex.ecentm.consumer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.briledex.ecentm.consumer.api.NetClient;
import com.briledex.ecentm.consumer.utils.PreUtils;

import cn.com.selledex.utils.MySingleton;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import standin.AppBackend;
import standin.StandInServer;

/** Base of the app's tests: the stand-in server on this machine for the class, and helpers to drive the screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static StandInServer server;

    /** The FLM SDK's Volley requests queued and not yet finished (their answers delivered) */
    private static final Set<Request<?>> volleyCalls = ConcurrentHashMap.newKeySet();
    private static RequestQueue watchedQueue;

    /** Takes the port when it is free: another build on this machine may hold it for a while. */
    @BeforeClass
    public static void startServer() throws Exception {
        for (long end = System.currentTimeMillis() + 600_000; ; Thread.sleep(200)) {
            try {
                server = StandInServer.start(StandInServer.PORT);
                return;
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > end) throw e;
            }
        }
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void forgetSession() {
        server.calls.clear();
        // AppManager posts sticky events: one left by an earlier test must not reach this one's screens
        org.greenrobot.eventbus.EventBus.getDefault().removeAllStickyEvents();
        UserRepertory.INSTANCE.setUserToken("");
        UserRepertory.INSTANCE.setUserPhone("");
        RequestQueue queue = MySingleton.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue();
        if (queue != watchedQueue) {
            queue.addRequestEventListener((request, event) -> {
                if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) volleyCalls.add(request);
                if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) volleyCalls.remove(request);
            });
            watchedQueue = queue;
        }
    }

    /**
     * Lets the calls the test started end and their answers run while their screens stand, then takes the test's
     * windows down: no answer is left to run in the next test, and none finds its window gone.
     */
    @After
    public void closeWindows() {
        waitFor(() -> {
            boolean calls = callsInFlight();
            shadowOf(Looper.getMainLooper()).idle(); // the answers posted so far, which may start more calls
            return !calls && !callsInFlight();
        });
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (View root : new ArrayList<>(windows.getWindowViews())) {
            windows.removeView(root, true);
        }
    }

    /** Whether the app's OkHttp client, the FLM SDK's Volley queue or a cashier SDK thread still has a call running. */
    protected static boolean callsInFlight() {
        Dispatcher app = ((OkHttpClient) NetClient.newRetrofit().callFactory()).dispatcher();
        if (app.runningCallsCount() + app.queuedCallsCount() > 0 || !volleyCalls.isEmpty()) return true;
        for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() == Thread.currentThread()) continue;
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith("com.fenvetix.cashier.")) return true;
            }
        }
        return false;
    }

    /** Runs the main looper (where network answers arrive) until the condition holds; fails after 10 s. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Creates, starts and resumes the activity the intent names. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T start(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the activity the given one started last, as the system would. */
    protected static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        return start(intent);
    }

    /** An intent for one of the app's screens. */
    protected static Intent intent(Class<? extends Activity> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    /** Types the text into the EditText with that id. */
    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** What the TextView with that id shows. */
    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** An account on the stand-in server whose token the app holds, as after a login. */
    protected static AppBackend.User signedIn(String mobile, String password) {
        AppBackend.User user = server.app.addUser(mobile, password);
        String token = UUID.randomUUID().toString();
        server.app.tokens.put(token, mobile);
        PreUtils.INSTANCE.putString("token", token);
        PreUtils.INSTANCE.putString("phone", mobile);
        return user;
    }
}
